package o

import java.nio.charset.Charset

/**
 * Charsets by the names files give them ("CP1250", "cp-1250", "windows-1250", "UTF8" ...).
 */
object CharsetResolver {

    /** The charset [name] stands for, the platform default when it is unknown. */
    fun resolve(name: String): Charset {
        val trimmed = name.trim()
        lookup(trimmed)?.let { return it }
        // "CP1250" and "cp-1250" are the Windows code pages, "CP437" and "CP850" the DOS ones
        val codePage = Regex("(?i)^(?:cp|windows)[-_ ]?(\\d+)$").find(trimmed)?.groupValues?.get(1)
        if (codePage != null) {
            lookup("windows-$codePage")?.let { return it }
            lookup("IBM$codePage")?.let { return it }
            lookup("x-IBM$codePage")?.let { return it }
        }
        if (trimmed.equals("UTF8", true)) {
            return Charsets.UTF_8
        }
        return Charset.defaultCharset()
    }

    private fun lookup(name: String): Charset? = try {
        if (Charset.isSupported(name)) Charset.forName(name) else null
    } catch (e: Exception) {
        null
    }
}
