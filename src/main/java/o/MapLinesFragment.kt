/*
 * Shows a form for generating parallel lines from a map item, with a small map preview of the
 * resulting geometries above it. The fragment reads its state from ParallelLinesViewModel: the
 * geometries flow feeds the preview layer, the side, offsetText, countText and copyAttributes
 * flows back the controls, and the ready flow drives a progress indicator. System back and the top
 * bar's navigation both call close, and the Create button calls save. The preview layer is added
 * under the key "MAP_ITEM_LINES" on each composition and removed by that same key when the screen
 * leaves composition.
 */
package o

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.dradenia.locus.core.gis.R

class MapLinesFragment : BaseScreen() {

    /**
     * Scoped to this fragment through viewModels(), so it lives as long as the fragment and is the
     * instance returned as the screen's view model below.
     */
    val viewModel: ParallelLinesViewModel by viewModels()

    override fun getScreenViewModel(): ScreenViewModel = viewModel

    @Composable
    override fun getHeader(): ScreenStyle.Header =
        ScreenStyle.Header.Default(true, version = { Version.current() })

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    override fun onCompose() {
        val tracks by viewModel.geometries.collectAsState()
        val generating by viewModel.ready.collectAsState()
        // remember keeps one preview state across recompositions, so the layer set up below and
        // the layer removed on dispose belong to the same object.
        val measureState = remember {
            MapPreviews.getInstance().createState()
        }

        // Runs on every recomposition, so each new geometries value reaches the preview as a list
        // of coordinate sets, one per track; an empty list passes no coordinates.
        MapContentSetup.setup(measureState, "MAP_ITEM_LINES", viewModel.layer, listOf(viewModel.layerSource), tracks.map { it.coordinates() })

        // Routes system back through close, the same path as the top bar's navigation icon.
        BackHandler {
            viewModel.close()
        }

        // The Create button hides the soft keyboard before calling save; the keyboard controller
        // may be null, hence the safe call.
        ScreenScaffold(
            topBar = {
                TopBar(title = UiText.Resource(R.string.parallel_lines), onNavigationClick = {
                    viewModel.close()
                })
            },
            bottomBar = {
                val keyboard = LocalSoftwareKeyboardController.current
                ActionsRow(content = {
                    ActionButton(text = UiText.Resource(R.string.create), onClick = {
                        keyboard?.hide()
                        viewModel.save()
                    })
                })
            },
            scrollState = rememberScrollState(),
            content = { scrollState, padding, _ ->
                Column(modifier = Modifier.verticalScroll(scrollState).padding(padding)) {
                    MapPreview(measureState, false, modifier = Modifier.fillMaxWidth().height(144.dp))
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Equal weights on both sides of the label keep it centered whether or not
                        // the indicator is drawn in the right-hand box.
                        Spacer(modifier = Modifier.weight(1f))
                        Label(UiText.Resource(R.string.preview), fontStyle = FontStyle.Italic)
                        Box(modifier = Modifier.weight(1f)) {
                            // small indicator while the lines are being computed
                            if (generating) {
                                // Drawn only while ready is true.
                                CircularProgressIndicator(
                                    modifier = Modifier.padding(start = 8.dp).size(16.dp),
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    sideSelector()
                    title()
                    subtitle()
                    content()
                }
            }
        )

        // Keyed on Unit, so the effect starts once and its dispose block runs only when this
        // composable leaves composition.
        DisposableEffect(Unit) {
            onDispose {
                // Must use the same key as the setup call above, or the lines layer stays on the
                // preview state.
                measureState.layers.remove("MAP_ITEM_LINES")
            }
        }
    }

    @Composable
    private fun sideSelector() {
        var enabledAlphaType by viewModel.side.collectAsMutableState()
        // Menu entries follow the declaration order of Side.
        val values = ParallelLinesViewModel.Companion.Side.values().toList()

        FloatMenu(
            items = values,
            current = enabledAlphaType,
            onSelectionChanged = { enabledAlphaType = it },
            itemContent = { side ->
                MenuEntry(
                    icon = { AppIcon(IconSource.ResourceIcon(side.iconResId)) },
                    text = ResourceUtils.getString(side.nameResId)
                )
            },
            leadingIcon = { AppIcon(IconSource.ResourceIcon(enabledAlphaType.iconResId)) },
            label = UiText.Resource(R.string.side)
        )
    }

    @Composable
    private fun title() {
        // Two-way binding: edits write straight into offsetText, and its error flow supplies the
        // message shown with the field.
        var title by viewModel.offsetText.collectAsMutableState()
        val titleError by viewModel.offsetText.error.collectAsState()

        TextField(
            label = UiText.Resource(R.string.offset_distance),
            value = title,
            onValueChange = { title = it },
            leadingIcon = { AppIcon(IconSource.ResourceIcon(R.drawable.ic_line_offset)) },
            trailingIcon = { Label(UiText.Resource(R.string.unit_meters)) },
            error = titleError,
            fieldType = KeyboardSettings.Text()
        )
    }

    @Composable
    private fun subtitle() {
        // Same pattern as the offset field, bound to countText and its error flow.
        var subtitle by viewModel.countText.collectAsMutableState()
        val subtitleError by viewModel.countText.error.collectAsState()

        TextField(
            label = UiText.Resource(R.string.number_of_lines),
            value = subtitle,
            onValueChange = { subtitle = it },
            leadingIcon = { AppIcon(IconSource.ResourceIcon(R.drawable.ic_line_count)) },
            error = subtitleError,
            fieldType = KeyboardSettings.Text()
        )
    }

    @Composable
    private fun content() {
        var checked by viewModel.copyAttributes.collectAsMutableState()

        // The switch has no change handler, so the row's clickable is the only place that flips
        // copyAttributes and a tap toggles it once.
        Toggle(
            title = { Label(UiText.Resource(R.string.smooth_lines)) },
            subtitle = { Label(UiText.Resource(R.string.smooth_lines_desc)) },
            trailing = { ToggleSwitch(checked = checked, onCheckedChange = null) },
            modifier = Modifier.clickable { checked = !checked }
        )
    }

    companion object {
        /**
         * Creates the fragment, packs the item id and the DomainAction into its arguments, and
         * hands it to the escalator through attach; nothing is returned to the caller.
         */
        fun newInstance(escalator: Escalator, allows: DomainAction, id: Long) {
            val note = MapLinesFragment()

            val args = bundleOf("item_id" to id)
            args.putStorable("layer", allows)
            note.arguments = args

            note.attach(escalator)
        }
    }
}
