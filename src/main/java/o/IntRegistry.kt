/*
 * Open class holding a private, initially empty String-to-Int HashMap.
 */
package o

open class IntRegistry
{
	private val values: MutableMap<String, Int> = HashMap()
}
