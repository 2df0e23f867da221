/*
 * Each call builds a new NameSpec named FieldNames.GNSS_NUM_OF_SATS and returns it as a FieldSpec.
 */
package o

internal object GnssNumOfSatsNameSpecFactory : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        val nameSpec = NameSpec()
        nameSpec.name = FieldNames.GNSS_NUM_OF_SATS
        return nameSpec
    }
}
