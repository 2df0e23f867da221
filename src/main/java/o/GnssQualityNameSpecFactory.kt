/*
 * Each call builds a new NameSpec named FieldNames.GNSS_QUALITY2 and returns it as a FieldSpec.
 */
package o

internal object GnssQualityNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_QUALITY2
        return nameSpec
    }
}
