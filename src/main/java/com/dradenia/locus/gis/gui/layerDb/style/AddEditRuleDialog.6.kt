package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.dradenia.locus.core.gis.R
import o.AreaStyle
import o.BaseComposeDialog
import o.ConditionValue
import o.DropdownSelector
import o.EnumValue
import o.LineStyle
import o.PointStyle
import o.RuleCondition
import o.RuleIcons
import o.RuleStyle
import o.UiText
import o.collectAsMutableState

class AddEditRuleDialog : BaseComposeDialog() {

    enum class Token(private val titleRes: Int) {
        ;

        @Composable
        private fun ValueSelector(condition: RuleCondition, values: List<ConditionValue>) {
            // Picking an entry writes straight into condition.selectedValue, and that value's
            // validation error is shown on the dropdown.
            var selected by condition.selectedValue.collectAsMutableState()
            val error by condition.selectedValue.error.collectAsState()
            DropdownSelector(
                values,
                selected,
                { selected = it },
                { it.toString() },
                icon = RuleIcons.value,
                title = UiText.Resource(R.string.equals),
                error = error
            )
        }

        // the enum value selector is visible only for attributes whose values are of the enum type
        @Composable
        private fun ColumnScope.EnumValueSection(condition: RuleCondition) {
            val attribute by condition.attribute.collectAsState()
            // With no attribute chosen, or one with no type, this check is false and the selector
            // stays hidden.
            AnimatedVisibility(attribute?.type?.valueClass == EnumValue::class) {
                EnumValueSelector(condition)
            }
        }

        @Composable
        private fun EnumValueSelector(condition: RuleCondition) {
            var selected by condition.selectedEnum.collectAsMutableState()
            val error by condition.selectedEnum.error.collectAsState()
            DropdownSelector(
                EnumValue.values().toList(),
                selected,
                { selected = it },
                { it.toString() },
                icon = RuleIcons.enumValue,
                title = UiText.Resource(R.string.equals),
                error = error
            )
        }

        @Composable
        private fun ColumnScope.StyleContent(style: RuleStyle) {
            // Any other RuleStyle subtype shows no style controls.
            when (style) {
                is PointStyle -> PointStyleContent(style)
                is LineStyle -> LineStyleContent(style)
                is AreaStyle -> AreaStyleContent(style)
                else -> {}
            }
        }

        @Composable
        private fun PointStyleContent(style: PointStyle) {
            val symbols by style.symbols.collectAsState()
            // The style's symbol selection must already have a provider; a null provider throws
            // here before any field is drawn.
            SymbolPicker(style.symbolSelection.provider!!, symbols)
            PointStylePreview(style)
            // Size and stroke width both bind to the same style.unit state, so picking a unit in
            // either field changes it for both.
            NumberField(
                R.string.size,
                RuleIcons.size,
                style.size.collectAsMutableState(),
                style.size.error.collectAsState(),
                style.unit.collectAsMutableState()
            )
            // One state feeds both the icon and the field, so the icon follows each edit.
            val color = style.color.collectAsMutableState()
            ColorField(com.dradenia.locus.core.R.string.color, { ColorIcon(color.value) }, color)
            NumberField(
                R.string.stroke_width,
                RuleIcons.strokeWidth,
                style.strokeWidth.collectAsMutableState(),
                style.strokeWidth.error.collectAsState(),
                style.unit.collectAsMutableState()
            )
            val strokeColor = style.strokeColor.collectAsMutableState()
            ColorField(R.string.stroke_color, { ColorIcon(strokeColor.value) }, strokeColor)
        }
    }
}
