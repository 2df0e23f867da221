/*
 * Without a tag, anonymous classes use their full name because their simple name is empty; the
 * identity hash is zero-padded hex.
 */
package o

fun describe(o: Any, tag: String?): String = (tag ?: (
        if (o.javaClass.isAnonymousClass) o.javaClass.name else o.javaClass.simpleName
        )) + "@" + String.format("%07x", System.identityHashCode(o))
