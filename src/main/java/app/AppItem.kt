package app

import android.content.pm.ResolveInfo
import android.graphics.Bitmap

/**
 * An app that can handle an intent: its package, label, activity name, icon and the resolve info
 * it was made from.
 */
class AppItem(private val key: PackageKey) {

    private var label: CharSequence? = null
    private var name: String? = null
    private var icon: Bitmap? = null
    private var resolveInfo: ResolveInfo? = null

    fun setLabel(label: CharSequence) {
        this.label = label
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setIcon(icon: Bitmap) {
        this.icon = icon
    }

    fun setResolveInfo(resolveInfo: ResolveInfo) {
        this.resolveInfo = resolveInfo
    }
}
