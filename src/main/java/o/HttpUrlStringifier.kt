/*
 * Converts a bBD URL to its string form, casting the untyped input before calling stringify.
 */
package o

class HttpUrlStringifier : version {

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(input: Any, options: rekey): Any? {
        return stringify(input as bBD, options)
    }

    fun stringify(url: bBD, options: rekey): String {
        return url.toString()
    }
}
