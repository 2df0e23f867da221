package o

/**
 * Return unique name for particular name.
 * @receiver basic prefix for name
 * @param number name number if any
 * @param exists helper method valuating if name exists
 * @return unique name
 */
fun String.uniqueName(
    number: Int = 0,
    exists: (String) -> Boolean
): String {
    // create name with current numbering, limited to 10 characters
    val newName = if (number == 0) {
        // Number 0 is the first, unsuffixed attempt.
        take(10)
    } else {
        // The suffix counts toward the 10 characters: "Waypointname" with 12 gives "Waypoin_12".
        // Each taken name adds one recursion level.
        take(10 - number.toString().length - 1) + "_$number"
    }
    return if (exists(newName)) {
        // name already exists, create new with incremented number
        uniqueName(number + 1, exists)
    } else {
        // unique name is this
        newName
    }
}
