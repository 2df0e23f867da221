/*
 * Anything that exposes a fixed array of views.
 */
package app

import android.view.View

internal interface ViewProvider {
  val views: Array<View>
}
