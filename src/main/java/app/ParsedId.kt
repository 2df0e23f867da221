package app

/** ID of a stored point named in an intent (see [ExtraIds]). */
class ParsedId(val id: Long) {
    override fun toString(): String = "ParsedId($id)"
}
