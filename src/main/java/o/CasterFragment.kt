/*
 * Shows the saved NTRIP caster parameter sets as a Compose list, lets the user pick the active
 * caster, create, edit or delete entries, and toggle an auto-start option. The fragment collects
 * state flows from CasterViewModel (casters, autoStart, selectedCasterName, serviceState) and
 * sends user actions back through its setter, select and delete methods. Creating and editing open
 * CasterEditFragment. While the service is running, only the selected row stays clickable.
 */
package o

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

class CasterFragment : ComposeFragment() {

    /**
     * Obtained through viewModels(), so the instance is scoped to this fragment and created lazily
     * on first access.
     */
    override val viewModel: CasterViewModel by viewModels()

    @Composable
    override fun screenLayout(): ScreenParams.Layout {
        return ScreenParams.Layout.Custom(true) {
            ScreenStyle.current()
        }
    }

    @Composable
    override fun ScreenContent() {
        // auto-start flag
        val autoStart by viewModel.autoStart.collectAsState()

        ListScaffold(
            topBar = {
                TopBar(
                    UiText.Resource(R.string.ntr_manager),
                    onNavigationClick = { close() }
                ) {
                    // menu with the auto-start option
                    MenuButton(
                        UiIcon.Tinted(R.drawable.ic_more_ver),
                        listOf(
                            MenuItem.Check(
                                title = UiText.Resource(R.string.ntr_auto_start),
                                checked = autoStart
                            ) { viewModel.setAutoStart(it) }
                        )
                    )
                }
            },
            floatingButton = {
                AddButton(onClick = {
                    // create a new caster
                    CasterEditFragment.open(requireMainActivity())
                })
            },
            listState = rememberLazyListState()
        ) { listState, contentPadding, padding ->
            // get items
            val casters by viewModel.casters.collectAsState()

            // An empty list gets the padding-aware empty state instead of a LazyColumn, so the
            // list itself is never composed with zero items.
            if (casters.isEmpty()) {
                // nothing defined yet
                EmptyState(
                    UiIcon.Original(R.drawable.ill_empty),
                    UiText.Resource(R.string.nothing_here_yet),
                    UiText.Resource(R.string.tap_X_to_add_some, UiText.Arg.Icon(R.drawable.ic_add)),
                    modifier = { Modifier.padding(padding) }
                )
            } else {
                // content
                LazyColumn(state = listState, contentPadding = contentPadding) {
                    val items = casters
                    // Dividers are inset 72dp from the start and 16dp from the end of each row.
                    val dividerStart = 72.dp
                    val dividerEnd = 16.dp
                    // Dividers go only between rows: with 3 casters the indices are 0..2 and
                    // lastIndex is 2, so dividers follow rows 0 and 1 but not row 2.
                    itemsIndexed(items) { index, caster ->
                        CasterItem(caster)

                        // divider between items
                        if (index < items.lastIndex) {
                            ListDivider(Modifier.padding(start = dividerStart, end = dividerEnd))
                        }
                    }
                }
            }
        }
    }

    /**
     * Display single caster in the list.
     *
     * @param caster [NtripCasterParams] instance.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun LazyItemScope.CasterItem(caster: NtripCasterParams) {
        // Each row collects the selection and service state itself, so every visible row
        // recomposes when either value changes.
        val selectedCasterName by viewModel.selectedCasterName.collectAsState()
        val serviceState by viewModel.serviceState.collectAsState()

        ListItemView(
            { Label(UiText.Plain(caster.name)) },
            { Label(UiText.Plain(caster.mountPoint.name)) },
            ItemLayout.standard(),
            {
                // mark currently selected caster
                if (caster.name == selectedCasterName) {
                    SelectedIndicator()
                }

                // edit & delete options
                MenuButton(
                    UiIcon.Tinted(R.drawable.ic_more_ver),
                    listOf(
                        MenuItem.Action(R.drawable.ic_edit, UiText.Resource(R.string.edit)) {
                            // Only the name is passed, so the edit screen must find the caster by
                            // that name.
                            CasterEditFragment.edit(requireMainActivity(), caster.name)
                        },
                        MenuItem.Action(R.drawable.ic_delete_outline, UiText.Resource(R.string.delete)) {
                            // Deletion is also keyed by name and runs right away from the menu,
                            // with no confirmation step in this code.
                            viewModel.deleteCaster(caster.name)
                        }
                    ),
                    !serviceState.isRunning
                )
            },
            defaultItemStyle(),
            !serviceState.isRunning || caster.name == selectedCasterName,
            Modifier
                .clickable(enabled = !serviceState.isRunning || caster.name == selectedCasterName) {
                    // Clicks are accepted when the service is stopped, or on the selected row
                    // itself. For example, with caster "A" selected and the service running,
                    // tapping "B" does nothing, while tapping "A" calls selectCaster("A") again.
                    viewModel.selectCaster(caster.name)
                }
                .animateItem()
        )
    }

    //**********************************************************************************************
    //****** Companion object
    //**********************************************************************************************

    companion object {

        /**
         * Each call builds a new fragment instance and hands it to launch with the given activity.
         */
        fun show(activity: MainActivity) {
            // go to fragment
            CasterFragment().launch(activity)
        }
    }
}
