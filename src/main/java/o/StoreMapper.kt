package o

import com.dradenia.android.library.store.data.network.model.dto.product.InAppLoCoinItemDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumItemDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumProductForLcDetailDto
import com.dradenia.android.library.store.data.network.model.dto.profile.UserProfileDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentParamsDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.PremiumSubscriptionDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.SubsPurchaseParamsDto
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionPurchaseParams

/**
 * Mapper for store operations.
 */
interface StoreMapper {

    /**
     * Maps DTO data of [UserProfileDto] to [UserProfileStore].
     *
     * @param userProfileDto user profile DTO data.
     * @return mapped user profile data.
     */
    fun toUserProfile(
        userProfileDto: UserProfileDto
    ): UserProfileStore

    /**
     * Maps [PurchasePremiumForLoCoinsParams] to [LoCoinProductPaymentParamsDto] to handle purchase process with Lo Coins.
     *
     * @param purchasePremiumForLoCoinsParams parameters of the purchase.
     * @return data model for purchasing product with Lo Coins.
     */
    fun toLoCoinPaymentParams(
        purchasePremiumForLoCoinsParams: PurchasePremiumForLoCoinsParams
    ): LoCoinProductPaymentParamsDto

    /**
     * Maps DTO data of [InAppLoCoinItemDto] to [ProductDefinition].
     *
     * @param inAppLoCoinItemDto in app Lo Coin product DTO data.
     * @return mapped product definition data.
     */
    fun toLoCoinProduct(
        inAppLoCoinItemDto: InAppLoCoinItemDto
    ): ProductDefinition

    /**
     * Maps DTO data of [PremiumItemDto] to [ProductDefinition].
     *
     * @param premiumItemDto in app premium product DTO data.
     * @return mapped product definition data.
     */
    fun toPremiumProduct(
        premiumItemDto: PremiumItemDto
    ): ProductDefinition

    /**
     * Maps raw data into [ProductPurchaseInfo].
     *
     * @param product currently selected product definition.
     * @param entity result of purchase operation.
     * @return mapped purchase info.
     */
    fun toPurchaseInfo(
        product: ProductDefinition,
        entity: LoCoinProductPaymentDto
    ): ProductPurchaseInfo

    /**
     * Maps [SubscriptionPurchaseParams] to [SubsPurchaseParamsDto].
     *
     * @param params subscription purchase params.
     * @return mapped DTO data model.
     */
    fun toSubsPurchaseParams(
        params: SubscriptionPurchaseParams
    ): SubsPurchaseParamsDto

    /**
     * Maps DTO data of [PremiumProductForLcDetailDto] to [ProductDetail].
     *
     * @param product premium product for Lo Coin payments.
     * @param premiumProposalForLoCoins premium product proposal for Lo Coins data.
     * @return mapped product detail data.
     */
    fun toProductDetail(
        product: ProductDefinition,
        premiumProposalForLoCoins: PremiumProductForLcDetailDto
    ): ProductDetail

    /**
     * Maps [PremiumSubscriptionDto] to active subscription models.
     *
     * @param premiumSubscription premium subscription.
     * @return mapped data into domain models.
     */
    fun toActiveSubscriptionParams(
        premiumSubscription: PremiumSubscriptionDto
    ): ActiveSubscriptionParams
}
