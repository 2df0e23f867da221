/*
 * Wraps the Android 10 (API 29) setter that stops the system from forcing dark colors onto a given
 * view.
 */
package o

import android.os.Build
import android.view.View
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
object ForceDarkDisabler {

    @DoNotInline
    fun disableForceDark(view: View) {
        view.isForceDarkAllowed = false
    }
}
