package o

/**
 * Mapper that returns the given item unchanged.
 */
internal object PhoneMultiFactorInfo : Mapper {

    /**
     * Returns the same instance, so both references see later changes.
     */
    override fun map(item: Item): Item {
        return item
    }
}
