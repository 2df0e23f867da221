package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.FragmentManager
import java.util.Date
import o.AddEditRuleLambdas
import o.AddEditRuleModel
import o.ComposeDialog
import o.CompositeArray
import o.DateFilter
import o.InputFields
import o.ListPreferenceEx
import o.LocationRequest
import o.UiText
import o.aWf
import o.bvx
import o.getPreferredLanguageCode
import o.getSafeBrowsingEnabled
import o.getSafeBrowsingPrivacyPolicyUrl
import o.isActivityInOnResume
import o.setDividerEndVisibility
import o.setKeyline
import o.setOnConstraintsChanged
import o.setPrecomputedText
import o.setTextMetricsParamsCompat
import o.updateSystemBarsColors

/**
 * Dialog for adding a rule or editing an existing one; obtain instances through newInstance.
 */
class AddEditRuleDialog : ComposeDialog() {

    companion object {

        /**
         * Create a new dialog, optionally for the rule at the given index.
         */
        fun newInstance(index: Int? = null): AddEditRuleDialog {
            val dialog = AddEditRuleDialog()
            // The index is stored under the key "index". A null index is passed through as is,
            // with no default put in its place.
            dialog.`MediaSessionCompat$ResultReceiverWrapper`(
                    LocationRequest.RemoteActionCompatParcelizer(aWf.RemoteActionCompatParcelizer("index", index)))
            return dialog
        }
    }

    /**
     * This enum has no constants, so it is never instantiated. It only holds the private functions
     * and the companion below.
     */
    enum class Token(private val value: Int) {
        ;

        /**
         * Text field bound to a string flow, showing the flow's error if it has one.
         */
        private fun valueField(
                value: bvx<String>,
                keyboardOptions: getSafeBrowsingEnabled,
                labelRes: Int,
                trailing: (getPreferredLanguageCode, Int) -> Unit,
                parentComposer: getPreferredLanguageCode,
                changed: Int,
                defaults: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(932566049)
            val flags: Int
            val label: Int
            // Bit 4 of defaults means no label was given. The generic value string is used, and
            // that parameter's bits are cleared from changed: 0x3FF becomes 0x07F.
            if ((defaults and 4) != 0) {
                flags = changed and 0x380.inv()
                label = com.dradenia.locus.core.R.string.value
            } else {
                flags = changed
                label = labelRes
            }
            val content: (getPreferredLanguageCode, Int) -> Unit
            // Bit 8 of defaults means no trailing content was given, so the shared default content
            // is used.
            if ((defaults and 8) != 0) {
                content = AddEditRuleLambdas.valueFieldContent
            } else {
                content = trailing
            }
            val valueState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(value,
                    null, composer, 8, 1)
            // Only a CompositeArray carries an error flow. For any other flow the field shows no
            // error.
            val validated = value as? CompositeArray<String>
            val errorFlow = validated?.error
            // The conditional read sits inside its own group, so the composer's slots line up
            // whichever branch runs.
            composer.RemoteActionCompatParcelizer(-1229874338)
            val errorState = if (errorFlow == null) {
                null
            } else {
                setDividerEndVisibility.write(errorFlow, null, composer, 8, 1)
            }
            composer.MediaDescriptionCompat()
            val labelText = UiText.Resource(label)
            val text = readText(valueState)

            // change handler is remembered per value state
            composer.RemoteActionCompatParcelizer(1157296644)
            // The change handler is rebuilt only when the value state differs or nothing is cached
            // yet. Otherwise the cached instance is reused, so the text field sees the same lambda
            // on every pass.
            val stateChanged = composer.RemoteActionCompatParcelizer(valueState)
            var onValueChange = composer.initViewTreeOwners()
            if (stateChanged || onValueChange
                    == getPreferredLanguageCode.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`()) {
                onValueChange = ValueChangeHandler(valueState)
                composer.write(onValueChange)
            }
            composer.MediaDescriptionCompat()
            @Suppress("UNCHECKED_CAST")
            InputFields.textField(labelText, text, onValueChange as (String) -> Unit, false, false, null, content,
                    null, null, errorState?.IconCompatParcelizer(), keyboardOptions, null, false, false, false, null,
                    null, null, composer,
                    UiText.Resource.STABILITY or ((flags shl 9) and 0x380000) or (UiText.STABILITY shl 27),
                    getSafeBrowsingEnabled.RemoteActionCompatParcelizer or ((flags shr 3) and 0xe), 260536)
            // When this scope reruns on its own, it calls itself again with the resolved label and
            // content and the lowest bit of changed set.
            composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: getPreferredLanguageCode, _: Int ->
                valueField(value, keyboardOptions, label, content, nextComposer,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1), defaults)
            }
        }

        /**
         * Date value editors, each shown only for a date field and the matching operator.
         */
        private fun dateEditors(
                scope: setOnConstraintsChanged,
                model: AddEditRuleModel,
                fragmentManager: FragmentManager,
                parentComposer: getPreferredLanguageCode,
                changed: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(-431804429)
            val fieldState = setDividerEndVisibility.write(model.field, null, composer,
                    CompositeArray.STABILITY, 1)
            val operatorState = setDividerEndVisibility.write(model.dateOperator, null, composer, 8, 1)
            // A null field gives a null class, so isDate is false and no date editor is shown.
            val fieldClass = readField(fieldState)?.type?.valueClass
            val isDate = fieldClass == Date::class.java
            @Suppress("UNCHECKED_CAST")
            val operatorContent = ListPreferenceEx.read(composer, -628996917, true,
                    { _: setPrecomputedText, nextComposer: getPreferredLanguageCode, _: Int ->
                        dateOperatorField(model, nextComposer, ((changed shr 6) and 0x70) or 8)
                    }) as (setPrecomputedText, getPreferredLanguageCode, Int) -> Unit
            // Keeps bits 1 to 3 of changed and adds fixed bits. For example, changed 0x1F gives
            // 0x18000E. All five visibility blocks share this value.
            val visibilityFlags = (changed and 0xe) or 0x180000
            setTextMetricsParamsCompat.read(scope, isDate, null, null, null, null, operatorContent, composer,
                    visibilityFlags, 30)

            // single date after
            val afterFieldClass = readField(fieldState)?.type?.valueClass
            // Shown only when the field is a date and the operator is AFTER.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    afterFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.AFTER, null, null, null, null,
                    ListPreferenceEx.read(composer, -126692734, true,
                    { _: setPrecomputedText, nextComposer: getPreferredLanguageCode, _: Int ->
                        dateField(model.dateAfter, fragmentManager, 0, AddEditRuleLambdas.dateAfterContent,
                                nextComposer, ((changed shl 3) and 0xe000) or 0xc48, 4)
                    }) as (setPrecomputedText, getPreferredLanguageCode, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // single date before
            val beforeFieldClass = readField(fieldState)?.type?.valueClass
            // Shown only when the field is a date and the operator is BEFORE.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    beforeFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BEFORE, null, null, null, null,
                    ListPreferenceEx.read(composer, -534716349, true,
                    { _: setPrecomputedText, nextComposer: getPreferredLanguageCode, _: Int ->
                        dateField(model.dateBefore, fragmentManager, 0, AddEditRuleLambdas.dateBeforeContent,
                                nextComposer, ((changed shl 3) and 0xe000) or 0xc48, 4)
                    }) as (setPrecomputedText, getPreferredLanguageCode, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // start of a date range
            val fromFieldClass = readField(fieldState)?.type?.valueClass
            // The from and to editors test the same BETWEEN condition, so a range always shows
            // both ends together.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    fromFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BETWEEN, null, null, null, null,
                    ListPreferenceEx.read(composer, -942739964, true,
                    { _: setPrecomputedText, nextComposer: getPreferredLanguageCode, _: Int ->
                        dateField(model.dateFrom, fragmentManager,
                                com.dradenia.locus.core.gis.R.string.filter_date_from,
                                AddEditRuleLambdas.dateFromContent, nextComposer,
                                ((changed shl 3) and 0xe000) or 0xc48, 0)
                    }) as (setPrecomputedText, getPreferredLanguageCode, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // end of a date range
            val toFieldClass = readField(fieldState)?.type?.valueClass
            // End of the range, which uses the filter_date_to label.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    toFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BETWEEN, null, null, null, null,
                    ListPreferenceEx.read(composer, -1350763579, true,
                    { _: setPrecomputedText, nextComposer: getPreferredLanguageCode, _: Int ->
                        dateField(model.dateTo as bvx<Date>, fragmentManager,
                                com.dradenia.locus.core.gis.R.string.filter_date_to,
                                AddEditRuleLambdas.dateToContent, nextComposer,
                                CompositeArray.STABILITY or 0xc40 or ((changed shl 3) and 0xe000), 0)
                    }) as (setPrecomputedText, getPreferredLanguageCode, Int) -> Unit,
                    composer, visibilityFlags, 30)
            // When rerun, this redraws all five editors with the same scope, model and fragment
            // manager.
            composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: getPreferredLanguageCode, _: Int ->
                dateEditors(scope, model, fragmentManager, nextComposer,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
            }
        }

        companion object {

            /**
             * The cast assumes the state is a setKeyline; any other kind throws
             * ClassCastException. A null value fails the cast to non-null String.
             */
            private fun readText(state: updateSystemBarsColors<String>): String {
                return (state as setKeyline<*>).IconCompatParcelizer() as String
            }
        }
    }
}
