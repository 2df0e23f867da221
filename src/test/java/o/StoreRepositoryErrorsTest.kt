package o

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * How the store's answers become results (`o/DefaultStoreRepository.kt`): a refusal keeps the
 * store's code and message (a refused profile is not stored), the LoCoins items are listed before
 * the premium ones and a failure of either list gives no products (a refused LoCoins list asks for
 * no premium list), details without a product list are none; an HTTP error gives its status, a
 * broken answer and an unreachable store give the app's network codes.
 */
@RunWith(RobolectricTestRunner::class)
class StoreRepositoryErrorsTest {

    private val repository = DefaultStoreRepository()

    private val inAppItems = """{"responseStatus":${StoreAnswers.OK},"items":[{"sku":"coins.100","name":"100 LoCoins"}]}"""
    private val premiumItems = """{"responseStatus":${StoreAnswers.OK},"items":[{"productId":"gis.premium.year",
        "subscriptionSource":"LOCOIN_PURCHASE","subscriptionPlan":"LOCUS_GIS_PREMIUM","subscriptionPeriod":7,
        "hasTrial":false,"purchaseAble":true}]}"""

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        AppSettings.userProfile = null
    }

    @After
    fun tearDown() {
        AppSettings.userProfile = null
    }

    @Test
    fun refusedProfileKeepsStoreCodeAndIsNotStored() {
        StoreAnswers().use { store ->
            store.answer(StoreAnswers.PROFILE, StoreAnswers.status(40101, "Not signed in"))
            val result = runBlocking { repository.getUserProfile() } as StoreResult.Error
            assertEquals(40101, result.code)
            assertEquals("Not signed in", result.message)
            assertNull(AppSettings.userProfile)
            assertNull(AppSettings.getLoggedUser())
        }
    }

    @Test
    fun productsListLoCoinsFirstAndOnlyBothLists() {
        StoreAnswers().use { store ->
            store.answer(StoreAnswers.IN_APP_ITEMS, inAppItems).answer(StoreAnswers.PREMIUM_ITEMS, premiumItems)
            val both = (runBlocking { repository.downloadProducts() } as DataResult.Success).data
            assertEquals(listOf("coins.100", "gis.premium.year"), both.map { it.productId })
            assertEquals(listOf(ProductType.IN_APP, ProductType.SUBSCRIPTION), both.map { it.type })

            // the premium list refused: no products at all, the store's code and message kept
            store.answer(StoreAnswers.PREMIUM_ITEMS, StoreAnswers.status(50301, "Premium closed"))
            val premiumRefused = runBlocking { repository.downloadProducts() } as DataResult.Error
            assertEquals(50301, premiumRefused.code)
            assertEquals("Premium closed", premiumRefused.message)
        }
    }

    @Test
    fun refusedLoCoinsListAsksForNoPremiumList() {
        StoreAnswers().use { store ->
            store.answer(StoreAnswers.IN_APP_ITEMS, StoreAnswers.status(50302, "In-app closed"))
                .answer(StoreAnswers.PREMIUM_ITEMS, premiumItems)
            val result = runBlocking { repository.downloadProducts() } as DataResult.Error
            assertEquals(50302, result.code)
            assertEquals(1, store.askedFor(StoreAnswers.IN_APP_ITEMS).size)
            assertTrue(store.asked.toString(), store.askedFor(StoreAnswers.PREMIUM_ITEMS).isEmpty())
        }
    }

    @Test
    fun detailsWithoutProductListAreNone() {
        StoreAnswers().use { store ->
            store.answer(StoreAnswers.PRODUCT_DETAILS, """{"responseStatus":${StoreAnswers.OK}}""")
            val asked = listOf(ProductDefinition("coins.100", ProductType.IN_APP, ProductSource.LOCOIN_PURCHASE))
            val result = runBlocking { repository.getProductDetails(asked) } as DataResult.Success
            assertTrue(result.data.isEmpty())
            // the IDs asked for are sent
            assertEquals("id=coins.100", store.askedFor(StoreAnswers.PRODUCT_DETAILS).single().substringAfter('?'))
        }
    }

    @Test
    fun httpErrorBrokenAnswerAndNoStoreGiveNetworkCodes() {
        StoreAnswers().use { store ->
            // an HTTP error: its status
            store.answer(StoreAnswers.PROFILE, "", status = 500)
            assertEquals(500, (runBlocking { repository.getUserProfile() } as StoreResult.Error).code)

            // an answer cut short: an unknown problem
            store.answer(StoreAnswers.PROFILE, """{"responseStatus":{"code":20001,""")
            assertEquals(10100, (runBlocking { repository.getUserProfile() } as StoreResult.Error).code)
        }
        // nobody answers: a problem on the remote server
        val unreachable = runBlocking { repository.downloadProducts() } as DataResult.Error
        assertEquals(10102, unreachable.code)
        assertNull(AppSettings.userProfile)
    }
}
