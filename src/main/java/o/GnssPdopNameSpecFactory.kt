/*
 * Each call builds a new NameSpec named FieldNames.GNSS_PDOP and returns it as a FieldSpec.
 */
package o

internal object GnssPdopNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_PDOP
        return nameSpec
    }
}
