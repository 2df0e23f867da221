/*
 * Maps a lowercase app name to an enum constant, and toString returns that name. fromName falls
 * back to FACEBOOK for null or unknown names.
 */
package o

internal enum class SocialApp(private val targetApp: String) {

    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    override fun toString(): String {
        return targetApp
    }

    companion object {
        fun fromName(name: String?): SocialApp {
            val values = values()
            for (value in values) {
                if (value.toString() == name) {
                    return value
                }
            }
            return FACEBOOK
        }
    }
}
