/*
 * Fills a list item from a track: the secondary text is the styled authority name and code, and a
 * name with exactly two slash-separated parts is split into primary text and a suffix on the
 * secondary text.
 */
@file:JvmName("TrackTextFormatter")

package o

import android.text.SpannableStringBuilder

fun format(track: CrsEntity, layerItem: ListItemView) {
    layerItem.setDisplayMode(0)
    // Trailing empty parts are dropped, so "a/b/" still counts as two parts.
    val nameParts = track.name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    val details = SpannableStringBuilder().apply {
        if (!track.authName.isNullOrBlank()) {
            appendStyled(track.authName + ": ", textStyle = 1)
        }
        appendStyled(track.code.toString(), textStyle = 1, normalColor = ThemeColors.highlightColor())
    }
    if (nameParts.size == 2) {
        details.append(" / ").append(nameParts[1])
        layerItem.setTextPrim(nameParts[0])
        layerItem.setTextSec(details)
    } else {
        layerItem.setTextPrim(track.name.replace("|", "/"))
        layerItem.setTextSec(details)
    }
}
