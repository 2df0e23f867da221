package o

/**
 * Source that always returns the value given at creation.
 */
internal class FixedValueSource(private val value: SourceValue) : ValueSource() {
    /**
     * Never null despite the nullable return type, because value is non-null.
     */
    override fun value(): SourceValue? {
        return value
    }
}
