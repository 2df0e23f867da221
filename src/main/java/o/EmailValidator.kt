package o

import android.util.Patterns

/**
 * Check of e-mail addresses.
 */
object EmailValidator {

    /** True if [email] is a well-formed e-mail address. */
    @JvmStatic
    fun isValid(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
