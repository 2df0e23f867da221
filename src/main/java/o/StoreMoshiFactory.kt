/*
 * Builds Moshi instances for store items: one for network DTOs and one for domain models. Both
 * register a UUID adapter, a date adapter with the single pattern "yyyy-MM-dd", and a polymorphic
 * factory that picks the concrete subtype from the JSON "type" field.
 */
package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.store.data.network.model.dto.profile.AvailableItemDto
import com.dradenia.android.library.store.domain.model.profile.AvailableItem
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Moshi instances for available store items.
 */
object StoreMoshiFactory {

    /** Create new Moshi instance for network DTO objects. */
    fun moshi(): Moshi {
        // For example, an object with "type": "ITEM_SUBSCRIPTION" decodes as
        // AvailableItemDto.Subscription. Because of withDefaultValue(null), an unrecognised type
        // label decodes to null instead of failing, so decoded results may contain nulls.
        return UtilsJsonK.buildMoshi(
            moshis = arrayOf(
                UtilsJsonK.MoshiAdapterUuid(),
                UtilsJsonK.MoshiAdapterDate(
                    arrayOf("yyyy-MM-dd")
                )
            ),
            jsonAdapterFactories = arrayOf(
                PolymorphicJsonAdapterFactory.of(AvailableItemDto::class.java, "type")
                    .withSubtype(AvailableItemDto.Purchase::class.java, "ITEM_PURCHASE")
                    .withSubtype(AvailableItemDto.Subscription::class.java, "ITEM_SUBSCRIPTION")
                    .withDefaultValue(null)
            )
        )
    }

    /** Create new Moshi instance for domain objects. */
    fun domainMoshi(): Moshi {
        // Uses the same adapters and labels as moshi(), but binds them to AvailableItem and its
        // subtypes. Domain objects are therefore tagged with the same "type" values as the network
        // DTOs.
        return UtilsJsonK.buildMoshi(
            moshis = arrayOf(
                UtilsJsonK.MoshiAdapterUuid(),
                UtilsJsonK.MoshiAdapterDate(
                    arrayOf("yyyy-MM-dd")
                )
            ),
            jsonAdapterFactories = arrayOf(
                PolymorphicJsonAdapterFactory.of(AvailableItem::class.java, "type")
                    .withSubtype(AvailableItem.Purchase::class.java, "ITEM_PURCHASE")
                    .withSubtype(AvailableItem.Subscription::class.java, "ITEM_SUBSCRIPTION")
                    .withDefaultValue(null)
            )
        )
    }
}
