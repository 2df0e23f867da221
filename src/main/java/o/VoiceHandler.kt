package o

/**
 * Voice that speaks the guidance's instructions.
 */
interface VoiceHandler {

    /**
     * Load the voice again, after the chosen voice changed.
     */
    fun reload()
}
