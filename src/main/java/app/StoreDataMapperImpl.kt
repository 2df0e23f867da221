package app

import com.dradenia.android.library.store.data.network.model.dto.product.InAppLoCoinItemDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumItemDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumProductForLcDetailDto
import com.dradenia.android.library.store.data.network.model.dto.product.SubscriptionPlanDto
import com.dradenia.android.library.store.data.network.model.dto.product.SubscriptionSourceDto
import com.dradenia.android.library.store.data.network.model.dto.profile.AvailableItemDto
import com.dradenia.android.library.store.data.network.model.dto.profile.UserProfileDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentParamsDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.PremiumSubscriptionDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.SubsPurchaseParamsDto
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.product.SubscriptionPlan
import com.dradenia.android.library.store.domain.model.product.TimePeriod
import com.dradenia.android.library.store.domain.model.profile.AvailableItem
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionState

/**
 * Maps network DTOs of the store to domain models and domain parameters to DTOs.
 */
internal class StoreDataMapperImpl : StoreDataMapper {

    /**
     * Items and subscriptions keep the DTO list order, and an empty list gives an empty array.
     */
    override fun toUserProfileStore(dto: UserProfileDto): UserProfileStore {
        return UserProfileStore(
            dradeniaUUID = dto.dradeniaUUID,
            loCoins = dto.loCoins,
            remainingWelcomePresents = dto.remainingWelcomePresents,
            encryptKey = dto.encryptKey,
            availableItems = dto.availableItems.map {
                it.toAvailableItem()
            }.toTypedArray(),
            premiumSubscriptions = dto.premiumSubscriptions.map {
                it.toActiveSubscriptionParams()
            }.toTypedArray()
        )
    }

    /**
     * The when covers every subclass, so a new AvailableItemDto subtype will not compile until it
     * is mapped here.
     */
    fun AvailableItemDto.toAvailableItem(): AvailableItem {
        return when (this) {
            is AvailableItemDto.Purchase ->
                AvailableItem.Purchase(
                    itemId = itemId,
                    itemVersionId = itemVersionId,
                    validUntil = validUntil
                )
            is AvailableItemDto.Subscription ->
                AvailableItem.Subscription(
                    itemId = itemId,
                    subscriptionPeriod = subscriptionPeriod,
                    expiryTimeMillis = expiryTimeMillis
                )
        }
    }

    /**
     * Premium items are always typed as subscriptions, and the DTO's hasTrial flag is carried into
     * premiumOffers.
     */
    override fun PremiumItemDto.toProductDefinition(): ProductDefinition {
        return ProductDefinition(
            productId = productId,
            productType = ProductType.SUBSCRIPTION,
            source = subscriptionSource.toProductSource(),
            plan = subscriptionPlan.toSubscriptionPlan(),
            period = TimePeriod.fromStoreCode(subscriptionPeriod),
            premiumOffers = hasTrial,
            purchaseAble = purchaseAble
        )
    }

    /**
     * LoCoin packs are keyed by their sku and always use STORE_IN_APP as their source; no plan or
     * period is set for them.
     */
    override fun InAppLoCoinItemDto.toProductDefinition(): ProductDefinition {
        return ProductDefinition(
            productId = sku,
            productType = ProductType.IN_APP,
            source = ProductSource.STORE_IN_APP
        )
    }

    override fun toProductDetail(
        definition: ProductDefinition,
        dto: PremiumProductForLcDetailDto
    ): ProductDetail {
        // The price fields describe the LoCoin cost, not a store price in real money.
        return ProductDetail(
            definition,
            dto.name,
            dto.description
        ).also {
            // toInt() truncates the fraction, so 12.7 LoCoins is shown as "12 LC".
            it.price = "${dto.locoins.toInt()} LC"
            // Micros are LoCoins times one million, so 12.5 LoCoins gives 12500000.
            it.priceAmountMicros = (dto.locoins * 1000000F).toLong()
            // A fixed code marks these prices as LoCoin prices.
            it.priceCurrencyCode = "LCN"
        }
    }

    /**
     * The purchase payload is sent as the signature and the unique purchase id as the paymentId.
     */
    override fun SubscriptionPurchaseParams.toSubsPurchaseParamsDto(): SubsPurchaseParamsDto {
        return SubsPurchaseParamsDto(
            signature = payload,
            itemId = productId,
            paymentId = subsPurchaseUniqueId,
            packageName = packageName
        )
    }

    override fun PurchasePremiumForLoCoinsParams.toLoCoinProductPaymentParamsDto(): LoCoinProductPaymentParamsDto {
        return LoCoinProductPaymentParamsDto(
            productId = product.productId,
            payload = payload
        )
    }

    override fun toProductPurchaseInfo(
        definition: ProductDefinition,
        dto: LoCoinProductPaymentDto
    ): ProductPurchaseInfo {
        // Only the exact string "ACKNOWLEDGED" counts as acknowledged; any other value, including
        // null or other casing, maps to false.
        return ProductPurchaseInfo(
            product = definition,
            paymentReference = dto.paymentId,
            acknowledged = dto.acknowledgeState == "ACKNOWLEDGED",
            payload = dto.payload
        )
    }

    /**
     * The raw state code is resolved through SubscriptionState.fromCode, and source and plan use
     * the same mappers as product definitions.
     */
    override fun PremiumSubscriptionDto.toActiveSubscriptionParams(): ActiveSubscriptionParams {
        return ActiveSubscriptionParams(
            appType = appType,
            productId = productId,
            source = subscriptionSource.toProductSource(),
            plan = subscriptionPlan.toSubscriptionPlan(),
            state = SubscriptionState.fromCode(code = subscriptionState),
            startTimeMillis = startTimeMillis,
            expiryTimeMillis = expiryTimeMillis,
            autoRenewing = autoRenewing,
            autoResumeTimeMillis = autoResumeTimeMillis
        )
    }

    /**
     * Both Google Play sources map to the generic store sources. The when is exhaustive, so a new
     * DTO constant must be mapped before this compiles.
     */
    private fun SubscriptionSourceDto.toProductSource(): ProductSource {
        return when (this) {
            SubscriptionSourceDto.UNDEFINED -> ProductSource.UNDEFINED
            SubscriptionSourceDto.GOOGLE_PLAY_SUBSCRIPTION -> ProductSource.STORE_SUBSCRIPTION
            SubscriptionSourceDto.GOOGLE_PLAY_IN_APP -> ProductSource.STORE_IN_APP
            SubscriptionSourceDto.LOCOIN_PURCHASE -> ProductSource.LOCOIN_PURCHASE
            SubscriptionSourceDto.VOUCHER -> ProductSource.VOUCHER
        }
    }

    /**
     * The mapping is one to one by name, and a new plan constant fails compilation until it is
     * added here.
     */
    private fun SubscriptionPlanDto.toSubscriptionPlan(): SubscriptionPlan {
        return when (this) {
            SubscriptionPlanDto.NONE -> SubscriptionPlan.NONE
            SubscriptionPlanDto.LOCUS_MAP_SILVER -> SubscriptionPlan.LOCUS_MAP_SILVER
            SubscriptionPlanDto.LOCUS_MAP_GOLD -> SubscriptionPlan.LOCUS_MAP_GOLD
            SubscriptionPlanDto.LOCUS_GIS_PREMIUM -> SubscriptionPlan.LOCUS_GIS_PREMIUM
        }
    }
}
