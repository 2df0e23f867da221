/*
 * Hosts the settings dual screen. SettingsChooser fills the left panel, and each chosen entry
 * opens a SettingsDetail on the right whose arguments carry the Header's id, title resource and
 * icon under the keys "id", "titleRes" and "icon". Saved state is keyed with the "SETTINGS"
 * prefix.
 */
package com.dradenia.locus.settings.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight
import o.FragmentArgs
import common.Header

class SettingsFragment : DualScreenFragment() {

    override fun createRightFragment(itemSub: FragmentArgs): Fragment {
        return createDetail(itemSub) as Fragment
    }

    override fun createLeftFragment(): DualScreenLeft {
        return SettingsChooser()
    }

    override fun getPanelWidth(): Int {
        // value is resolved by a method looked up at runtime
        val floatValue: Float = try {
            // The panel width comes from a static method found by name at runtime and called with
            // 300.0f. The returned Float is truncated to Int, and a failure rethrows the
            // underlying cause when there is one.
            Class.forName("o.\u028b\u01c3")
                    .getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 300.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        return floatValue.toInt()
    }

    override fun getStateKeyPrefix(): String {
        return "SETTINGS"
    }

    protected fun createDetail(itemSub: FragmentArgs): DualScreenRight {
        val fr = SettingsDetail()
        // The entry's item must be a Header, as SettingsChooser sets it.
        val header = itemSub.item as Header
        val bundle = Bundle()
        bundle.putInt("id", header.id)
        bundle.putInt("titleRes", header.titleRes)
        bundle.putInt("icon", header.icon)
        fr.arguments = bundle
        return fr
    }

    companion object {

    }
}
