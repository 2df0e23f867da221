package o

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString

/**
 * A text for the UI that is either given as it is ([Plain]) or as a string resource with
 * arguments ([Resource]); it's turned into a string where a context is at hand.
 */
sealed class UiText {

    /** The text, resolved through [context]. */
    abstract fun get(context: Context): String

    /** The text, resolved through the context of the composition. */
    @Composable
    fun get(): String = get(LocalContext.current)

    /** The text, resolved through the context of the composition, as an unstyled annotated string. */
    @Composable
    fun toAnnotatedString(): AnnotatedString = AnnotatedString(get())

    /** A text given as it is. */
    class Plain(val text: CharSequence) : UiText() {
        override fun get(context: Context): String = text.toString()
    }

    /** A string resource, formatted with [args] when there are any. */
    class Resource(@StringRes val resId: Int, vararg val args: Any?) : UiText() {
        /** Stability flag of a resource text in a compiled composable call (0: stable). */
        companion object { const val stable = 0 }

        override fun get(context: Context): String {
            if (args.isEmpty()) {
                return context.getString(resId)
            }
            val values = Array(args.size) { i ->
                when (val a = args[i]) {
                    is Arg -> a.value(context)
                    is UiText -> a.get(context)
                    else -> a
                }
            }
            return context.getString(resId, *values)
        }
    }

    /** An argument of a [Resource] text. */
    sealed class Arg {

        abstract fun value(context: Context): Any?

        /** A text argument. */
        class Text(val text: CharSequence) : Arg() {
            override fun value(context: Context): Any? = text.toString()
        }

        /** Any value, put in as its string form. */
        class Value(val value: Any?) : Arg() {
            override fun value(context: Context): Any? = value?.toString()
        }

        /** A drawable shown in place of the argument; as plain text it stays empty. */
        class Icon(@DrawableRes val resId: Int) : Arg() {
            override fun value(context: Context): Any? = ""
        }
    }
}
