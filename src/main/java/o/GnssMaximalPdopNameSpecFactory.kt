/*
 * Each call builds a new NameSpec named FieldNames.GNSS_MAXIMAL_PDOP and returns it as a
 * FieldSpec.
 */
package o

internal object GnssMaximalPdopNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_MAXIMAL_PDOP
        return nameSpec
    }
}
