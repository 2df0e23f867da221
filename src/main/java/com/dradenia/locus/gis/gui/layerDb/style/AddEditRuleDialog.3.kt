package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.dradenia.locus.core.gis.R
import o.InputFormat
import o.LocationRequest
import o.RuleCondition
import o.RuleEditModel
import o.RuleItem
import o.bvN
import o.bvx
import o.setDividerEndVisibility
import o.setLineSpacing
import o.setOnConstraintsChanged
import o.setTextMetricsParamsCompat

class AddEditRuleDialog : setLineSpacing() {

    companion object {

        /**
         * The index, which may be null, is passed on under the key "index". No range check is made
         * here.
         */
        fun create(index: Int? = null): AddEditRuleDialog {
            val dialog = AddEditRuleDialog()
            dialog.`MediaSessionCompat$ResultReceiverWrapper`(
                LocationRequest.RemoteActionCompatParcelizer("index" to index)
            )
            return dialog
        }
    }

    enum class Token {
        ;

        @Composable
        private fun read(changed: setOnConstraintsChanged, height: RuleEditModel) {
            // Only the bvN part of these casts is checked at run time. The type argument is
            // erased, so a wrong element type fails later, when the value is read.
            val selectedRule by setDividerEndVisibility.write(height.getRule() as bvN<RuleItem>)
            val operator by setDividerEndVisibility.write(
                height.getOperator() as bvN<RuleCondition.Operator>
            )

            // operator selector, shown for integer values only
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
            ) {
                // When no rule is selected, the safe-call chain gives null, so every condition
                // here is false and no input shows until a rule with an Int value is chosen.
                write(height.getOperator())
            }

            // value inputs, each bound to its operator
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
                        && operator == RuleCondition.Operator.EQUALS
            ) {
                read(height.getValueEqual() as bvx, InputFormat.Number())
            }
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
                        && operator == RuleCondition.Operator.LESS_THAN
            ) {
                read(height.getValueLess() as bvx, InputFormat.Number()) {
                    Text("<")
                }
            }
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
                        && operator == RuleCondition.Operator.MORE_THAN
            ) {
                read(height.getValueMore() as bvx, InputFormat.Number()) {
                    Text(">")
                }
            }
            // EQUALS, LESS_THAN and MORE_THAN each show one input. BETWEEN alone shows two, from
            // and to, each with its own value field.
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
                        && operator == RuleCondition.Operator.BETWEEN
            ) {
                read(
                    height.getValueFrom() as bvx,
                    InputFormat.Number(),
                    R.string.filter_date_from
                ) {
                    // The labels show both bounds as inclusive, unlike the strict < and > above.
                    Text(">=")
                }
            }
            setTextMetricsParamsCompat.read(
                changed,
                selectedRule?.ruleEntry()?.ruleValue() == Int::class
                        && operator == RuleCondition.Operator.BETWEEN
            ) {
                read(
                    height.getValueTo() as bvx,
                    InputFormat.Number(),
                    R.string.filter_date_to
                ) {
                    Text("<=")
                }
            }
        }
    }
}
