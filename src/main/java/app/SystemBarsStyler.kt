/*
 * Copies the current theme's status and navigation bar colors onto a full-screen dialog's window.
 * The navigation bar color depends on the display cutout: with a safe cutout, the bar turns
 * transparent under edge-to-edge gesture navigation or uses the theme color; otherwise it takes
 * the dimmed color.
 */
package app

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

internal class SystemBarsStyler() {
  fun apply(dialog: BaseDialog) {
    val activity = dialog.ownerActivity as? InsetsActivity ?: return
    val window = dialog.window ?: return
    // Only dialogs that fill the screen in both width and height are styled; any other dialog
    // returns unchanged.
    if (window.attributes.width != ViewGroup.LayoutParams.MATCH_PARENT ||
      window.attributes.height != ViewGroup.LayoutParams.MATCH_PARENT
    ) {
      return
    }
    val theme = ThemeSettings.current()
    val statusBarColor = theme.statusBarColor
    val isLightStatusBar = theme.isLightStatusBar
    val navigationBarColor = theme.navigationBarColor
    val isLightNavigationBar = theme.isLightNavigationBar
    val isEdgeToEdge = theme.isEdgeToEdge
    val dimmedNavigationBarColor = theme.dimmedNavigationBarColor
    val isPlainDimmedNavigation = theme.isDimmedNavigationBar

    val sysBarBg = WindowBackground(window, activity.rootView as View)

    // When a light bar is wanted but the device lacks support for it, black replaces the theme
    // color.
    window.statusBarColor =
      if (!DeviceInfo.lightStatusBarSupported &&
        isLightStatusBar
      ) {
        Color.BLACK
      } else {
        statusBarColor
      }
    sysBarBg.setLightStatusBar(isLightStatusBar)

    val metrics = activity.insets.windowInsets.displayCutout
    val mode = CutoutHelper.defaultMode()
    // A missing cutout is handled like an unsafe one and takes the dimmed path.
    if (metrics != null && CutoutHelper.isSafe(metrics.safeArea, mode)) {
      if (isEdgeToEdge && SystemNavigation.from(window.context) == NavigationMode.GESTURES) {
        window.navigationBarColor = Color.TRANSPARENT
        sysBarBg.setLightNavigationBar(isLightNavigationBar)
        return
      }
      window.navigationBarColor =
        if (!DeviceInfo.lightNavigationSupported &&
          isLightNavigationBar
        ) {
          Color.BLACK
        } else {
          navigationBarColor
        }
      sysBarBg.setLightNavigationBar(isLightNavigationBar)
    } else {
      window.navigationBarColor =
        if (!DeviceInfo.lightNavigationSupported &&
          isPlainDimmedNavigation
        ) {
          Color.BLACK
        } else {
          dimmedNavigationBarColor
        }
      sysBarBg.setLightNavigationBar(isPlainDimmedNavigation)
    }
  }
}
