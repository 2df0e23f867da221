package o

import android.os.Bundle

/**
 * An action that was run: its ID and the extras it was started with.
 */
open class ActionInfo(val id: Long, private val extras: Bundle = Bundle()) {

    fun extras(): Bundle = extras
}
