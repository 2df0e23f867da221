package app

import androidx.emoji2.text.EmojiCompat

/**
 * The shared emoji font (AndroidX EmojiCompat): whether it is set up, its load state and
 * listeners of its load.
 */
object StateSource {

    /** True once the emoji font has been set up (EmojiCompat configured). */
    fun isReady(): Boolean = EmojiCompat.isConfigured()

    /** The emoji font; call only when [isReady]. */
    fun current(): Resource = Resource(EmojiCompat.get())

    /** The set-up emoji font. */
    class Resource(private val compat: EmojiCompat) {

        /** Load state: 0 loading, 1 loaded, 2 failed, 3 not started (EmojiCompat's LOAD_STATE_*). */
        fun status(): Int = compat.loadState

        /** [listener] is told once the font has loaded or failed to load. */
        fun addListener(listener: Listener) {
            compat.registerInitCallback(listener)
        }
    }

    /** Told once the emoji font has loaded ([onSuccess]) or failed to load ([onError]). */
    abstract class Listener : EmojiCompat.InitCallback() {

        abstract fun onSuccess()

        abstract fun onError(e: Throwable)

        override fun onInitialized() {
            onSuccess()
        }

        override fun onFailed(throwable: Throwable?) {
            onError(throwable ?: IllegalStateException("emoji font failed to load"))
        }
    }
}
