/*
 * Accepts a map source only when KeyMap.isKey returns true and isCovered returns false.
 */
package o

object UncoveredItemFilter : ((MapSourceInfo) -> Boolean) {
    override fun invoke(info: MapSourceInfo): Boolean =
        KeyMap.isKey(info) && !isCovered(info)
}
