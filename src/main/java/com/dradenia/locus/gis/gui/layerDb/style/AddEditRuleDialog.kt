package com.dradenia.locus.gis.gui.layerDb.style

import o.Selection
import android.app.DatePickerDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import lib.StyleViewModel
import lib.SymbolRenderer
import o.AddEditRuleViewModel
import o.ComposeDialogFragment
import o.DialogLayout
import o.DialogSettings
import o.EnumerationEntry
import o.FixType
import o.FormField
import o.GeometryType
import o.KeyboardSettings
import o.LineStyleViewModel
import o.MarkShape
import o.NumberFilter
import o.PointStyleViewModel
import o.PolygonStyleViewModel
import o.RuleViewModel
import o.SchemeAttribute
import o.SettingsDropdown
import o.SettingsItem
import o.SettingsTextField
import o.Symbolizer
import o.TextFilter
import o.TimeFilter
import o.UiText
import o.collectAsMutableState
import o.valueClass

/**
 * Dialog for creating and editing a rule of a layer's style: its name, whether it is on, its
 * condition on one attribute and its style for the layer's geometry type.
 */
class AddEditRuleDialog: ComposeDialogFragment() {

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
     * Index of the edited rule, null for a new one. bundleOf stores a null index as a null value,
     * so getInt falls back to Int.MIN_VALUE, which is turned back into null.
     */
    private val index: Int? by lazy {
        arguments?.getInt("index", Int.MIN_VALUE)?.takeIf { it != Int.MIN_VALUE }
    }

    /**
     * Scoped to the style page that opened this dialog, so it is the model of the rules it shows.
     */
    private val styleViewModel by lazy { ViewModelProvider(requireParentFragment()).get(StyleViewModel::class.java) }

    // view model for the rule, picked by the geometry type of the styled items
    private val ruleViewModel: RuleViewModel by lazy {
        // The `!!` throws if the style model's filter is still null, so the filter must be set
        // before this model is first read. The `when` names every geometry type, one single and
        // one multi type for each style model.
        val (factory, modelClass) = when (styleViewModel.filter!!) {
            GeometryType.POINT, GeometryType.MULTIPOINT -> {
                PointStyleViewModel.provideFactory(pointStyleViewModelAssistedFactory, styleViewModel, index) to
                        PointStyleViewModel::class.java
            }
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> {
                LineStyleViewModel.provideFactory(lineStyleViewModelAssistedFactory, styleViewModel, index) to
                        LineStyleViewModel::class.java
            }
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> {
                PolygonStyleViewModel.provideFactory(polygonStyleViewModelAssistedFactory, styleViewModel, index) to
                        PolygonStyleViewModel::class.java
            }
        }
        // Scoped to this dialog, so the factory runs only when no model of this class is stored
        // yet.
        ViewModelProvider(this, factory).get(modelClass)
    }

    @Inject lateinit var pointStyleViewModelAssistedFactory: PointStyleViewModel.Factory
    @Inject lateinit var lineStyleViewModelAssistedFactory: LineStyleViewModel.Factory
    @Inject lateinit var polygonStyleViewModelAssistedFactory: PolygonStyleViewModel.Factory

    @Inject lateinit var viewModelAssistedFactory: AddEditRuleViewModel.Factory
    /**
     * Built on first access, which also creates both models above. The injected fields must be set
     * by then.
     */
    override val viewModel by viewModels<AddEditRuleViewModel> {
        AddEditRuleViewModel.provideFactory(viewModelAssistedFactory, styleViewModel, ruleViewModel, index)
    }

    @Composable
    override fun getDialogSettings(): DialogSettings.Layout {
        return DialogSettings.Layout.Dialog(true)
    }

    /**
     * The rule's name and switch, its condition and its style; the confirmation stores the rule.
     */
    @Composable
    override fun Content() {
        DialogLayout(
            { Text(stringResource(R.string.rule), style = MaterialTheme.typography.titleLarge) },
            {
                Column {
                    Token.showHeader(viewModel)
                    Token.ruleEditor(this, viewModel, childFragmentManager)
                }
            },
            bottomBar = {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton({ viewModel.save() }) {
                        Text(stringResource(R.string.confirm))
                    }
                }
            }
        )
    }

    /** Setters of the content's states, as the compiled content callbacks call them. */
    object Content {
        fun updateText(state: MutableState<String>, text: String) {
            state.value = text
        }
    }

    enum class Token(
        private val titleRes: Int,
        private val content: @Composable (Token, ColumnScope, AddEditRuleViewModel, FragmentManager) -> Unit
    ) {
        ;

        // from AddEditRuleDialog.2.kt

        /**
         * Each token draws its content through its own content.
         */
        @Composable
        fun render(
            scope: ColumnScope,
            model: AddEditRuleViewModel,
            fragmentManager: FragmentManager
        ) {
            content(this, scope, model, fragmentManager)
        }

        companion object {

        /**
         * Draws the attribute selector, then every section in this fixed order. None of these
         * calls is conditional here.
         */
        @Composable
        fun ruleEditor(
            scope: ColumnScope,
            model: AddEditRuleViewModel,
            fragmentManager: FragmentManager
        ) {
            attributeSelector(model)
            textConditionSection(scope, model)
            numberSection(scope, model)
            booleanSection(scope, model)
            dateEditors(scope, model, fragmentManager)
            with(scope) { EnumValueSection(model) }
            listSection(scope, model)
            with(scope) { StyleContent(model.ruleViewModel) }
        }

        @Composable
        private fun attributeSelector(model: AddEditRuleViewModel) {
            // Three states are collected from model: the attribute list, the selected attribute
            // and that attribute's detail.
            val attributesState = model.attributes.collectAsState()
            val selectedState = model.attribute.collectAsMutableState()
            val detailState = model.attribute.error.collectAsState()
            DropdownSelector(attributesState.value, attributeValue(selectedState), { selectedState.value = it },
                { it?.getAlias() ?: "" },
                title = UiText.Resource(R.string.attribute),
                error = detailState.value)
        }

        /**
         * Shows up to three blocks in the same scope: the operator picker for String attributes, a
         * text input for CONTAINS, and a second text input for MATCHES.
         */
        @Composable
        private fun textConditionSection(
            scope: ColumnScope,
            model: AddEditRuleViewModel
        ) {
            val attributeState = model.attribute.collectAsState()
            // The operator state is read here because two of the three visibility conditions below
            // depend on it.
            val operatorState = model.textOperator.collectAsState()
            // operator selection is shown only for text attributes
            val isText = attributeState.value?.getType()?.valueClass == String::class
            with(scope) {
                AnimatedVisibility(isText) {
                    operatorSelector(model)
                }
                // The condition is rebuilt from attributeState rather than reusing isText. With a
                // null attribute it is false, because null never equals String::class.
                AnimatedVisibility(attributeState.value?.getType()?.valueClass == String::class &&
                        operatorState.value == TextFilter.Mode.CONTAINS) {
                    // CONTAINS edits model.textContains and MATCHES edits model.textMatches, so
                    // each operator keeps its own text.
                    valueField(model.textContains, KeyboardSettings.Text(), com.dradenia.locus.core.gis.R.string.text)
                }
                AnimatedVisibility(attributeState.value?.getType()?.valueClass == String::class &&
                        operatorState.value == TextFilter.Mode.MATCHES) {
                    valueField(model.textMatches, KeyboardSettings.Text(), com.dradenia.locus.core.gis.R.string.text)
                }
            }
        }

        /**
         * Lists operators for text conditions. Its label comes from R.string.operator and it shows
         * no detail text.
         */
        @Composable
        private fun operatorSelector(model: AddEditRuleViewModel) {
            val operatorState = model.textOperator.collectAsMutableState()
            // all text operators the filter knows
            val operators = TextFilter.Mode.values().toList()
            SettingsDropdown(operators, operatorValue(operatorState), { operatorState.value = it }, { it.name },
                label = UiText.Resource(R.string.operator))
        }

        /**
         * Operator and values of a number condition: for Integer attributes, then for Double
         * attributes.
         */
        @Composable
        private fun numberSection(scope: ColumnScope, model: AddEditRuleViewModel) {
            read(scope, model)
            with(RuleSection.Companion) { scope.NumberRuleContent(model) }
        }

        /**
         * The value of a Boolean condition.
         */
        @Composable
        private fun booleanSection(scope: ColumnScope, model: AddEditRuleViewModel) {
            val attribute by model.attribute.collectAsState()
            with(scope) {
                AnimatedVisibility(attribute?.getType()?.valueClass == Boolean::class) {
                    showRuleEditor(model)
                }
            }
        }

        /**
         * The GNSS quality of a GNSS quality condition.
         */
        @Composable
        private fun listSection(scope: ColumnScope, model: AddEditRuleViewModel) {
            val attribute by model.attribute.collectAsState()
            with(scope) {
                AnimatedVisibility(attribute?.getType()?.valueClass == FixType::class) {
                    ValueSelector(model, FixType.values().toList())
                }
            }
        }

        // from AddEditRuleDialog.3.kt

        @Composable
        private fun read(changed: ColumnScope, height: AddEditRuleViewModel) {
            val selectedRule by height.attribute.collectAsState()
            val operator by height.operator.collectAsState()

            with(changed) {
            // operator selector, shown for integer values only
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
            ) {
                // When no rule is selected, the safe-call chain gives null, so every condition
                // here is false and no input shows until a rule with an Int value is chosen.
                RuleSection.OperatorSelector(height.operator)
            }

            // value inputs, each bound to its operator
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
                        && operator == NumberFilter.Mode.EQUALS
            ) {
                valueField(height.valueEquals, KeyboardSettings.Integer())
            }
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
                        && operator == NumberFilter.Mode.LESS_THAN
            ) {
                valueField(height.valueLessThan, KeyboardSettings.Integer()) {
                    Text("<")
                }
            }
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
                        && operator == NumberFilter.Mode.MORE_THAN
            ) {
                valueField(height.valueMoreThan, KeyboardSettings.Integer()) {
                    Text(">")
                }
            }
            // EQUALS, LESS_THAN and MORE_THAN each show one input. BETWEEN alone shows two, from
            // and to, each with its own value field.
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
                        && operator == NumberFilter.Mode.BETWEEN
            ) {
                valueField(
                    height.valueFrom,
                    KeyboardSettings.Integer(),
                    R.string.filter_date_from
                ) {
                    // The labels show both bounds as inclusive, unlike the strict < and > above.
                    Text(">=")
                }
            }
            AnimatedVisibility(
                selectedRule?.getType()?.valueClass == Int::class
                        && operator == NumberFilter.Mode.BETWEEN
            ) {
                valueField(
                    height.valueTo,
                    KeyboardSettings.Integer(),
                    R.string.filter_date_to
                ) {
                    Text("<=")
                }
            }
            }
        }

        // from AddEditRuleDialog.5.kt

        /**
         * Text field bound to a string value, showing the value's error if it has one. With no
         * label given, the generic value string is used.
         */
        @Composable
        fun valueField(
                value: FormField<String>,
                keyboardOptions: KeyboardSettings,
                labelRes: Int = com.dradenia.locus.core.R.string.value,
                trailing: (@Composable () -> Unit)? = null) {
            val valueState = value.collectAsMutableState()
            val errorState = value.error.collectAsState()
            val labelText = UiText.Resource(labelRes)
            val text = readText(valueState)
            SettingsTextField(labelText, text, { valueState.value = it }, icon = trailing,
                    errorText = errorState.value, keyboardSettings = keyboardOptions)
        }

        /**
         * Date value editors, each shown only for a date field and the matching operator.
         */
        @Composable
        private fun dateEditors(
                scope: ColumnScope,
                model: AddEditRuleViewModel,
                fragmentManager: FragmentManager) {
            val fieldState = model.attribute.collectAsState()
            val operatorState = model.dateOperator.collectAsState()
            // A null field gives a null class, so isDate is false and no date editor is shown.
            val fieldClass = fieldState.value?.getType()?.valueClass
            val isDate = fieldClass == Date::class
            with(scope) {
            AnimatedVisibility(isDate) {
                dateOperatorField(model)
            }

            // single date after
            // Shown only when the field is a date and the operator is AFTER.
            AnimatedVisibility(isDate && operatorState.value == TimeFilter.Mode.AFTER) {
                dateField(model.dateAfter, fragmentManager, 0)
            }

            // single date before
            // Shown only when the field is a date and the operator is BEFORE.
            AnimatedVisibility(isDate && operatorState.value == TimeFilter.Mode.BEFORE) {
                dateField(model.dateBefore, fragmentManager, 0)
            }

            // start of a date range
            // The from and to editors test the same BETWEEN condition, so a range always shows
            // both ends together.
            AnimatedVisibility(isDate && operatorState.value == TimeFilter.Mode.BETWEEN) {
                dateField(model.dateFrom, fragmentManager, com.dradenia.locus.core.gis.R.string.filter_date_from)
            }

            // end of a date range
            // End of the range, which uses the filter_date_to label.
            AnimatedVisibility(isDate && operatorState.value == TimeFilter.Mode.BETWEEN) {
                dateField(model.dateTo, fragmentManager, com.dradenia.locus.core.gis.R.string.filter_date_to)
            }
            }
        }

        /** The operator of a date condition. */
        @Composable
        private fun dateOperatorField(model: AddEditRuleViewModel) {
            var operator by model.dateOperator.collectAsMutableState()
            SettingsDropdown(TimeFilter.Mode.values().toList(), operator, { operator = it }, { it.name },
                label = UiText.Resource(R.string.operator))
        }

        /** A date of a date condition ([labelRes] 0: the plain date label); a tap picks the day. */
        @Composable
        private fun dateField(value: MutableStateFlow<Date>, fragmentManager: FragmentManager, labelRes: Int) {
            var date by value.collectAsMutableState()
            val context = LocalContext.current
            SettingsTextField(UiText.Resource(if (labelRes == 0) R.string.date else labelRes),
                DateFormat.getDateInstance().format(date), {},
                onClick = {
                    val calendar = Calendar.getInstance().apply { time = date }
                    DatePickerDialog(context, { _, year, month, day ->
                        date = Calendar.getInstance().apply {
                            time = date
                            set(year, month, day)
                        }.time
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show()
                })
        }

        // from AddEditRuleDialog.6.kt

        @Composable
        private fun ValueSelector(condition: AddEditRuleViewModel, values: List<FixType>) {
            // Picking an entry writes straight into condition.selectedValue, and that value's
            // validation error is shown on the dropdown.
            var selected by condition.selectedValue.collectAsMutableState()
            val error by condition.selectedValue.error.collectAsState()
            DropdownSelector(
                values,
                selected,
                { selected = it },
                { it?.label ?: "" },
                title = UiText.Resource(R.string.equals),
                error = error
            )
        }

        // the enum value selector is visible only for attributes whose values are of the enum type
        @Composable
        private fun ColumnScope.EnumValueSection(condition: AddEditRuleViewModel) {
            val attribute by condition.attribute.collectAsState()
            // With no attribute chosen, or one with no type, this check is false and the selector
            // stays hidden.
            AnimatedVisibility(attribute?.getType()?.valueClass == EnumerationEntry::class) {
                EnumValueSelector(condition)
            }
        }

        @Composable
        private fun EnumValueSelector(condition: AddEditRuleViewModel) {
            var selected by condition.selectedEnum.collectAsMutableState()
            val error by condition.selectedEnum.error.collectAsState()
            DropdownSelector(
                condition.enumValues,
                selected,
                { selected = it },
                { it?.alias?.ifBlank { it.id } ?: "" },
                title = UiText.Resource(R.string.equals),
                error = error
            )
        }

        @Composable
        private fun ColumnScope.StyleContent(style: RuleViewModel) {
            // Any other RuleViewModel subtype shows no style controls.
            when (style) {
                is PointStyleViewModel -> PointStyleContent(style)
                is LineStyleViewModel -> renderPanel(this, style)
                is PolygonStyleViewModel -> renderGroup(style)
                else -> {}
            }
        }

        @Composable
        private fun PointStyleContent(style: PointStyleViewModel) {
            // the symbol of the point: the shape of its mark
            renderShape(style)
            renderRule(style.symbolizers())
            // Size and stroke width both bind to the same style.unit state, so picking a unit in
            // either field changes it for both.
            valueWithUnitsRow(
                R.string.size,
                style.size,
                style.unit
            )
            colorRow(com.dradenia.locus.core.R.string.color, style.color)
            valueWithUnitsRow(
                R.string.stroke_width,
                style.strokeWidth,
                style.unit
            )
            colorRow(R.string.stroke_color, style.strokeColor)
        }

        // from AddEditRuleDialog.7.kt

        // LOCAL RENDERING
        @Composable
        private fun renderPanel(column: ColumnScope, style: LineStyleViewModel) {
            // preview of the style
            renderRule(style.symbolizers())

            // pattern
            selectorRow(com.dradenia.locus.core.R.string.pattern, style.pattern)

            // panel width
            valueWithUnitsRow(
                com.dradenia.locus.core.gis.R.string.width,
                style.width,
                style.unit
            )

            // color
            colorRow(com.dradenia.locus.core.R.string.color, style.color)

            // the switch of the border
            renderPanelSummary(style)

            // visibility of the animated sections below
            val borderVisibleState = style.borderVisible.collectAsState()
            val borderVisible = isPreviewVisible(borderVisibleState)

            with(column) {
                // border width, shown only while visible
                AnimatedVisibility(borderVisible) {
                    valueWithUnitsRow(
                        com.dradenia.locus.core.gis.R.string.width,
                        style.borderWidth,
                        style.unit
                    )
                }

                // second animated section with the same visibility: the border's colour
                AnimatedVisibility(isPreviewVisible(borderVisibleState)) {
                    colorRow(com.dradenia.locus.core.R.string.color, style.borderColor)
                }
            }
        }

        /** The switch of the line's border (a second, wider line under it). */
        @Composable
        private fun renderPanelSummary(style: LineStyleViewModel) {
            var visible by style.borderVisible.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.outline)) },
                trailingContent = { Switch(visible, { visible = it }) },
                modifier = Modifier.clickable { visible = !visible }
            )
        }

        private fun isPreviewVisible(state: State<Boolean>): Boolean = state.value

        @Composable
        private fun renderGroup(style: PolygonStyleViewModel) {
            // preview of the style
            renderRule(style.symbolizers())

            // color
            colorRow(com.dradenia.locus.core.R.string.color, style.color)

            // stroke pattern
            selectorRow(com.dradenia.locus.core.R.string.pattern, style.strokePattern)

            // panel width
            valueWithUnitsRow(
                com.dradenia.locus.core.gis.R.string.stroke_width,
                style.strokeWidth,
                style.unit
            )

            // color palette for stroke
            colorRow(com.dradenia.locus.core.gis.R.string.stroke_color, style.strokeColor)
        }

        /**
         * Shared preview block: a 96 dp drawing with 16 dp horizontal padding, then a 16 dp gap,
         * the label and a 12 dp gap.
         */
        @Composable
        private fun renderRule(previewItems: List<Symbolizer>) {
            // preview drawing
            Image(
                SymbolRenderer().render(previewItems, 96).asImageBitmap(),
                null,
                Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(96.dp)
            )

            // spacing and preview label
            Spacer(Modifier.height(16.dp))
            Text(stringResource(com.dradenia.locus.core.gis.R.string.preview), Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
        }

        @Composable
        private fun renderShape(style: PointStyleViewModel) {
            // available shapes and the selected one
            val shapeState = style.shape.collectAsMutableState()
            // Every shape is offered in declaration order, and the dropdown labels each entry
            // with its enum name.
            val shapes = MarkShape.values().toList()
            val selectedShape: MarkShape = currentShape(shapeState)
            SettingsDropdown(
                shapes,
                selectedShape,
                { shape: MarkShape -> shapeState.value = shape },
                { shape: MarkShape -> shape.name },
                label = UiText.Resource(com.dradenia.locus.core.gis.R.string.shape)
            )
        }

        private fun currentShape(shapeState: State<MarkShape>): MarkShape {
            return shapeState.value
        }

        // from AddEditRuleDialog.8.kt

        /** A size: its value (with its error) and, beside it, the units of the sizes. */
        @Composable
        private fun valueWithUnitsRow(index: Int,
                                      subtitle: FormField<String>,
                                      color: MutableStateFlow<Symbolizer.Mode>) {
            var units by color.collectAsMutableState()
            val context = LocalContext.current
            Row(Modifier.fillMaxWidth()) {
                Box(Modifier.weight(2.0f)) {
                    valueField(subtitle, KeyboardSettings.Decimal(), index)
                }
                // The units selector always offers every constant of the enum, in declaration
                // order.
                Box(Modifier.weight(1.0f).padding(start = 16.dp)) {
                    SettingsDropdown(Symbolizer.Mode.values().toList(), units, { units = it },
                        { context.getString(if (it == Symbolizer.Mode.PIXEL) R.string.pixels else R.string.meters) },
                        label = UiText.Resource(com.dradenia.locus.core.R.string.units))
                }
            }
        }

        /** A colour, shown as its swatch and its value; the app has no colour chooser to open. */
        @Composable
        private fun colorRow(trackingIndex: Int,
                             subtitle: MutableStateFlow<Int>) {
            val color by subtitle.collectAsState()
            SettingsTextField(
                UiText.Resource(trackingIndex),
                String.format("#%08X", color),
                {},
                icon = { Box(Modifier.size(24.dp).background(Color(color))) },
                onClick = {}
            )
        }

        /** The dash pattern of a line: solid, dotted or dashed. */
        @Composable
        private fun selectorRow(com: Int,
                                icon: MutableStateFlow<Int>) {
            var pattern by icon.collectAsMutableState()
            val context = LocalContext.current
            SettingsDropdown(RuleViewModel.PATTERNS.indices.toList(), pattern, { pattern = it },
                { context.getString(RuleViewModel.PATTERNS[it].first) },
                label = UiText.Resource(com))
        }

        // from AddEditRuleDialog.9.kt

        /**
         * The value of a Boolean condition: one row whose switch and click both change the same
         * value.
         */
        @Composable
        private fun showRuleEditor(clipboardManager: AddEditRuleViewModel) {
            val enabledState = clipboardManager.booleanValue.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(com.dradenia.locus.core.R.string.value)) },
                trailingContent = { Switch(isTrueValue(enabledState), { setFlag(enabledState, it) }) },
                modifier = Modifier.clickable { setFlag(enabledState, !isTrueValue(enabledState)) }
            )
        }

        /**
         * Emits the title and then the body for the same model.
         */
        @Composable
        fun showHeader(model: AddEditRuleViewModel) {
            showTitle(model)
            showBody(model)
        }

        /**
         * Shows a text field whose value and supporting text both come from model.name.
         */
        @Composable
        private fun showTitle(model: AddEditRuleViewModel) {
            valueField(model.name, KeyboardSettings.Text(), com.dradenia.locus.core.gis.R.string.name)
        }

        /**
         * Mirrors showRuleEditor but reads model.enabled: whether the rule is on.
         */
        @Composable
        private fun showBody(model: AddEditRuleViewModel) {
            val enabledState = model.enabled.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.enabled)) },
                trailingContent = { Switch(isBodyTrueValue(enabledState), { storeFlag(enabledState, it) }) },
                modifier = Modifier.clickable { storeFlag(enabledState, !isBodyTrueValue(enabledState)) }
            )
        }

        /**
         * Choice of one of [items] with the error of the choice under it.
         */
        @Composable
        private fun <T> DropdownSelector(
            items: List<T>,
            selected: T,
            onSelect: (T) -> Unit,
            itemText: (T) -> String,
            title: UiText? = null,
            error: UiText? = null
        ) {
            Column {
                SettingsDropdown(items, selected, onSelect, itemText, label = title)
                if (error != null) {
                    Text(error.get(), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
        }

            /**
             * A null result means no attribute is selected.
             */
            private fun attributeValue(state: State<SchemeAttribute?>): SchemeAttribute? {
                return state.value
            }

            private fun operatorValue(state: State<TextFilter.Mode>): TextFilter.Mode {
                return state.value
            }

            private fun readText(state: State<String>): String {
                return state.value
            }

            /**
             * isTrueValue, readString and isBodyTrueValue all read the state's value.
             */
            private fun isTrueValue(state: State<Boolean>): Boolean {
                return state.value
            }

            private fun readString(state: State<String>): String {
                return state.value
            }

            private fun isBodyTrueValue(state: State<Boolean>): Boolean {
                return state.value
            }

            /**
             * Each setter here forwards straight to the state with no check or conversion, so a
             * null or repeated value reaches the state unchanged.
             */
            private fun setString(state: MutableState<String>, value: String) {
                state.value = value
            }

            private fun setDate(state: MutableState<Date>, date: Date) {
                state.value = date
            }

            private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
                state.value = value
            }

            private fun updateFlag(state: MutableState<Boolean>, value: Boolean) {
                state.value = value
            }

            private fun updateString(state: MutableState<String>, value: String) {
                state.value = value
            }

            private fun storeFlag(state: MutableState<Boolean>, value: Boolean) {
                state.value = value
            }

            /** Stores the edited text (the compiled text callback's setter). */
            fun setState(state: MutableState<String>, value: String) {
                state.value = value
            }

            /** Stores the picked selection. */
            fun setFlag(state: MutableState<Selection>, value: Selection) {
                state.value = value
            }

            fun isActive(state: State<Boolean>): Boolean = state.value

            fun setActive(state: MutableState<Boolean>, value: Boolean) {
                state.value = value
            }

            fun isEnabled(state: State<Boolean>): Boolean = state.value

            fun setEnabled(state: MutableState<Boolean>, value: Boolean) {
                state.value = value
            }
        }
    }

    enum class RuleSection(private val value: Int) {
        ;

        companion object {

        /**
         * Operator selector and value inputs, shown only for attributes of the `Double` type.
         */
        @Composable
        fun ColumnScope.NumberRuleContent(viewModel: AddEditRuleViewModel) {
            val attribute by viewModel.attribute.collectAsState()
            val operator by viewModel.operator.collectAsState()

            // Every input repeats the Double type check, so picking a non-numeric attribute hides
            // all of them even while an operator is still selected.
            AnimatedVisibility(visible = attribute?.getType()?.valueClass == Double::class) {
                OperatorSelector(viewModel.operator)
            }
            // Each operator writes to its own flow in the view model, so switching operators shows
            // a different field instead of reusing the value typed for the previous one.
            AnimatedVisibility(
                visible = attribute?.getType()?.valueClass == Double::class
                        && operator == NumberFilter.Mode.EQUALS
            ) {
                Token.valueField(viewModel.valueEquals, KeyboardSettings.Decimal())
            }
            AnimatedVisibility(
                visible = attribute?.getType()?.valueClass == Double::class
                        && operator == NumberFilter.Mode.LESS_THAN
            ) {
                Token.valueField(viewModel.valueLessThan, KeyboardSettings.Decimal()) { Text("<") }
            }
            AnimatedVisibility(
                visible = attribute?.getType()?.valueClass == Double::class
                        && operator == NumberFilter.Mode.MORE_THAN
            ) {
                Token.valueField(viewModel.valueMoreThan, KeyboardSettings.Decimal()) { Text(">") }
            }
            // range is defined by two separate inputs
            AnimatedVisibility(
                visible = attribute?.getType()?.valueClass == Double::class
                        && operator == NumberFilter.Mode.BETWEEN
            ) {
                // Both BETWEEN fields are stacked in the column and appear together, one for each
                // end of the range.
                Token.valueField(
                    viewModel.valueFrom, KeyboardSettings.Decimal(),
                    R.string.filter_date_from
                ) { Text(">=") }
            }
            AnimatedVisibility(
                visible = attribute?.getType()?.valueClass == Double::class
                        && operator == NumberFilter.Mode.BETWEEN
            ) {
                Token.valueField(
                    viewModel.valueTo, KeyboardSettings.Decimal(),
                    R.string.filter_date_to
                ) { Text("<=") }
            }
        }

        /**
         * Selector of the comparison operator, writes selected value back to the flow.
         */
        @Composable
        fun OperatorSelector(operatorFlow: MutableStateFlow<NumberFilter.Mode>) {
            // Assigning to this delegate pushes the choice into the flow, which is how the view
            // model's operator changes.
            var selectedOperator by operatorFlow.collectAsMutableState()
            SettingsDropdown(
                NumberFilter.Mode.values().toList(),
                selectedOperator,
                { selectedOperator = it },
                { it.name },
                label = UiText.Resource(R.string.operator)
            )
        }
        }
    }
}
