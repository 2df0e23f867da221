package o
import app.Logger4

/**
 * Loads text of TTS commands from "tts_commands" files.
 */
object TtsCommandLoader {
    /**
     * Returns null when the loaded bytes are empty; otherwise returns the whole file as text.
     */
    fun load(commandName: String): String? {
        val path = "tts_commands/$commandName.tts"
        val bytes = FileLoader.loadBytes(path)
        return if (bytes.isEmpty()) {
            null
        } else {
            // log only when debug level is enabled
            val category = LogCategory.default
            // Checking the level first avoids building the message when debug logging is off.
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(category, null),
                    "getNavigationTts($commandName), found '$path' file"
                )
            }
            // Kotlin's String(ByteArray) decodes as UTF-8.
            String(bytes)
        }
    }
}
