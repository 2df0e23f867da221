/*
 * Renders an enumeration attribute either as read-only text or as a tappable selector that opens a
 * choice dialog. The field keeps the raw value in currentValue and maps it to a label through the
 * attribute's option list. createView must run before setValue or setViewMode, because both write
 * to the views it looks up. In edit mode a tap builds the option list, with an empty choice first
 * for optional attributes, and shows EnumSelectionDialog through the host.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.gis.R

class EnumAttributeField(
    private val host: FragmentHost,
    mode: AttributeMode,
    index: Int,
    tag: Any?
) : AttributeField(mode, index, tag) {

    private lateinit var valueView: TextView
    private lateinit var selectedView: TextView
    /**
     * Holds the raw option value, not its label; an empty string means no value.
     */
    private lateinit var currentValue: String

    override fun createView(inflater: LayoutInflater): ViewGroup {
        val layout = inflater.inflate(
            R.layout.view_attribute_panel_enumeration, null
        ) as LinearLayout
        valueView = layout.findViewById(com.dradenia.locus.core.R.id.text_view_value)
        selectedView = layout.findViewById(R.id.edit_text_selected)
        return layout
    }

    override fun validate(showError: Boolean): ValidationResult {
        // Only an empty value on a required attribute is examined further; every other case is
        // reported valid with the current value.
        val required = currentValue.isEmpty() && (attribute()?.isRequired ?: false)
        if (required) {
            val values = options().map(EnumOption::value)
            // Invalid is returned only when showError is true, so validate(false) always yields a
            // valid result.
            if (!values.contains(currentValue) && showError) {
                errorView().startAnimation(Animations.shake())
                return ValidationResult.invalid()
            }
        }
        return ValidationResult.valid(currentValue)
    }

    override fun setValue(value: Any?) {
        currentValue = value?.toString() ?: ""
        // A value that matches no option leaves the selector blank, while currentValue keeps the
        // unmatched text.
        val option = options().find { it.value() == currentValue }
        selectedView.text = option?.label() ?: ""
    }

    override fun setViewMode(mode: AttributeField.ViewMode) {
        when (mode) {
            ViewMode.NORMAL -> {
                visibility = if (attribute()?.mode() != Attribute.Mode.HIDDEN) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val validated = validate(false).takeIf { it.isValid() }
                val value = validated?.value()?.toString()
                valueView.text = if (value != null) {
                    val option = options().find { it.value() == value }
                    // Normalises currentValue to the matched option's value, or to empty when
                    // nothing matches.
                    currentValue = option?.value() ?: ""
                    option?.label() ?: ""
                } else {
                    // When no value is available, the text takes the theme's error color and shows
                    // a support contact message.
                    valueView.setTextColor(ThemeColors.getErrorColor())
                    Strings.format(
                        R.string.sorry_for_problems_contact_us_on_X,
                        AppConfig.Support.contact().email
                    )
                }
                valueView.show()
                selectedView.hide()
            }
            ViewMode.EDIT -> {
                visibility = if (attribute()?.mode() != Attribute.Mode.HIDDEN) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                valueView.hide()
                selectedView.show()
                // Read-only attributes keep the selector visible, but it accepts taps only when
                // the mode is EDITABLE.
                selectedView.isEnabled = attribute()?.mode() == Attribute.Mode.EDITABLE
                selectedView.setOnClickListener { onEditClick(this, it) }
            }
            else -> Unit
        }
    }

    private fun options(): List<EnumOption> {
        // A missing attribute, or one that is not an EnumAttribute, yields an empty list.
        return (attribute() as? EnumAttribute)?.options().orEmpty()
    }

    fun updateValue(value: String) {
        // Writes straight to the attribute; currentValue and the views are left unchanged.
        val attribute = attribute() as? EnumAttribute
        when (attribute) {
            null -> Unit
            else -> attribute.value = value
        }
    }

    companion object {
        private fun onEditClick(
            filter: EnumAttributeField,
            view: View
        ) {
            val host = filter.host
            val selectedIndex = filter.selectedIndex()
            val options = filter.options().toMutableList()
            // an optional attribute may also be cleared, so offer an empty choice first
            if (filter.attribute()?.isRequired == false) {
                options.add(0, EnumOption.empty())
            }
            val dialog = EnumSelectionDialog.newInstance(selectedIndex, options, filter.currentValue)
            DialogUtils.show(host, dialog, "DIALOG_ENUM_SELECTION")
        }
    }
}
