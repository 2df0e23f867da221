/*
 * Declares value transforms over Int and two error types, and supplies a shared instance. Each
 * method of that instance forwards to the matching GroupCreateErrorException helper and passes the
 * instance itself as the first argument, so the helper can call back into the same object.
 */
package o

interface FeaturesGetValuesBatchErrorException {

    fun transform(value: Int): Int
    fun transform(value: AddSecondaryEmailsErrorException): AddSecondaryEmailsErrorException
    /**
     * A separate name is needed because a second transform(Int) overload would clash with the
     * signature of the first one.
     */
    fun transformAlternate(value: Int): Int
    fun transform(value: RelinquishFileMembershipErrorException): RelinquishFileMembershipErrorException

    companion object {

        // instance which uses the default implementations
        val instance: FeaturesGetValuesBatchErrorException = object : FeaturesGetValuesBatchErrorException {
            override fun transform(value: Int): Int {
                return GroupCreateErrorException.transform(this, value)
            }

            override fun transform(value: AddSecondaryEmailsErrorException): AddSecondaryEmailsErrorException {
                return GroupCreateErrorException.transform(this, value)
            }

            override fun transformAlternate(value: Int): Int {
                return GroupCreateErrorException.transformAlternate(this, value)
            }

            override fun transform(value: RelinquishFileMembershipErrorException): RelinquishFileMembershipErrorException {
                return GroupCreateErrorException.transform(this, value)
            }
        }
    }
}
