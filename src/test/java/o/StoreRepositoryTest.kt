package o

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.store.StoreServerStandIn

/**
 * The store against the store server stand-in on this machine (the address of "los_uri_store"):
 * the user's store profile holds nothing bought, and buying a premium product for LoCoins (the
 * purchase use case) is refused as not paid.
 */
@RunWith(RobolectricTestRunner::class)
class StoreRepositoryTest {

    @Test
    fun storeProfileHoldsNothingAndPurchaseIsNotPaid() {
        AppContext.init(RuntimeEnvironment.getApplication())
        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            val repository = DefaultStoreRepository()

            val profile = runBlocking { repository.getUserProfile() }
            val user = (profile as StoreResult.Success).data
            assertEquals(0f, user.loCoins)
            assertTrue(user.availableItems.isEmpty())
            assertTrue(user.premiumSubscriptions.isEmpty())

            val product = ProductDefinition("gis.premium.year", ProductType.SUBSCRIPTION,
                    ProductSource.LOCOIN_PURCHASE)
            val purchase = runBlocking {
                PurchasePremiumUseCase().execute(PurchasePremiumForLoCoinsParams(product, ""))
            }
            assertEquals(StoreServerStandIn.CODE_NOT_PAID, (purchase as DataResult.Error).code)
        }
    }
}
