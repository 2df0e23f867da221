/*
 * Provides list helpers that walk a List by index: one collects the elements into a HashSet, so
 * duplicates collapse and list order is lost, and one builds a delimited string through a private
 * joinTo and appendElement.
 */
package o

fun <T> List<T>.toHashSet(): Set<T> {
	val set = HashSet<T>(size)
	for (i in 0 until size) {
		set.add(get(i))
	}
	return set
}

fun <T> List<T>.joinToString(
	separator: CharSequence = ", ",
	prefix: CharSequence = "",
	postfix: CharSequence = "",
	limit: Int = -1,
	truncated: CharSequence = "...",
	transform: ((T) -> CharSequence)? = null
): String = joinTo(StringBuilder(), separator, prefix, postfix, limit, truncated, transform).toString()

private fun <T, A : Appendable> List<T>.joinTo(
	buffer: A,
	separator: CharSequence,
	prefix: CharSequence,
	postfix: CharSequence,
	limit: Int,
	truncated: CharSequence,
	transform: ((T) -> CharSequence)?
): A {
	// The prefix always goes first and the postfix last, even for an empty list, so an empty list
	// with the defaults gives "".
	buffer.append(prefix)
	var count = 0
	for (i in 0 until size) {
		val element = get(i)
		// The separator is written before the limit check, so with limit 2 and list [a, b, c] the
		// output is "a, b, ..." and the separator stays in front of truncated.
		if (++count > 1) buffer.append(separator)
		if (limit < 0 || count <= limit) buffer.appendElement(element, transform) else break
	}
	if (limit >= 0 && count > limit) buffer.append(truncated)
	buffer.append(postfix)
	return buffer
}

private fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
	when {
		transform != null -> append(transform(element))
		// The nullable type test also matches null elements, which go to the CharSequence overload
		// of append.
		element is CharSequence? -> append(element)
		element is Char -> append(element)
		else -> append(element.toString())
	}
}
