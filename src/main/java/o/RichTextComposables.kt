/*
 * Renders a RichTextContent value, meaning its text plus inline content, as composable text in
 * several fixed layouts. ComposeSurface resolves each styling argument against a defaults bitmask
 * and forwards the results to the text call PurchaseResponse.IconCompatParcelizer.
 * ComposePlacement and ComposeWrite hand a content lambda to PurchaseResponse.read. Inside that
 * lambda, ComposePlacement calls the text function directly and ComposeWrite goes through
 * ComposeSurface. ComposeSimple and ComposeMedia are fixed-argument entry points into
 * ComposePlacement and ComposeWrite. Every function first takes a composer for its own group,
 * emits through it, and finally registers a lambda that calls the same function again.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

@Suppress("unused")
object RichTextComposables {

    /**
     * Shows [richText] as text with the given attributes. Each set bit of [defaults] replaces the
     * matching argument with its default value.
     */
    @JvmStatic
    fun ComposeSurface(
        richText: RichTextContent,
        color: Long,
        fontSize: Long,
        fontStyle: TransferFolderErrorException?,
        fontWeight: AddSecondaryEmailsErrorException?,
        letterSpacing: Long,
        textAlign: setMinimumScale?,
        lineHeight: Long,
        overflow: Int,
        maxLines: Int,
        style: DeleteFileRequestErrorException?,
        modifier: Modifier?,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaults: Int,
    ) {
        // Every later call in the body, including the restart registration at the end, uses the
        // composer returned here rather than the one passed in.
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(809642168)
        // Bit 0x1 of defaults is never tested, so checking starts at 0x2. For example, defaults =
        // 0x6 replaces both color and fontSize, while fontStyle still comes from its argument.
        val textColor = if ((defaults and 0x2) != 0) {
            getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$SearchResultReceiver`()
        } else {
            color
        }
        val textSize = if ((defaults and 0x4) != 0) {
            setMaxVisibleValueCount.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`()
        } else {
            fontSize
        }
        val textFontStyle = if ((defaults and 0x8) != 0) null else fontStyle
        val textFontWeight = if ((defaults and 0x10) != 0) null else fontWeight
        val textLetterSpacing = if ((defaults and 0x20) != 0) {
            setMaxVisibleValueCount.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`()
        } else {
            letterSpacing
        }
        val textAlignment = if ((defaults and 0x40) != 0) null else textAlign
        val textLineHeight = if ((defaults and 0x80) != 0) {
            setMaxVisibleValueCount.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`()
        } else {
            lineHeight
        }
        val textOverflow = if ((defaults and 0x100) != 0) setScaleLevels.IconCompatParcelizer.write() else overflow
        // With bit 0x200 set, the line count gets no cap from this argument.
        val textMaxLines = if ((defaults and 0x200) != 0) Int.MAX_VALUE else maxLines
        val textStyle: DeleteFileRequestErrorException?
        val styleChanged: Int
        if ((defaults and 0x400) != 0) {
            // The default style is the one currently provided to the composition.
            textStyle = restartComposer.write(PurchaseResponse.`MediaBrowserCompat$CustomActionResultReceiver`())
            // Because the style now comes from the composition instead of the caller, the caller's
            // flags for it are cleared. For example, changed1 = 0xF becomes 0x1.
            styleChanged = changed1 and 0xe.inv()
        } else {
            textStyle = style
            styleChanged = changed1
        }
        // The Modifier companion is the empty modifier, so bit 0x800 drops any caller-supplied
        // modifier.
        val textModifier: Modifier? = if ((defaults and 0x800) != 0) {
            Modifier
        } else {
            modifier
        }

        val text = richText.text
        val inlineContent = richText.inlineContent
        // Moves the change flags of this function's parameters to the positions of the text call's parameters.
        val shiftedChanged = changed shl 3
        // The upper bits of changed feed the second flag word passed to the text call.
        val highChanged = changed shr 21
        // Parameters this function does not expose are passed as fixed nulls, false or zero. The
        // second flag word always has 0x40000 set, whatever changed holds.
        PurchaseResponse.IconCompatParcelizer(
            text, textModifier, textColor, textSize, textFontStyle, textFontWeight, null,
            textLetterSpacing, null, textAlignment, textLineHeight, textOverflow, false, textMaxLines, 0,
            inlineContent, null, textStyle, restartComposer,
            (shiftedChanged and 0x1c00) or ((styleChanged and 0x70) or (shiftedChanged and 0x380)) or
                (0xe000 and shiftedChanged) or (shiftedChanged and 0x70000) or
                ((changed shl 6) and 0x1c00000) or ((changed shl 9) and 0x70000000),
            (highChanged and 0x70) or ((highChanged and 0xe) or 0x40000) or
                ((changed shr 18) and 0x1c00) or ((styleChanged shl 21) and 0x1c00000),
            86336,
        )

        // The lambda reruns this function with the next composer, the already resolved values and
        // the same defaults, so flagged arguments are resolved again on each restart. The
        // expression changed or 1 sets the lowest flag bit.
        restartComposer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            ComposeSurface(
                richText, textColor, textSize, textFontStyle, textFontWeight, textLetterSpacing,
                textAlignment, textLineHeight, textOverflow, textMaxLines, textStyle, textModifier, nextComposer,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1),
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed1),
                defaults,
            )
        }
    }

    /**
     * Shows [richText] with spacing that depends on [position]; bit 2 of [defaults] selects
     * [Placement.BOTTOM], bit 4 selects the empty modifier.
     */
    @JvmStatic
    fun ComposePlacement(
        richText: RichTextContent,
        position: Placement?,
        modifier: Modifier?,
        composer: Composer,
        changed: Int,
        defaults: Int,
    ) {
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-1810615128)
        // When bit 2 is clear, position must be non-null, because the content lambda reads it with
        // the !! operator.
        val placement = if ((defaults and 2) != 0) Placement.BOTTOM else position
        val outerModifier: Modifier? = if ((defaults and 4) != 0) {
            Modifier
        } else {
            modifier
        }
        // The content lambda runs through this call, not at the point where it is built here.
        PurchaseResponse.read(
            setSafeBrowsingAllowlist.RemoteActionCompatParcelizer.read(restartComposer, 6).`MediaBrowserCompat$MediaItem`(),
            composableLambda(
                restartComposer, -1861031783, true,
                labelContent@{ innerComposer: Composer, innerChanged: Int ->
                    // Nothing changed since the last composition: skip the content.
                    if ((innerChanged and 0xb) == 2 && innerComposer.skipping) {
                        innerComposer.skipToGroupEnd()
                        return@labelContent
                    }
                    val text = richText.text
                    val inlineContent = richText.inlineContent
                    // Every placement starts from the same base modifier built with 40.0f, and the
                    // padding is added after it.
                    val sizedModifier = isVisible.IconCompatParcelizer(
                        Modifier,
                        setFitBars.IconCompatParcelizer(40.0f),
                    )
                    // The when covers both Placement constants. BOTTOM gives 32 horizontally and 8
                    // vertically, while CENTER gives 24 and 16.
                    val horizontalPadding = when (placement!!) {
                        Placement.BOTTOM -> setFitBars.IconCompatParcelizer(32.0f)
                        Placement.CENTER -> setFitBars.IconCompatParcelizer(24.0f)
                    }
                    val verticalPadding = when (placement) {
                        Placement.BOTTOM -> setFitBars.IconCompatParcelizer(8.0f)
                        Placement.CENTER -> setFitBars.IconCompatParcelizer(16.0f)
                    }
                    // The outer modifier is chained after the sized and padded one, so the
                    // caller's modifier is applied last.
                    PurchaseResponse.IconCompatParcelizer(
                        text,
                        setTransitionListener.read(sizedModifier, horizontalPadding, verticalPadding)
                            .IconCompatParcelizer(outerModifier),
                        setSafeBrowsingAllowlist.RemoteActionCompatParcelizer
                            .`MediaBrowserCompat$CustomActionResultReceiver`(innerComposer, 6).MediaMetadataCompat(),
                        0L, null,
                        AddSecondaryEmailsErrorException.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(),
                        null, 0L, null, null, 0L, 0, false, 0, 0, inlineContent, null, null, innerComposer,
                        196608, 262144, 229336,
                    )
                },
            ),
            restartComposer,
            48,
        )

        // Like the other restart blocks, this one reruns ComposePlacement with the resolved
        // placement and modifier and with changed or 1.
        restartComposer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            ComposePlacement(
                richText, placement, outerModifier, nextComposer,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1),
                defaults,
            )
        }
    }

    /** Shows [richText] at the default position with a zero padding. */
    @JvmStatic
    fun ComposeSimple(
        richText: RichTextContent,
        composer: Composer,
        changed: Int,
    ) {
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(-2036155873)
        // Null position with defaults 2 makes ComposePlacement substitute Placement.BOTTOM. Bit 4
        // is clear, so the modifier built here from Modifier and four zero values is used.
        ComposePlacement(
            richText,
            null,
            getSafeBrowsingPrivacyPolicyUrl.read(Modifier, 0.0f, 0.0f, 0.0f, 0.0f, 15, null),
            restartComposer,
            8,
            2,
        )

        restartComposer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            ComposeSimple(
                richText, nextComposer,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1),
            )
        }
    }

    /** Shows [richText] in a 32dp tall, aligned area; bit 2 of [defaults] selects the empty modifier. */
    @JvmStatic
    fun ComposeWrite(
        richText: RichTextContent,
        modifier: Modifier?,
        composer: Composer,
        changed: Int,
        defaults: Int,
    ) {
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(580435616)
        // Only bit 2 is tested, and it replaces the caller's modifier with the empty one.
        val outerModifier: Modifier? = if ((defaults and 2) != 0) {
            Modifier
        } else {
            modifier
        }
        // This mirrors ComposePlacement, but takes write() from the composer lookup instead of
        // MediaBrowserCompat$MediaItem().
        PurchaseResponse.read(
            setSafeBrowsingAllowlist.RemoteActionCompatParcelizer.read(restartComposer, 6).write(),
            composableLambda(
                restartComposer, -1658962735, true,
                barContent@{ innerComposer: Composer, innerChanged: Int ->
                    // Nothing changed since the last composition: skip the content.
                    if ((innerChanged and 0xb) == 2 && innerComposer.skipping) {
                        innerComposer.skipToGroupEnd()
                        return@barContent
                    }
                    // The bar modifier is the 32.0f-sized base wrapped by isVisible with the
                    // getValidFrom value and false, then followed by the caller's modifier.
                    val barModifier = isVisible.`MediaBrowserCompat$CustomActionResultReceiver`(
                        isVisible.IconCompatParcelizer(
                            Modifier,
                            setFitBars.IconCompatParcelizer(32.0f),
                        ),
                        getValidFrom.RemoteActionCompatParcelizer.`MediaBrowserCompat$MediaItem`(),
                        false,
                        2,
                        null,
                    ).IconCompatParcelizer(outerModifier)
                    // The color is read from the inner composer, which means it is resolved each
                    // time the content runs.
                    val textColor = setSafeBrowsingAllowlist.RemoteActionCompatParcelizer
                        .`MediaBrowserCompat$CustomActionResultReceiver`(innerComposer, 6).MediaDescriptionCompat()
                    // Here defaults 2044 is 0x7FC, which sets bits 0x4 through 0x400. Only color
                    // (0x2) and modifier (0x800) come from the arguments, and all other styling
                    // falls back to ComposeSurface's defaults, including the composition's current
                    // style.
                    ComposeSurface(
                        richText, textColor, 0L, null, null, 0L, null, 0L, 0, 0, null, barModifier,
                        innerComposer, 8, 0, 2044,
                    )
                },
            ),
            restartComposer,
            48,
        )

        // The restart call passes outerModifier together with the original defaults, so bit 2
        // keeps choosing the empty modifier on later runs.
        restartComposer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            ComposeWrite(
                richText, outerModifier, nextComposer,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1),
                defaults,
            )
        }
    }

    /** Shows [richText] through [ComposeWrite] with a zero padding. */
    @JvmStatic
    fun ComposeMedia(
        richText: RichTextContent,
        composer: Composer,
        changed: Int,
    ) {
        val restartComposer = composer.`MediaBrowserCompat$CustomActionResultReceiver`(346153873)
        // With defaults 0, ComposeWrite keeps the zero-padding modifier built here instead of
        // replacing it with the empty one.
        ComposeWrite(
            richText,
            getSafeBrowsingPrivacyPolicyUrl.read(Modifier, 0.0f, 0.0f, 0.0f, 0.0f, 15, null),
            restartComposer,
            8,
            0,
        )

        // The restart rebuilds the padding modifier on each run, because ComposeMedia itself
        // builds it.
        restartComposer.`MediaSessionCompat$QueueItem`()?.read { nextComposer: Composer, _: Int ->
            ComposeMedia(
                richText, nextComposer,
                isActivityInOnResume.`MediaBrowserCompat$CustomActionResultReceiver`(changed or 1),
            )
        }
    }
}
