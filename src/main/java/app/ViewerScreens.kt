/*
 * Two composable entry points for a zoomable image viewer. Each one fills in the parameters the
 * caller left to default, records per parameter whether it changed, and then either skips its work
 * or renders. zoomableDialog keeps a remembered boolean transition driven by visible. While the
 * dialog is shown or still animating, it remembers a pan offset and a ZoomState, then hands them
 * to ZoomableContainer.show with a body that renders ZoomableViewer.content. viewerScaffold
 * resolves its own defaults and forwards every argument to ZoomableViewer.layout. Both register a
 * restart scope that calls the same function again with the resolved arguments.
 */
package app

import androidx.compose.runtime.MutableState

public object ViewerScreens {

    /**
     * In defaults, bits 1, 2, 4, 8, 16, 32 and 64 mark visible, onDismiss, modifier, size,
     * viewerState, properties and content as omitted. In changed and dirty, each parameter owns a
     * three-bit slot starting at bit 1, in that same order.
     */
    @kotlin.jvm.JvmStatic
    fun zoomableDialog(
        visible: Boolean,
        onDismiss: NoArgFunction<VoidResult>,
        modifier: UiModifier?,
        size: Long,
        viewerState: ViewerState?,
        properties: ViewerProperties?,
        content: ThreeArgFunction<in ContentScope, in UiComposer, in Int, VoidResult>,
        composer: UiComposer,
        changed: Int,
        defaults: Int
    ) {
        // These are reassigned locals so the default branch can overwrite them and the restart
        // lambda captures the resolved values.
        var modifier = modifier
        var size = size
        var viewerState = viewerState
        var properties = properties
        val restartComposer = composer.startRestartGroup(-1_137_929_566)
        // Each parameter owns a few bits: defaulted, unchanged or changed since the last composition.
        var dirty = changed
        // Defaulted gives slot value 6. If the caller left the slot at 0, the composer is asked
        // instead, giving 4 when the value differs from last time and 2 when it is the same.
        if (defaults and 1 != 0) {
            dirty = changed or 6
        } else if (changed and 0x0000000e == 0) {
            dirty = changed or if (restartComposer.changed(visible)) 4 else 2
        }
        if (defaults and 2 != 0) {
            dirty = dirty or 0x00000030
        } else if (changed and 0x00000070 == 0) {
            dirty = dirty or if (restartComposer.changedInstance(onDismiss)) 0x00000020 else 16
        }
        val modifierDefault = defaults and 4
        if (modifierDefault != 0) {
            dirty = dirty or 0x00000180
        } else if (changed and 0x00000380 == 0) {
            dirty = dirty or if (restartComposer.changedValue(modifier)) 0x00000100 else 128
        }
        val sizeDefault = defaults and 8
        if (sizeDefault != 0) {
            dirty = dirty or 0x00000c00
        } else if (changed and 0x00001c00 == 0) {
            dirty = dirty or if (restartComposer.changedValue(size)) 0x00000800 else 1024
        }
        if (changed and 0x0000e000 == 0) {
            // viewerState has no defaulted value of 6: when it is omitted, its slot reads 8192
            // (same), because its default is remembered state that is cleared again below.
            dirty = dirty or if (defaults and 16 == 0 && restartComposer.changedValue(viewerState)) 16384 else 8192
        }
        val propertiesDefault = defaults and 32
        if (propertiesDefault != 0) {
            dirty = dirty or 0x00030000
        } else if (changed and 0x00070000 == 0) {
            dirty = dirty or if (restartComposer.changedValue(properties)) 0x00020000 else 65536
        }
        if (defaults and 64 != 0) {
            dirty = dirty or 0x00180000
        } else if (changed and 0x00380000 == 0) {
            dirty = dirty or if (restartComposer.changedInstance(content)) 0x00100000 else 0x00080000
        }
        // The mask keeps bit 0 plus the lowest and highest bit of every slot, and 599186 has only
        // each slot's lowest bit set. So a slot value of 2 or 6 passes, while 4 (changed) or a
        // forced bit 0 prevents skipping.
        if (dirty and 0x002db6db == 599186 && restartComposer.isSkipping()) {
            restartComposer.skipToGroupEnd()
        } else {
            restartComposer.startDefaults()
            // Bit 0 of changed with valid defaults means the defaults were already resolved. The
            // viewerState slot is zeroed so downstream calls compare that argument themselves.
            if ((changed and 1) != 0 && !restartComposer.defaultsInvalid()) {
                restartComposer.skipToGroupEnd()
                if ((defaults and 16) != 0) {
                    dirty = dirty and 0xe000.inv()
                }
            } else {
                if (modifierDefault != 0) {
                    modifier = UiModifier.DEFAULT as UiModifier
                }
                if (sizeDefault != 0) {
                    // The default size is a pair of zero dimensions.
                    size = Dimensions.pair(
                        Dimension.of(0.0f),
                        Dimension.of(0.0f)
                    )
                }
                if ((defaults and 16) != 0) {
                    // The default viewer state is remembered, so it survives recomposition instead
                    // of resetting.
                    viewerState = ViewerStates.remember(0, restartComposer, 0, 1)
                    dirty = dirty and 0xe000.inv()
                }
                if (propertiesDefault != 0) {
                    properties = ViewerProperties(true, false, false, null, false, false, 62, null)
                }
            }
            restartComposer.endDefaults()
            restartComposer.startReplaceableGroup(-492_369_756)
            // The transition is created once with false as its state, so a first composition with
            // visible true starts from hidden.
            var rememberedTransition = restartComposer.rememberedValue()
            if (rememberedTransition == UiComposer.Companion.empty()) {
                rememberedTransition = TransitionState(false)
                restartComposer.updateRememberedValue(rememberedTransition)
            }
            restartComposer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            val transitionState = rememberedTransition as TransitionState<Boolean>
            // The target follows visible on every composition.
            transitionState.updateTarget(visible)
            // The content stays composed while either state is true, so hiding keeps it on screen
            // until the current state reaches false.
            if (transitionState.currentState() || transitionState.targetState()) {
                restartComposer.startReplaceableGroup(-492_369_756)
                var rememberedOffset = restartComposer.rememberedValue()
                if (rememberedOffset == UiComposer.Companion.empty()) {
                    // The pan offset starts at zero and is remembered across compositions. The
                    // ZoomState below writes to it.
                    rememberedOffset = MutableValues.create(
                        PanOffset.box(PanOffset.Companion.zero()), null, 2, null
                    )
                    restartComposer.updateRememberedValue(rememberedOffset)
                }
                restartComposer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                val offsetValue = rememberedOffset as MutableState<PanOffset>

                // Screen metrics come from a composition local, so the zoom state reacts when the
                // local changes.
                val metrics = restartComposer.consume(
                    LocalKeys.screenMetrics() as LocalKey
                ) as ScreenMetrics
                val boxedSize = DimensionPair.box(size)
                restartComposer.startReplaceableGroup(511_388_516)
                // Both comparisons run on every pass to keep the composer's stored slots aligned.
                // The zoom state is rebuilt when either the size or the metrics differ, but the
                // pan offset state is kept.
                val sizeChanged = restartComposer.changedValue(boxedSize)
                val metricsChanged = restartComposer.changedValue(metrics)
                var rememberedZoom = restartComposer.rememberedValue()
                if (sizeChanged or metricsChanged || rememberedZoom == UiComposer.Companion.empty()) {
                    // Each pan update combines the two deltas and stores the result in
                    // offsetValue, which the body passes to ZoomableViewer.content.
                    val onPanChange = TwoArgFunction<PanDelta, PanDelta, VoidResult> { first, second ->
                        offsetValue.set(PanOffset.box(ZoomableViewer.combine(first, second)))
                        VoidResult.INSTANCE
                    }
                    rememberedZoom = ZoomState(size, metrics, 0, onPanChange, 4, null)
                    restartComposer.updateRememberedValue(rememberedZoom)
                }
                restartComposer.endReplaceableGroup()

                // These are snapshotted into vals so the body lambda captures fixed values rather
                // than the mutable locals.
                val currentModifier = modifier
                val currentDirty = dirty
                val currentViewerState = viewerState
                val body = TwoArgFunction<UiComposer, Int, VoidResult> { innerComposer, innerChanged ->
                    if ((innerChanged and 11) == 2 && innerComposer.isSkipping()) {
                        innerComposer.skipToGroupEnd()
                    } else {
                        // Slots are moved to match the callee's parameter order. viewerState (bits
                        // 13–15) shifts right 6 into slot 3, modifier (bits 7–9) shifts left 3
                        // into slot 4, and content (bits 19–21) shifts right 6 into slot 5. The
                        // first two slots are filled with constants.
                        val shifted = currentDirty shr 6
                        ZoomableViewer.content(
                            transitionState, offsetValue, currentViewerState, currentModifier, content,
                            innerComposer,
                            TransitionState.STABILITY or 0x30 or (shifted and 0x380) or
                                (currentDirty shl 3 and 0x1c00) or (0xe000 and shifted),
                            0
                        )
                    }
                    VoidResult.INSTANCE
                }
                @Suppress("UNCHECKED_CAST")
                ZoomableContainer.show(
                    rememberedZoom as ZoomController,
                    onDismiss,
                    properties,
                    ComposableLambdas.create(restartComposer, -848_116_919, true, body)
                        as TwoArgFunction<UiComposer, Int, VoidResult>,
                    restartComposer,
                    dirty and 0x00000070 or 0xc00 or (dirty shr 9 and 0x380),
                    0
                )
            }
        }
        // The restart scope re-invokes with the same arguments and defaults. Bit 0 is set in
        // changed before passing it through ChangedFlags.update.
        restartComposer.endRestartGroup()?.updateScope { nextComposer: UiComposer, _: Int ->
            zoomableDialog(
                visible, onDismiss, modifier, size, viewerState, properties, content, nextComposer,
                ChangedFlags.update(changed or 1), defaults
            )
            VoidResult.INSTANCE
        }
    }

    /**
     * In defaults, bits 1 through 256 mark content, onDismiss, modifier, header, footer, enabled,
     * colors, insets and touchSource as omitted, with each one also owning a three-bit slot in
     * changed.
     */
    @kotlin.jvm.JvmStatic
    fun viewerScaffold(
        content: TwoArgFunction<in UiComposer, in Int, VoidResult>,
        onDismiss: NoArgFunction<VoidResult>,
        modifier: UiModifier?,
        header: TwoArgFunction<in UiComposer, in Int, VoidResult>?,
        footer: TwoArgFunction<in UiComposer, in Int, VoidResult>?,
        enabled: Boolean,
        colors: ViewerColors?,
        insets: ViewerInsets?,
        touchSource: TouchSource?,
        composer: UiComposer,
        changed: Int,
        defaults: Int
    ) {
        var modifier = modifier
        var header = header
        var footer = footer
        var enabled = enabled
        var colors = colors
        var insets = insets
        var touchSource = touchSource
        val restartComposer = composer.startRestartGroup(1_826_340_448)
        // Each parameter owns a few bits: defaulted, unchanged or changed since the last composition.
        var dirty = changed
        if (defaults and 1 != 0) {
            dirty = changed or 6
        } else if (changed and 0x0000000e == 0) {
            dirty = changed or if (restartComposer.changedInstance(content)) 4 else 2
        }
        if (defaults and 2 != 0) {
            dirty = dirty or 0x00000030
        } else if (changed and 0x00000070 == 0) {
            dirty = dirty or if (restartComposer.changedInstance(onDismiss)) 0x00000020 else 16
        }
        val modifierDefault = defaults and 4
        if (modifierDefault != 0) {
            dirty = dirty or 0x00000180
        } else if (changed and 0x00000380 == 0) {
            dirty = dirty or if (restartComposer.changedValue(modifier)) 0x00000100 else 128
        }
        val headerDefault = defaults and 8
        if (headerDefault != 0) {
            dirty = dirty or 0x00000c00
        } else if (changed and 0x00001c00 == 0) {
            dirty = dirty or if (restartComposer.changedInstance(header)) 0x00000800 else 1024
        }
        val footerDefault = defaults and 16
        if (footerDefault != 0) {
            dirty = dirty or 0x00006000
        } else if (changed and 0x0000e000 == 0) {
            dirty = dirty or if (restartComposer.changedInstance(footer)) 0x00004000 else 8192
        }
        val enabledDefault = defaults and 32
        if (enabledDefault != 0) {
            dirty = dirty or 0x00030000
        } else if (changed and 0x00070000 == 0) {
            dirty = dirty or if (restartComposer.changed(enabled)) 0x00020000 else 65536
        }
        // colors follows the same pattern as viewerState above: an omitted value counts as
        // unchanged, and its slot is cleared once the composed default is chosen.
        if (changed and 0x00380000 == 0) {
            dirty = dirty or if (defaults and 64 == 0 && restartComposer.changedValue(colors)) 0x00100000 else 0x00080000
        }
        val insetsDefault = defaults and 128
        if (insetsDefault != 0) {
            dirty = dirty or 0x00c00000
        } else if (changed and 0x01c00000 == 0) {
            dirty = dirty or if (restartComposer.changedValue(insets)) 0x00800000 else 0x00400000
        }
        val touchSourceDefault = defaults and 256
        if (touchSourceDefault != 0) {
            dirty = dirty or 0x06000000
        } else if (changed and 0x0e000000 == 0) {
            dirty = dirty or if (restartComposer.changedValue(touchSource)) 0x04000000 else 0x02000000
        }
        // The same skip test covers nine slots. 38347922 has only the lowest bit of each slot set,
        // so any slot reporting 4, or a forced bit 0, forces a full run.
        if (dirty and 0x0b6db6db == 38347922 && restartComposer.isSkipping()) {
            restartComposer.skipToGroupEnd()
        } else {
            restartComposer.startDefaults()
            // When defaults are still valid, earlier resolved values are kept and the default
            // colors slot is zeroed so the callee compares it.
            if ((changed and 1) != 0 && !restartComposer.defaultsInvalid()) {
                restartComposer.skipToGroupEnd()
                if ((defaults and 64) != 0) {
                    dirty = dirty and 0x380000.inv()
                }
            } else {
                if (modifierDefault != 0) {
                    modifier = UiModifier.DEFAULT as UiModifier
                }
                if (headerDefault != 0) {
                    // An omitted header or footer becomes null, and enabled defaults to true.
                    header = null
                }
                if (footerDefault != 0) {
                    footer = null
                }
                if (enabledDefault != 0) {
                    enabled = true
                }
                if ((defaults and 64) != 0) {
                    // Default colors are computed through the composer, which is why their slot
                    // cannot be treated as static.
                    colors = ViewerDefaults.INSTANCE.colors(0L, 0L, 0L, 0L, 0L, 0L, restartComposer, 1572864, 63)
                    dirty = dirty and 0x380000.inv()
                }
                if (insetsDefault != 0) {
                    insets = ViewerDefaults.INSTANCE.insets()
                }
                if (touchSourceDefault != 0) {
                    // The default touch source is created once and remembered, so the same
                    // instance serves every recomposition.
                    restartComposer.startReplaceableGroup(-492_369_756)
                    var rememberedSource = restartComposer.rememberedValue()
                    if (rememberedSource == UiComposer.Companion.empty()) {
                        rememberedSource = TouchSources.create()
                        restartComposer.updateRememberedValue(rememberedSource)
                    }
                    restartComposer.endReplaceableGroup()
                    touchSource = rememberedSource as TouchSource
                }
            }
            restartComposer.endDefaults()

            // The parameter order matches ZoomableViewer.layout, so every slot is forwarded in
            // place. Together the masks keep all slot bits and drop only bit 0.
            ZoomableViewer.layout(
                content, onDismiss, modifier, header, footer, enabled, colors, insets, touchSource, restartComposer,
                (dirty and 0xe) or (dirty and 0x70) or (dirty and 0x380) or (dirty and 0x1c00) or
                    (0xe000 and dirty) or (dirty and 0x70000) or (dirty and 0x380000) or
                    (dirty and 0x1c00000) or (dirty and 0xe000000)
            )
        }
        // The scaffold is re-invoked on restart with its resolved arguments, the original defaults
        // and bit 0 forced in changed.
        restartComposer.endRestartGroup()?.updateScope { nextComposer: UiComposer, _: Int ->
            viewerScaffold(
                content, onDismiss, modifier, header, footer, enabled, colors, insets, touchSource, nextComposer,
                ChangedFlags.update(changed or 1), defaults
            )
            VoidResult.INSTANCE
        }
    }
}
