package o

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.fragment.app.FragmentActivity
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A purchase through the Amazon Appstore (its in-app purchasing stand-in, which answers unpaid):
 * the store starts without a user and the purchase fails, so nothing is bought.
 */
@RunWith(RobolectricTestRunner::class)
class AmazonStorePurchaseTest {

    @Test
    fun purchaseAnswersUnpaid() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        // the Appstore app is on the device
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.amazon.venezia"
            applicationInfo = ApplicationInfo().apply { packageName = "com.amazon.venezia" }
        })

        val started = ArrayList<ErrorResult>()
        val purchased = ArrayList<ProductPurchaseInfo>()
        val failed = ArrayList<ErrorResult>()
        val store = AmazonStore()
        store.listener = object : StoreWrapper.Listener {
            override fun onStarted(store: StoreWrapper, result: ErrorResult) { started.add(result) }
            override fun onProductsLoaded(store: StoreWrapper, products: List<ProductDetail>, result: ErrorResult) {}
            override fun onPurchased(store: StoreWrapper, purchase: ProductPurchaseInfo) { purchased.add(purchase) }
            override fun onPurchaseFailed(store: StoreWrapper, result: ErrorResult) { failed.add(result) }
            override fun onPurchasesRestored(store: StoreWrapper, purchases: List<ProductPurchaseInfo>, result: ErrorResult) {}
        }
        store.start()
        assertEquals(11365, started.single().code)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val product = ProductDefinition("gis.premium", ProductType.IN_APP, ProductSource.STORE_IN_APP)
        store.purchase(activity, ProductDetail(product, "Premium", ""), "")

        assertTrue(purchased.isEmpty())
        assertEquals(11368, failed.single().code)
    }
}
