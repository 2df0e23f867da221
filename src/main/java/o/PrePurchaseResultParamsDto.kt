package o

import android.graphics.PathEffect

class PrePurchaseResultParamsDto(private val nativePathEffect: PathEffect) :
    PurchasePremiumLcResponse {

    /**
     * Returns the same instance given to the constructor.
     */
    fun getPathEffect(): PathEffect {
        return nativePathEffect
    }
}
