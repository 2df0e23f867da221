/*
 * Builds the weather detail view for one event by emitting a nested tree of rows and columns
 * straight onto a UiComposer. For each row or column, detailsContent opens replaceable groups,
 * computes a layout policy, creates or reuses a node, writes the policy, locals and key hash to it
 * through NodeUpdater, and runs the modifier's materializer before emitting children. Every start
 * call must be matched by its end call in reverse order, which is why the closing runs pile up
 * after the deepest content. Shown values come from the event and are formatted through
 * UnitsFormatter. The lower details row is emitted only when expanded is true, and the whole
 * method is wrapped in a restart group so it can be run again with the same arguments.
 */
package app

/**
 * The formatter is cast to UnitsFormatter at each temperature call, so at run time it must be a
 * UnitsFormatter or those casts throw ClassCastException.
 */
class WeatherDetailScreen(private val formatter: ValueFormatter) : BaseWeatherScreen() {

    companion object

    /**
     * Lays out the weather details of [event]: its image, sunrise and sunset times, summary,
     * temperature and felt temperature. When [expanded] is set, humidity, visibility, pressure
     * and the additional event info follow.
     */
    private fun detailsContent(
        event: com.dradenia.android.library.weather.api.domain.model.Event,
        expanded: Boolean,
        composer: UiComposer,
        changed: Int
    ) {
        // Opens the restart group for the whole method; every group and node started between here
        // and endRestartGroup at the bottom must be closed before that call.
        val ui: UiComposer = composer.startRestartGroup(-2124655816)

        // header row: image on the left, info column on the right
        val headerRowModifier: UiModifier = Paddings.sides(UiModifier.EMPTY, 0.0f, Dimens.dp(8.0f), 0.0f, 0.0f, 13, null)
        val headerRowAlignment: Alignments.VerticalAlign = Alignments.DEFAULTS.centeredVertically()
        // Outer group of the header row; it is not closed until the info column and all of its
        // children have closed, in the last of the three closing runs further down.
        ui.startReplaceableGroup(693286680)
        // Start-aligned horizontal arrangement plus vertical centering makes the image and the
        // info column line up on their centers.
        val headerRowPolicy: LayoutPolicy = RowLayout.rowPolicy(
            Arrangements.DEFAULTS.horizontalStart(),
            headerRowAlignment,
            ui,
            48
        )
        // This second group wraps node creation and setup, apart from the outer group that
        // computed the policy.
        ui.startReplaceableGroup(-1323940314)
        // The key hash for the current position is read before the node is started so it can be
        // stored on that node below.
        val headerRowKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
        val headerRowLocals: LocalValues = ui.currentLocals()
        val headerRowFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
        val headerRowContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(headerRowModifier)
        // Nodes here are only attached through a NodeApplier; any other applier is handed to
        // CompositionHelpers.invalidApplier before a node is started.
        if (ui.applier() !is NodeApplier) {
            CompositionHelpers.invalidApplier()
        }
        ui.startReusableNode()
        // On the first pass a new node is built from the factory; on later passes the node already
        // at this position is reused, so the updates below run against either.
        if (ui.isInserting()) {
            ui.createNode(headerRowFactory)
        } else {
            ui.useNode()
        }
        val headerRowUpdater: UiComposer = NodeUpdater.of(ui)
        // Policy and locals are passed to NodeUpdater.set on every pass, while the key hash below
        // is compared before it is written.
        NodeUpdater.set(headerRowUpdater, headerRowPolicy, UiNode.OPERATIONS.setMeasurePolicy())
        NodeUpdater.set(headerRowUpdater, headerRowLocals, UiNode.OPERATIONS.setLocals())
        val headerRowKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
        // The key hash is written only when inserting or when it differs from the remembered
        // value, so an unchanged position skips the setter; storing it first keeps the next
        // comparison correct.
        if (headerRowUpdater.isInserting() || headerRowUpdater.rememberedValue() != headerRowKeyHash) {
            headerRowUpdater.updateRememberedValue(headerRowKeyHash)
            headerRowUpdater.applyChange(headerRowKeyHash, headerRowKeySetter)
        }
        // Applies the row's modifier to the node just set up; everything emitted after this call
        // becomes a child of the row.
        headerRowContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
        // Content group for the row's children; it is the first of the four groups this row closes
        // later.
        ui.startReplaceableGroup(2058660585)
        // RowWeights.weight needs this row scope to share the row's width among the weighted
        // children.
        val headerRowScope: RowArea = RowAreaImpl.INSTANCE
        // Weight 2 against the info column's weight 3 splits the row's width two to three: in a
        // 500-wide row with nothing else taking width, the image gets 200 and the column 300, each
        // then padded by 8 inside. The image is 128 high and cropped to fill that box.
        ImageViews.image(
            ImageSource.FromIcon(event.icon, null, null, 6, null),
            null,
            ContentScales.DEFAULTS.cropped(),
            Paddings.all(
                Sizes.height(
                    RowWeights.weight(headerRowScope, UiModifier.EMPTY, 2.0f, false, 2, null),
                    Dimens.dp(128.0f)
                ),
                Dimens.dp(8.0f)
            ),
            ui,
            ImageSource.FromIcon.STABLE_FLAGS or 0x180,
            2
        )

        // info column beside the image
        val infoColumnModifier: UiModifier = RowWeights.weight(headerRowScope, UiModifier.EMPTY, 3.0f, false, 2, null)
        // Children of the info column are centered horizontally and stacked from the top.
        val infoColumnAlignment: Alignments.HorizontalAlign = Alignments.DEFAULTS.centeredHorizontally()
        ui.startReplaceableGroup(-483455358)
        val infoColumnPolicy: LayoutPolicy = ColumnLayout.columnPolicy(
            Arrangements.DEFAULTS.verticalTop(),
            infoColumnAlignment,
            ui,
            48
        )
        ui.startReplaceableGroup(-1323940314)
        val infoColumnKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
        val infoColumnLocals: LocalValues = ui.currentLocals()
        val infoColumnFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
        // Each layout in this method repeats the same sequence from key hash to materializer;
        // editing one copy leaves the others unchanged, so a change meant for all of them has to
        // be made in each.
        val infoColumnContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(infoColumnModifier)
        if (ui.applier() !is NodeApplier) {
            CompositionHelpers.invalidApplier()
        }
        ui.startReusableNode()
        if (ui.isInserting()) {
            ui.createNode(infoColumnFactory)
        } else {
            ui.useNode()
        }
        val infoColumnUpdater: UiComposer = NodeUpdater.of(ui)
        NodeUpdater.set(infoColumnUpdater, infoColumnPolicy, UiNode.OPERATIONS.setMeasurePolicy())
        NodeUpdater.set(infoColumnUpdater, infoColumnLocals, UiNode.OPERATIONS.setLocals())
        val infoColumnKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
        if (infoColumnUpdater.isInserting() || infoColumnUpdater.rememberedValue() != infoColumnKeyHash) {
            infoColumnUpdater.updateRememberedValue(infoColumnKeyHash)
            infoColumnUpdater.applyChange(infoColumnKeyHash, infoColumnKeySetter)
        }
        infoColumnContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
        ui.startReplaceableGroup(2058660585)
        val infoColumnScope: ColumnAreaImpl = ColumnAreaImpl.INSTANCE

        // sunrise and sunset row
        val sunRowModifier: UiModifier = Paddings.sides(UiModifier.EMPTY, 0.0f, 0.0f, 0.0f, Dimens.dp(8.0f), 7, null)
        // The sun row centers its icons and time labels vertically so the 24-square icons align
        // with the text.
        val sunRowAlignment: Alignments.VerticalAlign = Alignments.DEFAULTS.centeredVertically()
        ui.startReplaceableGroup(693286680)
        val sunRowPolicy: LayoutPolicy = RowLayout.rowPolicy(
            Arrangements.DEFAULTS.horizontalStart(),
            sunRowAlignment,
            ui,
            48
        )
        ui.startReplaceableGroup(-1323940314)
        val sunRowKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
        val sunRowLocals: LocalValues = ui.currentLocals()
        val sunRowFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
        val sunRowContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(sunRowModifier)
        if (ui.applier() !is NodeApplier) {
            CompositionHelpers.invalidApplier()
        }
        ui.startReusableNode()
        if (ui.isInserting()) {
            ui.createNode(sunRowFactory)
        } else {
            ui.useNode()
        }
        val sunRowUpdater: UiComposer = NodeUpdater.of(ui)
        NodeUpdater.set(sunRowUpdater, sunRowPolicy, UiNode.OPERATIONS.setMeasurePolicy())
        NodeUpdater.set(sunRowUpdater, sunRowLocals, UiNode.OPERATIONS.setLocals())
        val sunRowKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
        if (sunRowUpdater.isInserting() || sunRowUpdater.rememberedValue() != sunRowKeyHash) {
            sunRowUpdater.updateRememberedValue(sunRowKeyHash)
            sunRowUpdater.applyChange(sunRowKeyHash, sunRowKeySetter)
        }
        sunRowContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
        ui.startReplaceableGroup(2058660585)
        val sunRowScope: RowAreaImpl = RowAreaImpl.INSTANCE
        // The sunrise icon comes from the weather library's drawables and is tinted through
        // SunriseIconTint; the sunset icon below follows the same pattern with SunsetIconTint.
        val sunriseIcon: Int = com.dradenia.android.library.weather.R.drawable.ic_weather_sunrise
        val sunriseTint = SunriseIconTint.INSTANCE
        ImageViews.image(
            ImageSource.FromResource(sunriseIcon, sunriseTint, null, 4, null),
            null,
            null,
            Sizes.size(UiModifier.EMPTY, Dimens.dp(24.0f)),
            ui,
            ImageSource.FromResource.STABLE_FLAGS or 0xc00,
            6
        )
        Spacers.spacer(Sizes.width(UiModifier.EMPTY, Dimens.dp(8.0f)), ui, 6)
        // Passing true makes sunEventTime produce the sunrise label; the sunset label below passes
        // false with the same location and calendar.
        TextViews.label(
            sunEventTime(event.location, event.calendar, true),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            null,
            ui,
            TextValue.STABLE_FLAGS,
            0,
            4094
        )
        // This 24-wide gap separates the sunrise pair from the sunset pair, while the 8-wide gaps
        // sit between each icon and its time.
        Spacers.spacer(Sizes.width(UiModifier.EMPTY, Dimens.dp(24.0f)), ui, 6)
        val sunsetIcon: Int = com.dradenia.android.library.weather.R.drawable.ic_weather_sunset
        val sunsetTint = SunsetIconTint.INSTANCE
        ImageViews.image(
            ImageSource.FromResource(sunsetIcon, sunsetTint, null, 4, null),
            null,
            null,
            Sizes.size(UiModifier.EMPTY, Dimens.dp(24.0f)),
            ui,
            ImageSource.FromResource.STABLE_FLAGS or 0xc00,
            6
        )
        Spacers.spacer(Sizes.width(UiModifier.EMPTY, Dimens.dp(8.0f)), ui, 6)
        TextViews.label(
            sunEventTime(event.location, event.calendar, false),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            null,
            ui,
            TextValue.STABLE_FLAGS,
            0,
            4094
        )
        // Closes the sun row in reverse order of opening: content group, node, key group, outer
        // group. The info column stays open, so the summary and temperature that follow become its
        // next children.
        ui.endReplaceableGroup()
        ui.endNode()
        ui.endReplaceableGroup()
        ui.endReplaceableGroup()

        // summary and temperature
        TextViews.label(
            TextBuilders.build(WeatherSummaryBuilder(event)),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            Paddings.sides(UiModifier.EMPTY, 0.0f, 0.0f, 0.0f, Dimens.dp(8.0f), 7, null),
            ui,
            TextValue.STABLE_FLAGS,
            48,
            2046
        )
        // The temperature label takes the theme's accent color, bold weight and headline style,
        // read from the composer on each pass so theme changes reach it.
        TextViews.label(
            UnitsFormatter.formatTemperature(formatter as UnitsFormatter, event.temp, false, 2, null),
            ThemeAccess.INSTANCE.colors(ui, ThemeAccess.STABLE_FLAGS).accentColor(),
            0L,
            null,
            FontWeights.DEFAULTS.bold(),
            0L,
            null,
            0L,
            0,
            0,
            ThemeAccess.INSTANCE.typography(ui, ThemeAccess.STABLE_FLAGS).headlineStyle(),
            null,
            ui,
            TextValue.STABLE_FLAGS or 0x6000,
            0,
            3052
        )

        // felt temperature row
        ui.startReplaceableGroup(693286680)
        // Unlike the other rows, this one has no modifier padding or weight and aligns its
        // children to the top.
        val feelsLikeRowModifier: UiModifier = UiModifier.EMPTY
        val feelsLikeRowPolicy: LayoutPolicy = RowLayout.rowPolicy(
            Arrangements.DEFAULTS.horizontalStart(),
            Alignments.DEFAULTS.topAligned(),
            ui,
            0
        )
        ui.startReplaceableGroup(-1323940314)
        val feelsLikeRowKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
        val feelsLikeRowLocals: LocalValues = ui.currentLocals()
        val feelsLikeRowFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
        val feelsLikeRowContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(feelsLikeRowModifier)
        if (ui.applier() !is NodeApplier) {
            CompositionHelpers.invalidApplier()
        }
        ui.startReusableNode()
        if (ui.isInserting()) {
            ui.createNode(feelsLikeRowFactory)
        } else {
            ui.useNode()
        }
        val feelsLikeRowUpdater: UiComposer = NodeUpdater.of(ui)
        NodeUpdater.set(feelsLikeRowUpdater, feelsLikeRowPolicy, UiNode.OPERATIONS.setMeasurePolicy())
        NodeUpdater.set(feelsLikeRowUpdater, feelsLikeRowLocals, UiNode.OPERATIONS.setLocals())
        val feelsLikeRowKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
        if (feelsLikeRowUpdater.isInserting() || feelsLikeRowUpdater.rememberedValue() != feelsLikeRowKeyHash) {
            feelsLikeRowUpdater.updateRememberedValue(feelsLikeRowKeyHash)
            feelsLikeRowUpdater.applyChange(feelsLikeRowKeyHash, feelsLikeRowKeySetter)
        }
        feelsLikeRowContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
        ui.startReplaceableGroup(2058660585)
        val feelsLikeRowScope: RowAreaImpl = RowAreaImpl.INSTANCE
        // The label text comes from a string resource, so it follows the device language.
        TextViews.label(
            TextValue.Resource(com.dradenia.android.library.weather.R.string.wea_feels_like),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            null,
            ui,
            TextValue.Resource.STABLE_FLAGS,
            0,
            4094
        )
        Spacers.spacer(Sizes.width(UiModifier.EMPTY, Dimens.dp(8.0f)), ui, 6)
        // Formats tempFeel with the same arguments as the main temperature so the two values read
        // alike, but in the default text style.
        TextViews.label(
            UnitsFormatter.formatTemperature(formatter as UnitsFormatter, event.tempFeel, false, 2, null),
            0L,
            0L,
            null,
            null,
            0L,
            null,
            0L,
            0,
            0,
            null,
            null,
            ui,
            TextValue.STABLE_FLAGS,
            0,
            4094
        )
        // closes the felt temperature row, the info column and the header row
        ui.endReplaceableGroup()
        // Each run of four calls closes one layout; this first run ends the felt temperature row.
        ui.endNode()
        ui.endReplaceableGroup()
        ui.endReplaceableGroup()
        // This run ends the info column, whose children were the sun row, the summary, the
        // temperature and the felt temperature row.
        ui.endReplaceableGroup()
        ui.endNode()
        ui.endReplaceableGroup()
        ui.endReplaceableGroup()
        // This run ends the header row; a missing or reordered call would leave the end calls out
        // of step with the groups and node opened above.
        ui.endReplaceableGroup()
        ui.endNode()
        ui.endReplaceableGroup()
        ui.endReplaceableGroup()

        // When expanded is false, nothing in this block is emitted; flipping expanded adds or
        // removes the details row's groups and nodes on the next pass.
        if (expanded) {
            // details row with two equally wide columns
            val detailsRowAlignment: Alignments.VerticalAlign = Alignments.DEFAULTS.centeredVertically()
            // Same padding arguments as the header row, so the details row is spaced the same way.
            val detailsRowModifier: UiModifier = Paddings.sides(UiModifier.EMPTY, 0.0f, Dimens.dp(8.0f), 0.0f, 0.0f, 13, null)
            ui.startReplaceableGroup(693286680)
            val detailsRowPolicy: LayoutPolicy = RowLayout.rowPolicy(
                Arrangements.DEFAULTS.horizontalStart(),
                detailsRowAlignment,
                ui,
                48
            )
            ui.startReplaceableGroup(-1323940314)
            val detailsRowKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
            val detailsRowLocals: LocalValues = ui.currentLocals()
            val detailsRowFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
            val detailsRowContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(detailsRowModifier)
            if (ui.applier() !is NodeApplier) {
                CompositionHelpers.invalidApplier()
            }
            ui.startReusableNode()
            if (ui.isInserting()) {
                ui.createNode(detailsRowFactory)
            } else {
                ui.useNode()
            }
            val detailsRowUpdater: UiComposer = NodeUpdater.of(ui)
            NodeUpdater.set(detailsRowUpdater, detailsRowPolicy, UiNode.OPERATIONS.setMeasurePolicy())
            NodeUpdater.set(detailsRowUpdater, detailsRowLocals, UiNode.OPERATIONS.setLocals())
            val detailsRowKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
            if (detailsRowUpdater.isInserting() || detailsRowUpdater.rememberedValue() != detailsRowKeyHash) {
                detailsRowUpdater.updateRememberedValue(detailsRowKeyHash)
                detailsRowUpdater.applyChange(detailsRowKeyHash, detailsRowKeySetter)
            }
            detailsRowContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
            ui.startReplaceableGroup(2058660585)
            // Both columns below take weight 1 in this scope, so each gets half of the row: a
            // 400-wide row gives 200 to each.
            val detailsRowScope: RowArea = RowAreaImpl.INSTANCE

            // humidity, visibility and pressure
            val valuesColumnModifier: UiModifier = RowWeights.weight(detailsRowScope, UiModifier.EMPTY, 1.0f, false, 2, null)
            ui.startReplaceableGroup(-483455358)
            // Children stack from the top and align to the start edge; no spacing is set, so the
            // three detail rows sit flush.
            val valuesColumnPolicy: LayoutPolicy = ColumnLayout.columnPolicy(
                Arrangements.DEFAULTS.verticalTop(),
                Alignments.DEFAULTS.startAligned(),
                ui,
                0
            )
            ui.startReplaceableGroup(-1323940314)
            val valuesColumnKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
            val valuesColumnLocals: LocalValues = ui.currentLocals()
            val valuesColumnFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
            val valuesColumnContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(valuesColumnModifier)
            if (ui.applier() !is NodeApplier) {
                CompositionHelpers.invalidApplier()
            }
            ui.startReusableNode()
            if (ui.isInserting()) {
                ui.createNode(valuesColumnFactory)
            } else {
                ui.useNode()
            }
            val valuesColumnUpdater: UiComposer = NodeUpdater.of(ui)
            NodeUpdater.set(valuesColumnUpdater, valuesColumnPolicy, UiNode.OPERATIONS.setMeasurePolicy())
            NodeUpdater.set(valuesColumnUpdater, valuesColumnLocals, UiNode.OPERATIONS.setLocals())
            val valuesColumnKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
            if (valuesColumnUpdater.isInserting() || valuesColumnUpdater.rememberedValue() != valuesColumnKeyHash) {
                valuesColumnUpdater.updateRememberedValue(valuesColumnKeyHash)
                valuesColumnUpdater.applyChange(valuesColumnKeyHash, valuesColumnKeySetter)
            }
            valuesColumnContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
            ui.startReplaceableGroup(2058660585)
            val valuesColumnScope: ColumnAreaImpl = ColumnAreaImpl.INSTANCE
            // Humidity is turned into text with String.valueOf and paired with a percent sign by
            // formatValue; a humidity of 65 is passed as "65" with "%".
            detailRow(
                com.dradenia.android.library.weather.R.string.humidity,
                formatValue(java.lang.String.valueOf(event.humidity), "%"),
                ui,
                TextValue.STABLE_FLAGS shl 3
            )
            // visibility of 1 or less shows a dash only
            detailRow(
                com.dradenia.android.library.weather.R.string.weather_visibility,
                if (event.visibility > 1.0) {
                    // Only visibility strictly above 1 takes this branch: 1.5 is formatted, while
                    // 1.0 or 0.4 shows the dash. The number and its unit both come from the
                    // UnitsFormatter supplied by AppServices rather than the formatter field, the
                    // unit from distanceUnit for the same value.
                    formatValue(
                        UnitsFormatter.formatDistance(
                            AppServices.INSTANCE.unitsFormatter() as UnitsFormatter,
                            event.visibility,
                            false,
                            null,
                            4,
                            null
                        ),
                        AppServices.INSTANCE.unitsFormatter().distanceUnit(event.visibility).toString()
                    )
                } else {
                    // The dash is plain text rather than a resource, so it reads the same in every
                    // language.
                    TextValue.Plain(" - ")
                },
                ui,
                TextValue.STABLE_FLAGS shl 3
            )
            // Pressure is shown with a fixed "mBar" unit and no conversion, unlike visibility.
            detailRow(
                com.dradenia.android.library.weather.R.string.pressure,
                formatValue(java.lang.String.valueOf(event.pressure), "mBar"),
                ui,
                TextValue.STABLE_FLAGS shl 3
            )
            // Closing the values column here makes the extras column the details row's second
            // child.
            ui.endReplaceableGroup()
            ui.endNode()
            ui.endReplaceableGroup()
            ui.endReplaceableGroup()

            // additional event info
            val extrasColumnModifier: UiModifier = RowWeights.weight(detailsRowScope, UiModifier.EMPTY, 1.0f, false, 2, null)
            // The arrangement from spacedBoth becomes this column's vertical arrangement, and its
            // children align to the start edge.
            val extrasColumnArrangement: Arrangements.BothAxes = Arrangements.DEFAULTS.spacedBoth()
            ui.startReplaceableGroup(-483455358)
            val extrasColumnPolicy: LayoutPolicy = ColumnLayout.columnPolicy(
                extrasColumnArrangement,
                Alignments.DEFAULTS.startAligned(),
                ui,
                6
            )
            ui.startReplaceableGroup(-1323940314)
            val extrasColumnKeyHash: Int = CompositionHelpers.currentKeyHash(ui, 0)
            val extrasColumnLocals: LocalValues = ui.currentLocals()
            val extrasColumnFactory: () -> UiNode = UiNode.OPERATIONS.nodeFactory()
            val extrasColumnContent: (SkippableNodeUpdater<UiNode>, UiComposer, Int) -> Unit = LayoutMaterializer.materializerOf(extrasColumnModifier)
            if (ui.applier() !is NodeApplier) {
                CompositionHelpers.invalidApplier()
            }
            ui.startReusableNode()
            if (ui.isInserting()) {
                ui.createNode(extrasColumnFactory)
            } else {
                ui.useNode()
            }
            val extrasColumnUpdater: UiComposer = NodeUpdater.of(ui)
            NodeUpdater.set(extrasColumnUpdater, extrasColumnPolicy, UiNode.OPERATIONS.setMeasurePolicy())
            NodeUpdater.set(extrasColumnUpdater, extrasColumnLocals, UiNode.OPERATIONS.setLocals())
            val extrasColumnKeySetter: (UiNode, Int) -> Unit = UiNode.OPERATIONS.setKeyHash()
            if (extrasColumnUpdater.isInserting() || extrasColumnUpdater.rememberedValue() != extrasColumnKeyHash) {
                extrasColumnUpdater.updateRememberedValue(extrasColumnKeyHash)
                extrasColumnUpdater.applyChange(extrasColumnKeyHash, extrasColumnKeySetter)
            }
            extrasColumnContent.invoke(SkippableNodeUpdater.box(SkippableNodeUpdater.create(ui)), ui, 0)
            ui.startReplaceableGroup(2058660585)
            val extrasColumnScope: ColumnAreaImpl = ColumnAreaImpl.INSTANCE
            // additionalInfo receives the whole event and emits into the extras column, whose
            // groups stay open until it returns.
            additionalInfo(event, null, null, ui, 4104, 6)
            // closes the extras column and the details row
            ui.endReplaceableGroup()
            ui.endNode()
            ui.endReplaceableGroup()
            ui.endReplaceableGroup()
            // Ends the details row, bringing the group depth back to where it stood before the
            // expanded check.
            ui.endReplaceableGroup()
            ui.endNode()
            ui.endReplaceableGroup()
            ui.endReplaceableGroup()
        }

        // re-runs this content when the composition restarts it
        val scope: RestartScope? = ui.endRestartGroup()
        // When endRestartGroup returns null, no re-run lambda is registered and the method is not
        // restarted on its own.
        if (scope != null) {
            // The registered lambda calls detailsContent again with the same event and expanded
            // value and the composer it is given, passing changed with its lowest bit set through
            // ChangedFlags.update.
            scope.updateScope { nextComposer: UiComposer, _: Int ->
                detailsContent(event, expanded, nextComposer, ChangedFlags.update(changed or 1))
            }
        }
    }
}
