/*
 * Each call builds a new NameSpec named FieldNames.GNSS_VDOP and returns it as a FieldSpec.
 */
package o

internal object GnssVdopNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_VDOP
        return nameSpec
    }
}
