package o

/**
 * Tag names of a capabilities document, compared the way [Node.child] compares them.
 */
object NodeNames {

    /** `True` if the tag name is name, ignoring case. */
    fun matches(name: String, tagName: String): Boolean = name.equals(tagName, ignoreCase = true)
}
