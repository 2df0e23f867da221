/*
 * WeatherScreen builds weather event UI through a UiComposer: each private function opens a
 * restart group on the composer it is given, emits layout nodes and child calls, closes the group,
 * and, if endRestartGroup returns a scope, registers a lambda that reruns the same function with
 * the same arguments. EventRow nests four layout nodes (row, column, date row, temperature row),
 * and each is set up with the same sequence of group, applier check, node creation or reuse, and
 * property updates. DayEventList filters an events array by day and emits list items with dividers
 * between them. DayEventsView passes the events to an embedded view through a factory and an
 * updater. Every start call on code1 must be matched by an end call in reverse order, because each
 * end closes the group or node opened most recently.
 */
package app

import o.UiText
import com.dradenia.android.library.weather.R
import com.dradenia.android.library.weather.api.domain.model.Event

class WeatherScreen : ComposeScreen() {

    companion object

    /**
     * EventRow casts this to Formatters.TemperatureFormatter for both the minimum and maximum
     * labels, so it must be of that type whenever a row is composed.
     */
    private val formatter: ValueFormatter

    // One event row: leading icon, a column with the date (and detail arrow) and the
    // temperature range bar, followed by the event detail block.
    private fun EventRow(event: Event, rangeFrom: Float, rangeTo: Float, composer: UiComposer, changed: Int) {
        // Every group and node opened on code1 below is closed before endRestartGroup, so an early
        // return added anywhere in between would also need the matching end calls.
        val code1 = composer.startRestartGroup(-1700015111)
        // This is computed once per composition and used twice: by the row modifier factory and to
        // decide whether the arrow icon appears in the date row.
        val showDetail = weatherViewModel().hasDetail(event)
        val rowModifier = ComposedModifier.composed(UiModifier,
                factory = EventRowModifierFactory(showDetail, this, event))
        val rowAlignment = LayoutAlignment.centerVertically()
        code1.startReplaceableGroup(693286680)
        val rowPolicy = RowLayout.measurePolicy(LayoutArrangement.start(),
                rowAlignment, code1, 48)
        code1.startReplaceableGroup(-1323940314)
        val zero = 0
        // The key hash for the current position is stored on the node further down and is only
        // applied again when it changes.
        val rowKeyHash = CompositionKeys.currentKeyHash(code1, 0)
        val rowLocals = code1.currentLocals()
        val rowFactory = UiNode.nodeFactory()
        val rowContent = NodeMaterializer.materializerOf(rowModifier)
        // Nodes can only be emitted through a NodeApplier, so any other applier is reported
        // through CompositionKeys.invalidApplier before a node is created.
        if (code1.applier() !is NodeApplier) {
            CompositionKeys.invalidApplier()
        }
        code1.startReusableNode()
        // On first composition a new node is built from the factory, and on recomposition the node
        // already at this position is reused.
        if (code1.isInserting()) {
            code1.createNode(rowFactory)
        } else {
            code1.useNode()
        }
        val rowUpdater = NodeUpdater.of(code1)
        NodeUpdater.set(rowUpdater, rowPolicy,
                UiNode.setPolicy())
        NodeUpdater.set(rowUpdater, rowLocals, UiNode.setLocals())
        val rowSetKeyHash = UiNode.setKeyHash()
        // The key hash is written only on insert or when it differs from the remembered value,
        // which avoids rewriting it on every recomposition.
        if (rowUpdater.isInserting()
                || rowUpdater.rememberedValue() != rowKeyHash) {
            rowUpdater.updateRememberedValue(rowKeyHash)
            rowUpdater.applyValue(rowKeyHash, rowSetKeyHash)
        }
        rowContent(SkippableNodeUpdater.box(SkippableNodeUpdater.of(code1)),
                code1, zero)
        code1.startReplaceableGroup(2058660585)
        // The row scope is needed because weight exists only inside a row, so the column takes the
        // width left after the icon and the 130dp detail block.
        val rowScope: RowLayoutScope = RowLayoutScopeInstance
        EventIcon(event, code1, 72)
        val columnModifier = with(rowScope) { UiModifier.weight(1.0f) }

        // column with the date row and the temperature row
        code1.startReplaceableGroup(-483455358)
        // The column follows the same node setup sequence as the row, with top arrangement and
        // start alignment.
        val columnPolicy = ColumnLayout.measurePolicy(LayoutArrangement.top(),
                LayoutAlignment.start(), code1, 0)
        code1.startReplaceableGroup(-1323940314)
        val columnKeyHash = CompositionKeys.currentKeyHash(code1, 0)
        val columnLocals = code1.currentLocals()
        val columnFactory = UiNode.nodeFactory()
        val columnContent = NodeMaterializer.materializerOf(columnModifier)
        if (code1.applier() !is NodeApplier) {
            CompositionKeys.invalidApplier()
        }
        code1.startReusableNode()
        if (code1.isInserting()) {
            code1.createNode(columnFactory)
        } else {
            code1.useNode()
        }
        val columnUpdater = NodeUpdater.of(code1)
        NodeUpdater.set(columnUpdater, columnPolicy,
                UiNode.setPolicy())
        NodeUpdater.set(columnUpdater, columnLocals, UiNode.setLocals())
        val columnSetKeyHash = UiNode.setKeyHash()
        if (columnUpdater.isInserting()
                || columnUpdater.rememberedValue() != columnKeyHash) {
            columnUpdater.updateRememberedValue(columnKeyHash)
            columnUpdater.applyValue(columnKeyHash, columnSetKeyHash)
        }
        columnContent(SkippableNodeUpdater.box(SkippableNodeUpdater.of(code1)),
                code1, zero)
        code1.startReplaceableGroup(2058660585)
        val columnScope = ColumnLayoutScopeInstance

        // date row
        val dateRowModifier = LayoutSize.height(UiModifier,
                Dimensions.dp(40.0f))
        val dateRowAlignment = LayoutAlignment.centerVertically()
        code1.startReplaceableGroup(693286680)
        val dateRowPolicy = RowLayout.measurePolicy(LayoutArrangement.start(),
                dateRowAlignment, code1, 48)
        code1.startReplaceableGroup(-1323940314)
        val dateRowKeyHash = CompositionKeys.currentKeyHash(code1, 0)
        val dateRowLocals = code1.currentLocals()
        val dateRowFactory = UiNode.nodeFactory()
        val dateRowContent = NodeMaterializer.materializerOf(dateRowModifier)
        if (code1.applier() !is NodeApplier) {
            CompositionKeys.invalidApplier()
        }
        code1.startReusableNode()
        if (code1.isInserting()) {
            code1.createNode(dateRowFactory)
        } else {
            code1.useNode()
        }
        val dateRowUpdater = NodeUpdater.of(code1)
        NodeUpdater.set(dateRowUpdater, dateRowPolicy,
                UiNode.setPolicy())
        NodeUpdater.set(dateRowUpdater, dateRowLocals, UiNode.setLocals())
        val dateRowSetKeyHash = UiNode.setKeyHash()
        if (dateRowUpdater.isInserting()
                || dateRowUpdater.rememberedValue() != dateRowKeyHash) {
            dateRowUpdater.updateRememberedValue(dateRowKeyHash)
            dateRowUpdater.applyValue(dateRowKeyHash, dateRowSetKeyHash)
        }
        dateRowContent(SkippableNodeUpdater.box(SkippableNodeUpdater.of(code1)),
                code1, zero)
        code1.startReplaceableGroup(2058660585)
        val dateRowScope = RowLayoutScopeInstance
        // The day label comes from event.calendar through DateFormatter.formatDay and is drawn in
        // bold.
        TextLabel.text(UiText.Plain(DateFormatter.formatDay(event.calendar)),
                0L, 0L, null,
                TextWeight.bold(),
                0L, null, 0L, 0, 0, null, null, code1,
                UiText.Plain.STABILITY or 0x6000, 0, 4078)
        // The arrow sits in its own replaceable group, so the composer can match the date row's
        // children correctly when showDetail switches between true and false across
        // recompositions.
        code1.startReplaceableGroup(-700060513)
        if (showDetail) {
            IconImage.icon(IconSource.Resource(R.drawable.ic_arrow_simple_right),
                    null, null,
                    ModifierPadding.padding(UiModifier,
                    Dimensions.dp(16.0f)), code1,
                    IconSource.Resource.STABILITY or 0xc00,
                    6)
        }
        // These calls close, in order, the arrow group, the date row content group, the date row
        // node, and the two groups opened before that node.
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()
        code1.endNode()
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()

        // temperature row
        val tempRowModifier = LayoutSize.height(UiModifier,
                Dimensions.dp(50.0f))
        val tempRowAlignment = LayoutAlignment.centerVertically()
        code1.startReplaceableGroup(693286680)
        val tempRowPolicy = RowLayout.measurePolicy(LayoutArrangement.start(),
                tempRowAlignment, code1, 48)
        code1.startReplaceableGroup(-1323940314)
        val tempRowKeyHash = CompositionKeys.currentKeyHash(code1, 0)
        val tempRowLocals = code1.currentLocals()
        val tempRowFactory = UiNode.nodeFactory()
        val tempRowContent = NodeMaterializer.materializerOf(tempRowModifier)
        if (code1.applier() !is NodeApplier) {
            CompositionKeys.invalidApplier()
        }
        code1.startReusableNode()
        if (code1.isInserting()) {
            code1.createNode(tempRowFactory)
        } else {
            code1.useNode()
        }
        val tempRowUpdater = NodeUpdater.of(code1)
        NodeUpdater.set(tempRowUpdater, tempRowPolicy,
                UiNode.setPolicy())
        NodeUpdater.set(tempRowUpdater, tempRowLocals, UiNode.setLocals())
        val tempRowSetKeyHash = UiNode.setKeyHash()
        if (tempRowUpdater.isInserting()
                || tempRowUpdater.rememberedValue() != tempRowKeyHash) {
            tempRowUpdater.updateRememberedValue(tempRowKeyHash)
            tempRowUpdater.applyValue(tempRowKeyHash, tempRowSetKeyHash)
        }
        tempRowContent(SkippableNodeUpdater.box(SkippableNodeUpdater.of(code1)),
                code1, zero)
        code1.startReplaceableGroup(2058660585)
        val tempRowScope: RowLayoutScope = RowLayoutScopeInstance
        // The minimum label is fixed at 48dp and the maximum label at 60dp, and the bar between
        // them takes the rest through weight 1.0f. For example, a 300dp temperature row leaves 300
        // − 48 − 60 = 192dp for the bar. The bar is 8dp high with 4dp corners, half its height, so
        // its ends are fully rounded. It is filled with backgroundVariant, and
        // TemperatureBarContent receives the range bounds and the event.
        TextLabel.text((formatter as Formatters.TemperatureFormatter).format(event.tempMin),
                AppTheme.colors(code1,
                AppTheme.STABILITY).textColor(), 0L, null,
                TextWeight.bold(),
                0L, null, 0L, 0, 0, null,
                LayoutSize.width(UiModifier,
                Dimensions.dp(48.0f)), code1, UiText.STABILITY or 0x6000, 48, 2028)
        // bar between the minimal and maximal temperature
        BoxLayout.box(ModifierBackground.background(ModifierClip.clip(LayoutSize.height(
                with(tempRowScope) { UiModifier.weight(1.0f) },
                Dimensions.dp(8.0f)),
                CornerShapes.rounded(Dimensions.dp(4.0f))),
                AppTheme.colors(code1,
                AppTheme.STABILITY).backgroundVariant()), null,
                false,
                ComposableLambdas.composableLambda(code1, 1162183118, true,
                TemperatureBarContent(rangeTo, rangeFrom, event)), code1,
                3072, 6)
        // The maximum label is aligned to the end, and its 60dp width includes 12dp of end
        // padding, which keeps it off the row edge.
        TextLabel.text((formatter as Formatters.TemperatureFormatter).format(event.tempMax),
                AppTheme.colors(code1,
                AppTheme.STABILITY).textColor(), 0L, null,
                TextWeight.bold(),
                0L,
                TextAlignment.box(TextAlignment.end()),
                0L, 0, 0,
                AppTheme.typography(code1, AppTheme.STABILITY)
                .body(),
                LayoutSize.width(ModifierPadding.padding(UiModifier,
                end = Dimensions.dp(12.0f)),
                Dimensions.dp(60.0f)), code1, UiText.STABILITY or 0x6000, 48, 940)
        // These close the temperature row content, its node and its two setup groups, then the
        // column content, the column node and the column's two setup groups.
        code1.endReplaceableGroup()
        code1.endNode()
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()
        code1.endNode()
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()
        // The detail block is the last child of the outer row, fixed at 130dp and set in caption
        // typography.
        EventDetail(event,
                AppTheme.typography(code1, AppTheme.STABILITY).caption(),
                ModifierPadding.padding(LayoutSize.width(UiModifier,
                Dimensions.dp(130.0f)), end = Dimensions.dp(0.0f)), code1, 4488, 0)
        code1.endReplaceableGroup()
        code1.endNode()
        code1.endReplaceableGroup()
        code1.endReplaceableGroup()
        // endRestartGroup returns null when no restart scope is needed. Otherwise the lambda
        // reruns EventRow with the same event and range, passing changed or 1 through
        // RecomposeFlags.updateChanged.
        val done = code1.endRestartGroup()
        if (done != null) {
            done.updateScope { code6: UiComposer, _: Int ->
                EventRow(event, rangeFrom, rangeTo, code6,
                        RecomposeFlags.updateChanged(changed or 1))
            }
        }
    }

    // Embedded view that shows the events of the given day.
    private fun DayEventsView(dayOfYear: Int,
            events: Array<Event>,
            event: Event,
            composer: UiComposer, changed: Int) {
        val code1 = composer.startRestartGroup(-1855740979)
        // The modifier fills the width and adds 8dp of end padding.
        val modifier = EdgePadding.padding(LayoutSize.fillMaxWidth(UiModifier),
                end = Dimensions.dp(8.0f))
        // The factory creates the view, and the updater receives the whole events array, the day,
        // the event and the screen, so any filtering by day happens in the updater rather than
        // here.
        EmbeddedViews.view(DayEventsViewFactory, modifier,
                DayEventsViewUpdater(events,
                dayOfYear, event, this), code1, 6, 0)
        // Recomposition reruns DayEventsView with the same day, events and event.
        val done = code1.endRestartGroup()
        if (done != null) {
            done.updateScope { code2: UiComposer, _: Int ->
                DayEventsView(dayOfYear, events, event, code2,
                        RecomposeFlags.updateChanged(changed or 1))
            }
        }
    }

    // Lists all events of the given day, separated by dividers.
    private fun DayEventList(dayOfYear: Int,
            events: Array<Event>,
            composer: UiComposer, changed: Int) {
        val code1 = composer.startRestartGroup(-437629930)
        // hasPrevious records whether an item has already been emitted for this day, so a divider
        // goes only between items. For example, with event days [5, 6, 5, 5] and dayOfYear 5,
        // three items and two dividers are emitted. An empty array or one with no matches emits
        // nothing.
        var hasPrevious = false
        for (event in events) {
            if (event.dayOfYear == dayOfYear) {
                // This group is opened for every matching event, even when no divider follows, so
                // the group structure stays the same with or without a divider.
                code1.startReplaceableGroup(1082646615)
                if (hasPrevious) {
                    Dividers.divider(false, code1, 0, 1)
                }
                code1.endReplaceableGroup()
                // Items appear in array order, and only for events whose dayOfYear matches.
                EventListItem(event, code1, 72)
                hasPrevious = true
            }
        }
        // Recomposition reruns DayEventList with the same day and array.
        val done = code1.endRestartGroup()
        if (done != null) {
            done.updateScope { code2: UiComposer, _: Int ->
                DayEventList(dayOfYear, events, code2,
                        RecomposeFlags.updateChanged(changed or 1))
            }
        }
    }
}
