/*
 * Stand-in for the Custom Tabs intent of AndroidX Browser (androidx.browser.customtabs), which is
 * not served here: only the builder calls o/IntentHelper.kt makes. Its colours, close icon and
 * animations are kept but not shown; launchUrl opens the address with a plain view intent.
 */
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

class CustomTabsIntent private constructor(@JvmField val intent: Intent) {

    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        fun setDefaultColorSchemeParams(params: CustomTabColorSchemeParams): Builder = this
        fun setCloseButtonIcon(icon: Bitmap): Builder = this
        fun setStartAnimations(context: Context, enterResId: Int, exitResId: Int): Builder = this
        fun setExitAnimations(context: Context, enterResId: Int, exitResId: Int): Builder = this
        fun build(): CustomTabsIntent = CustomTabsIntent(Intent(Intent.ACTION_VIEW))
    }
}
