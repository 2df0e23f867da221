package app

import android.content.Intent

/**
 * IDs of stored points named in intents.
 */
object ExtraIds {

    /** The point ID of the extra "id" of [intent]; `null` when it names none. */
    fun parseId(intent: Intent): ParsedId? {
        val id = intent.getLongExtra("id", -1L)
        return if (id >= 0L) ParsedId(id) else null
    }
}
