/*
 * Accepts a map source only when KeyMap.isKey and isCovered both return true.
 */
package o

object CoveredItemFilter : ((MapSourceInfo) -> Boolean) {
    override fun invoke(info: MapSourceInfo): Boolean =
        KeyMap.isKey(info) && isCovered(info)
}
