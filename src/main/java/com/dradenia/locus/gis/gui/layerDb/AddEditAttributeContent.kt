/*
 * Renders the body of the add/edit attribute dialog through two function objects that are called
 * as composable lambdas. AddEditAttributeContent takes content, two padding values, a Composer and
 * a change mask. It either skips to the end of its group or calls onActivityPostStarted with a
 * composableLambda that wraps an AddEditAttributeTokenContent. That inner object, given a scope
 * and an index, sets up a column node through a fixed sequence of Composer and updater calls. It
 * then emits dialog elements chosen from AddEditAttributeDialog.Token. Both objects work from the
 * same state, dialog, attributeState and selectionState passed in at construction.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

import o.AndroidComposeViewAccessibilityDelegateCompat
import o.AudioAttributesCompatParcelizer
import o.FileEntity
import o.component2
import o.component6
import o.consumeStableInsets
import o.consumeSystemWindowInsets
import o.getTags
import o.getValidFrom
import o.isVisible
import o.onActivityPostStarted
import o.onActivityPreDestroyed
import o.setContent
import o.setDrawerContent
import o.setDrawingCacheEnabled
import o.setDuplicateParentStateEnabled
import o.setFitBars
import o.setGuidelineEnd
import o.setKeyline
import o.setMargin
import o.setMenuItemBgColor
import o.setOnConstraintsChanged
import o.setOptimizationLevel

/**
 * Function object with the five-argument shape of a composable content lambda, holding the dialog
 * and the states that the inner content needs.
 */
internal class AddEditAttributeContent(
    private val state: AudioAttributesCompatParcelizer,
    private val dialog: AddEditAttributeDialog,
    private val attributeState: setKeyline<setDrawingCacheEnabled>,
    private val selectionState: setKeyline<setDuplicateParentStateEnabled>
) : (setContent, consumeSystemWindowInsets, consumeSystemWindowInsets, Composer, Int) -> Unit {

    override fun invoke(
        content: setContent,
        contentPadding: consumeSystemWindowInsets,
        otherPadding: consumeSystemWindowInsets,
        code: Composer,
        changed: Int
    ) {
        // skip recomposition when the inputs did not change
        var dirty = changed
        // When the 0xe bits of changed are all zero, nothing is known yet about content, so the
        // Composer is asked about it: 4 is recorded when the call returns true, otherwise 2.
        if ((changed and 0xe) == 0) {
            dirty = (if (code.RemoteActionCompatParcelizer(content)) 4 else 2) or changed
        }
        // Same check for contentPadding in the 0x70 bits, recording 32 or 16; otherPadding gets no
        // such check.
        if ((changed and 0x70) == 0) {
            dirty = dirty or (if (code.RemoteActionCompatParcelizer(contentPadding)) 32 else 16)
        }
        // 146 is 2 + 16 + 128: both argument slots hold their low value, bit 128 is set and the
        // other bits of 0x2db are clear. Only then, and only if code.skipping is true,
        // does the body end early.
        if ((dirty and 0x2db) == 146 && code.skipping) {
            // skipToGroupEnd leaves the group as it was last emitted, so none of the layout below
            // runs on this pass.
            code.skipToGroupEnd()
            return
        }

        val verticalAlignment = getValidFrom.RemoteActionCompatParcelizer.RatingCompat()
        val modifier = isVisible.read(Modifier, 0.0f, 1, null)
        // The content slot receives a composableLambda keyed -1372277882 that wraps a new
        // AddEditAttributeTokenContent. It is built from this call's content and contentPadding
        // plus the stored dialog and states.
        onActivityPostStarted.`MediaBrowserCompat$CustomActionResultReceiver`(
            state, modifier, null, null, 0, 0.0f,
            verticalAlignment, null, false, false, null, null,
            composableLambda(
                code, -1372277882, true,
                AddEditAttributeTokenContent(content, contentPadding, dialog, state, attributeState, selectionState)
            ),
            code, 102236208, 384, 3772
        )
    }
}

/**
 * Inner content for one index: it lays out a column and fills it either with the attribute's
 * elements or with the single token at that index.
 */
internal class AddEditAttributeTokenContent(
    private val content: setContent,
    private val contentPadding: consumeSystemWindowInsets,
    private val dialog: AddEditAttributeDialog,
    private val state: AudioAttributesCompatParcelizer,
    private val attributeState: setKeyline<setDrawingCacheEnabled>,
    private val selectionState: setKeyline<setDuplicateParentStateEnabled>
) : (onActivityPreDestroyed, Int, Composer, Int) -> Unit {

    override fun invoke(scope: onActivityPreDestroyed, index: Int, code: Composer, changed: Int) {
        // The modifier is wrapped in three steps: content first, then contentPadding, then a 16.0f
        // value from setFitBars.IconCompatParcelizer as the second of four float arguments.
        val modifier = consumeStableInsets.read(
            consumeStableInsets.`MediaBrowserCompat$CustomActionResultReceiver`(
                AndroidComposeViewAccessibilityDelegateCompat.write(
                    Modifier, content, false, null, false, 14, null
                ),
                contentPadding
            ),
            0.0f, setFitBars.IconCompatParcelizer(16.0f), 0.0f, 0.0f, 13, null
        )

        // column layout node
        code.RemoteActionCompatParcelizer(-483455358)
        // The measure policy is built from two alignment values, setMargin.read.read() and the one
        // from getValidFrom.
        val measurePolicy = setOptimizationLevel.`MediaBrowserCompat$CustomActionResultReceiver`(
            setMargin.read.read(),
            getValidFrom.RemoteActionCompatParcelizer.`MediaSessionCompat$ResultReceiverWrapper`(),
            code, 0
        )
        code.RemoteActionCompatParcelizer(-1323940314)
        val keyHash = component6.read(code, 0)
        val localMap = code.`PlaybackStateCompat$CustomAction`()
        val factory = FileEntity.write.write()
        val skippableContent = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
        // If the value from code.`MediaSessionCompat$ResultReceiverWrapper`() is not a component2,
        // component6.IconCompatParcelizer() runs first; the code continues the same way
        // afterwards.
        if (code.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
            component6.IconCompatParcelizer()
        }
        code.addOnPictureInPictureModeChangedListener()
        // When code.PlaybackStateCompat() is true, the node is created from factory; otherwise
        // addOnMultiWindowModeChangedListener is called instead, and both paths reach the updater
        // steps.
        if (code.PlaybackStateCompat()) {
            code.RemoteActionCompatParcelizer(factory)
        } else {
            code.addOnMultiWindowModeChangedListener()
        }
        val updater = setMenuItemBgColor.RemoteActionCompatParcelizer(code)
        // The updater applies measurePolicy and then localMap to the node, each through its own
        // setter from FileEntity.write.
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, measurePolicy, FileEntity.write.RemoteActionCompatParcelizer())
        setMenuItemBgColor.RemoteActionCompatParcelizer(updater, localMap, FileEntity.write.`MediaBrowserCompat$MediaItem`())
        val setKeyHash = FileEntity.write.read()
        // keyHash is written and passed to setKeyHash only when the updater reports
        // PlaybackStateCompat() true or holds a value other than keyHash; an unchanged key skips
        // both calls.
        if (updater.PlaybackStateCompat() || updater.initViewTreeOwners() != keyHash) {
            updater.write(keyHash)
            updater.IconCompatParcelizer(keyHash, setKeyHash)
        }
        skippableContent(
            setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(code)),
            code, 0
        )
        code.RemoteActionCompatParcelizer(2058660585)
        val columnScope: setOnConstraintsChanged = setGuidelineEnd.IconCompatParcelizer
        val attribute = AddEditAttributeDialog.attributeOf(attributeState)

        // with an attribute, show its name, type and, for a matching type, its parameters
        code.RemoteActionCompatParcelizer(1497365811)
        // shown is Unit exactly when attribute is non-null, and the branch further down uses that
        // to run only when nothing was shown here.
        val shown: Unit? = if (attribute == null) {
            null
        } else {
            AddEditAttributeDialog.Token.NAME.DialogElement(
                columnScope, dialog.viewModel,
                state.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(),
                code, 3142
            )
            AddEditAttributeDialog.Token.TYPE.DialogElement(
                columnScope, dialog.viewModel,
                state.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(),
                code, 3142
            )
            // PARAMETERS appears only when the selection is the very same object (===) as the
            // attribute's `MediaBrowserCompat$SearchResultReceiver`() value; an equal but distinct
            // object does not match.
            if (AddEditAttributeDialog.selectionOf(selectionState) === attribute.`MediaBrowserCompat$SearchResultReceiver`()) {
                AddEditAttributeDialog.Token.PARAMETERS.DialogElement(
                    columnScope, dialog.viewModel,
                    state.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(),
                    code, 3142
                )
            }
            Unit
        }
        code.MediaDescriptionCompat()

        // without an attribute, show the token at the given index
        code.RemoteActionCompatParcelizer(330612615)
        if (shown == null) {
            // values()[index] picks a token by declaration order; an index below 0 or not below
            // the token count throws ArrayIndexOutOfBoundsException.
            AddEditAttributeDialog.Token.values()[index].DialogElement(
                columnScope, dialog.viewModel,
                state.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(),
                code, 70
            )
        }
        // These closing calls run unconditionally after both branches, so the tail of calls on
        // code is the same with or without an attribute.
        code.MediaDescriptionCompat()
        code.MediaDescriptionCompat()
        code.`MediaBrowserCompat$SearchResultReceiver`()
        code.MediaDescriptionCompat()
        code.MediaDescriptionCompat()
    }
}
