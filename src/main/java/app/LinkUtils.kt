package app

/** Addresses of links. */
object LinkUtils {

    /** Builds the address of a link to [value]: a phone number or an e-mail address. */
    class Builder(private val value: String) {

        /** Address that dials the phone number (its spaces dropped). */
        fun buildPhoneUrl(): String = "tel:" + value.replace(" ", "")

        /** Address that writes an e-mail to the address. */
        fun buildEmailUrl(): String = "mailto:" + value.trim()
    }
}
