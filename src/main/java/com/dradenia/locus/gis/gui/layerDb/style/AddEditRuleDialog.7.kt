package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.FragmentManager
import common.AnimatedVisibilities
import common.AreaStyleState
import o.ArrayUtils2
import common.BaseDialog
import common.ChangedFlags
import common.ColumnContext
import common.Dimens
import common.Dropdowns
import common.FlowStates
import common.FontStyleValue
import common.LambdaBlocks
import common.LineStyleState
import common.MutableFlowStates
import common.MutableValueState
import common.Paddings
import common.PreviewItem
import common.RuleInput
import common.RuleOptions
import common.RuleState
import common.ShapeStyleState
import common.ShapeType
import common.Sizes
import common.Spacers
import common.StableFlags
import common.StylePreview
import common.StylePreviews
import common.StyleValues
import common.TextAlignValue
import common.UiText
import common.Texts
import common.UiComposer
import common.UiModifier
import common.ValueState
import common.VisibilityScope

class AddEditRuleDialog : BaseDialog() {

    enum class Token(
        private val titleRes: Int,
        private val content: (Token, ColumnContext, RuleState, RuleInput, RuleOptions, FragmentManager, UiComposer, Int) -> Unit
    ) {
        ;

        // LOCAL RENDERING
        private fun renderPanel(column: ColumnContext, style: LineStyleState, parentComposer: UiComposer, rowFlags: Int) {
            // start group
            val composer = parentComposer.startRestartGroup(-515864951)
            val previewState = FlowStates.collect(style.previewItems(), null, composer, 8, 1)

            // preview of the style
            val previewTarget = style.previewSource().value()!!
            // Keeps bits 7-9 of rowFlags and sets bit 6, e.g. rowFlags 0x3ff gives 0x3c0.
            renderRule(previewTarget, linePreviewItems(previewState), composer, rowFlags and 0x380 or 0x40)

            // pattern
            val patternState = MutableFlowStates.collect(style.pattern(), null, composer, 8, 1)
            // Moves bits 7-9 of rowFlags up to bits 10-12, e.g. 0x380 gives 0x1c00. The pattern
            // and color options both use this value.
            val optionFlags = rowFlags shl 3 and 0x1c00
            patternOption(com.dradenia.locus.core.R.string.pattern, patternState, null, composer, optionFlags, 4)

            // panel width
            widthOption(
                com.dradenia.locus.core.gis.R.string.width,
                StyleValues.Companion.lineWidths(),
                MutableFlowStates.collect(style.width(), null, composer, StableFlags.FLOW, 1),
                FlowStates.collect(style.width().limits(), null, composer, 8, 1),
                MutableFlowStates.collect(style.widthUnits(), null, composer, 8, 1),
                composer,
                rowFlags shl 9 and 0x70000 or 0x30
            )

            // color
            val colorState = MutableFlowStates.collect(style.color(), null, composer, 8, 1)
            colorOption(
                com.dradenia.locus.core.R.string.color,
                LambdaBlocks.create(composer, -134645600, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                colorState,
                composer,
                optionFlags or 0x30
            )

            // Moves bits 7-9 down to bits 4-6 and sets bit 3, e.g. 0x380 gives 0x78.
            renderPanelSummary(style, composer, rowFlags shr 3 and 0x70 or 8)

            // visibility of the animated sections below
            val borderVisibleState = FlowStates.collect(style.borderVisible(), null, composer, 8, 1)
            val borderVisible = isPreviewVisible(borderVisibleState)
            // Collections inside this block use innerComposer, so their state belongs to the
            // animated section and not to the panel group.
            val borderContent = LambdaBlocks.create(composer, -1640051359, true,
                { _: VisibilityScope, innerComposer: UiComposer, _: Int ->
                    widthOption(
                        com.dradenia.locus.core.gis.R.string.width,
                        StyleValues.Companion.borderWidths(),
                        MutableFlowStates.collect(style.borderWidth(), null, innerComposer, StableFlags.FLOW, 1),
                        FlowStates.collect(style.borderWidth().limits(), null, innerComposer, 8, 1),
                        MutableFlowStates.collect(style.borderWidthUnits(), null, innerComposer, StableFlags.FLOW, 1),
                        innerComposer,
                        rowFlags shl 9 and 0x70000 or 0x30
                    )
                }) as (VisibilityScope, UiComposer, Int) -> Unit
            // Keeps only bits 1-3 of rowFlags, the column's bits, plus fixed bits 19-20. Both
            // animated sections share this value.
            val visibilityFlags = rowFlags and 0xe or 0x180000

            // border width, shown only while visible
            AnimatedVisibilities.show(
                column, borderVisible, null, null, null, null,
                borderContent, composer, visibilityFlags, 30
            )

            // second animated section with the same visibility
            AnimatedVisibilities.show(
                column, isPreviewVisible(borderVisibleState), null, null, null, null,
                LambdaBlocks.create(composer, -575111592, true,
                    { _: VisibilityScope, _: UiComposer, _: Int -> }) as (VisibilityScope, UiComposer, Int) -> Unit,
                composer, visibilityFlags, 30
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderPanel(column, style, restartComposer, ChangedFlags.update(rowFlags or 1))
            }
        }

        private fun renderGroup(style: AreaStyleState, parentComposer: UiComposer, flags: Int) {

            // start group
            val composer = parentComposer.startRestartGroup(-476799889)
            val previewState = FlowStates.collect(style.previewItems(), null, composer, 8, 1)

            // preview of the style
            val previewTarget = style.previewSource().value()!!
            // Here bits 4-6 move to bits 7-9, e.g. flags 0x70 gives 0x3f0 with bit 6 set, unlike
            // renderPanel, which keeps bits 7-9.
            renderRule(previewTarget, areaPreviewItems(previewState), composer, flags shl 3 and 0x380 or 0x40)

            // color
            val colorState = MutableFlowStates.collect(style.color(), null, composer, 8, 1)
            val colorPreview = LambdaBlocks.create(composer, 1813425094, true,
                { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit
            // Bits 4-6 move to bits 10-12, e.g. 0x70 gives 0x1c00. Pattern uses this value
            // directly and both color pickers use colorFlags.
            val optionFlags = flags shl 6 and 0x1c00
            val colorFlags = optionFlags or 0x30
            colorOption(com.dradenia.locus.core.R.string.color, colorPreview, colorState, composer, colorFlags)

            // stroke pattern
            patternOption(
                com.dradenia.locus.core.gis.R.string.stroke_pattern,
                MutableFlowStates.collect(style.strokePattern(), null, composer, 8, 1),
                null, composer, optionFlags, 4
            )

            // panel width
            widthOption(
                com.dradenia.locus.core.gis.R.string.stroke_width,
                StyleValues.Companion.strokeWidths(),
                MutableFlowStates.collect(style.strokeWidth(), null, composer, StableFlags.FLOW, 1),
                FlowStates.collect(style.strokeWidth().limits(), null, composer, 8, 1),
                MutableFlowStates.collect(style.strokeWidthUnits(), null, composer, 8, 1),
                composer,
                flags shl 12 and 0x70000 or 0x30
            )

            // color palette for stroke
            val strokeColorState = MutableFlowStates.collect(style.strokeColor(), null, composer, 8, 1)
            colorOption(
                com.dradenia.locus.core.gis.R.string.stroke_color,
                LambdaBlocks.create(composer, 1949466173, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                strokeColorState,
                composer,
                colorFlags
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderGroup(style, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        /**
         * Shared preview block: a 96 dp drawing with 16 dp horizontal padding, then a 16 dp gap,
         * the label and a 12 dp gap.
         */
        private fun renderRule(previewTarget: StylePreview.Target, previewItems: List<PreviewItem>, parentComposer: UiComposer, flags: Int) {

            // start group
            val composer = parentComposer.startRestartGroup(-1616178530)

            // preview drawing
            StylePreviews.show(
                previewTarget,
                previewItems,
                Sizes.height(
                    Paddings.pad(
                        Sizes.fillWidth(UiModifier.Companion, 0.0f, 1, null),
                        Dimens.dp(16.0f), 0.0f, 2, null
                    ),
                    Dimens.dp(96.0f)
                ),
                composer,
                flags and 0xe or 0x1c0,
                0
            )

            // spacing and preview label
            Spacers.spacer(Sizes.height(UiModifier.Companion, Dimens.dp(16.0f)), composer, 6)
            Texts.text(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.preview),
                0L, 0L,
                FontStyleValue.box(FontStyleValue.Companion.preset()),
                null, 0L,
                TextAlignValue.box(TextAlignValue.Companion.preset()),
                0L, 0, 0, null,
                Sizes.fillWidth(UiModifier.Companion, 0.0f, 1, null),
                composer,
                UiText.Resource.STABILITY,
                48, 1974
            )
            Spacers.spacer(Sizes.height(UiModifier.Companion, Dimens.dp(12.0f)), composer, 6)

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderRule(previewTarget, previewItems, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        private fun renderShape(style: ShapeStyleState, parentComposer: UiComposer, flags: Int) {
            // start group
            val composer = parentComposer.startRestartGroup(-597055617)

            // available shapes and the selected one
            val shapeState = MutableFlowStates.collect(style.shape(), null, composer, 8, 1)
            // Every ShapeType is offered in declaration order, and the dropdown labels each entry
            // with its enum name.
            val shapes = ArrayUtils2.toList(ShapeType.values())
            val selectedShape: ShapeType = currentShape(shapeState)

            // selection callback, remembered until the state changes
            composer.startReplaceableGroup(1157296644)
            // The callback is rebuilt only when shapeState changed or nothing has been stored yet,
            // so recomposition reuses the same lambda instance.
            val changed = composer.changed(shapeState)
            var onSelect = composer.rememberedValue()
            // The empty sentinel marks a slot that has never been written.
            if (changed || onSelect == UiComposer.Companion.empty()) {
                onSelect = { _: ShapeType -> }
                composer.updateRememberedValue(onSelect)
            }
            // This replaceable group has to close before the dropdown is emitted, so that the
            // remembered slot stays at a fixed position.
            composer.endReplaceableGroup()
            Dropdowns.select(
                shapes,
                selectedShape,
                onSelect as (ShapeType) -> Unit,
                { shape: ShapeType -> shape.name },
                false,
                LambdaBlocks.create(composer, -1098070456, true, { _: UiComposer, _: Int -> }) as (UiComposer, Int) -> Unit,
                UiText.Resource(com.dradenia.locus.core.gis.R.string.shape),
                null, false, false, null,
                composer,
                UiText.Resource.STABILITY shl 18 or 0x30c08,
                0, 1936
            )

            // end group
            composer.endRestartGroup()?.updateScope { restartComposer, _ ->
                renderShape(style, restartComposer, ChangedFlags.update(flags or 1))
            }
        }

        private fun currentShape(shapeState: MutableValueState<ShapeType>): ShapeType {
            // This cast throws if the state is not a ValueState or its current value is not a
            // ShapeType.
            return (shapeState as ValueState<*>).current() as ShapeType
        }
    }
}
