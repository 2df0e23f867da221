/*
 * Ignores the entry and yields a function returning null for any Int.
 */
package app

fun noOpAction(entry: ActionSource.Entry): (Int) -> Nothing? = { null }
