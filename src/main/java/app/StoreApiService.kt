/*
 * Declares the store server's REST calls as a Retrofit interface. Retrofit generates the
 * implementation, and each suspend function makes one HTTP request and returns the body converted
 * to the named response type. The two POST bodies are DTOs that StoreDataMapperImpl builds from
 * domain parameters.
 */
package app

import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentParamsDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.SubsPurchaseParamsDto
import com.dradenia.android.library.store.data.network.model.response.InAppLoCoinsItemsResponse
import com.dradenia.android.library.store.data.network.model.response.PendingPurchasesResponse
import com.dradenia.android.library.store.data.network.model.response.PremiumItemsResponse
import com.dradenia.android.library.store.data.network.model.response.ProductsForLcDetailsResponse
import com.dradenia.android.library.store.data.network.model.response.PurchasePremiumLcResponse
import com.dradenia.android.library.store.data.network.model.response.UserProfileResponse
import com.dradenia.android.library.store.data.network.model.response.ValidatePurchaseResponse
import com.dradenia.android.library.store.data.network.model.response.VoucherResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * REST endpoints of the store server.
 */
interface StoreApiService {

    /**
     * The path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL has. The same holds for each endpoint here.
     */
    @POST("/store/rest/premium/purchase")
    suspend fun validatePurchase(@Body params: SubsPurchaseParamsDto): ValidatePurchaseResponse

    @GET("/store/rest/premium/items")
    suspend fun getPremiumItems(): PremiumItemsResponse

    @GET("/store/rest/premium/paygate/store/payments/pending")
    suspend fun getPendingPurchases(): PendingPurchasesResponse

    /**
     * Retrofit repeats the id parameter once per list element, so ids [a, b] give ?id=a&id=b. An
     * empty list sends no id at all.
     */
    @GET("/store/rest/premium/paygate/store/products")
    suspend fun getProductsForLcDetails(@Query("id") ids: List<String>): ProductsForLcDetailsResponse

    @GET("/store/rest/users/profile")
    suspend fun getUserProfile(): UserProfileResponse

    /**
     * The body carries only a product ID and a payload, as built by
     * StoreDataMapperImpl.toLoCoinPaymentParams.
     */
    @POST("/store/rest/premium/paygate/store/payments")
    suspend fun purchasePremiumForLc(@Body params: LoCoinProductPaymentParamsDto): PurchasePremiumLcResponse

    @GET("/store/rest/v3/inapp/items")
    suspend fun getInAppLoCoinsItems(): InAppLoCoinsItemsResponse

    /** The voucher of the [code]: its text and items. */
    @GET("/store/rest/vouchers/detail")
    suspend fun getVoucher(@Query("code") code: String): VoucherResponse

    /** Consumes the voucher of the [code] (its items go to the user). */
    @POST("/store/rest/vouchers/consume")
    suspend fun consumeVoucher(@Query("code") code: String): VoucherResponse
}
