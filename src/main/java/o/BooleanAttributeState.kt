/*
 * Backs an attribute row with a checkbox: createView inflates the layout and keeps the checkbox,
 * setValue checks it from IntParser.asBoolean, readValue reports it as 1 or 0, and applyMode hides
 * or enables it according to the attribute's visibility and the mode. createView must run before
 * the other methods, because they all use the lateinit checkbox.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R

internal class BooleanAttributeState(
    config: AttributeConfig,
    kind: Int,
    value: Any?
) : AttributeState(config, kind, value) {
    private lateinit var checkBox: CheckBox

    override fun createView(inflater: LayoutInflater): ViewGroup =
        inflater.inflate(R.layout.view_attribute_panel_boolean, null)
            .let {
                val rootView = it as LinearLayout
                checkBox = rootView.findViewById(R.id.checkbox_value)
                rootView
            }

    /**
     * The result is always valid, so markInvalid has no effect here; checked gives 1 and unchecked
     * gives 0.
     */
    override fun readValue(markInvalid: Boolean): Result = Result.of(if (checkBox.isChecked) 1 else 0)

    override fun setValue(value: Any?) {
        checkBox.isChecked = IntParser.asBoolean(value)
    }

    override fun applyMode(mode: Mode) {
        attribute()?.visibility()
            ?.takeIf { it == AttributeItem.Visibility.HIDDEN }
            ?.let { setRowVisibility(View.GONE) }
            ?: run {
                // Reached when the attribute is not HIDDEN or is absent; with no attribute the
                // comparison is false, so the checkbox ends up disabled.
                checkBox.isEnabled = attribute()?.visibility() == AttributeItem.Visibility.EDITABLE &&
                        mode == Mode.EDIT
            }
    }
}
