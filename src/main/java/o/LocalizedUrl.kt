/*
 * Builds a URL for the current language by putting the value registered for a matching code into
 * the {lang} placeholder of urlBase, and appends a fragment when one is found. put skips blank
 * codes or values and returns this for chaining.
 */
package o

import java.util.Hashtable

class LocalizedUrl(private val urlBase: String) {

    companion object

    private val values = Hashtable<String, String>()
    private val defaults = Hashtable<String, String>()

    fun put(code: String, value: String): LocalizedUrl {
        if (!code.isBlank() && !value.isBlank()) {
            values.put(code, value)
        }
        return this
    }

    fun build(): String {
        // detect current language
        val curLang = LanguageSettings.languageCode()

        // detect what language can be used
        var langRes = "def"
        var langSlug = ""
        // When several keys match, the last one the Hashtable enumerates wins. With no match,
        // langSlug stays empty, and because put never stores blank codes the placeholder is
        // removed.
        for (key in values.keys()) {
            if (StringUtils.matches(key, curLang)) {
                langSlug = key
                langRes = langSlug
            }
        }

        // first create URL string
        val url = urlBase.replace("{lang}", values[langSlug] ?: "")

        // now return url with calculated language
        val l = defaults[langRes] ?: defaults["def"] ?: ""
        if (l.isBlank()) {
            return url
        } else {
            return "$url#$l"
        }
    }
}
