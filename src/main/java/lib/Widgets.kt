package lib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.compose.ui.unit.Dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.Symbol
import o.LineSymbolizer
import o.PolygonSymbolizer
import o.Symbolizer
import o.ThemeColors

/** A (UiComposer, Int) block as a composable drawn where it is called. */
private fun composable(block: (UiComposer, Int) -> Unit): @Composable () -> Unit = { block(UiComposer(currentComposer), 0) }

/** Painter of any drawable resource (shapes too), drawn at its own size. */
@Composable
fun resourcePainter(id: Int): Painter {
    val context = LocalContext.current
    return remember(id) { BitmapPainter(ContextCompat.getDrawable(context, id)!!.toBitmap().asImageBitmap()) }
}

object Label {
    fun draw(text: String, composer: UiComposer, changed: Int) = composer.call { Text(text) }
}

/** Icon sizes of the app's lists. */
enum class IconSize(val size: Dp) {
    SMALL(Dp(16f)), MEDIUM(Dp(24f)), BIG(Dp(40f))
}

sealed class IconSource {
    class Res(val id: Int) : IconSource() {
        companion object {
            const val STABILITY = 0
        }
    }
}

object AppIcon {
    fun draw(source: IconSource, contentDescription: String?, tint: Any?, modifier: Modifier, composer: UiComposer,
             changed: Int, default: Int) = composer.call {
        when (source) {
            is IconSource.Res -> Icon(resourcePainter(source.id), contentDescription, modifier)
        }
    }
}

object AppTheme {
    /** Text and error colours of the app's palette ([ThemeColors]), as the form fields draw them. */
    val colors: TextColors
        get() = TextColors(ThemeColors.current)

    /** Text styles of the app's screens. */
    val typography: ScreenTypography
        get() = ScreenTypography

    /** Styles of the parts of the app's screens. */
    val styles: ScreenStyles
        get() = ScreenStyles
}

/** Styles of the parts of a screen: [topBar] for the title in its title bar. */
object ScreenStyles {
    val topBar = androidx.compose.ui.text.TextStyle(fontSize = androidx.compose.ui.unit.TextUnit(20f, androidx.compose.ui.unit.TextUnitType.Sp))
}

/** Text styles of the app's screens: [bodyText] for a screen's running text. */
object ScreenTypography {
    val bodyText = androidx.compose.ui.text.TextStyle(fontSize = androidx.compose.ui.unit.TextUnit(16f, androidx.compose.ui.unit.TextUnitType.Sp))
}

/** Primary and secondary text colour of [palette], and its error colour as [error]'s primary. */
class TextColors(palette: ThemeColors.Palette) {
    val textPrimary = Color(palette.textPrimary)
    val textSecondary = Color(palette.textSecondary)
    val error = ErrorColors(Color(palette.error))

    class ErrorColors(val primary: Color)
}

object AddButton {
    fun draw(text: String?, modifier: Modifier, onClick: () -> Unit, composer: UiComposer, changed: Int, default: Int) =
            composer.call {
                FloatingActionButton(onClick, modifier) {
                    Icon(Icons.Filled.Add, text)
                }
            }
}

object RemoveButton {
    fun draw(onClick: () -> Unit, composer: UiComposer, changed: Int) = composer.call {
        IconButton(onClick) { Icon(Icons.Filled.Delete, null) }
    }
}

object ListRow {
    fun draw(headline: (UiComposer, Int) -> Unit, supporting: ((UiComposer, Int) -> Unit)?,
             leading: (UiComposer, Int) -> Unit, trailing: (Any?, UiComposer, Int) -> Unit,
             tonalElevation: Float, shadow: Boolean, colors: Any?, composer: UiComposer, changed: Int, default: Int) {
        val headlineContent = composable(headline)
        val supportingContent = if (supporting == null) null else composable(supporting)
        val leadingContent = composable(leading)
        val trailingContent = composable { c, i -> trailing(null, c, i) }
        composer.call {
            ListItem(headlineContent = headlineContent, supportingContent = supportingContent,
                    leadingContent = leadingContent, trailingContent = trailingContent)
        }
    }
}

/** Scope of a lazy list's items. */
class ListScope(private val scope: LazyListScope) {
    fun item(key: Any?, content: (UiComposer, Int) -> Unit) {
        scope.item(key) { content(UiComposer(currentComposer), 0) }
    }
}

object LazyList {
    fun column(modifier: Modifier, state: LazyListState, contentPadding: PaddingValues, reverseLayout: Boolean,
               verticalArrangement: Any?, horizontalAlignment: Any?, flingBehavior: Any?, userScrollEnabled: Boolean,
               content: (ListScope) -> Unit, composer: UiComposer, changed: Int, default: Int) {
        val reverse = if (default and 8 != 0) false else reverseLayout
        val scroll = if (default and 128 != 0) true else userScrollEnabled
        composer.call {
            LazyColumn(modifier, state, contentPadding, reverse, userScrollEnabled = scroll) {
                content(ListScope(this))
            }
        }
    }
}

/** Place of a list item: its index and key. */
class DragPosition(val index: Int, val key: Any?)

/**
 * Drag-to-reorder state of a lazy list: a drag started on an item's handle moves that item over
 * the item under the pointer when canDragOver allows it.
 */
class ReorderListState(val listState: LazyListState) {
    internal var onMove: (DragPosition, DragPosition) -> Unit = { _, _ -> }
    internal var canDragOver: (DragPosition, DragPosition) -> Boolean = { _, _ -> true }
    internal var listTop = 0f
    private var draggedKey: Any? = null
    private var pointerY = 0f

    internal fun start(windowY: Float) {
        pointerY = windowY - listTop
        draggedKey = itemAt(pointerY)?.key
    }

    internal fun drag(dy: Float) {
        val key = draggedKey ?: return
        pointerY += dy
        val items = listState.layoutInfo.visibleItemsInfo
        val from = items.firstOrNull { it.key == key } ?: return
        val over = itemAt(pointerY) ?: return
        if (over.key == key) return
        val fromPos = DragPosition(from.index, from.key)
        val overPos = DragPosition(over.index, over.key)
        if (canDragOver(overPos, fromPos)) {
            onMove(fromPos, overPos)
        }
    }

    internal fun end() {
        draggedKey = null
    }

    private fun itemAt(y: Float) = listState.layoutInfo.visibleItemsInfo.firstOrNull { y >= it.offset && y < it.offset + it.size }
}

object ReorderStates {
    fun remember(onMove: (DragPosition, DragPosition) -> Unit, listState: LazyListState?,
                 canDragOver: (DragPosition, DragPosition) -> Boolean, onDragEnd: Any?, maxScrollPerFrame: Float,
                 dragCancelledAnimation: Any?, composer: UiComposer, changed: Int, default: Int): ReorderListState {
        val state = composer.call {
            val list = listState ?: rememberLazyListState()
            remember(list) { ReorderListState(list) }
        }
        state.onMove = onMove
        state.canDragOver = canDragOver
        return state
    }
}

object ReorderModifier {
    fun reorderable(modifier: Modifier, state: ReorderListState): Modifier =
            modifier.onGloballyPositioned { state.listTop = it.positionInWindow().y }
}

object DragHandle {
    fun detectReorder(modifier: Modifier, state: ReorderListState): Modifier {
        var handleTop = 0f
        return modifier
                .onGloballyPositioned { handleTop = it.positionInWindow().y }
                .pointerInput(state) {
                    detectDragGestures(
                            onDragStart = { state.start(handleTop + it.y) },
                            onDragEnd = { state.end() },
                            onDragCancel = { state.end() },
                            onDrag = { change, amount ->
                                change.consume()
                                state.drag(amount.y)
                            })
                }
    }
}

/** Draws the preview of a style's symbolizers. */
interface StyleRenderer {
    fun render(symbolizers: List<Symbolizer>, sizePx: Int): Bitmap
}

/**
 * Preview drawn as the layer list draws a layer's symbol: an area, a line or a point, by the
 * symbolizers given.
 */
class SymbolRenderer : StyleRenderer {
    override fun render(symbolizers: List<Symbolizer>, sizePx: Int): Bitmap {
        val margin = sizePx / 8f
        val result = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val symbol = Symbol()
        val modes = symbolizers.map { it.mode }
        symbolizers.forEach { it.mode = Symbolizer.Mode.PIXEL }
        symbol.setSymbolizers(symbolizers)
        when {
            symbolizers.any { it is PolygonSymbolizer } -> symbol.drawArea(canvas, Path().apply {
                moveTo(margin, margin)
                lineTo(sizePx - margin, margin)
                lineTo(sizePx - 2 * margin, sizePx - 2 * margin)
                lineTo(2 * margin, sizePx - margin)
                close()
            })
            symbolizers.any { it is LineSymbolizer } -> symbol.drawLine(canvas, Path().apply {
                moveTo(margin, sizePx - margin)
                lineTo(sizePx - margin, margin)
            })
            else -> symbol.drawPoint(canvas, sizePx * 0.5f, sizePx * 0.5f)
        }
        symbolizers.forEachIndexed { i, s -> s.mode = modes[i] }
        return result
    }
}

object StylePreview {
    fun draw(renderer: StyleRenderer, style: List<Symbolizer>, modifier: Modifier, composer: UiComposer, changed: Int,
             default: Int) = composer.call {
        val bitmap = remember(style) { renderer.render(style, 96).asImageBitmap() }
        Image(bitmap, null, modifier)
    }

    /**
     * A line's dash pattern offered by the rule editor ([o.RuleViewModel.PATTERNS], by index), drawn
     * as a sample line across the middle of the preview.
     */
    data class Mode(val pattern: Int) {
        /** The pattern's name: solid, dotted or dashed. */
        val label: String get() = o.ResourceUtils.getString(o.RuleViewModel.PATTERNS[pattern].first)

        /** Draws the sample line in [color]; the pattern's dash lengths and the 2 dp width go through [dpToPx]. */
        fun draw(scope: androidx.compose.ui.graphics.drawscope.DrawScope, color: androidx.compose.ui.graphics.Color,
                 dpToPx: (Dp) -> Float?) {
            val dash = o.RuleViewModel.PATTERNS[pattern].second
            val intervals = FloatArray(dash.size) { dpToPx(Dp(dash[it])) ?: return }
            val effect = if (intervals.isEmpty()) null
                    else androidx.compose.ui.graphics.PathEffect.dashPathEffect(intervals)
            val y = scope.size.height / 2
            scope.drawLine(color, androidx.compose.ui.geometry.Offset(0f, y),
                    androidx.compose.ui.geometry.Offset(scope.size.width, y), dpToPx(Dp(2f)) ?: return,
                    pathEffect = effect)
        }
    }
}

object Dialogs {
    fun show(dialog: DialogFragment, activity: FragmentActivity) {
        dialog.show(activity.supportFragmentManager, dialog.javaClass.name)
    }

    /** A dialog made by its class name (for dialogs the build doesn't hold yet). */
    fun create(className: String): DialogFragment = Class.forName(className).getDeclaredConstructor().newInstance() as DialogFragment
}
