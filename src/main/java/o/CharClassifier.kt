package o

/**
 * Classes of characters for the ASCII case change of [Sha256Helper].
 */
object CharClassifier {

    /**
     * True for the ASCII lower case letters 'a' to 'z', the ones whose case bit (0x20) is flipped
     * to make them upper case; every other character stays as it is.
     */
    @JvmStatic
    fun needsFlip(c: Char): Boolean = c in 'a'..'z'
}
