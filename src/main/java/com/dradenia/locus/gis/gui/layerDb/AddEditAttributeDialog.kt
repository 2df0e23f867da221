/*
 * Builds a paged bottom-sheet dialog for creating a layer attribute or editing an existing one,
 * with every field read from and written back to an AddEditAttributeViewModel. The fragment builds
 * that model from the attribute index in its arguments and from the session of the layer view
 * model held by the activity. Content picks a page count of 2 or 3 from the selected type, renders
 * one Page enum constant per pager index, and moves forward only when the model emits NextPage
 * after a confirm call. Back steps to the previous page, or closes the dialog on the first one.
 * Each Page constant lays out its own fields, which show or hide as the type changes.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dradenia.locus.core.gis.R
import javax.inject.Inject
import common.DialogEvent
import o.UiText
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import kotlinx.coroutines.launch
import o.AddEditAttributeViewModel
import o.AttributeType
import o.ComposeDialogFragment
import o.CrsSelectDialog
import o.DateAttribute
import o.DateOnlyAttribute
import o.DialogKey
import o.DialogLayout
import o.DialogSettings
import o.DialogTitle
import o.EnumerationEntry
import o.KeyboardSettings
import o.LayerAttribute
import app.LayerViewModel as LayerDbVm
import o.PageButtons
import o.PageColumn
import o.ResourceUtils
import o.SettingsDropdown
import o.SettingsGroupedDropdown
import o.SettingsItem
import o.SettingsTextField
import o.collectAsMutableState

/**
 * Dialog for creating and editing attributes.
 */
@OptIn(ExperimentalFoundationApi::class)
class AddEditAttributeDialog : ComposeDialogFragment() {

    companion object {

        /**
         * Prepare and return new dialog instance.
         * @param attributeIndex index of attribute (to be edited) or 'null' for new
         * @return instance of this dialog
         */
        fun newInstance(attributeIndex: Int? = null): AddEditAttributeDialog {
            // The index is stored under "attribute_index" even when it is null. The viewModel
            // delegate reads it back with Int.MIN_VALUE as the default, so newInstance() with no
            // index ends up as a null index, meaning a new attribute.
            return AddEditAttributeDialog().apply {
                arguments = bundleOf(
                    "attribute_index" to attributeIndex
                )
            }
        }
    }

    /**
     * View model assisted factory for [AddEditAttributeViewModel].
     */
    @Inject
    lateinit var viewModelAssistedFactory: AddEditAttributeViewModel.Factory

    // view model shared with the parent activity
    private val layerDbVm by lazy {
        // Scoped to the activity, so this is the same LayerDbVm instance the activity and its
        // other fragments use. Being lazy, requireActivity runs only on first use, after the
        // fragment is attached.
        ViewModelProvider(requireActivity()).get(LayerDbVm::class.java)
    }

    /**
     * The factory lambda runs when the model is first created. The attribute index and the session
     * are fixed at that point and are not read again.
     */
    override val viewModel: AddEditAttributeViewModel by viewModels {
        // Int.MIN_VALUE marks "no index". Example: for newInstance() the stored null comes back as
        // the default, takeIf turns it into null, and the model gets a null index. If arguments
        // are missing, attributeIndex is already null and takeIf keeps it null.
        val attributeIndex = arguments?.getInt("attribute_index", Int.MIN_VALUE)
        AddEditAttributeViewModel.provideFactory(
            viewModelAssistedFactory,
            attributeIndex.takeIf { it != Int.MIN_VALUE },
            layerDbVm.session
        )
    }

    @Composable
    override fun getDialogSettings(): DialogSettings.Layout {
        // The sheet's onDismiss callback ignores both of its arguments and does nothing. Closing
        // through the back key goes through onBack instead.
        return DialogSettings.Layout.Sheet(true, onDismiss = { _, _ -> })
    }

    @Composable
    override fun Content() {
        // editedAttribute is null for a new attribute. Both the title and the bottom buttons use
        // that to tell creating from editing.
        val editedAttribute by viewModel.attribute.collectAsState()
        val name by viewModel.name.collectAsState()
        val type by viewModel.type.collectAsState()
        val scope = rememberCoroutineScope()
        // Page count follows Page order: every attribute shows NAME and TYPE, and PARAMETERS is
        // added only when status is supported and the type is an available type other than
        // AUTONUMBERING. The count changes when the selected type changes.
        val pagerState = rememberPagerState {
            // This condition matches the one ParametersSection uses for StatusField. So the third
            // page exists exactly when the status dropdown would appear on it.
            if ((viewModel.basicTypes - AttributeType.AUTONUMBERING).contains(type)
                && ResourceUtils.getBool(R.bool.param_support_attribute_status)) {
                3
            } else {
                2
            }
        }
        // Each page gets its own scroll state, so it keeps its scroll position while the user
        // moves between pages. The DialogLayout gets the state of the current page.
        val scrollStates = List(pagerState.pageCount) { rememberScrollState() }
        // Takes over the system back key, so going back walks through the pages instead of closing
        // the sheet at once.
        BackHandler {
            onBack(scope, pagerState)
        }
        DialogLayout(
            {
                // For an edited attribute the title is the name being typed, not the stored one,
                // because it is collected from viewModel.name.
                DialogTitle(
                    if (editedAttribute == null) stringResource(R.string.new_attribute) else name,
                    pagerState.currentPage,
                    pagerState.pageCount
                )
            },
            {
                // the pager moves only through the buttons and the model's events
                HorizontalPager(pagerState, userScrollEnabled = false) { page ->
                    Pages(page, pagerState.pageCount)
                }
            },
            scrollState = scrollStates[pagerState.currentPage],
            bottomBar = {
                PageButtons(
                    pagerState,
                    isNewAttribute = editedAttribute == null,
                    type = type,
                    onConfirm = { viewModel.confirm(Page.values()[pagerState.currentPage], pagerState.pageCount) }
                )
            }
        )
        // Runs once when first composed. The collection lives in this effect's scope and ends
        // when the content leaves composition, while the animation uses the composition scope.
        LaunchedEffect(Unit) {
            viewModel.events
                .onEach { event ->
                    if (event is NextPage) {
                        // Moves one page forward each time the model emits NextPage. Other event
                        // types are ignored here.
                        scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                    }
                }
                .launchIn(this)
        }
    }

    @Composable
    private fun Pages(currentPage: Int, pageCount: Int) {
        val editedAttribute by viewModel.attribute.collectAsState()
        val type by viewModel.type.collectAsState()
        // While typeChangeInProgress is true, the page body is left out completely. No field
        // composes or collects state until the change is finished.
        val isSaving by viewModel.typeChangeInProgress.collectAsState()
        PageColumn({
            if (!isSaving) {
                // The page index from the pager is mapped to its Page constant through its
                // ordinal. That constant then draws its fields inside the PageColumn's
                // ColumnScope.
                Page.values()[currentPage].Content(this, viewModel, pageCount)
            }
        })
    }

    /**
     * Move to the previous page or close the dialog on the first one.
     */
    private fun onBack(scope: CoroutineScope, pagerState: PagerState) {
        // Runs in a coroutine because animateScrollToPage suspends. The page check happens when
        // the coroutine runs, not when the key is pressed.
        scope.launch {
            if (pagerState.currentPage > 0) {
                pagerState.animateScrollToPage(pagerState.currentPage - 1)
            } else {
                // On the first page, back closes the whole dialog without confirming, so any
                // values typed so far are not saved by this call.
                dismiss()
            }
        }
    }

    /** Key of this dialog. */
    object Key : DialogKey

    /**
     * Event asking the dialog to move on to the next page.
     */
    object NextPage : DialogEvent

    /**
     * Readers and writers of the dialog's field states, which its callbacks go through.
     */
    object Token {
        /** Stores the text of a text field. */
        fun setText(state: androidx.compose.runtime.MutableState<String>, text: String) {
            state.value = text
        }

        /** The list of a field is open. */
        fun isListExpanded(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

        /** Opens or closes the list of a field. */
        fun setListExpanded(state: androidx.compose.runtime.MutableState<Boolean>, expanded: Boolean) {
            state.value = expanded
        }

        /** The menu of a field is open. */
        fun isMenuExpanded(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

        /** Opens or closes the menu of a field. */
        fun setMenuExpanded(state: androidx.compose.runtime.MutableState<Boolean>, expanded: Boolean) {
            state.value = expanded
        }

        /** The field is switched on. */
        fun isEnabled(state: androidx.compose.runtime.State<Boolean>): Boolean = state.value

        /** Switches the field on or off. */
        fun setEnabled(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        /** The options of an enumeration field. */
        fun getItems(state: androidx.compose.runtime.State<List<EnumerationEntry>>): List<EnumerationEntry> = state.value

        /** Stores the picked status item. */
        fun setStatus(state: androidx.compose.runtime.MutableState<o.StatusItem>, value: o.StatusItem) {
            state.value = value
        }
    }

    /** Individual pages of the dialog. */
    enum class Page(
        private val content: @Composable Page.(ColumnScope, AddEditAttributeViewModel, Int) -> Unit
    ) {
        /**
         * Each constant stores a composable lambda whose receiver is the Page itself. The lambdas
         * can therefore call the private section functions of this enum. The TYPE and PARAMETERS
         * sections also extend ColumnScope, so AnimatedVisibility can be used inside them.
         */
        NAME({ _, vm, pageCount -> NameSection(vm, pageCount) }),
        TYPE({ scope, vm, _ -> scope.TypeSection(vm) }),
        PARAMETERS({ scope, vm, _ -> scope.ParametersSection(vm) });

        @Composable
        fun Content(scope: ColumnScope, vm: AddEditAttributeViewModel, pageCount: Int) {
            // Passes this constant as the lambda's receiver. Inside the section, this@Page then
            // names the page being shown, and confirm uses it.
            content(this, scope, vm, pageCount)
        }

        @Composable
        private fun NameSection(vm: AddEditAttributeViewModel, pageCount: Int) {
            NameField(vm, pageCount)
            // The alias field exists only when the alias resource flag is set. That same flag also
            // decides which field's Next key confirms the page.
            if (ResourceUtils.getBool(R.bool.param_support_alias)) {
                AliasField(vm, pageCount)
            }
        }

        @Composable
        private fun NameField(vm: AddEditAttributeViewModel, pageCount: Int) {
            // collectAsMutableState gives a writable state, so typing writes straight into
            // vm.name. The title shown in Content updates as the user types.
            var name by vm.name.collectAsMutableState()
            val nameError by vm.nameError.collectAsState()
            SettingsTextField(
                UiText.Resource(R.string.name),
                name,
                { name = it },
                icon = { Icon(painterResource(R.drawable.ic_attribute_name), null) },
                errorText = nameError?.let { UiText.Plain(it) },
                keyboardSettings = KeyboardSettings.Text(
                    imeAction = ImeAction.Next,
                    onImeAction = if (1 < pageCount && !ResourceUtils.getBool(R.bool.param_support_alias)) {
                        { vm.confirm(this@Page, pageCount) }
                    } else {
                        null
                    }
                )
            )
        }

        @Composable
        private fun AliasField(vm: AddEditAttributeViewModel, pageCount: Int) {
            var alias by vm.description.collectAsMutableState()
            SettingsTextField(
                UiText.Resource(R.string.alias),
                alias,
                { alias = it },
                icon = { Icon(painterResource(R.drawable.ic_attribute_alias), null) },
                keyboardSettings = KeyboardSettings.Text(
                    imeAction = ImeAction.Next,
                    onImeAction = if (1 < pageCount) {
                        { vm.confirm(this@Page, pageCount) }
                    } else {
                        null
                    }
                )
            )
        }

        @Composable
        private fun ColumnScope.TypeSection(vm: AddEditAttributeViewModel) {
            val editedAttribute by vm.attribute.collectAsState()
            val type by vm.type.collectAsState()
            TypeField(vm)
            // enumerations may be defined only for new attributes or for already existing enums
            AnimatedVisibility(
                (editedAttribute == null || editedAttribute!!.getType() == AttributeType.ENUM)
                        && type == AttributeType.ENUM
            ) {
                EnumerationsField(vm)
            }
            AnimatedVisibility(
                listOf(AttributeType.COORDINATE_X, AttributeType.COORDINATE_Y).contains(type)
            ) {
                CrsField(vm)
            }
        }

        @Composable
        private fun TypeField(vm: AddEditAttributeViewModel) {
            val editedAttribute by vm.attribute.collectAsState()
            var type by vm.type.collectAsMutableState()
            // Builds up to three dropdown groups. Basic types come first with no title. Geometry
            // types follow, also untitled, and only when there are any. Layer-info types come last
            // under the feature properties title. listOfNotNull drops the geometry group when
            // takeIf returned null.
            val groups = listOfNotNull(
                null to vm.basicTypes,
                (null to vm.geometryTypes).takeIf { vm.geometryTypes.isNotEmpty() },
                ResourceUtils.getString(R.string.feature_properties) to vm.layerInfoTypes
            )
            SettingsGroupedDropdown(
                groups,
                type,
                { type = it },
                { it.label() },
                editedAttribute == null
                        || ResourceUtils.getBool(R.bool.param_enable_attribute_type_change),
                { Icon(painterResource(R.drawable.ic_attribute_type), null) },
                UiText.Resource(R.string.type)
            )
        }

        @Composable
        private fun EnumerationsField(vm: AddEditAttributeViewModel) {
            val enumerationsState = vm.enumItems.collectAsState()
            val enumerations by enumerationsState
            val enumerationsError by vm.enumError.collectAsState()
            val context = LocalContext.current
            SettingsTextField(
                UiText.Resource(R.string.enumerations),
                enumerations.joinToString { it.displayName() }.takeIf { enumerations.isNotEmpty() } ?: "",
                {},
                icon = { Icon(painterResource(R.drawable.ic_attribute_enumerations), null) },
                trailingContent = { Text(enumerations.size.toString()) },
                errorText = if (enumerationsError != null) UiText.Plain(enumerationsError!!) else null,
                keyboardSettings = KeyboardSettings.Text(),
                onClick = ShowEnumerationsDialog(context, enumerationsState)
            )
        }

        @Composable
        private fun CrsField(vm: AddEditAttributeViewModel) {
            val editedAttribute by vm.attribute.collectAsState()
            val crs by vm.coordinateSystem.collectAsState()
            val context = LocalContext.current
            SettingsTextField(
                UiText.Resource(R.string.coordinate_reference_system),
                crs.name ?: crs.code.toString(),
                {},
                enabled = editedAttribute == null,
                icon = { Icon(painterResource(R.drawable.ic_attribute_crs), null) },
                onClick = { CrsSelectDialog.show(context) }
            )
        }

        @Composable
        private fun ColumnScope.ParametersSection(vm: AddEditAttributeViewModel) {
            val type by vm.type.collectAsState()
            // Exactly one kind of default-value control shows for each of these types. Free text
            // is used for string, integer and double, dropdowns for the two date types, and a
            // switch for boolean and its own dropdown for enum. Other types show no default.
            AnimatedVisibility(
                listOf(AttributeType.STRING, AttributeType.INTEGER, AttributeType.DOUBLE).contains(type)
            ) {
                DefaultValueField(vm)
            }
            AnimatedVisibility(type == AttributeType.DATE) {
                DateDefaultField(vm)
            }
            AnimatedVisibility(type == AttributeType.DATE_ONLY) {
                DateOnlyDefaultField(vm)
            }
            AnimatedVisibility(type == AttributeType.BOOLEAN) {
                BooleanDefaultSwitch(vm)
            }
            AnimatedVisibility(type == AttributeType.ENUM) {
                EnumerationDefaultField(vm)
            }
            // The status dropdown appears without animation, using the same condition that decides
            // whether this PARAMETERS page exists at all.
            if ((vm.basicTypes - AttributeType.AUTONUMBERING).contains(type)
                && ResourceUtils.getBool(R.bool.param_support_attribute_status)) {
                StatusField(vm)
            }
            // The required switch depends on a property of the type itself, not on a list kept
            // here.
            AnimatedVisibility(type.supportsRequired) {
                RequiredSwitch(vm)
            }
            AnimatedVisibility(type == AttributeType.DATE) {
                DateAutoUpdateSwitch(vm)
            }
            AnimatedVisibility(type == AttributeType.DATE_ONLY) {
                DateOnlyAutoUpdateSwitch(vm)
            }
        }

        @Composable
        private fun DefaultValueField(vm: AddEditAttributeViewModel) {
            // type is only read here. It picks the keyboard: digits for INTEGER, a decimal
            // keyboard for DOUBLE, and plain text for STRING. The value itself is still stored as
            // a string.
            val type by vm.type.collectAsMutableState()
            var defaultValue by vm.defaultValue.collectAsMutableState()
            SettingsTextField(
                UiText.Resource(R.string.default_value),
                defaultValue,
                { defaultValue = it },
                icon = { Icon(painterResource(R.drawable.ic_attribute_default), null) },
                keyboardSettings = when (type) {
                    AttributeType.INTEGER -> KeyboardSettings.Integer()
                    AttributeType.DOUBLE -> KeyboardSettings.Decimal()
                    else -> KeyboardSettings.Text()
                }
            )
        }

        @Composable
        private fun DateDefaultField(vm: AddEditAttributeViewModel) {
            var defaultDate by vm.defaultTime.collectAsMutableState()
            // The options are every DateAttribute.Default constant in their declared order. The
            // icon follows the chosen option.
            SettingsDropdown(
                DateAttribute.Default.values().toList(),
                defaultDate,
                { defaultDate = it },
                { it.title },
                icon = { Icon(painterResource(defaultDate.iconRes), null) },
                label = UiText.Resource(R.string.default_value)
            )
        }

        @Composable
        private fun DateOnlyDefaultField(vm: AddEditAttributeViewModel) {
            var defaultDateOnly by vm.defaultDate.collectAsMutableState()
            // Works like the date dropdown, but lists DateOnlyAttribute.Default constants and
            // writes to vm.defaultDate.
            SettingsDropdown(
                DateOnlyAttribute.Default.values().toList(),
                defaultDateOnly,
                { defaultDateOnly = it },
                { it.title },
                icon = { Icon(painterResource(defaultDateOnly.iconRes), null) },
                label = UiText.Resource(R.string.default_value)
            )
        }

        @Composable
        private fun BooleanDefaultSwitch(vm: AddEditAttributeViewModel) {
            var defaultBoolean by vm.defaultState.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.default_value)) },
                description = { Text(stringResource(R.string.default_value_desc)) },
                trailingContent = {
                    Switch(defaultBoolean, { defaultBoolean = it })
                },
                modifier = Modifier.clickable { defaultBoolean = !defaultBoolean }
            )
        }

        @Composable
        private fun EnumerationDefaultField(vm: AddEditAttributeViewModel) {
            val enumerations by vm.enumItems.collectAsState()
            var defaultEnumeration by vm.defaultEnumItem.collectAsMutableState()
            // Two extra choices come before the user's entries: last used, and not specified.
            // Example: with entries a and b, the dropdown lists four items.
            val items = listOfNotNull(
                EnumerationEntry("LAST_USED_ENUMERATION_ID", ResourceUtils.getString(R.string.last_used)),
                EnumerationEntry("", ResourceUtils.getString(R.string.not_specified))
            ) + enumerations
            SettingsDropdown(
                items,
                items.single { it.id == defaultEnumeration },
                { defaultEnumeration = it.id },
                { it.displayName() },
                icon = { Icon(painterResource(R.drawable.ic_attribute_enumerations), null) },
                label = UiText.Resource(R.string.default_value)
            )
        }

        @Composable
        private fun StatusField(vm: AddEditAttributeViewModel) {
            var status by vm.editability.collectAsMutableState()
            SettingsDropdown(
                LayerAttribute.Status.values().toList(),
                status,
                { status = it },
                { it.title },
                icon = { Icon(painterResource(status.iconRes), null) },
                label = UiText.Resource(R.string.status)
            )
        }

        @Composable
        private fun RequiredSwitch(vm: AddEditAttributeViewModel) {
            var required by vm.required.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.required)) },
                description = { Text(stringResource(R.string.required_desc)) },
                trailingContent = {
                    Switch(required, { required = it })
                },
                modifier = Modifier.clickable { required = !required }
            )
        }

        @Composable
        private fun DateAutoUpdateSwitch(vm: AddEditAttributeViewModel) {
            var dateAutoUpdate by vm.timeAutoFill.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.update_on_edit)) },
                description = { Text(stringResource(R.string.update_on_edit_desc)) },
                trailingContent = {
                    Switch(dateAutoUpdate, { dateAutoUpdate = it })
                },
                modifier = Modifier.clickable { dateAutoUpdate = !dateAutoUpdate }
            )
        }

        @Composable
        private fun DateOnlyAutoUpdateSwitch(vm: AddEditAttributeViewModel) {
            var dateOnlyAutoUpdate by vm.dateAutoFill.collectAsMutableState()
            SettingsItem(
                { Text(stringResource(R.string.update_on_edit)) },
                description = { Text(stringResource(R.string.update_on_edit_date_desc)) },
                trailingContent = {
                    Switch(dateOnlyAutoUpdate, { dateOnlyAutoUpdate = it })
                },
                modifier = Modifier.clickable { dateOnlyAutoUpdate = !dateOnlyAutoUpdate }
            )
        }
    }
}
