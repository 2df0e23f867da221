/*
 * Produces contexts whose configuration carries the locale chosen in LocaleSettings, and can
 * supply a window manager delegate that forwards to the real one but catches and logs failures of
 * addView. The companion's wrap functions both go through applyLocale, which returns the base
 * context untouched when the default locale is in use.
 */
package app

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import java.util.Locale
import o.LocaleSettings
import o.MethodScanner

/**
 * Context wrapper which applies the app locale and hooks the window manager.
 */
class LocaleContextWrapper protected constructor() : ContextWrapper(null) {

    override fun getSystemService(name: String): Any? {
        // Only window service lookups are intercepted; each such call builds a new delegate around
        // the base context's window manager, and every other service comes from the normal lookup.
        return if (Context.WINDOW_SERVICE == name) {
            HookedWindowManager(
                    baseContext.getSystemService(name) as WindowManager
            )
        } else {
            super.getSystemService(name)
        }
    }

    /**
     * Delegate for [android.view.WindowManager] which is hooked by us.
     */
    internal class HookedWindowManager(private val base: WindowManager) : WindowManager {

        override fun getDefaultDisplay(): Display {
            return base.defaultDisplay
        }

        override fun removeViewImmediate(view: View) {
            base.removeViewImmediate(view)
        }

        override fun addView(
                view: View,
                params: ViewGroup.LayoutParams
        ) {
            // Failures of addView are logged instead of thrown, so a bad window token or any other
            // error never reaches the caller; the other delegated methods let exceptions pass
            // through unchanged.
            try {
                MethodScanner.PartMap.logDebug("WindowManager's addView(view, params) has been hooked.")
                base.addView(view, params)
            } catch (wme: WindowManager.BadTokenException) {
                MethodScanner.PartMap.logWarning(wme,
                    "addView($view, $params)")
            } catch (e: Throwable) {
                MethodScanner.PartMap.logError(e, "addView($view, $params)")
            }
        }

        override fun updateViewLayout(
                v: View,
                params: ViewGroup.LayoutParams
        ) {
            base.updateViewLayout(v, params)
        }

        override fun removeView(v: View) {
            base.removeView(v)
        }

        override fun requestAppKeyboardShortcuts(
                receiver: WindowManager.KeyboardShortcutsReceiver,
                deviceId: Int
        ) {
            base.requestAppKeyboardShortcuts(receiver, deviceId)
        }

        override fun getCurrentImeTouchRegion(): android.graphics.Region {
            return base.currentImeTouchRegion
        }
    }

    companion object {

        fun wrap(base: Context): Context {
            return applyLocale(base, false)
        }

        fun wrapForced(base: Context): Context {
            return applyLocale(base, true)
        }

        private fun applyLocale(
                base: Context,
                force: Boolean
        ): Context {
            var newbase = base
            // With the default locale the base context is returned as is and the process default
            // locale is not touched.
            if (LocaleSettings.useDefaultLocale()) {

                MethodScanner.PartMap.logDebug("wrap($base), set default locale")
            } else {
                val customLocale = LocaleSettings.customLocale()
                MethodScanner.PartMap.logDebug("wrap($newbase), set custom locale: $customLocale")

                // This changes the process-wide default locale as a side effect, not just the
                // locale of the returned context.
                Locale.setDefault(customLocale)
                val conf = Configuration()
                conf.setLocale(customLocale)
                // createConfigurationContext returns a new context with the custom locale applied;
                // the original base context is left as it was.
                newbase = newbase.createConfigurationContext(conf)
            }

            return newbase
        }
    }
}
