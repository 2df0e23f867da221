package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.dradenia.locus.core.gis.R
import common.DialogButton
import common.DialogEvent
import common.DialogScaffold
import common.DialogTitle
import common.EventLogger
import common.Session
import common.Tracker
import o.UiText
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AddEditAttributeDialog : DialogFragment() {

    val viewModel: AddEditAttributeViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent { MainDialog() }
    }

    @Composable
    private fun MainDialog() {
        // The page count follows the Page enum, so a new entry adds a pager page.
        val pagerState = rememberPagerState { Page.values().size }
        val scope = rememberCoroutineScope()
        val isLoading by viewModel.isLoading.collectAsState()
        val name by viewModel.name.collectAsState()
        val type by viewModel.type.collectAsState()
        val attribute by viewModel.attribute.collectAsState()

        // the model asks to move on to the next page
        LaunchedEffect(Unit) {
            viewModel.events.collectLatest { event ->
                if (event is NextPage) {
                    // launch runs in the effect's scope rather than the collectLatest block, so a
                    // newer event does not cancel a scroll already under way.
                    launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                }
            }
        }

        // back goes to the previous page, on the first one it closes the dialog
        BackHandler {
            scope.launch {
                if (pagerState.currentPage == 0) {
                    dismiss()
                } else {
                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                }
            }
        }

        // These are read during composition, so onClick reports the page shown when the button was
        // last composed.
        val currentPage = pagerState.currentPage
        val pageCount = pagerState.pageCount
        DialogScaffold(
            title = {
                DialogTitle(
                    title = when {
                        // When adding, only the first page says "add attribute"; later pages show
                        // the entered name as the title.
                        attribute == null && pagerState.currentPage == 0 -> UiText.Resource(R.string.add_attribute)
                        attribute == null                                -> UiText.Plain(name)
                        else                                             -> UiText.Resource(R.string.edit_attribute)
                    },
                    onClose = ::dismiss,
                )
            },
            buttons = {
                DialogButton(
                    text = UiText.Resource(
                        when {
                            // Loading is checked first so the disabled button always reads
                            // "loading", whatever the page.
                            isLoading                                     -> R.string.loading
                            // A delegated property can't be smart-cast, so the null check is
                            // repeated with !!. A changed type on an existing attribute shows
                            // "convert" in preference to "save" or "next".
                            attribute != null && type != attribute!!.type -> R.string.convert
                            currentPage + 1 == pageCount                  -> R.string.save
                            else                                          -> R.string.next
                        }
                    ),
                    enabled = !isLoading,
                    onClick = {
                        viewModel.onNextClick(Page.values()[currentPage], pageCount)
                    },
                )
            },
        ) {
            // Swiping is off, so pages change only through NextPage events and the back handler.
            HorizontalPager(
                state = pagerState,
                userScrollEnabled = false,
            ) { index ->
                Page.values()[index].Content()
            }
        }
    }

    object NextPage : DialogEvent

    enum class Page {
        MAIN, DETAILS;

        @Composable
        fun Content() {
            val context = LocalContext.current
            // This text and toggle state live in the page's own composition, not in the view
            // model.
            var value by remember { mutableStateOf("") }
            var expanded by remember { mutableStateOf(false) }
            Column {
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                )
                Box(modifier = Modifier.clickable { expanded = !expanded })
                // event 30005 is logged only for a session tracker
                Box(modifier = Modifier.clickable {
                    when (val tracker = Tracker.get(context)) {
                        is Session -> EventLogger.log(tracker, 30005, System.currentTimeMillis())
                    }
                })
            }
        }
    }
}
