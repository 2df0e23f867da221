/*
 * Colors the status and navigation bars from the host's Version settings and sets their light or
 * dark icon appearance through WindowInsetsControllerCompat. It does nothing unless the display
 * mode is FULLSCREEN and the window is non-null. When a light bar is requested but the SDK cannot
 * show light bars, that bar is painted opaque black instead. The navigation bar takes the primary
 * settings only when it sits at the bottom, and any other side takes the fallback color and
 * appearance.
 */
package o

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

class FullscreenBarsStyler : BarsStyler {
  override fun applyStyle(host: ScreenHost) {
    if (host.displayMode() != ScreenHost.DisplayMode.FULLSCREEN) {
      return
    }
    val holder = host.windowHolder()
    val window: Window? = holder.window
    if (window == null) {
      return
    }
    val version: Version = host.version()
    val statusBarColor: Int = version.statusBarColor()
    val lightStatusBar: Boolean = version.lightStatusBar()
    val navigationBarColor: Int = version.navigationBarColor()
    val lightNavigationBar: Boolean = version.lightNavigationBar()
    val transparentForGestures: Boolean = version.transparentForGestures()
    val fallbackNavigationBarColor: Int = version.fallbackNavigationBarColor()
    val fallbackLightNavigationBar: Boolean = version.fallbackLightNavigationBar()
    val owner: ScreenOwner = host.owner()
    val controller = WindowInsetsControllerCompat(window, ActivityViews.rootView(owner as Activity) as View)

    // Black bar where a light bar appearance is not supported
    window.statusBarColor = if ((!SdkSupport.lightStatusBars && lightStatusBar)) -16777216 else statusBarColor
    controller.setAppearanceLightStatusBars(lightStatusBar)

    // This line throws if the owner is null, and the next line throws if the owner is not an
    // InsetsOwner.
    val ownerWithInsets: ScreenOwner = host.owner()!!

    val insetsState: InsetsState = (ownerWithInsets as InsetsOwner).insets.value
    if (insetsState.navigationBarSide() == NavigationBarSide.Bottom) {
      if (transparentForGestures) {
        val context: Context = host.context()
        // Gesture navigation gets a fully transparent bar
        if (NavigationModes.current(context) == NavigationMode.GESTURES) {
          window.navigationBarColor = 0
          controller.setAppearanceLightNavigationBars(lightNavigationBar)
          return
        }
      }

    // This line runs for a bottom bar when transparentForGestures is off or the navigation mode is
    // not GESTURES.
    window.navigationBarColor = if ((!SdkSupport.lightNavigationBars && lightNavigationBar)) -16777216 else navigationBarColor
    controller.setAppearanceLightNavigationBars(lightNavigationBar)
    } else {
      window.navigationBarColor = if ((!SdkSupport.lightNavigationBars && fallbackLightNavigationBar)) -16777216 else fallbackNavigationBarColor
      controller.setAppearanceLightNavigationBars(fallbackLightNavigationBar)
    }
  }
}
