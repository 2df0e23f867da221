package o

/**
 * Supplier for the list of comparers.
 */
internal object ComparerListSupplier : () -> List<Comparer> {

    override fun invoke(): List<Comparer> {
        // Copies the available comparers into a new list on each call.
        return Comparers.available().toList()
    }
}
