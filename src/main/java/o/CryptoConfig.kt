package o

/**
 * Settings of the AES helpers ([AesCrypto]).
 */
object CryptoConfig {

    /** `true` to take the platform's default cipher provider instead of asking for "BC". */
    @JvmField
    var useDefaultProvider = true
}
