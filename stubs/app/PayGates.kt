package app

import android.app.Activity
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import o.PointF

/*
 * Stand-in for the app-store billing gates of the store repository (app/StoreRepository.kt): the
 * Google Play billing gate and the billing module's gate, which are not on this machine. Both are
 * off (PayGateConfig), the module is missing (ModuleSupport); were they on, they would answer
 * unpaid: no billing service, no product, nothing bought.
 */

object PayGateConfig {
    fun isPrimaryGateEnabled(): Boolean = false
    fun isModuleGateEnabled(): Boolean = false
}

object ModuleSupport {
    fun isAvailable(): Boolean = false
}

/** An app-store gate that is not here: it never gets ready and sells nothing. */
open class AbsentPayGate(name: String) : PointF(name) {
    override fun onActivate() = activate(createProblemResult())
    override fun onDeactivate() {}
    override fun onReset() = onPendingPurchasesLoaded(emptyList(), createNotReadyResult())
    override fun onProductDefinitions(definitions: List<ProductDefinition>) =
        applyProducts(emptyList(), createNotReadyResult())
    override fun onPurchasesLoaded(purchases: List<ProductPurchaseInfo>) {}
    override fun launch(activity: Activity, sku: ProductDetail, extra: String) = applyResult(createNotReadyResult())
    override fun isSupported(sku: ProductSource): Boolean =
        sku == ProductSource.STORE_IN_APP || sku == ProductSource.STORE_SUBSCRIPTION
}

class PrimaryPayGate : AbsentPayGate("Google Play")

class ModulePayGate : AbsentPayGate("Module")
