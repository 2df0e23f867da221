package o

/**
 * @return The result of [readFlag] for [source].
 */
internal class FlagReader(
    private val source: BoolSource<Boolean>,
) : () -> Boolean {

    override fun invoke(): Boolean {
        // Reads the source on every call, with nothing cached.
        return source.readFlag()
    }
}
