/*
 * Each call builds a new NameSpec named FieldNames.GNSS_HDOP and returns it as a FieldSpec.
 */
package o

internal object GnssHdopNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_HDOP
        return nameSpec
    }
}
