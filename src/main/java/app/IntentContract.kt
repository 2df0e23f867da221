package app

import android.content.Context
import android.content.Intent

abstract class IntentContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a ready result for [input], or null if there is none.
     */
    open fun getImmediateResult(context: Context, input: I): ImmediateResult<O>? {
        return null
    }

    /**
     * The wrapper lets a null O count as a ready result, unlike a null return.
     */
    class ImmediateResult<T>(val value: T)
}
