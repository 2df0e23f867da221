/*
 * Exposes a context and an item count, and sets a boolean state per index.
 */
package o

import android.content.Context

interface StateController {

    fun context(): Context

    fun count(): Int

    fun setState(index: Int, state: Boolean)
}
