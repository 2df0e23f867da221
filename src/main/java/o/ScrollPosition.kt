package o

import android.view.View
import android.widget.ListView
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.Logger4

/**
 * Class used for easier storage and restoring of position of [RecyclerView]
 * inside current content.
 *
 * @property baseKey optional persistent key, if set position can be saved to preferences
 * @constructor Construct scroll position.
 */
class ScrollPosition(
    private val baseKey: String = ""
) {
    /**
     * Position of first visible item.
     */
    var index: Int = if (baseKey.isEmpty()) {
        // Without a key both values start at 0; with one they are loaded from "<key>_item" and
        // "<key>_offset".
        0
    } else {
        (AppPreferences.settings().get("${baseKey}_item", 0) as Number).toInt()
    }
        private set

    /**
     * Additional Y offset for [ListView], [RecyclerView] or [ScrollView].
     */
    private var offset: Int = if (baseKey.isEmpty()) {
        0
    } else {
        (AppPreferences.settings().get("${baseKey}_offset", 0) as Number).toInt()
    }

    /**
     * Capture position state from input [View].
     *
     * @param v view from which positions should be captured
     */
    fun captureFrom(v: View): ScrollPosition {
        if (v is ListView) {
            index = v.firstVisiblePosition
            // Pixel offset of the first child below the top padding; negative when that child is
            // partly scrolled out.
            offset = if (v.childCount == 0 || v.getChildAt(0) == null) {
                0
            } else {
                v.getChildAt(0).top - v.paddingTop
            }
        } else if (v is RecyclerView) {
            if (v.layoutManager is LinearLayoutManager) {
                // For RecyclerView only the index is captured; the offset keeps its previous
                // value.
                index = (v.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        } else if (v is ScrollView) {
            // For ScrollView only the vertical scroll is captured; the index is left unchanged.
            offset = v.scrollY
        }
        return this
    }

    /**
     * Restore saved position to input [View].
     *
     * @param v view to which scroll position should be restored
     */
    fun restore(v: View) {
        // ListView is restored when either index or offset is non-zero, RecyclerView only
        // when the index is non-zero, and ScrollView always.
        if (v is ListView) {
            // view is ListView
            if ((index != 0) || (offset != 0)) {
                v.setSelectionFromTop(index, offset)
            }
        } else if (v is RecyclerView) {
            // view is RecyclerView
            if (index != 0) {
                if (v.layoutManager is LinearLayoutManager) {
                    (v.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, offset)
                }
            }
        } else if (v is ScrollView) {
            // view is ScrollView
            v.scrollTo(0, offset)
        }
    }

    /**
     * Store scroll state to preferences.
     */
    fun store(v: View) {
        // The in-memory values are updated even when there is no key to persist them.
        captureFrom(v)
        if (!StringUtils.isEmptyText(baseKey)) {
            AppPreferences.settings().set("${baseKey}_item", index)
            AppPreferences.settings().set("${baseKey}_offset", offset)
        } else {
            Logger4.w("store($v), empty key for preferences")
        }
    }

    /**
     * Restore saved state from JSON.
     *
     * @param json source JSON object
     */
    fun restoreState(json: JsonObject): ScrollPosition {
        // Missing keys keep the current values, so a partial JSON object changes only what it
        // contains.
        index = json.getInt("index", index)
        offset = json.getInt("offset", offset)
        return this
    }

    /**
     * Save current state to JSON object.
     *
     * @return JSON object representing current state
     */
    fun toJson(): JsonObject {
        // Keys must match those read in restoreState.
        val json = JsonObject()
        json.put("index", index)
        json.put("offset", offset)
        return json
    }
}
