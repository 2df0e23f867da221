/*
 * Each call builds a new NameSpec named FieldNames.GNSS_WORST_QUALITY and returns it as a
 * FieldSpec.
 */
package o

internal object GnssWorstQualityNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_WORST_QUALITY
        return nameSpec
    }
}
