/*
 * Each call builds a new NameSpec named FieldNames.GNSS_BEST_QUALITY and returns it as a
 * FieldSpec.
 */
package o

internal object GnssBestQualityNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_BEST_QUALITY
        return nameSpec
    }
}
