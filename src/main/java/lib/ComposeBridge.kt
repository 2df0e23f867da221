package lib

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.materialize
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.max

/*
 * Thin layer over the Compose runtime used by the screens written against the composer directly
 * (group keys, node emission): each call goes to the matching androidx.compose call.
 */

typealias Applier = androidx.compose.runtime.Applier<*>
typealias Dimension = Dp
typealias ObservedState<T> = State<T>

/** The modifier chain's start. */
val UiModifier: Modifier get() = Modifier

/** Composer handed to the hand-written composition code; every call goes to [composer]. */
class UiComposer(val composer: Composer) {
    fun startRestartGroup(key: Int): UiComposer = UiComposer(composer.startRestartGroup(key))
    fun endRestartGroup(): RestartScope? = composer.endRestartGroup()?.let { RestartScope(it) }
    fun startGroup(key: Int) = composer.startReplaceGroup(key)
    fun endGroup() = composer.endReplaceGroup()
    fun currentLocals(): CompositionLocalMap = composer.currentCompositionLocalMap
    fun applier(): Any = composer.applier
    fun startReusableNode() = composer.startReusableNode()
    fun isInserting(): Boolean = composer.inserting
    fun <T> createNode(factory: () -> T) = composer.createNode(factory)
    fun useNode() = composer.useNode()
    fun endNode() = composer.endNode()
    fun changed(value: Any?): Boolean = composer.changed(value)
    fun rememberedValue(): Any? = composer.rememberedValue()
    fun updateRememberedValue(value: Any?) = composer.updateRememberedValue(value)
    fun isSkipping(): Boolean = composer.skipping
    fun skipToGroupEnd() = composer.skipToGroupEnd()

    /** Runs a composable at the composer's current place. */
    @Suppress("UNCHECKED_CAST")
    fun <R> call(block: @Composable () -> R): R = (block as Any as (Composer, Int) -> R).invoke(composer, 0)

    /** Value of [local] at the composer's current place. */
    fun <T> consume(local: CompositionLocal<T>): T = call { local.current }

    companion object {
        /** What rememberedValue() gives for a slot never written. */
        val empty: Any? get() = Composer.Empty
    }
}

/** Scope of a restart group: the block redraws the group when it is invalidated. */
class RestartScope(private val scope: androidx.compose.runtime.ScopeUpdateScope) {
    fun updateScope(block: (UiComposer, Int) -> Unit) = scope.updateScope { c, changed -> block(UiComposer(c), changed) }
}

object ChangedFlags {
    /** Flags for a forced redraw of a restart group (the runtime's updateChangedFlags). */
    fun update(flags: Int): Int = flags
}

object ComposeRuntime {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class)
    fun currentKeyHash(composer: UiComposer, changed: Int): Int = composer.composer.compoundKeyHash
    fun invalidApplier(): Nothing = error("Invalid applier")
}

/**
 * The layout node's constructor and setters, read from the Compose UI node's companion (the
 * library keeps that type to its own inline layouts).
 */
@Suppress("UNCHECKED_CAST")
object UiNode {
    private val companion: Any = Class.forName("androidx.compose.ui.node.ComposeUiNode").getField("Companion").get(null)

    private fun <T> read(getter: String): T = companion.javaClass.getMethod(getter).invoke(companion) as T

    val nodeFactory: () -> Any = read("getConstructor")
    val setMeasurePolicy: Any.(MeasurePolicy) -> Unit = read("getSetMeasurePolicy")
    val setLocals: Any.(CompositionLocalMap) -> Unit = read("getSetResolvedCompositionLocals")
    val setKeyHash: Any.(Int) -> Unit = read("getSetCompositeKeyHash")
    val setModifier: Any.(Modifier) -> Unit = read("getSetModifier")
}

/** Writes values into the node being emitted, only when inserting or when they changed. */
class NodeUpdater private constructor(private val composer: UiComposer) {
    fun isInserting(): Boolean = composer.isInserting()
    fun rememberedValue(): Any? = composer.rememberedValue()
    fun updateRememberedValue(value: Any?) = composer.updateRememberedValue(value)
    fun <V> apply(value: V, block: Any.(V) -> Unit) = composer.composer.apply(value, block)

    companion object {
        fun of(composer: UiComposer) = NodeUpdater(composer)

        fun <V> set(updater: NodeUpdater, value: V, block: Any.(V) -> Unit) {
            if (updater.isInserting() || updater.rememberedValue() != value) {
                updater.updateRememberedValue(value)
                updater.apply(value, block)
            }
        }
    }
}

class SkipUpdater(val composer: UiComposer)

object Materializer {
    /** Sets the node's modifier, materialized in the node's own composition. */
    fun of(modifier: Modifier): (SkipUpdater, UiComposer, Int) -> Unit = { _, composer, _ ->
        composer.startGroup(509942095)
        NodeUpdater.set(NodeUpdater.of(composer), composer.composer.materialize(modifier), UiNode.setModifier)
        composer.endGroup()
    }
}

object Align {
    val topStart: Alignment = Alignment.TopStart
    val bottomEnd: Alignment = Alignment.BottomEnd
    val centerVertically: Alignment.Vertical = Alignment.CenterVertically
}

object Arrange {
    val start: Arrangement.Horizontal = Arrangement.Start
}

/** Scope of a box's content: a child's own alignment in the box. */
interface BoxContentScope {
    fun align(modifier: Modifier, alignment: Alignment): Modifier =
            modifier.then(BoxChildAlignment(alignment))
}

object BoxContentScopeImpl : BoxContentScope

private class BoxChildAlignment(val alignment: Alignment) : ParentDataModifier {
    override fun Density.modifyParentData(parentData: Any?): Any = alignment
}

object BoxLayout {
    /** Children stacked, each placed by its own alignment or the box's. */
    fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean, composer: UiComposer, changed: Int): MeasurePolicy =
            MeasurePolicy { measurables, constraints ->
                val childConstraints = if (propagateMinConstraints) constraints else constraints.copy(minWidth = 0, minHeight = 0)
                val placeables = measurables.map { it.measure(childConstraints) }
                val width = max(constraints.minWidth, placeables.maxOfOrNull { it.width } ?: 0)
                val height = max(constraints.minHeight, placeables.maxOfOrNull { it.height } ?: 0)
                layout(width, height) {
                    placeables.forEachIndexed { i, p ->
                        val a = measurables[i].parentData as? Alignment ?: alignment
                        p.place(a.align(IntSize(p.width, p.height), IntSize(width, height), layoutDirection))
                    }
                }
            }
}

object RowLayoutScope

object RowLayout {
    /** Children side by side from the start, each given the width left, aligned vertically. */
    fun measurePolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: UiComposer, changed: Int): MeasurePolicy =
            MeasurePolicy { measurables, constraints ->
                var left = constraints.maxWidth
                val placeables = measurables.map {
                    val p = it.measure(constraints.copy(minWidth = 0, maxWidth = max(0, left), minHeight = 0))
                    if (left != androidx.compose.ui.unit.Constraints.Infinity) left -= p.width
                    p
                }
                val used = placeables.sumOf { it.width }
                val width = max(constraints.minWidth, if (constraints.hasBoundedWidth) minOf(used, constraints.maxWidth) else used)
                val height = max(constraints.minHeight, placeables.maxOfOrNull { it.height } ?: 0)
                layout(width, height) {
                    var x = 0
                    placeables.forEach { p ->
                        p.place(IntOffset(x, alignment.align(p.height, height)))
                        x += p.width
                    }
                }
            }
}

object Sizing {
    fun fillMaxSize(modifier: Modifier): Modifier = modifier.fillMaxSize()
    fun size(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
}

object Padding {
    fun values(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)): PaddingValues =
            PaddingValues(start, top, end, bottom)

    fun padding(modifier: Modifier, all: Dp): Modifier = modifier.padding(all)
}

object Backgrounds {
    fun background(modifier: Modifier, color: Color): Modifier = modifier.background(color)
}

object Shadows {
    fun shadow(modifier: Modifier, elevation: Dp): Modifier = modifier.shadow(elevation)
}

object StateCollector {
    /** Current value of the flow, read in composition. */
    fun <T> collect(flow: StateFlow<T>, context: Any?, composer: UiComposer, changed: Int, default: Int): State<T> =
            composer.call { flow.collectAsState() }
}

object DimensionAnimation {
    @Suppress("UNCHECKED_CAST")
    fun animateAsState(target: Dp, spec: Any?, label: String?, finished: ((Dp) -> Unit)?, composer: UiComposer,
                       changed: Int, default: Int): State<Dp> =
            composer.call {
                animateDpAsState(target, (spec as? AnimationSpec<Dp>) ?: spring(visibilityThreshold = Dp.VisibilityThreshold),
                        label = label ?: "DpAnimation", finishedListener = finished)
            }
}

object ComposableLambdas {
    /** A composable lambda drawn with the composer it is called with. */
    fun <F : Function<*>> create(composer: UiComposer, key: Int, tracked: Boolean, block: F): F = block
}
