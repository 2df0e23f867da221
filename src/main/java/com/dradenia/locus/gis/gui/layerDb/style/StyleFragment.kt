/*
 * Shows a layer's style rules as a drag-to-reorder list, with a tap on a row to edit it, a remove
 * button on each row and an add button once the screen has loaded. The StyleViewModel is built
 * lazily from the injected assisted factory and the host activity's ActivityViewModel. content
 * turns four view-model streams into observed state and rebuilds the list from them, and ruleItem
 * draws each row. Moves and removals go back to the view model, and edits open AddEditRuleDialog
 * on the child fragment manager.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.StyleDefinition
import lib.ActivityViewModel
import lib.AddButton
import lib.Align
import lib.AppIcon
import app.AppTheme
import lib.Applier
import lib.Arrange
import lib.Backgrounds
import lib.BaseViewModel
import lib.BoxContentScope
import lib.BoxContentScopeImpl
import lib.BoxLayout
import lib.ChangedFlags
import lib.ComposableLambdas
import lib.ComposeRuntime
import lib.ComposeScreenFragment
import lib.Dimension
import lib.DimensionAnimation
import lib.DragHandle
import lib.DragPosition
import lib.IconSize
import lib.IconSource
import lib.Injected
import lib.Label
import lib.LazyList
import lib.ListRow
import lib.Materializer
import lib.ModelProvider
import lib.NavigationKey
import lib.NodeUpdater
import lib.ObservedState
import lib.Padding
import lib.RemoveButton
import lib.ReorderListState
import lib.ReorderModifier
import lib.ReorderStates
import lib.RowLayout
import lib.RowLayoutScope
import lib.RuleDetail
import lib.ScreenHeader
import lib.ScreenState
import lib.Shadows
import lib.Sizing
import lib.SkipUpdater
import lib.StateCollector
import lib.StoreOwner
import lib.StylePreview
import lib.StyleRule
import lib.StyleViewModel
import lib.UiComposer
import lib.UiModifier
import lib.UiNode
import lib.ViewModelLazies
import lib.resourcePainter
import lib.style
import lib.title

class StyleFragment : ComposeScreenFragment() {

    /** The rules held by [state], each under its key. */
    companion object { fun readParams(state: ObservedState<List<Pair<String, StyleRule>>>) = rules(state) }

    /**
     * Must be set before viewModel is first read, because factoryProducer reads this field only
     * when the view model is created.
     */
    @Injected
    lateinit var viewModelAssistedFactory: StyleViewModel.Factory

    /**
     * Resolved from getHostActivity() on first access, so it can only be read once the fragment
     * has a host. It feeds both the view-model factory and the styleRenderer used by row previews.
     */
    private val activityViewModel: ActivityViewModel by lazy {
        ModelProvider(getHostActivity()).get(ActivityViewModel::class.java)
    }

    /**
     * Nothing is resolved here at construction time. The owner cast and the factory call both run
     * on the first read of the lazy, and the store and creation extras are then taken from this
     * fragment.
     */
    private val viewModelLazy: Lazy<StyleViewModel> = run {
        val factoryProducer: () -> ModelProvider.Factory = {
            StyleViewModel.provideFactory(viewModelAssistedFactory, activityViewModel)
        }
        val ownerProducer: () -> Fragment = { this }
        val owner = lazy(LazyThreadSafetyMode.NONE) { ownerProducer() as StoreOwner }
        ViewModelLazies.create(
            this,
            StyleViewModel::class,
            { owner.value.store },
            { owner.value.creationExtras },
            factoryProducer
        )
    }

    /**
     * The first read creates the StyleViewModel through factoryProducer.
     */
    val viewModel: StyleViewModel
        get() = viewModelLazy.value

    override fun provideViewModel(): BaseViewModel = viewModel

    /**
     * The mode is always Standard. The group only wraps the read so the composer's group structure
     * stays balanced.
     */
    override fun headerMode(composer: UiComposer, changed: Int): ScreenHeader.Mode {
        composer.startGroup(89134305)
        val mode = ScreenHeader.Mode.Standard
        composer.endGroup()
        return mode
    }

    /**
     * Builds a full-size box that holds the reorderable rule list and, in the Loaded state, an add
     * button at the bottom end. Each startGroup or startReusableNode below is closed in reverse
     * order by the end calls after the add button.
     */
    override fun content(composer: UiComposer, changed: Int) {
        val restartComposer = composer.startRestartGroup(-1125350245)
        // Each collect turns a view-model stream into observed state. The values are read through
        // the top-level helpers at the end of the file, so reading them here and in the list
        // builder makes recomposition follow their changes.
        val detailsState = StateCollector.collect(viewModel.ruleDetails, null, restartComposer, 8, 1)
        val screenStateValue = StateCollector.collect(viewModel.screenState, null, restartComposer, 8, 1)
        val rulesState = StateCollector.collect(viewModel.rules, null, restartComposer, 8, 1)
        val optionsState = StateCollector.collect(viewModel.ruleOptions, null, restartComposer, 8, 1)
        val boxModifier = Sizing.fillMaxSize(UiModifier)
        restartComposer.startGroup(733328855)
        val boxPolicy = BoxLayout.measurePolicy(Align.topStart, false, restartComposer, 0)
        restartComposer.startGroup(-1323940314)
        val keyHash = ComposeRuntime.currentKeyHash(restartComposer, 0)
        val locals = restartComposer.currentLocals()
        val nodeFactory = UiNode.nodeFactory
        val materializer = Materializer.of(boxModifier)
        // The node can only be built under the expected applier; any other applier goes to
        // invalidApplier.
        if (restartComposer.applier() !is Applier) {
            ComposeRuntime.invalidApplier()
        }
        restartComposer.startReusableNode()
        // On first insertion a new layout node is created; on later compositions the existing node
        // is reused.
        if (restartComposer.isInserting()) {
            restartComposer.createNode(nodeFactory)
        } else {
            restartComposer.useNode()
        }
        val updater = NodeUpdater.of(restartComposer)
        NodeUpdater.set(updater, boxPolicy, UiNode.setMeasurePolicy)
        NodeUpdater.set(updater, locals, UiNode.setLocals)
        val setKeyHash = UiNode.setKeyHash
        // The key hash is written to the node only on insertion or when it differs from the
        // remembered one, which avoids repeating the update on every recomposition.
        if (updater.isInserting() || updater.rememberedValue() != keyHash) {
            updater.updateRememberedValue(keyHash)
            updater.apply(keyHash, setKeyHash)
        }
        materializer(SkipUpdater(restartComposer), restartComposer, 0)
        restartComposer.startGroup(2058660585)
        val boxScope: BoxContentScope = BoxContentScopeImpl
        // The drag positions carry the keys given to listScope.item, so moveRule receives rule
        // keys as strings.
        val onMove = { from: DragPosition, to: DragPosition ->
            viewModel.moveRule(from.key.toString(), to.key.toString())
        }
        restartComposer.startGroup(1157296644)
        // The predicate is rebuilt only when rulesState changed or nothing is remembered yet. On
        // the first composition the remembered value is empty, so the lambda is created and
        // stored; after that it is reused until the state object changes.
        val rulesChanged = restartComposer.changed(rulesState)
        var canDragOver = restartComposer.rememberedValue()
        if (rulesChanged || canDragOver === UiComposer.empty) {
            // only positions that belong to a rule accept a dragged item
            canDragOver = { over: DragPosition, _: DragPosition ->
                rules(rulesState).any { it.first == over.key }
            }
            restartComposer.updateRememberedValue(canDragOver)
        }
        restartComposer.endGroup()
        // The remembered value comes back untyped, so it is cast to the predicate type that
        // ReorderStates expects.
        @Suppress("UNCHECKED_CAST")
        val reorderState = ReorderStates.remember(
            onMove, null, canDragOver as (DragPosition, DragPosition) -> Boolean,
            null, 0.0f, null, restartComposer, 0, 58
        )
        // The list fills the box and uses the reorder state's own list state, so drag offsets and
        // scrolling stay in step. The bottom padding of 88 leaves room below the last row, where
        // the add button sits 16 in from the bottom end.
        LazyList.column(
            ReorderModifier.reorderable(Sizing.fillMaxSize(UiModifier), reorderState),
            reorderState.listState,
            Padding.values(bottom = Dimension(88.0f)),
            false, null, null, null, false,
            { listScope ->
                val items = rules(rulesState)
                // Details are matched to rules by position, not by key. With 3 rules and 2
                // details, the third row gets a null detail and shows no supporting text.
                val details = ruleDetails(detailsState)
                // Each item is keyed by its rule key, so a reorder moves rows by identity.
                // dragging is passed as false, so the row's elevation target stays 0 here.
                items.forEachIndexed { index, (key, rule) ->
                    listScope.item(key) { itemComposer: UiComposer, _: Int ->
                        ruleItem(reorderState, rule, details.getOrNull(index), index, false, itemComposer, 0)
                    }
                }
            },
            restartComposer, 384, 248
        )
        restartComposer.startGroup(-1480205565)
        // The add button exists only in the Loaded state; any other state shows just the list.
        if (screenState(screenStateValue) is ScreenState.Loaded) {
            AddButton.draw(
                null,
                Padding.padding(boxScope.align(UiModifier, Align.bottomEnd), Dimension(16.0f)),
                {
                    // The rule editor is shown on this page's own dialogs: it edits this page's
                    // StyleViewModel.
                    openRuleEditor(null)
                },
                restartComposer, 0, 1
            )
        }
        restartComposer.endGroup()
        restartComposer.endGroup()
        restartComposer.endNode()
        restartComposer.endGroup()
        restartComposer.endGroup()
        // When a restart scope exists, it re-runs content with bit 1 of changed set through
        // ChangedFlags.update, so this screen can recompose on its own.
        restartComposer.endRestartGroup()?.updateScope { scopeComposer, _ ->
            content(scopeComposer, ChangedFlags.update(changed or 1))
        }
    }

    /** Fragment manager the dialogs of this screen are shown in. */
    fun getDialogManager(): androidx.fragment.app.FragmentManager = childFragmentManager

    /** Opens the rule editor for the rule at [index], or for a new rule when null. */
    private fun openRuleEditor(index: Int?) {
        // A null index opens the dialog for a new rule. The dialog class name is used as the
        // fragment tag.
        AddEditRuleDialog.newInstance(index).show(childFragmentManager, AddEditRuleDialog::class.java.name)
    }

    /**
     * Draws one rule row: a drag handle, the title, an optional detail label, a style preview and
     * a remove button. A tap anywhere on the row opens the editor for index.
     */
    private fun ruleItem(
        reorderState: ReorderListState,
        rule: StyleRule,
        detail: RuleDetail?,
        index: Int,
        dragging: Boolean,
        composer: UiComposer,
        changed: Int
    ) {
        val restartComposer = composer.startRestartGroup(1273891401)
        // The elevation animates toward 12 while dragging and toward 0 otherwise. The animated
        // value feeds the row's shadow.
        val elevationState = DimensionAnimation.animateAsState(
            Dimension(if (dragging) 12.0f else 0.0f), null, null, null, restartComposer, 0, 14
        )
        val verticalAlignment = Align.centerVertically
        // A tap on the row opens the rule editor for this rule.
        val rowModifier = Backgrounds.background(
            Shadows.shadow(UiModifier, elevation(elevationState)),
            AppTheme.colors(restartComposer, AppTheme.STABILITY).surface
        ).clickable { openRuleEditor(index) }
        // Same node setup as in content, but with a row measure policy that centres children
        // vertically.
        restartComposer.startGroup(693286680)
        val rowPolicy = RowLayout.measurePolicy(Arrange.start, verticalAlignment, restartComposer, 48)
        restartComposer.startGroup(-1323940314)
        val keyHash = ComposeRuntime.currentKeyHash(restartComposer, 0)
        val locals = restartComposer.currentLocals()
        val nodeFactory = UiNode.nodeFactory
        val materializer = Materializer.of(rowModifier)
        if (restartComposer.applier() !is Applier) {
            ComposeRuntime.invalidApplier()
        }
        restartComposer.startReusableNode()
        if (restartComposer.isInserting()) {
            restartComposer.createNode(nodeFactory)
        } else {
            restartComposer.useNode()
        }
        val updater = NodeUpdater.of(restartComposer)
        NodeUpdater.set(updater, rowPolicy, UiNode.setMeasurePolicy)
        NodeUpdater.set(updater, locals, UiNode.setLocals)
        val setKeyHash = UiNode.setKeyHash
        if (updater.isInserting() || updater.rememberedValue() != keyHash) {
            updater.updateRememberedValue(keyHash)
            updater.apply(keyHash, setKeyHash)
        }
        materializer(SkipUpdater(restartComposer), restartComposer, 0)
        restartComposer.startGroup(2058660585)
        val rowScope = RowLayoutScope
        // Only this handle starts a reorder drag through detectReorder; the rest of the row takes
        // taps.
        AppIcon.draw(
            IconSource.Res(com.dradenia.locus.core.R.drawable.ic_drag_vertical),
            null, null,
            DragHandle.detectReorder(UiModifier, reorderState),
            restartComposer, IconSource.Res.STABILITY, 6
        )
        val headline = ComposableLambdas.create(restartComposer, -22957557, true,
            { headlineComposer: UiComposer, _: Int ->
                Label.draw(rule.title, headlineComposer, 0)
            })
        // The supporting slot is null when there is no detail or the detail has no label, and the
        // row then shows only the headline.
        val supporting = detail?.label?.let { label ->
            ComposableLambdas.create(restartComposer, 1833631316, true,
                { supportingComposer: UiComposer, _: Int ->
                    Label.draw(label, supportingComposer, 0)
                })
        }
        ListRow.draw(
            headline,
            supporting,
            ComposableLambdas.create(restartComposer, 106907021, true,
                { leadingComposer: UiComposer, leadingChanged: Int ->
                    if ((leadingChanged and 11) == 2 && leadingComposer.isSkipping()) {
                        leadingComposer.skipToGroupEnd()
                    } else {
                        // styleRenderer must already be set on the activity view model when a row
                        // is drawn, or the non-null assertion throws.
                        val renderer = activityViewModel.styleRenderer!!
                        StylePreview.draw(
                            renderer,
                            rule.style,
                            Sizing.size(UiModifier, IconSize.BIG.size),
                            leadingComposer, 64, 0
                        )
                    }
                }),
            ComposableLambdas.create(restartComposer, 823259382, true,
                { _: Any?, trailingComposer: UiComposer, _: Int ->
                    RemoveButton.draw({ viewModel.removeRule(index) }, trailingComposer, 0)
                }),
            0.0f, false, null, restartComposer, 3462, 112
        )
        restartComposer.endGroup()
        restartComposer.endNode()
        restartComposer.endGroup()
        restartComposer.endGroup()
        // The restart scope redraws this row with the same arguments it was given.
        restartComposer.endRestartGroup()?.updateScope { scopeComposer, _ ->
            ruleItem(reorderState, rule, detail, index, dragging, scopeComposer, ChangedFlags.update(changed or 1))
        }
    }

    object Route : NavigationKey

    /** The rules of the layer's style changed. */
    object RulesChanged


    /**
     * Color for the icon of items that are not visible.
     */
    object Argb : (Composer, Int) -> Color {
        /**
         * The keyed group opened here is closed after the color is read. Keep the two calls
         * paired if this body changes.
         */
        override fun invoke(composer: Composer, changed: Int): Color {
            composer.startReplaceGroup(151744604)
            // The surface-variant color of the app theme is read through a UiComposer wrapper over
            // the given composer.
            val color = AppTheme.colors(UiComposer(composer), AppTheme.STABILITY).onSurfaceVariant
            composer.endReplaceGroup()
            return color
        }
    }

    /**
     * Row with the item title, followed by an icon if the item is not visible.
     */
    class TitleRow(
        private val state: StyleDefinition
    ) : (Composer, Int) -> Unit {
        override fun invoke(composer: Composer, changed: Int): Unit {
            // The whole body is skipped only when changed masked by 11 (binary 1011) equals 2 and
            // the composer is skipping. For example, changed = 6 gives 6 and 11 = 2, which skips.
            // Changed = 3 gives 3, which runs the body.
            if ((changed and 11) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val styleDef = state
                UiComposer(composer).call {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(styleDef.title)
                        // The 8-unit spacer and the invisible icon appear only for definitions
                        // that are not visible; visible ones show the title alone.
                        if (!styleDef.isVisible) {
                            Spacer(Modifier.width(Dimension(8.0f)))
                            // The Argb object gives the tint for the icon resource.
                            Icon(
                                resourcePainter(com.dradenia.locus.core.R.drawable.ic_invisible),
                                null,
                                Modifier.size(IconSize.SMALL.size),
                                Argb(currentComposer, 0)
                            )
                        }
                    }
                }
            }
            return Unit
        }
    }

    /**
     * Returns, on every call, the fragment given at construction.
     */
    class FragmentProvider(
        private val invoke: Fragment
    ) : () -> Fragment {
        override fun invoke(): Fragment {
            return invoke
        }
    }

    /**
     * The first call resolves the lazy owner, and each call then returns that owner's store.
     */
    class ViewModelStoreProvider(
        private val dispose: Lazy<ViewModelStoreOwner>
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return dispose.value.viewModelStore
        }
    }

    class CreationExtrasProvider(
        private val invoke: (() -> CreationExtras?)?,
        private val dispose: Lazy<ViewModelStoreOwner>
    ) : () -> CreationExtras {
        /**
         * Lookup order: a non-null result from invoke comes first. Next come the owner's default
         * creation extras when the owner has a default factory. Last is the empty extras, so the
         * result is never null.
         */
        override fun invoke(): CreationExtras {
            val snapshotEventNesterFactory = this.invoke
            var extras: CreationExtras?
            if (snapshotEventNesterFactory != null) {
                extras = snapshotEventNesterFactory()
                if (extras != null) {
                    return extras
                }
            }
            val cpaddingNestedScroll = dispose.value
            // Default extras are used only when the owner implements
            // HasDefaultViewModelProviderFactory.
            val asWriter: HasDefaultViewModelProviderFactory? = if (cpaddingNestedScroll is HasDefaultViewModelProviderFactory) cpaddingNestedScroll else null
            extras = if (asWriter != null) {
                asWriter.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            return extras
        }
    }
}

/**
 * Each helper below unwraps an observed state's current value. Calling one inside composable code
 * is where the read is recorded.
 */
private fun ruleDetails(state: ObservedState<List<RuleDetail>>): List<RuleDetail> = state.value

private fun screenState(state: ObservedState<ScreenState>): ScreenState = state.value

private fun rules(state: ObservedState<List<Pair<String, StyleRule>>>): List<Pair<String, StyleRule>> = state.value

private fun elevation(state: ObservedState<Dimension>): Dimension = state.value
