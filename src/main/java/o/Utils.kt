package o

/** Names of the attributes of a layer made for [DataImporter]. */
object Utils {

    /** [name] with its trailing number one higher ("a_01" -> "a_02"), else with "1" appended. */
    fun incrementName(name: String): String {
        val digits = name.takeLastWhile { it.isDigit() }
        if (digits.isEmpty()) {
            return name + "1"
        }
        val next = (digits.toBigInteger() + java.math.BigInteger.ONE).toString().padStart(digits.length, '0')
        return name.dropLast(digits.length) + next
    }
}
