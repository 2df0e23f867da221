package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import androidx.compose.runtime.MutableState

import o.ResourceUtils

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import common.AnimatedVisibilities
import common.AreaStyleState
import common.ChangedFlags
import common.ColumnContext
import common.Dimens
import common.Dropdowns
import common.FlowStates
import common.FontStyleValue
import common.LambdaBlocks
import common.LineStyleState
import common.MutableFlowStates
import common.MutableValueState
import common.Paddings
import common.PreviewItem
import common.RuleInput
import common.RuleOptions
import common.RuleState
import common.ShapeStyleState
import common.ShapeType
import common.Sizes
import common.Spacers
import common.StableFlags
import common.StylePreview
import common.StylePreviews
import common.StyleValues
import common.TextAlignValue
import common.TextSource
import common.UiComposer
import common.UiModifier
import common.ValueState
import common.VisibilityScope
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import o.AddEditRuleLambdas
import o.AddEditRuleModel
import o.AddEditRuleViewModel
import o.AreaStyle
import o.ArrayUtils2
import o.AudioAttributesCompatParcelizer
import o.BaseComposeDialog
import o.ComposeDialog
import o.CompositeArray
import o.ConditionValue
import o.DateFilter
import o.DialogBase
import o.DialogSetup
import o.DropDownSelector
import o.DropdownSelector
import o.EnumValue
import o.FileEntity
import o.GeometryType
import o.InputConfig
import o.InputFields
import o.InputFormat
import o.LineStyle
import o.LineStyleViewModel
import o.LocationRequest
import o.ParentSizeElement
import o.PointStyle
import o.PointStyleViewModel
import o.PolygonStyleViewModel
import o.ResultHostBase
import o.ResultHostViewModel
import o.RuleCondition
import o.RuleEditModel
import o.RuleIcons
import o.RuleItem
import o.RuleStyle
import o.RuleViewModel
import o.ServiceEntity
import o.StyleRule
import o.StyleViewModel
import o.UiText
import o.ValuePrefix
import o.`access$getExportParams$p`
import o.aWF
import o.aWf
import o.aWz
import o.aYE
import o.aYG
import o.aYM
import o.aYS
import o.aYT
import o.aYZ
import o.aZn
import o.aZr
import o.bvN
import o.bvx
import o.collectAsMutableState
import o.component2
import o.component6
import o.consumeStableInsets
import o.de
import o.getGdprLocusGISConfirmedAt
import o.getOffscreenPreRaster
import o.getProperty
import o.getRefundedLoCoinMicros
import o.getSafeBrowsingEnabled
import o.getSafeBrowsingPrivacyPolicyUrl
import o.getStableInsets
import o.getSystemGestureInsets
import o.getSystemWindowInsets
import o.getTags
import o.getTappableElementInsets
import o.getValidFrom
import o.isActivityInOnResume
import o.isAlgorithmicDarkeningAllowed
import o.onCustomTaskDone
import o.setAlgorithmicDarkeningAllowed
import o.setDividerEndVisibility
import o.setDrawerContent
import o.setDrawingCacheEnabled
import o.setFitBars
import o.setForceDarkBehavior
import o.setFreezesText
import o.setHeight
import o.setHighlights
import o.setInputExtras
import o.setKeyline
import o.setLineSpacing
import o.setMargin
import o.setMenuItemBgColor
import o.setMin
import o.setOnCapturedPointerListener
import o.setOnConstraintsChanged
import o.setOnItemClickListener
import o.setOnItemLongClickListener
import o.setPrecomputedText
import o.setSafeBrowsingAllowlist
import o.setTextMetricsParamsCompat

class AddEditRuleDialog: DialogBase() {

    companion object {
        fun newInstance(index: Int? = null): AddEditRuleDialog {
            return AddEditRuleDialog().apply {
                arguments = bundleOf(
                    "index" to index
                )
            }
        }
    }

    /**
     * Scoped to the activity, so it is shared with the activity's other screens.
     */
    private val styleViewModel by lazy { ViewModelProvider(requireActivity()).get(StyleViewModel::class.java) }

    // view model for the rule, picked by the geometry type of the styled items
    private val ruleViewModel: RuleViewModel by lazy {
        // The `!!` throws if the style model's filter is still null, so the filter must be set
        // before this model is first read. The `when` names every geometry type, one single and
        // one multi type for each style model.
        val (factory, modelClass) = when (styleViewModel.filter!!) {
            GeometryType.POINT, GeometryType.MULTIPOINT -> {
                PointStyleViewModel.provideFactory(pointStyleViewModelAssistedFactory, styleViewModel) to
                        PointStyleViewModel::class.java
            }
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> {
                LineStyleViewModel.provideFactory(lineStyleViewModelAssistedFactory, styleViewModel) to
                        LineStyleViewModel::class.java
            }
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> {
                PolygonStyleViewModel.provideFactory(polygonStyleViewModelAssistedFactory, styleViewModel) to
                        PolygonStyleViewModel::class.java
            }
        }
        // Scoped to this dialog, so the factory runs only when no model of this class is stored
        // yet.
        ViewModelProvider(this, factory).get(modelClass)
    }

    @Inject lateinit var pointStyleViewModelAssistedFactory: PointStyleViewModel.Assisted
    @Inject lateinit var lineStyleViewModelAssistedFactory: LineStyleViewModel.Assisted
    @Inject lateinit var polygonStyleViewModelAssistedFactory: PolygonStyleViewModel.Assisted

    @Inject lateinit var viewModelAssistedFactory: ResultHostViewModel.Source
    /**
     * Built on first access, which also creates both models above. The injected fields must be set
     * by then.
     */
    val viewModel by viewModels<ResultHostViewModel> {
        ResultHostViewModel.provideFactory(viewModelAssistedFactory, styleViewModel, ruleViewModel)
    }

    override fun getResultViewModel(): ResultHostBase = viewModel

    @Composable
    override fun dialogMode(): DialogSetup.Mode {
        return DialogSetup.Mode.Custom(true) {}
    }

    enum class Token(
        private val titleRes: Int,
        private val content: aYZ<Token, setOnConstraintsChanged, setHeight, setInputExtras,
                AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
    ) {
        ;

        // from AddEditRuleDialog.2.kt

        /**
         * Each token draws its content through its own content. The flag word handed on is
         * rebuilt from changedFlags so that every argument's bits sit where that creator expects
         * them.
         */
        fun render(
            scope: setOnConstraintsChanged,
            model: setHeight,
            extras: setInputExtras,
            attributes: AudioAttributesCompatParcelizer,
            fragmentManager: FragmentManager,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            // Every function in this file opens its group with a different constant key, so the
            // keys must stay distinct.
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(612203414)
            val shiftedFlags = changedFlags shl 3
            // Worked example: for changedFlags = 0x6, shiftedFlags is 0x30. The 0x70 mask keeps
            // 0x30, the 0xe000 and 0x1c00 masks keep nothing, and (changedFlags shr 15 and 0xe) is
            // 0, so the creator receives 0x40230.
            content.`MediaBrowserCompat$CustomActionResultReceiver`(this, scope, model, extras, attributes,
                fragmentManager, composer,
                (shiftedFlags and 0xe000) or
                    ((changedFlags shr 15 and 0xe) or 0x40200 or (shiftedFlags and 0x70) or (shiftedFlags and 0x1c00)))
            // re-runs this content when a recomposition is requested
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            // A re-run is registered only when a scope comes back. The re-run takes its composer
            // from p1 and adds bit value 1 to the original changedFlags.
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        render(scope, model, extras, attributes, fragmentManager, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Draws the attribute selector, then every section in this fixed order. None of these
         * calls is conditional here.
         */
        private fun ruleEditor(
            scope: setOnConstraintsChanged,
            model: setHeight,
            fragmentManager: FragmentManager,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(-822517717)
            // Moves bits 10–12 of changedFlags down into bits 4–6 (0x1c00 shr 6 = 0x70) and always
            // sets 8.
            attributeSelector(model, composer, (changedFlags shr 6 and 0x70) or 8)
            val scopeFlags = changedFlags and 0xe
            // Keeps bits 1–3 in place, moves bits 10–12 down to 7–9 (0x1c00 shr 3 = 0x380) and
            // adds 0x40. Every section except dateSection receives this same word.
            val sectionFlags = scopeFlags or 0x40 or (changedFlags shr 3 and 0x380)
            textConditionSection(scope, model, composer, sectionFlags)
            numberSection(scope, model, composer, sectionFlags)
            booleanSection(scope, model, composer, sectionFlags)
            // dateSection also receives fragmentManager, so it gets its own word. Bits 10–12 stay
            // unshifted and 0x240 replaces the 0x40 constant.
            dateSection(scope, model, fragmentManager, composer, scopeFlags or 0x240 or (changedFlags and 0x1c00))
            choiceSection(scope, model, composer, sectionFlags)
            listSection(scope, model, composer, sectionFlags)
            resultSection(scope, model, composer, sectionFlags)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        ruleEditor(scope, model, fragmentManager, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        private fun attributeSelector(model: setHeight, parentComposer: Composer, changedFlags: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(406417922)
            // Three states are collected from model: the attribute list, the selected attribute
            // and that attribute's detail.
            val attributesState = setDividerEndVisibility.write(model.read(), null, composer, 8, 1)
            val selectedState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.write(), null, composer, CompositeArray.RemoteActionCompatParcelizer, 1)
            val detailState = setDividerEndVisibility.write(
                model.write().`MediaBrowserCompat$CustomActionResultReceiver`(), null, composer, 8, 1)
            val attributes = attributeList(attributesState)
            val selected = attributeValue(selectedState)
            // remembers the selection callback as long as the selected state stays the same
            composer.RemoteActionCompatParcelizer(1157296644)
            val selectedChanged = composer.RemoteActionCompatParcelizer(selectedState)
            var onSelect = composer.initViewTreeOwners()
            // A new callback is built when the selected state differs from the stored one, or when
            // nothing has been stored yet. Otherwise the stored callback is reused, so the list
            // does not get a new lambda on every pass.
            if (selectedChanged || onSelect == Composer.Empty) {
                onSelect = `AddEditRuleDialog$Token$read`(selectedState)
                composer.write(onSelect)
            }
            // Closes the group opened with key 1157296644 above, so the two calls must stay
            // paired.
            composer.MediaDescriptionCompat()
            getOffscreenPreRaster.RemoteActionCompatParcelizer(attributes, selected, onSelect as aYE,
                `AddEditRuleDialog$Token$IconCompatParcelizer`.RemoteActionCompatParcelizer, false,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnTrimMemoryListener(),
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.attribute),
                attributeDetail(detailState), false, false, null, composer,
                (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` shl 18) or
                    0x30c48 or (isAlgorithmicDarkeningAllowed.write shl 21),
                0, 1808)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        attributeSelector(model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Shows up to three blocks in the same scope: the operator picker for String attributes, a
         * text input for CONTAINS, and a second text input for MATCHES.
         */
        private fun textConditionSection(
            scope: setOnConstraintsChanged,
            model: setHeight,
            parentComposer: Composer,
            changedFlags: Int
        ) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(1044426853)
            val attributeFlow = model.write()
            val attributeState = setDividerEndVisibility.write(attributeFlow, null, composer,
                CompositeArray.RemoteActionCompatParcelizer, 1)
            // The operator state is read here because two of the three visibility conditions below
            // depend on it.
            val operatorState = setDividerEndVisibility.write(model.getOnBackPressedDispatcher(), null, composer, 8, 1)
            // operator selection is shown only for text attributes
            val isText = currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                ?.`MediaBrowserCompat$ItemReceiver`() == String::class
            // Passes bits 7–9 of changedFlags down as bits 4–6 (0x380 shr 3 = 0x70) to
            // operatorSelector.
            val operatorContent = composableLambda(composer, 1530164541, true, object : aZr(3), aYS {
                override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                    operatorSelector(model, p2 as Composer, (changedFlags shr 3 and 0x70) or 8)
                    return Unit
                }
            }) as aYS
            // Keeps bits 1–3 of changedFlags and adds 0x180000. All three blocks use this same
            // word.
            val visibilityFlags = (changedFlags and 0xe) or 0x180000
            setTextMetricsParamsCompat.read(scope, isText, null, null, null, null, operatorContent, composer,
                visibilityFlags, 30)
            // The condition is rebuilt from attributeState rather than reusing isText. With a null
            // attribute it is false, because null never equals String::class.
            setTextMetricsParamsCompat.read(scope,
                currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                    ?.`MediaBrowserCompat$ItemReceiver`() == String::class &&
                    currentOperator(operatorState) == setMin.read.CONTAINS,
                null, null, null, null,
                composableLambda(composer, -1362276108, true, object : aZr(3), aYS {
                    override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                        // CONTAINS edits model.ensureViewModelStore() and MATCHES edits
                        // model.getActivityResultRegistry(), so each operator keeps its own text.
                        // The last argument is 8.
                        textInput(model.ensureViewModelStore(),
                            getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null),
                            com.dradenia.locus.core.gis.R.string.text, null, p2 as Composer,
                            CompositeArray.RemoteActionCompatParcelizer or
                                (getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer shl 3) or
                                ((changedFlags shl 6) and 0xe000), 8)
                        return Unit
                    }
                }) as aYS,
                composer, visibilityFlags, 30)
            setTextMetricsParamsCompat.read(scope,
                currentAttribute(attributeState)?.`MediaBrowserCompat$SearchResultReceiver`()
                    ?.`MediaBrowserCompat$ItemReceiver`() == String::class &&
                    currentOperator(operatorState) == setMin.read.MATCHES,
                null, null, null, null,
                composableLambda(composer, -1112997707, true, object : aZr(3), aYS {
                    override fun RemoteActionCompatParcelizer(p1: Any?, p2: Any?, p3: Any?): Any? {
                        textInput(model.getActivityResultRegistry(),
                            getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null),
                            com.dradenia.locus.core.gis.R.string.text, null, p2 as Composer,
                            CompositeArray.RemoteActionCompatParcelizer or
                                (getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer shl 3) or
                                ((changedFlags shl 6) and 0xe000), 8)
                        return Unit
                    }
                }) as aYS,
                composer, visibilityFlags, 30)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        textConditionSection(scope, model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Lists operators for text conditions. Its label comes from R.string.operator and it shows
         * no detail text.
         */
        private fun operatorSelector(model: setHeight, parentComposer: Composer, changedFlags: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(2067611763)
            // Unlike the states in textConditionSection, this one is collected through the helper
            // that also serves the selected attribute, so operatorValue can read it.
            val operatorState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.getOnBackPressedDispatcher(), null, composer, 8, 1)
            // all operators except STARTS_WITH and ENDS_WITH
            val operators = aWF.`MediaBrowserCompat$CustomActionResultReceiver`(
                aWz.`MediaSessionCompat$ResultReceiverWrapper`(setMin.read.values()),
                aWF.`MediaBrowserCompat$CustomActionResultReceiver`(setMin.read.STARTS_WITH, setMin.read.ENDS_WITH))
            val selected = operatorValue(operatorState)
            composer.RemoteActionCompatParcelizer(1157296644)
            val operatorChanged = composer.RemoteActionCompatParcelizer(operatorState)
            var onSelect = composer.initViewTreeOwners()
            // Same reuse rule as in attributeSelector: the callback is rebuilt only when
            // operatorState changes or nothing is stored.
            if (operatorChanged || onSelect == Composer.Empty) {
                onSelect = `AddEditRuleDialog$Token$R$interpolator`(operatorState)
                composer.write(onSelect)
            }
            composer.MediaDescriptionCompat()
            getOffscreenPreRaster.RemoteActionCompatParcelizer(operators, selected, onSelect as aYE,
                `AddEditRuleDialog$Token$setHasDecor`.RemoteActionCompatParcelizer, false,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.ensureViewModelStore(),
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.operator),
                null, false, false, null, composer,
                0x30c08 or (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` shl 18),
                0, 1936)
            val scopeUpdater = composer.`MediaSessionCompat$QueueItem`()
            if (scopeUpdater != null) {
                scopeUpdater.read(object : aZr(2), aYM {
                    override fun write(p1: Any?, p2: Any?): Any? {
                        operatorSelector(model, p1 as Composer,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changedFlags or 1))
                        return Unit
                    }
                })
            }
        }

        companion object {

            /**
             * Casts the state to setKeyline to read its current value. A state of any other type
             * fails the cast. A null result means no attribute is selected.
             */
            private fun attributeValue(state: MutableState<setDrawingCacheEnabled>): setDrawingCacheEnabled? {
                return (state as setKeyline<*>).IconCompatParcelizer() as setDrawingCacheEnabled?
            }

            /**
             * Same cast rule as attributeValue. A null result means no operator is selected.
             */
            private fun operatorValue(state: MutableState<setMin.read>): setMin.read? {
                return (state as setKeyline<*>).IconCompatParcelizer() as setMin.read?
            }
        }

        // from AddEditRuleDialog.3.kt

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

        // from AddEditRuleDialog.5.kt

        /**
         * Text field bound to a string flow, showing the flow's error if it has one.
         */
        private fun valueField(
                value: bvx<String>,
                keyboardOptions: getSafeBrowsingEnabled,
                labelRes: Int,
                trailing: (Composer, Int) -> Unit,
                parentComposer: Composer,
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
            val content: (Composer, Int) -> Unit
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
                    == Composer.Empty) {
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
            composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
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
                parentComposer: Composer,
                changed: Int) {
            val composer = parentComposer.`MediaBrowserCompat$CustomActionResultReceiver`(-431804429)
            val fieldState = setDividerEndVisibility.write(model.field, null, composer,
                    CompositeArray.STABILITY, 1)
            val operatorState = setDividerEndVisibility.write(model.dateOperator, null, composer, 8, 1)
            // A null field gives a null class, so isDate is false and no date editor is shown.
            val fieldClass = readField(fieldState)?.type?.valueClass
            val isDate = fieldClass == Date::class.java
            @Suppress("UNCHECKED_CAST")
            val operatorContent = composableLambda(composer, -628996917, true,
                    { _: setPrecomputedText, nextComposer: Composer, _: Int ->
                        dateOperatorField(model, nextComposer, ((changed shr 6) and 0x70) or 8)
                    }) as (setPrecomputedText, Composer, Int) -> Unit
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
                    composableLambda(composer, -126692734, true,
                    { _: setPrecomputedText, nextComposer: Composer, _: Int ->
                        dateField(model.dateAfter, fragmentManager, 0, AddEditRuleLambdas.dateAfterContent,
                                nextComposer, ((changed shl 3) and 0xe000) or 0xc48, 4)
                    }) as (setPrecomputedText, Composer, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // single date before
            val beforeFieldClass = readField(fieldState)?.type?.valueClass
            // Shown only when the field is a date and the operator is BEFORE.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    beforeFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BEFORE, null, null, null, null,
                    composableLambda(composer, -534716349, true,
                    { _: setPrecomputedText, nextComposer: Composer, _: Int ->
                        dateField(model.dateBefore, fragmentManager, 0, AddEditRuleLambdas.dateBeforeContent,
                                nextComposer, ((changed shl 3) and 0xe000) or 0xc48, 4)
                    }) as (setPrecomputedText, Composer, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // start of a date range
            val fromFieldClass = readField(fieldState)?.type?.valueClass
            // The from and to editors test the same BETWEEN condition, so a range always shows
            // both ends together.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    fromFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BETWEEN, null, null, null, null,
                    composableLambda(composer, -942739964, true,
                    { _: setPrecomputedText, nextComposer: Composer, _: Int ->
                        dateField(model.dateFrom, fragmentManager,
                                com.dradenia.locus.core.gis.R.string.filter_date_from,
                                AddEditRuleLambdas.dateFromContent, nextComposer,
                                ((changed shl 3) and 0xe000) or 0xc48, 0)
                    }) as (setPrecomputedText, Composer, Int) -> Unit,
                    composer, visibilityFlags, 30)

            // end of a date range
            val toFieldClass = readField(fieldState)?.type?.valueClass
            // End of the range, which uses the filter_date_to label.
            @Suppress("UNCHECKED_CAST")
            setTextMetricsParamsCompat.read(scope,
                    toFieldClass == Date::class.java && readOperator(operatorState)
                    == DateFilter.Operator.BETWEEN, null, null, null, null,
                    composableLambda(composer, -1350763579, true,
                    { _: setPrecomputedText, nextComposer: Composer, _: Int ->
                        dateField(model.dateTo as bvx<Date>, fragmentManager,
                                com.dradenia.locus.core.gis.R.string.filter_date_to,
                                AddEditRuleLambdas.dateToContent, nextComposer,
                                CompositeArray.STABILITY or 0xc40 or ((changed shl 3) and 0xe000), 0)
                    }) as (setPrecomputedText, Composer, Int) -> Unit,
                    composer, visibilityFlags, 30)
            // When rerun, this redraws all five editors with the same scope, model and fragment
            // manager.
            composer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
                dateEditors(scope, model, fragmentManager, nextComposer,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
            }
        }

        companion object {

            /**
             * The cast assumes the state is a setKeyline; any other kind throws
             * ClassCastException. A null value fails the cast to non-null String.
             */
            private fun readText(state: MutableState<String>): String {
                return (state as setKeyline<*>).IconCompatParcelizer() as String
            }
        }

        // from AddEditRuleDialog.6.kt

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

        // from AddEditRuleDialog.7.kt

        // LOCAL RENDERING
        private fun renderPanel(column: ColumnContext, style: LineStyleState, parentComposer: UiComposer, rowFlags: Int) {
            // start group
            val composer = parentComposer.startRestartGroup(-515864951)
            val previewState = FlowStates.collect(style.previewItems(), null, composer, 8, 1)

            // preview of the style
            val previewTarget = style.previewSource().value()!!
            // Keeps bits 7-9 of rowFlags and sets bit 6, e.g. rowFlags 0x3ff gives 0x3c0.
            renderRule(previewTarget, linePreviewItems(previewState), composer, rowFlags and 0x380 or 0x40)

            // pattern
            val patternState = MutableFlowStates.collect(style.pattern(), null, composer, 8, 1)
            // Moves bits 7-9 of rowFlags up to bits 10-12, e.g. 0x380 gives 0x1c00. The pattern
            // and color options both use this value.
            val optionFlags = rowFlags shl 3 and 0x1c00
            patternOption(com.dradenia.locus.core.R.string.pattern, patternState, null, composer, optionFlags, 4)

            // panel width
            widthOption(
                com.dradenia.locus.core.gis.R.string.width,
                StyleValues.Companion.lineWidths(),
                MutableFlowStates.collect(style.width(), null, composer, StableFlags.FLOW, 1),
                FlowStates.collect(style.width().limits(), null, composer, 8, 1),
                MutableFlowStates.collect(style.widthUnits(), null, composer, 8, 1),
                composer,
                rowFlags shl 9 and 0x70000 or 0x30
            )

            // color
            val colorState = MutableFlowStates.collect(style.color(), null, composer, 8, 1)
            colorOption(
                com.dradenia.locus.core.R.string.color,
                LambdaBlocks.create(composer, -134645600, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                colorState,
                composer,
                optionFlags or 0x30
            )

            // Moves bits 7-9 down to bits 4-6 and sets bit 3, e.g. 0x380 gives 0x78.
            renderPanelSummary(style, composer, rowFlags shr 3 and 0x70 or 8)

            // visibility of the animated sections below
            val borderVisibleState = FlowStates.collect(style.borderVisible(), null, composer, 8, 1)
            val borderVisible = isPreviewVisible(borderVisibleState)
            // Collections inside this block use innerComposer, so their state belongs to the
            // animated section and not to the panel group.
            val borderContent = LambdaBlocks.create(composer, -1640051359, true,
                { _: VisibilityScope, innerComposer: UiComposer, _: Int ->
                    widthOption(
                        com.dradenia.locus.core.gis.R.string.width,
                        StyleValues.Companion.borderWidths(),
                        MutableFlowStates.collect(style.borderWidth(), null, innerComposer, StableFlags.FLOW, 1),
                        FlowStates.collect(style.borderWidth().limits(), null, innerComposer, 8, 1),
                        MutableFlowStates.collect(style.borderWidthUnits(), null, innerComposer, StableFlags.FLOW, 1),
                        innerComposer,
                        rowFlags shl 9 and 0x70000 or 0x30
                    )
                }) as (VisibilityScope, UiComposer, Int) -> Unit
            // Keeps only bits 1-3 of rowFlags, the column's bits, plus fixed bits 19-20. Both
            // animated sections share this value.
            val visibilityFlags = rowFlags and 0xe or 0x180000

            // border width, shown only while visible
            AnimatedVisibilities.show(
                column, borderVisible, null, null, null, null,
                borderContent, composer, visibilityFlags, 30
            )

            // second animated section with the same visibility
            AnimatedVisibilities.show(
                column, isPreviewVisible(borderVisibleState), null, null, null, null,
                LambdaBlocks.create(composer, -575111592, true,
                    { _: VisibilityScope, _: UiComposer, _: Int -> }) as (VisibilityScope, UiComposer, Int) -> Unit,
                composer, visibilityFlags, 30
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderPanel(column, style, restartComposer, ChangedFlags.update(rowFlags or 1))
            }
        }

        private fun renderGroup(style: AreaStyleState, parentComposer: UiComposer, flags: Int) {

            // start group
            val composer = parentComposer.startRestartGroup(-476799889)
            val previewState = FlowStates.collect(style.previewItems(), null, composer, 8, 1)

            // preview of the style
            val previewTarget = style.previewSource().value()!!
            // Here bits 4-6 move to bits 7-9, e.g. flags 0x70 gives 0x3f0 with bit 6 set, unlike
            // renderPanel, which keeps bits 7-9.
            renderRule(previewTarget, areaPreviewItems(previewState), composer, flags shl 3 and 0x380 or 0x40)

            // color
            val colorState = MutableFlowStates.collect(style.color(), null, composer, 8, 1)
            val colorPreview = LambdaBlocks.create(composer, 1813425094, true,
                { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit
            // Bits 4-6 move to bits 10-12, e.g. 0x70 gives 0x1c00. Pattern uses this value
            // directly and both color pickers use colorFlags.
            val optionFlags = flags shl 6 and 0x1c00
            val colorFlags = optionFlags or 0x30
            colorOption(com.dradenia.locus.core.R.string.color, colorPreview, colorState, composer, colorFlags)

            // stroke pattern
            patternOption(
                com.dradenia.locus.core.gis.R.string.stroke_pattern,
                MutableFlowStates.collect(style.strokePattern(), null, composer, 8, 1),
                null, composer, optionFlags, 4
            )

            // panel width
            widthOption(
                com.dradenia.locus.core.gis.R.string.stroke_width,
                StyleValues.Companion.strokeWidths(),
                MutableFlowStates.collect(style.strokeWidth(), null, composer, StableFlags.FLOW, 1),
                FlowStates.collect(style.strokeWidth().limits(), null, composer, 8, 1),
                MutableFlowStates.collect(style.strokeWidthUnits(), null, composer, 8, 1),
                composer,
                flags shl 12 and 0x70000 or 0x30
            )

            // color palette for stroke
            val strokeColorState = MutableFlowStates.collect(style.strokeColor(), null, composer, 8, 1)
            colorOption(
                com.dradenia.locus.core.gis.R.string.stroke_color,
                LambdaBlocks.create(composer, 1949466173, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                strokeColorState,
                composer,
                colorFlags
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderGroup(style, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        /**
         * Shared preview block: a 96 dp drawing with 16 dp horizontal padding, then a 16 dp gap,
         * the label and a 12 dp gap.
         */
        private fun renderRule(previewTarget: StylePreview.Target, previewItems: List<PreviewItem>, parentComposer: UiComposer, flags: Int) {

            // start group
            val composer = parentComposer.startRestartGroup(-1616178530)

            // preview drawing
            StylePreviews.show(
                previewTarget,
                previewItems,
                Sizes.height(
                    Paddings.pad(
                        Sizes.fillWidth(UiModifier.Companion, 0.0f, 1, null),
                        Dimens.dp(16.0f), 0.0f, 2, null
                    ),
                    Dimens.dp(96.0f)
                ),
                composer,
                flags and 0xe or 0x1c0,
                0
            )

            // spacing and preview label
            Spacers.spacer(Sizes.height(UiModifier.Companion, Dimens.dp(16.0f)), composer, 6)
            ResourceUtils.text(
                TextSource.Resource(com.dradenia.locus.core.gis.R.string.preview),
                0L, 0L,
                FontStyleValue.box(FontStyleValue.Companion.preset()),
                null, 0L,
                TextAlignValue.box(TextAlignValue.Companion.preset()),
                0L, 0, 0, null,
                Sizes.fillWidth(UiModifier.Companion, 0.0f, 1, null),
                composer,
                TextSource.Resource.STABILITY,
                48, 1974
            )
            Spacers.spacer(Sizes.height(UiModifier.Companion, Dimens.dp(12.0f)), composer, 6)

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderRule(previewTarget, previewItems, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        private fun renderShape(style: ShapeStyleState, parentComposer: UiComposer, flags: Int) {
            // start group
            val composer = parentComposer.startRestartGroup(-597055617)

            // available shapes and the selected one
            val shapeState = MutableFlowStates.collect(style.shape(), null, composer, 8, 1)
            // Every ShapeType is offered in declaration order, and the dropdown labels each entry
            // with its enum name.
            val shapes = ArrayUtils2.toList(ShapeType.values())
            val selectedShape: ShapeType = currentShape(shapeState)

            // selection callback, remembered until the state changes
            composer.startReplaceableGroup(1157296644)
            // The callback is rebuilt only when shapeState changed or nothing has been stored yet,
            // so recomposition reuses the same lambda instance.
            val changed = composer.changed(shapeState)
            var onSelect = composer.rememberedValue()
            // The empty sentinel marks a slot that has never been written.
            if (changed || onSelect == UiComposer.Companion.empty()) {
                onSelect = { _: ShapeType -> }
                composer.updateRememberedValue(onSelect)
            }
            // This replaceable group has to close before the dropdown is emitted, so that the
            // remembered slot stays at a fixed position.
            composer.endReplaceableGroup()
            Dropdowns.select(
                shapes,
                selectedShape,
                onSelect as (ShapeType) -> Unit,
                { shape: ShapeType -> shape.name },
                false,
                LambdaBlocks.create(composer, -1098070456, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                TextSource.Resource(com.dradenia.locus.core.gis.R.string.shape),
                null, false, false, null,
                composer,
                TextSource.Resource.STABILITY shl 18 or 0x30c08,
                0, 1936
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderShape(style, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        private fun currentShape(shapeState: MutableValueState<ShapeType>): ShapeType {
            // This cast throws if the state is not a ValueState or its current value is not a
            // ShapeType.
            return (shapeState as ValueState<*>).current() as ShapeType
        }

        // from AddEditRuleDialog.8.kt

        private fun valueWithUnitsRow(index: Int,
                                      title: aYM<in Composer, in Int, Unit>,
                                      subtitle: MutableState<String>,
                                      isEnable: setKeyline<out isAlgorithmicDarkeningAllowed>,
                                      color: MutableState<o.Object.IconCompatParcelizer>,
                                      composer: Composer,
                                      changed: Int) {
            var changedInt = changed

            // adjust changed
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-158175460)
            // Each parameter owns three bits of changed, starting at bit 1. Bit 0 is kept for
            // forced re-runs. A slot that is already non-zero was filled by the caller, so the
            // composer is asked only about empty slots. The answer sets 0x4 when the composer
            // reports a difference and 0x2 when it does not.
            if ((changed and 0x0000000e) == 0) {
                changedInt = changedInt or if (composer1.read(index)) 0x00000004 else 0x00000002
            }
            // Slot for title: bits 4 to 6, where 0x20 means the composer reported a difference and
            // 0x10 means it did not.
            if ((changed and 0x00000070) == 0) {
                changedInt = changedInt or if (composer1.read(title)) 0x00000020 else 0x00000010
            }
            // Slot for subtitle: bits 7 to 9, where 0x100 means the composer reported a difference
            // and 0x80 means it did not.
            if ((changed and 0x00000380) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(subtitle))
                    0x00000100
                else
                    0x00000080
            }
            // Slot for isEnable: bits 10 to 12, where 0x800 means the composer reported a
            // difference and 0x400 means it did not.
            if ((changed and 0x00001C00) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(isEnable))
                    0x00000800
                else
                    0x00000400
            }
            // Slot for color: bits 13 to 15, where 0x4000 means the composer reported a difference
            // and 0x2000 means it did not.
            if ((changed and 0x0000E000) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(color))
                    0x00004000
                else
                    0x00002000
            }
            // 0xB6DB keeps bit 0 plus the low and high bit of each of the five slots. 0x2492 is
            // the value when all five slots hold only the "no difference" bit (0x2, 0x10, 0x80,
            // 0x400, 0x2000) and bit 0 is clear. Only then, and only if the composer agrees, is
            // the body skipped. Any forced re-run with bit 0 set always runs the body.
            if ((changedInt and 0x0000B6DB) == 0x00002492
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // normal behavior
                composer1.RemoteActionCompatParcelizer(693286680)
                val itemList: Modifier = Modifier
                val humanList: ServiceEntity = getTappableElementInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                        setMargin.read.RemoteActionCompatParcelizer(),
                        getValidFrom.RemoteActionCompatParcelizer.RatingCompat(), composer1, 0)
                composer1.RemoteActionCompatParcelizer(-1323940314)
                val vm = component6.read(composer1, 0)
                val vmView: getGdprLocusGISConfirmedAt = composer1.`PlaybackStateCompat$CustomAction`()
                val rfc: aYG<FileEntity> = FileEntity.write_4.write()
                val customClickListener: aYS<setDrawerContent<FileEntity>, Composer, Int, Unit> = getTags
                        .`MediaBrowserCompat$CustomActionResultReceiver`(itemList)

                if (composer1.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
                    component6.IconCompatParcelizer()
                }
                composer1.addOnPictureInPictureModeChangedListener()
                if (composer1.PlaybackStateCompat()) {
                    composer1.RemoteActionCompatParcelizer(rfc)
                } else {
                    composer1.addOnMultiWindowModeChangedListener()
                }
                val imposurableImpl = setMenuItemBgColor.RemoteActionCompatParcelizer(composer1)
                setMenuItemBgColor.RemoteActionCompatParcelizer(imposurableImpl, humanList,
                        FileEntity.write_4.RemoteActionCompatParcelizer())
                setMenuItemBgColor.RemoteActionCompatParcelizer(imposurableImpl, vmView,
                        FileEntity.write_4.`MediaBrowserCompat$MediaItem`())

                val setCompose = FileEntity.write_4.read()
                // The value is written and setCompose applied only when the flag is set or the
                // stored value differs from vm. An unchanged vm is not pushed again.
                if (imposurableImpl.PlaybackStateCompat()
                        || !aZn.RemoteActionCompatParcelizer(imposurableImpl
                                .initViewTreeOwners(), vm)) {
                    imposurableImpl.write(vm)
                    imposurableImpl.IconCompatParcelizer(vm, setCompose)
                }
                customClickListener.RemoteActionCompatParcelizer(
                        setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(
                                setDrawerContent.IconCompatParcelizer(composer1)),
                        composer1, 0)
                composer1.RemoteActionCompatParcelizer(2058660585)

                val padding24: getSystemGestureInsets = getStableInsets.IconCompatParcelizer
                val isSecondary = isAlgorithmicDarkeningAllowed.IconCompatParcelizer(index)
                val label = subtitle.IconCompatParcelizer()

                composer1.RemoteActionCompatParcelizer(1157296644)
                // The label callback is rebuilt only when subtitle changed or the slot still holds
                // the marker value. Otherwise the stored instance is reused, so the row receives
                // the same callback object as before.
                val isSecondaryChanged = composer1.RemoteActionCompatParcelizer(subtitle)
                var r1Value = composer1.initViewTreeOwners()
                if (isSecondaryChanged || r1Value == Composer.Empty) {
                    r1Value = `AddEditRuleDialog$Token$IntentSenderRequest`(subtitle)
                    composer1.write(r1Value)
                }
                composer1.MediaDescriptionCompat()

                // In the flags argument, (changedInt shl 15) and 0x380000 moves the title slot
                // from bits 4-6 to bits 19-21. That is the slot of the seventh argument, where
                // title is passed. For example, 0x10 becomes 0x80000, so the row sees title as
                // unchanged.
                setAlgorithmicDarkeningAllowed.IconCompatParcelizer(
                        isSecondary,
                        label,
                        r1Value as aYE<String, Unit>,
                        false,
                        false,
                        null,
                        title,
                        composableLambda(composer1, 1063916219, true,
                                `AddEditRuleDialog$Token$R$anim`(subtitle, changedInt)) as aYM<Composer, Int, Unit>,
                        null,
                        isEnable.IconCompatParcelizer(),
                        getSafeBrowsingEnabled.write(getSafeBrowsingEnabled.CustomActionResultReceiver.POSITIVE,
                                0, null, 6, null),
                        null,
                        false,
                        false,
                        false,
                        getSystemWindowInsets.write(padding24, Modifier,
                                2.0f, false, 2, null),
                        null,
                        null,
                        composer1,
                        ((changedInt shl 15) and 0x00380000) or
                                (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or 0x00C00000) or
                                (isAlgorithmicDarkeningAllowed.write shl 27),
                        getSafeBrowsingEnabled.write.write,
                        227640)

                // The units selector always offers every constant of the enum, in declaration
                // order.
                val items = aWz.`MediaSessionCompat$ResultReceiverWrapper`(o.Object.IconCompatParcelizer.values())
                val dividerColorChanged = color.IconCompatParcelizer()
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The selection callback is cached against color in the same way as the label
                // callback is cached against subtitle.
                val dividerColorChanged1 = composer1.RemoteActionCompatParcelizer(color)
                var r2Value = composer1.initViewTreeOwners()
                if (dividerColorChanged1 || r2Value == Composer.Empty) {
                    r2Value = `AddEditRuleDialog$Token$R$dimen`(color)
                    composer1.write(r2Value)
                }
                composer1.MediaDescriptionCompat()
                getOffscreenPreRaster.RemoteActionCompatParcelizer(items,
                        dividerColorChanged,
                        r2Value as aYE<o.Object.IconCompatParcelizer, Unit>,
                        `AddEditRuleDialog$Token$R$drawable`.`MediaBrowserCompat$CustomActionResultReceiver`,
                        false,
                        null,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.R.string.units),
                        null,
                        false,
                        false,
                        consumeStableInsets.read(getSystemWindowInsets.write(padding24,
                                Modifier, 1.0f, false, 2, null),
                                0.0f, 0.0f, setFitBars.IconCompatParcelizer(16.0f), 0.0f, 11, null),
                        composer1,
                        (isAlgorithmicDarkeningAllowed.IconCompatParcelizer
                                .`MediaBrowserCompat$CustomActionResultReceiver` shl 18)
                                or 0x06000C08,
                        0,
                        688)
                // These group ends pair with the groups opened before the layout call. Dropping or
                // reordering one would unbalance the composer.
                composer1.MediaDescriptionCompat()
                composer1.`MediaBrowserCompat$SearchResultReceiver`()
                composer1.MediaDescriptionCompat()
                composer1.MediaDescriptionCompat()
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // When the composer returns a scope, it gets a lambda that calls this row again with
            // the same arguments. The lambda adds bit 0 to the original changed, which forces the
            // body to run. When the composer returns null, nothing is registered.
            it?.read(aYM<Composer, Int, Unit> { content1, _ ->
                valueWithUnitsRow(index, title, subtitle, isEnable, color, content1,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001))
                Unit
            })
        }

        private fun colorRow(trackingIndex: Int,
                             title: aYM<in Composer, in Int, Unit>,
                             subtitle: MutableState<Int>,
                             composer: Composer,
                             changed: Int) {
            var changedInt = changed

            // adjust changed
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(659523210)
            // The slots follow the same layout as the value row, covering only trackingIndex,
            // title and subtitle.
            if ((changed and 0x0000000e) == 0) {
                changedInt = changedInt or if (composer1.read(trackingIndex)) 0x00000004 else 0x00000002
            }
            if ((changed and 0x00000070) == 0) {
                changedInt = changedInt or if (composer1.read(title)) 0x00000020 else 0x00000010
            }
            if ((changed and 0x00000380) == 0) {
                changedInt = changedInt or if (composer1.RemoteActionCompatParcelizer(subtitle))
                    0x00000100
                else
                    0x00000080
            }
            // 0x2DB and 0x92 make the same skip test as the value row, limited to three slots and
            // bit 0.
            if ((changedInt and 0x000002DB) == 0x00000092
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // normal behavior
                val ctx = composer1.write(`access$getExportParams$p`.read()) as Context
                // The subtitle value is converted with toInt before formatting. The Context read
                // above is passed into the click handler so it can act on subtitle.
                setAlgorithmicDarkeningAllowed.IconCompatParcelizer(
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(trackingIndex),
                        getProperty.IconCompatParcelizer_3
                                .IconCompatParcelizer(subtitle.IconCompatParcelizer().toInt(), true),
                        `AddEditRuleDialog$Token$MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`,
                        false, false, null, title, null, null, null, null, null, false, false, false,
                        null, null,
                        `AddEditRuleDialog$Token$RatingCompat`(ctx, subtitle),
                        composer1,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or
                                0x00000180 or ((changedInt shl 15) and 0x00380000),
                        0, 131000)
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // A re-run forces the body by adding bit 0 and reuses the original arguments.
            it?.read(aYM<Composer, Int, Unit> { content1, _ ->
                colorRow(trackingIndex, title, subtitle, content1,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001))
                Unit
            })
        }

        private fun selectorRow(com: Int,
                                icon: MutableState<o.Object.write>,
                                itemContent: aYT<in o.Object.write, in getRefundedLoCoinMicros, in Composer, in Int, Unit>,
                                composer: Composer, changed: Int, changedAnd: Int) {

            // adjust flags
            val composer1 = composer.`MediaBrowserCompat$CustomActionResultReceiver`(140017117)
            // Each bit of changedAnd marks one argument: 0x1 for com, 0x2 for icon, 0x4 for
            // itemContent. A marked slot is filled with 0x6, 0x30 or 0x180 without asking the
            // composer. Under the skip mask these read the same as "no difference" (0x6 and 0xA
            // gives 0x2).
            val com1 = if ((changedAnd and 0x0001) != 0) {
                changed or 0x0006
            } else if ((changed and 0x000e) == 0) {
                changed or if (composer1.read(com)) 0x0004 else 0x0002
            } else {
                changed
            }
            // The icon check tests the caller's changed and not com1, because only the caller
            // decides whether this slot was already filled.
            val changed1 = if ((changedAnd and 0x0002) != 0) {
                com1 or 0x0030
            } else if ((changed and 0x70) == 0) {
                com1 or if (composer1.RemoteActionCompatParcelizer(icon)) 0x0020 else 0x0010
            } else {
                com1
            }
            var customClickListener = itemContent
            val changed2 = if ((changedAnd and 0x0004) != 0) {
                changed1 or 0x0180
            } else if ((changed and 0x00000380) == 0) {
                changed1 or if (composer1.read(itemContent)) 0x0100 else 0x0080
            } else {
                changed1
            }
            // An argument marked in changedAnd never blocks the skip on its own account.
            if ((changed2 and 0x000002DB) == 0x00000092
                    && composer1.skipping) {
                composer1.skipToGroupEnd()
            } else {

                // default values of parameters
                val onClick: aYT<in o.Object.write, in getRefundedLoCoinMicros, in Composer, in Int, Unit> =
                        if ((changedAnd and 0x0004) != 0) {
                            // When bit 0x4 is set, the item content is built from icon and
                            // changed2 in place of the passed value. The stored lambda is keyed by
                            // the number given here.
                            composableLambda(composer1, -577744131, true,
                                    `AddEditRuleDialog$Token$reportFullyDrawn`(icon, changed2))
                                    as aYT<o.Object.write, getRefundedLoCoinMicros, Composer, Int, Unit>
                        } else {
                            customClickListener
                        }

                // show layout
                val theme = setSafeBrowsingAllowlist.RemoteActionCompatParcelizer
                        .`MediaBrowserCompat$CustomActionResultReceiver`(
                                composer1, setSafeBrowsingAllowlist.read).RemoteActionCompatParcelizer()
                val items = aWz.`MediaSessionCompat$ResultReceiverWrapper`(o.Object.write.values())
                val dividerColorChanged = icon.IconCompatParcelizer()
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The selection callback is rebuilt only when icon changed or the slot still holds
                // the marker value.
                val dividerColorChanged1 = composer1.RemoteActionCompatParcelizer(icon)
                var r1Value = composer1.initViewTreeOwners()
                if (dividerColorChanged1 || r1Value == Composer.Empty) {
                    r1Value = `AddEditRuleDialog$Token$removeOnPictureInPictureModeChangedListener`(icon)
                    composer1.write(r1Value)
                }
                composer1.MediaDescriptionCompat()

                val textColor: getRefundedLoCoinMicros = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(theme)
                composer1.RemoteActionCompatParcelizer(1157296644)
                // The text callback is keyed on textColor, which is derived from theme, but it
                // captures theme itself.
                val textColorChanged = composer1.RemoteActionCompatParcelizer(textColor)
                var r2Value = composer1.initViewTreeOwners()
                if (textColorChanged || r2Value == Composer.Empty) {
                    r2Value = `AddEditRuleDialog$Token$removeOnNewIntentListener`(theme)
                    composer1.write(r2Value)
                }
                composer1.MediaDescriptionCompat()

                // the restart scope below re-uses the resolved item content
                customClickListener = onClick
                getOffscreenPreRaster.RemoteActionCompatParcelizer(items,
                        dividerColorChanged,
                        r1Value as aYE<o.Object.write, Unit>,
                        r2Value as aYE<o.Object.write, String>,
                        false,
                        composableLambda(composer1, -758312922, true,
                                `AddEditRuleDialog$Token$setContentView`(onClick, icon, theme, changed2))
                                as aYM<Composer, Int, Unit>,
                        isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com),
                        null,
                        false,
                        false,
                        null,
                        composer1,
                        (isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`
                                shl 18) or 0x00030008,
                        0,
                        1936)
            }

            // end restart group
            val it: onCustomTaskDone? = composer1.`MediaSessionCompat$QueueItem`()
            // changedAnd is passed through unchanged, so a re-run treats the same arguments as
            // marked. The item content passed is the one resolved in the body.
            it?.read(aYM<Composer, Int, Unit> { content, _ ->
                selectorRow(com, icon, customClickListener, content,
                        isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 0x00000001),
                        changedAnd)
                Unit
            })
        }

        // from AddEditRuleDialog.9.kt

        /**
         * Builds one row whose trailing content and click handler both wrap the same enabledState,
         * so the row and its handler always track one value.
         */
        private fun showRuleEditor(clipboardManager: setFreezesText, composer: Composer, changed: Int) {
            // Each show function opens with its own constant (266167089, 1979602072, 984872717,
            // 1511326887). The result must be used for every call below and in the restart lambda.
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(266167089)
            val enabledState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                clipboardManager.`MediaBrowserCompat$ItemReceiver`(), null, restartComposer, 8, 1)
            val headline = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.skipToGroupEnd()
            val supporting = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnMultiWindowModeChangedListener()
            val trailing = composableLambda(restartComposer, -1630316294, true,
                `AddEditRuleDialog$Token$RuleEditorContent`(enabledState))
            val modifier = Modifier
            // The same constant 1157296644 opens the cached-handler block in every function here,
            // and MediaDescriptionCompat() closes it. Keep the two calls paired around the lookup.
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(enabledState)
            // This reads the value stored by write() on an earlier pass. If it matches the
            // sentinel below, a new handler is also built, so the first pass always creates one
            // even when stateChanged is false.
            var onClick = restartComposer.initViewTreeOwners()
            // create the click handler again only when the observed state changed
            if (stateChanged || onClick === Composer.Empty) {
                onClick = `AddEditRuleDialog$Token$RuleEditorClick`(enabledState)
                restartComposer.write(onClick)
            }
            restartComposer.MediaDescriptionCompat()
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(headline, null, supporting, trailing, 0.0f, false,
                ParentSizeElement.read(modifier, false, null, null, onClick as aYG<Unit>, 7, null), restartComposer, 3462, 50)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showRuleEditor(clipboardManager, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Emits the title and then the body for the same model. Both children get identical flags.
         */
        private fun showHeader(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(1979602072)
            // Keeps only bits 4–6 of changed and always sets bit 3. For example, changed = 0x7F
            // gives 0x70 | 0x08 = 0x78, and changed = 0 gives 8.
            val childChanged = (changed and 0x70) or 8
            showTitle(model, restartComposer, childChanged)
            showBody(model, restartComposer, childChanged)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showHeader(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Shows a text field whose value and supporting text both come from
         * model.getFullyDrawnReporter(). The change callback is a String handler built over
         * nameState.
         */
        private fun showTitle(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(984872717)
            // Unlike the other state reads here, this one passes
            // CompositeArray.RemoteActionCompatParcelizer instead of 8 in the fourth argument.
            val nameState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.getFullyDrawnReporter(), null, restartComposer, CompositeArray.RemoteActionCompatParcelizer, 1)
            val supportingState = setDividerEndVisibility.write(
                model.getFullyDrawnReporter().`MediaBrowserCompat$CustomActionResultReceiver`(), null, restartComposer, 8, 1)
            val label: isAlgorithmicDarkeningAllowed =
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.name)
            // The name is read once per pass, and the field shows this snapshot until the next
            // pass reads nameState again.
            val name = readString(nameState)
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(nameState)
            var onNameChange = restartComposer.initViewTreeOwners()
            // create the change handler again only when the observed state changed
            if (stateChanged || onNameChange === Composer.Empty) {
                // The handler captures nameState itself rather than the string read above, so it
                // always writes to the current state object.
                onNameChange = `AddEditRuleDialog$Token$TitleChange`(nameState)
                restartComposer.write(onNameChange)
            }
            restartComposer.MediaDescriptionCompat()
            // The cast to aYE<String, Unit> holds only while the slot receives the TitleChange
            // written above.
            setAlgorithmicDarkeningAllowed.IconCompatParcelizer(label, name, onNameChange as aYE<String, Unit>, false, false, null,
                setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnNewIntentListener(), null, null,
                storedUiText(supportingState),
                getSafeBrowsingEnabled.RemoteActionCompatParcelizer(0, 0, 0, null, 15, null), null, false, false, false,
                null, null, null, restartComposer,
                isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver` or 0x180000 or (isAlgorithmicDarkeningAllowed.write shl 27),
                getSafeBrowsingEnabled.RemoteActionCompatParcelizer.IconCompatParcelizer, 260536)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showTitle(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        /**
         * Mirrors showRuleEditor but reads model.addOnConfigurationChangedListener() and uses its
         * own group and lambda keys.
         */
        private fun showBody(model: setHeight, composer: Composer, changed: Int) {
            val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(1511326887)
            val enabledState = getSafeBrowsingPrivacyPolicyUrl.`MediaBrowserCompat$CustomActionResultReceiver`(
                model.addOnConfigurationChangedListener(), null, restartComposer, 8, 1)
            val headline = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnPictureInPictureModeChangedListener()
            val supporting = setHighlights.`MediaBrowserCompat$CustomActionResultReceiver`.addOnContextAvailableListener()
            val trailing = composableLambda(restartComposer, -704785552, true,
                `AddEditRuleDialog$Token$BodyContent`(enabledState))
            val modifier = Modifier
            restartComposer.RemoteActionCompatParcelizer(1157296644)
            val stateChanged = restartComposer.RemoteActionCompatParcelizer(enabledState)
            var onClick = restartComposer.initViewTreeOwners()
            // create the click handler again only when the observed state changed
            if (stateChanged || onClick === Composer.Empty) {
                onClick = `AddEditRuleDialog$Token$BodyClick`(enabledState)
                restartComposer.write(onClick)
            }
            restartComposer.MediaDescriptionCompat()
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(headline, null, supporting, trailing, 0.0f, false,
                ParentSizeElement.read(modifier, false, null, null, onClick as aYG<Unit>, 7, null), restartComposer, 3462, 50)
            val endRestartGroup = restartComposer.`MediaSessionCompat$QueueItem`()
            if (endRestartGroup != null) {
                // run this content again with the same arguments on recomposition
                endRestartGroup.read(object : aZr(2), aYM<Composer, Int, Unit> {
                    override fun write(composer2: Composer, changed2: Int): Unit {
                        showBody(model, composer2,
                            isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1))
                        return Unit
                    }
                })
            }
        }

        companion object {

            /**
             * The cast throws ClassCastException for any state that is not a setKeyline.
             * isTrueValue, readString and isBodyTrueValue all share this rule.
             */
            private fun isTrueValue(state: MutableState<Boolean>): Boolean {
                return (state as setKeyline<Boolean>).IconCompatParcelizer()
            }

            private fun readString(state: MutableState<String>): String {
                return (state as setKeyline<String>).IconCompatParcelizer()
            }

            private fun isBodyTrueValue(state: MutableState<Boolean>): Boolean {
                return (state as setKeyline<Boolean>).IconCompatParcelizer()
            }

            /**
             * The readers that take setKeyline directly need no cast. Each one returns the value
             * exactly as IconCompatParcelizer() gives it.
             */
            private fun readDrawingCacheList(keyline: setKeyline<out List<setDrawingCacheEnabled>>): List<setDrawingCacheEnabled> {
                return keyline.IconCompatParcelizer()
            }

            /**
             * Each setter here forwards straight to write() with no check or conversion, so a null
             * or repeated value reaches the state unchanged.
             */
            private fun setDrawingCache(state: MutableState<setDrawingCacheEnabled>, value: setDrawingCacheEnabled) {
                state.write(value)
            }

            private fun readUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun readDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readMinValue(keyline: setKeyline<out setMin.read>): setMin.read {
                return keyline.IconCompatParcelizer()
            }

            private fun setMinValue(state: MutableState<setMin.read>, value: setMin.read) {
                state.write(value)
            }

            private fun currentDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readLongClickResult(keyline: setKeyline<out setOnItemLongClickListener.CustomActionResultReceiver>): setOnItemLongClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun selectedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun currentLongClickResult(keyline: setKeyline<out setOnItemLongClickListener.CustomActionResultReceiver>): setOnItemLongClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun setLongClickResult(
                state: MutableState<setOnItemLongClickListener.CustomActionResultReceiver>,
                value: setOnItemLongClickListener.CustomActionResultReceiver
            ) {
                state.write(value)
            }

            private fun setString(state: MutableState<String>, value: String) {
                state.write(value)
            }

            private fun shownDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun readClickResult(keyline: setKeyline<out setOnItemClickListener.CustomActionResultReceiver>): setOnItemClickListener.CustomActionResultReceiver {
                return keyline.IconCompatParcelizer()
            }

            private fun setClickResult(
                state: MutableState<setOnItemClickListener.CustomActionResultReceiver>,
                value: setOnItemClickListener.CustomActionResultReceiver
            ) {
                state.write(value)
            }

            private fun setDate(state: MutableState<Date>, date: Date) {
                state.write(date)
            }

            private fun storedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }

            private fun latestDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setPointerListener(state: MutableState<setOnCapturedPointerListener>, listener: setOnCapturedPointerListener) {
                state.write(listener)
            }

            private fun currentUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun loadedDrawingCache(keyline: setKeyline<out setDrawingCacheEnabled>): setDrawingCacheEnabled {
                return keyline.IconCompatParcelizer()
            }

            private fun setDeValue(state: MutableState<de>, value: de) {
                state.write(value)
            }

            private fun shownUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun readIllegalAccessList(keyline: setKeyline<out List<o.IllegalAccessException>>): List<o.IllegalAccessException> {
                return keyline.IconCompatParcelizer()
            }

            private fun readEnumConstantList(keyline: setKeyline<out List<o.LineSymbolizer>>): List<o.LineSymbolizer> {
                return keyline.IconCompatParcelizer()
            }

            private fun isKeylineTrue(keyline: setKeyline<Boolean>): Boolean {
                return keyline.IconCompatParcelizer()
            }

            private fun readIllegalArgumentList(keyline: setKeyline<out List<o.IllegalArgumentException>>): List<o.IllegalArgumentException> {
                return keyline.IconCompatParcelizer()
            }

            private fun setIndexValue(state: MutableState<o.IndexOutOfBoundsException>, value: o.IndexOutOfBoundsException) {
                state.write(value)
            }

            private fun updateFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }

            private fun updateString(state: MutableState<String>, value: String) {
                state.write(value)
            }

            private fun storedUiText(keyline: setKeyline<out isAlgorithmicDarkeningAllowed>): isAlgorithmicDarkeningAllowed {
                return keyline.IconCompatParcelizer()
            }

            private fun storeFlag(state: MutableState<Boolean>, value: Boolean) {
                state.write(value)
            }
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
