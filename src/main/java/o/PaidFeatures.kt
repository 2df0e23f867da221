package o

import android.app.Activity
import android.content.Context

/**
 * Features of the app that the user gets from the shop (e.g. 103 custom icons): they are offered
 * only while the shop is ([app.FeatureFlags.isShopEnabled]).
 */
object PaidFeatures {

    /**
     * `true` when the feature [id] may be offered to the user.
     */
    fun isEnabled(id: Int): Boolean = app.FeatureFlags.isShopEnabled()

    /**
     * Opens the shop at the feature [id], from [ctx].
     */
    fun openFeature(ctx: Context, id: Int) {
        ActivityNavigator.instance.navigate(ctx as? Activity, FeatureIds.getFeature(id))
    }
}

/**
 * The features of the app the user gets from the shop.
 */
val Context.features: PaidFeatures get() = PaidFeatures
