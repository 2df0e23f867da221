package o

/**
 * Map item that can be switched off: [isEnabled] tells if it is drawn now.
 */
interface FillCheck {

    fun isEnabled(): Boolean
}
