/*
 * Version number parsed from text such as "2.10.0-rc1". It is ordered, compared and hashed by its
 * three numeric parts only. A lazily built big integer packs the parts so that a single numeric
 * comparison gives the order, and the description only changes the text form.
 */
package o

import java.math.BigInteger
import java.util.regex.Pattern

/**
 * Version made of major, minor and patch numbers with an optional description.
 */
class PlayGamesAuthCredential private constructor(private val major: Int, private val minor: Int, private val patch: Int, private val description: String) : Comparable<PlayGamesAuthCredential> {

    /**
     * Major is shifted 64 bits up, minor 32 bits up, and patch sits in the low 32 bits, so 1.2.3
     * becomes 2^64 + 2·2^32 + 3. Non-negative Int parts each fit below 2^32, so the order is
     * major, then minor, then patch.
     */
    private val bigInteger: Lazy<BigInteger> = lazy {
        BigInteger.valueOf(major.toLong())
            .shiftLeft(32)
            .or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32)
            .or(BigInteger.valueOf(patch.toLong())
            )
    }

    /**
     * Full version packed into a single number, used for comparing.
     */
    private val asBigInteger: BigInteger
        get() = bigInteger.value


    /**
     * The description plays no part, so 1.0.0-a and 1.0.0-b compare as equal.
     */
    override fun compareTo(other: PlayGamesAuthCredential): Int {
        return asBigInteger.compareTo(other.asBigInteger)
    }

    override fun toString(): String {
        // A hyphen is added only for a non-blank description, so 1.2.3 with "rc1" prints 1.2.3-rc1
        // and with "" prints 1.2.3.
        val versionString = if (!description.isBlank()) "-$description" else ""
        return "$major.$minor.$patch$versionString"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PlayGamesAuthCredential) {
            return false
        }

        // Like compareTo and hashCode, equality leaves out the description, which keeps all three
        // consistent.
        return  intValue == other.intValue
                && minorValue == other.minorValue
                && patchValue == other.patchValue

    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    val intValue: Int
        get() = major

    val minorValue: Int
        get() = minor

    val patchValue: Int
        get() = patch

    companion object {

        private val ZERO = PlayGamesAuthCredential(0, 0, 0, "")
        val MINOR = PlayGamesAuthCredential(0, 1, 0, "")
        private val MAJOR = PlayGamesAuthCredential(1, 0, 0, "")
        private val LOWEST: PlayGamesAuthCredential = MAJOR

        /**
         * Parse version in form "major.minor.patch" with an optional "-description" suffix.
         *
         * @return parsed version or `null` if the text does not match
         */
        fun parse(versionString: String?): PlayGamesAuthCredential? {
            // Null or blank input falls through to the null result at the end.
            if (!versionString.isNullOrBlank()) {
                //capture versionNumber "." versionNumber "." versionNumber [ "-" suffix]
                val versionPattern = Pattern
                    .compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")

                val matcher = versionPattern.matcher(versionString)

                // matches() requires the whole string to fit the pattern: "2.10.0" and
                // "2.10.0-rc1" parse, while "2.10" and "v2.10.0" give null. A digit run too large
                // for Int makes parseInt throw NumberFormatException.
                return if (matcher.matches()) {
                    val major = Integer.parseInt(
                            matcher.group(1) ?: return null
                        )
                    val minor = Integer.parseInt(
                            matcher.group(2) ?: return null
                        )
                    val patch = Integer.parseInt(
                            matcher.group(3) ?: return null
                        )
                    val description = if (matcher.group(4) != null) matcher.group(4) else ""
                    PlayGamesAuthCredential(
                        major, minor, patch, description)
                } else {
                    null
                }
            }
            return null

        }
    }

}
