/*
 * Converts between the store's network DTOs and domain models in both directions. Responses become
 * domain objects: the user profile, product definitions, product details priced in LoCoins,
 * purchase info and active subscriptions. Domain purchase parameters become the request DTOs
 * posted by StoreApiService. The methods keep no state and share two private enum mappers, so the
 * source and plan of a premium item and of an active subscription are translated the same way.
 */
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
import o.StoreMapper

/**
 * Maps network DTOs of the store to domain models and domain parameters to DTOs.
 */
internal class StoreDataMapperImpl : StoreMapper {

    /**
     * Copies the scalar profile fields unchanged and turns both DTO lists into arrays by mapping
     * each element. An empty list gives an empty array.
     */
    override fun toUserProfile(dto: UserProfileDto): UserProfileStore {
        return UserProfileStore(
            dradeniaUUID = dto.dradeniaUUID,
            loCoins = dto.loCoins,
            remainingWelcomePresents = dto.remainingWelcomePresents,
            encryptKey = dto.encryptKey,
            availableItems = dto.availableItems.map {
                // Goes through the extension below, which keeps whether each entry is a one-off
                // purchase or a subscription.
                it.toAvailableItem()
            }.toTypedArray(),
            premiumSubscriptions = dto.premiumSubscriptions.map {
                // Uses the same mapping as a standalone subscription DTO, so profile subscriptions
                // and other callers of toActiveSubscriptionParams agree.
                toActiveSubscriptionParams(it)
            }.toTypedArray()
        )
    }

    /**
     * The when is the return value and has no else branch, so it must cover every subtype of
     * AvailableItemDto. A new subtype makes this stop compiling until it gets a branch here.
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
     * Every premium item becomes a SUBSCRIPTION, whatever its source. The DTO's purchaseAble flag
     * is stored as purchasable, and the period code is turned into a TimePeriod by
     * TimePeriod.fromStoreCode.
     */
    override fun toPremiumProduct(dto: PremiumItemDto): ProductDefinition = with(dto) {
        ProductDefinition(
            productId = productId,
            type = ProductType.SUBSCRIPTION,
            source = subscriptionSource.toProductSource(),
            subscriptionPlan = subscriptionPlan.toSubscriptionPlan(),
            timePeriod = TimePeriod.fromStoreCode(subscriptionPeriod),
            hasTrial = hasTrial,
            purchasable = purchaseAble
        )
    }

    /**
     * The SKU becomes the product ID, and the source is fixed to STORE_IN_APP. Fields not named
     * here keep ProductDefinition's defaults.
     */
    override fun toLoCoinProduct(dto: InAppLoCoinItemDto): ProductDefinition = with(dto) {
        ProductDefinition(
            productId = sku,
            type = ProductType.IN_APP,
            source = ProductSource.STORE_IN_APP
        )
    }

    /**
     * Builds a detail whose price is in LoCoins rather than money, using the definition the caller
     * passes with the server's name and description.
     */
    override fun toProductDetail(
        definition: ProductDefinition,
        dto: PremiumProductForLcDetailDto
    ): ProductDetail {
        return ProductDetail(
            definition,
            dto.name,
            dto.description
        ).also {
            // toInt truncates the fraction, so 150.5 coins display as "150 LC".
            it.price = "${dto.locoins.toInt()} LC"
            // Micros keep the fraction that the display text drops. For example, 150.5 coins give
            // 150500000.
            it.priceAmountMicros = (dto.locoins * 1000000F).toLong()
            // This fixed code is set on every detail built here, marking the price as coins.
            it.priceCurrencyCode = "LCN"
            // the area a map product covers
            it.obj = dto.area
        }
    }

    /**
     * The purchase payload, product ID, unique purchase ID and package name are sent as they are.
     */
    override fun toSubsPurchaseParams(params: SubscriptionPurchaseParams): SubsPurchaseParamsDto = with(params) {
        SubsPurchaseParamsDto(
            payload = payload,
            productId = productId,
            subsPurchaseUniqueId = subsPurchaseUniqueId,
            packageName = packageName
        )
    }

    /**
     * Only the product's ID and the payload are sent. The rest of the product definition stays on
     * the client.
     */
    override fun toLoCoinPaymentParams(params: PurchasePremiumForLoCoinsParams): LoCoinProductPaymentParamsDto = with(params) {
        LoCoinProductPaymentParamsDto(
            productId = product.productId,
            payload = payload
        )
    }

    /**
     * The product comes from the caller's definition, not from the DTO, so the caller must pass
     * the definition that matches the payment.
     */
    override fun toPurchaseInfo(
        definition: ProductDefinition,
        dto: LoCoinProductPaymentDto
    ): ProductPurchaseInfo {
        // isAcknowledged is true only when acknowledgeState equals "ACKNOWLEDGED" exactly and
        // case-sensitively. Any other value, including null, gives false.
        return ProductPurchaseInfo(
            product = definition,
            orderId = dto.paymentId,
            isAcknowledged = dto.acknowledgeState == "ACKNOWLEDGED",
            storePayload = dto.payload
        )
    }

    /**
     * Most fields are copied unchanged. The source and plan go through the private enum mappers
     * below, and the state code goes through SubscriptionState.fromCode.
     */
    override fun toActiveSubscriptionParams(dto: PremiumSubscriptionDto): ActiveSubscriptionParams = with(dto) {
        ActiveSubscriptionParams(
            appType = appType,
            productId = productId,
            source = subscriptionSource.toProductSource(),
            subscriptionPlan = subscriptionPlan.toSubscriptionPlan(),
            subscriptionState = SubscriptionState.fromCode(code = subscriptionState),
            startTimeMillis = startTimeMillis,
            expiryTimeMillis = expiryTimeMillis,
            autoRenewing = autoRenewing,
            autoResumeTimeMillis = autoResumeTimeMillis
        )
    }

    /**
     * The when covers each constant with no else branch, so adding a constant to
     * SubscriptionSourceDto breaks compilation until it is mapped. The two Google Play sources
     * become the generic STORE_ sources.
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
     * The mapping is one to one by name. The when has no else branch, so a new SubscriptionPlanDto
     * constant must be added here.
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
