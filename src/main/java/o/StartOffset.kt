package o

/**
 * Start offset, created from an offset multiplied by a multiplier.
 */
@JvmInline
value class StartOffset private constructor(val value: Long) {
    /**
     * The product is computed in Int before widening, so it wraps on overflow. Example: 10 px × 3
     * gives 30.
     */
    constructor(offsetPx: Int, multiplier: Int = OffsetDefaults.instance.multiplier()) :
        this((offsetPx * multiplier).toLong())
}
