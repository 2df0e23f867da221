/*
 * Forwards a binder into a Bundle under the given key.
 */
package o

import android.os.Bundle
import android.os.IBinder

internal object LocationResult {
    @JvmStatic
    fun putBinder(bundle: Bundle, key: String, binder: IBinder) {
        bundle.putBinder(key, binder)
    }
}
