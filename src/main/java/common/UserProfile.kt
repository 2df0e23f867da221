package common

/**
 * Body parameters of the user (the track recording's user parameters): [sex], [birthDate] in
 * milliseconds, [height] in metres and [weight] in grams.
 */
class UserProfile(
    val id: Long,
    val sex: Sex,
    val birthDate: Long,
    val height: Float,
    val weight: Float
) {

    /** Sex of the user; stored by its ordinal. */
    enum class Sex {
        MALE,
        FEMALE
    }
}
