/*
 * Returns ErrorFactoryApi24 on API 24 (Android N) and later and ErrorFactoryLegacy otherwise; each
 * call builds a new instance.
 */
package o

import android.os.Build

object ErrorFactoryProvider {

    @JvmStatic
    fun factory(): ErrorFactory =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ErrorFactoryApi24()
        } else {
            ErrorFactoryLegacy()
        }
}
