/*
 * Keeps per-map settings in AppSettings storage: a preferred language keyed by map ID, whose
 * change notifies LocalThemeManager, and a quick-switch flag keyed by map name, true by default.
 */
package o

fun preferredLanguage(source: MapSource): String {
    return AppSettings.storage().get(langKey(source.mapId), "")
}

fun setPreferredLanguage(source: MapSource, lang: String) {
    AppSettings.storage().put(langKey(source.mapId), lang)
    LocalThemeManager.notifyChanged()
}


private fun langKey(mapId: String) = "KEY_S_MAP_${mapId}_LANG_PREFERRED"


fun isQuickSwitchEnabled(info: MapSourceInfo) = quickSwitchEnabled(info.name)

private fun quickSwitchEnabled(mapName: String): Boolean {
    return AppSettings.storage().get(quickSwitchKey(mapName), true)
}

private fun quickSwitchKey(mapName: String): String {
    return "KEY_B_MAP_" + mapName + "_QUICK_MAP_SWITCH"
}

fun isQuickSwitchAvailable(info: MapSourceInfo): Boolean {
    return !isQuickSwitchExcluded(info)
}

fun isQuickSwitchExcluded(info: MapSourceInfo): Boolean {
    // 101401 is the format FileMapSource passes to its base.
    return (info.mapFormat == 101503
            || info.mapFormat == 101603
            || info.mapFormat == 101401)

}
