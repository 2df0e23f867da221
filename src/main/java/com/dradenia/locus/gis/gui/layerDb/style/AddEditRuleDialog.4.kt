package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.flow.MutableStateFlow
import o.AddEditRuleViewModel
import o.BaseDialog
import o.DropDownSelector
import o.InputConfig
import o.StyleRule
import o.UiText
import o.ValuePrefix
import o.collectAsMutableState

/**
 * Dialog to add/edit some filter rule.
 */
class AddEditRuleDialog : BaseDialog() {

    companion object {

        /**
         * Create new dialog instance.
         *
         * @param index index of the rule to edit, `null` to create a new one
         */
        fun newInstance(index: Int? = null): AddEditRuleDialog {
            val dialog = AddEditRuleDialog()
            // A null index is still stored under "index", so the key's presence alone does not
            // mean an existing rule is being edited.
            dialog.arguments = bundleOf("index" to index)
            return dialog
        }
    }

    enum class RuleSection(private val value: Int) {
        ;

        /**
         * Operator selector and value inputs, shown only for attributes of the `Double` type.
         */
        @Composable
        private fun ColumnScope.NumberRuleContent(viewModel: AddEditRuleViewModel) {
            val attribute by viewModel.attribute.collectAsState()
            val operator by viewModel.operator.collectAsState()

            // Every input repeats the Double type check, so picking a non-numeric attribute hides
            // all of them even while an operator is still selected.
            AnimatedVisibility(visible = attribute?.type?.kClass == Double::class) {
                OperatorSelector(viewModel.operator)
            }
            // Each operator writes to its own flow in the view model, so switching operators shows
            // a different field instead of reusing the value typed for the previous one.
            AnimatedVisibility(
                visible = attribute?.type?.kClass == Double::class
                        && operator == StyleRule.Operator.EQUALS
            ) {
                ValueField(viewModel.valueEquals, InputConfig.Numeric())
            }
            AnimatedVisibility(
                visible = attribute?.type?.kClass == Double::class
                        && operator == StyleRule.Operator.LESS_THAN
            ) {
                ValueField(viewModel.valueLessThan, InputConfig.Numeric(), prefix = ValuePrefix.lessThan())
            }
            AnimatedVisibility(
                visible = attribute?.type?.kClass == Double::class
                        && operator == StyleRule.Operator.MORE_THAN
            ) {
                ValueField(viewModel.valueMoreThan, InputConfig.Numeric(), prefix = ValuePrefix.moreThan())
            }
            // range is defined by two separate inputs
            AnimatedVisibility(
                visible = attribute?.type?.kClass == Double::class
                        && operator == StyleRule.Operator.BETWEEN
            ) {
                // Both BETWEEN fields are stacked in the column and appear together, one for each
                // end of the range.
                ValueField(
                    viewModel.valueFrom, InputConfig.Numeric(),
                    R.string.filter_date_from, ValuePrefix.from()
                )
            }
            AnimatedVisibility(
                visible = attribute?.type?.kClass == Double::class
                        && operator == StyleRule.Operator.BETWEEN
            ) {
                ValueField(
                    viewModel.valueTo, InputConfig.Numeric(),
                    R.string.filter_date_to, ValuePrefix.to()
                )
            }
        }

        /**
         * Selector of the comparison operator, writes selected value back to the flow.
         */
        @Composable
        private fun OperatorSelector(operatorFlow: MutableStateFlow<StyleRule.Operator>) {
            // Assigning to this delegate pushes the choice into the flow, which is how the view
            // model's operator changes.
            var selectedOperator by operatorFlow.collectAsMutableState()
            DropDownSelector(
                StyleRule.Operator.values().toList(),
                selectedOperator,
                { selectedOperator = it },
                { it.name },
                selectedContent = {
                    Text(text = selectedOperator.name)
                },
                label = UiText.Resource(R.string.operator)
            )
        }
    }
}
