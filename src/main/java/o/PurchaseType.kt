package o

/**
 * UNDEFINED is declared first, so it is the constant with ordinal zero.
 */
enum class PurchaseType {
    /**
     * Type cannot be determined
     */
    UNDEFINED,

    /**
     * Subscription purchased through Google Play
     */
    GOOGLE_PLAY_SUBSCRIPTION,

    /**
     * In-app purchase through Google Play
     */
    GOOGLE_PLAY_IN_APP,

    /**
     * Purchase paid with Locoins
     */
    LOCOIN_PURCHASE,

    /**
     * Purchase by voucher
     */
    VOUCHER
}
