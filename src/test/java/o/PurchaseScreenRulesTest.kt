package o

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the purchase screen (`o/PurchaseActivity.kt`) lists and says: with an unknown mode it is
 * the LoCoins (in-app) screen, each mode lists only its own kind of product and a missing or blank
 * title gives the mode's own; with no in-app product it says in-app billing is not supported, and a
 * store that can't be reached leaves the list empty with the problem shown.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreenRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    private val inAppItems = """{"responseStatus":${StoreAnswers.OK},"items":[{"sku":"coins.100","name":"100 LoCoins"}]}"""
    private val premiumItems = """{"responseStatus":${StoreAnswers.OK},"items":[{"productId":"gis.premium.year",
        "subscriptionSource":"LOCOIN_PURCHASE","subscriptionPlan":"LOCUS_GIS_PREMIUM","subscriptionPeriod":7,
        "hasTrial":false,"purchaseAble":true}]}"""
    private val details = """{"responseStatus":${StoreAnswers.OK},"loCoinProducts":[
        {"productId":"coins.100","name":"Pack of coins","description":"A hundred LoCoins","locoins":100},
        {"productId":"gis.premium.year","name":"Premium year","description":"Twelve months","locoins":250}]}"""

    @Before
    fun setUp() {
        AppContext.init(app)
        AppSettings.userProfile = null
    }

    // screens opened; closed after each test, which stops the shared store repository
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<PurchaseActivity>>()

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        AppSettings.userProfile = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    private fun toolbar(v: View): Toolbar? = when (v) {
        is Toolbar -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { toolbar(v.getChildAt(it)) }
        else -> null
    }

    /** The purchase screen of [extras]; waits until the store's answer is shown. */
    private fun open(vararg extras: Pair<String, String>): PurchaseActivity {
        val intent = Intent(app, PurchaseActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val screen = Robolectric.buildActivity(PurchaseActivity::class.java, intent).also { screens += it }.setup().get()
        val items = screen.findViewById<LinearLayout>(R.id.linear_layout_items)
        val message = screen.findViewById<TextView>(R.id.text_view_purchase_message)
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline &&
            !texts(items).contains("Pack of coins") && !texts(items).contains("Premium year") &&
            (message.text.isBlank() || message.text.toString() == app.getString(R.string.initializing))) {
            Thread.sleep(20)
            idle()
        }
        idle()
        return screen
    }

    private fun store() = StoreAnswers()
        .answer(StoreAnswers.IN_APP_ITEMS, inAppItems)
        .answer(StoreAnswers.PREMIUM_ITEMS, premiumItems)
        .answer(StoreAnswers.PRODUCT_DETAILS, details)
        .answer("/store/rest/premium/paygate/store/payments/pending", """{"responseStatus":${StoreAnswers.OK},"loCoinProductPayments":[]}""")

    @Test
    fun unknownModeIsLoCoinsScreenOfInAppProductsOnly() {
        store().use {
            val screen = open("mode" to "LIFETIME")
            val items = texts(screen.findViewById(R.id.linear_layout_items))
            assertTrue(items, items.contains("Pack of coins"))
            assertFalse(items, items.contains("Premium year"))
            assertEquals(app.getString(R.string.purchase_locoins), toolbar(screen.window.decorView)!!.title.toString())
            assertEquals(View.GONE, screen.findViewById<View>(R.id.text_view_purchase_message).visibility)
        }
    }

    @Test
    fun subscriptionsScreenListsSubscriptionsOnlyUnderItsTitle() {
        store().use {
            val screen = open("mode" to "SUBS", "title" to "  ")
            val items = texts(screen.findViewById(R.id.linear_layout_items))
            assertTrue(items, items.contains("Premium year"))
            assertFalse(items, items.contains("Pack of coins"))
            assertEquals(app.getString(R.string.my_subscription), toolbar(screen.window.decorView)!!.title.toString())
        }
    }

    @Test
    fun noInAppProductSaysBillingNotSupported() {
        store().answer(StoreAnswers.IN_APP_ITEMS, """{"responseStatus":${StoreAnswers.OK},"items":[]}""")
            .answer(StoreAnswers.PRODUCT_DETAILS, """{"responseStatus":${StoreAnswers.OK},"loCoinProducts":[
                {"productId":"gis.premium.year","name":"Premium year","description":"Twelve months","locoins":250}]}""").use {
            val screen = open("mode" to "IN_APP")
            val message = screen.findViewById<TextView>(R.id.text_view_purchase_message)
            assertEquals(View.VISIBLE, message.visibility)
            assertTrue(message.text.toString(),
                message.text.contains(app.getString(R.string.store_in_app_billing_not_supported)))
            assertFalse(texts(screen.findViewById(R.id.linear_layout_items)).contains("Premium year"))
        }
    }

    @Test
    fun unreachableStoreShowsProblemAndNoProducts() {
        // nobody answers at the store's address
        val screen = open("mode" to "SUBS")
        val message = screen.findViewById<TextView>(R.id.text_view_purchase_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(app.getString(R.string.problem_on_remote_server), message.text.toString())
        val items = texts(screen.findViewById(R.id.linear_layout_items))
        assertFalse(items, items.contains("Premium year") || items.contains("Pack of coins"))
    }
}
