/*
 * Renders one rule as a column holding the rule item and, below every rule but the last, a
 * divider. First it updates the change flags from hasTopBar and may skip the whole group.
 * Otherwise it calls code in a fixed sequence: the layout setup, the alignment, the scope and the
 * key hash, then the rule item with its matching ruler, then the divider. It ends with closing
 * calls on code. The steps run in order, and the closing calls depend on the setup calls made
 * earlier.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import o.FileEntity
import o.ServiceEntity
import o.VectorLayerListener
import o.VectorRule
import o.component2
import o.component6
import o.consumeStableInsets
import o.f
import o.getGdprLocusGISConfirmedAt
import o.getTags
import o.getValidFrom
import o.setConstraintSet
import o.setDrawerContent
import o.setDrawingCacheEnabled
import o.setFitBars
import o.setGuidelineEnd
import o.setKeyline
import o.setMargin
import o.setMenuItemBgColor
import o.setOptimizationLevel

internal class ContentLambda(
	private val fragment: StyleFragment,
	private val listener: VectorLayerListener,
	private val rule: VectorRule,
	private val index: Int,
	private val horizontalPadding: Int,
	private val rulers: setKeyline<List<setDrawingCacheEnabled>>,
	private val rules: setKeyline<List<Pair<String, VectorRule>>>,
) : Function4<setConstraintSet, Boolean, Composer, Int, Unit> {
	override fun invoke(
		paddingValues: setConstraintSet,
		hasTopBar: Boolean,
		code: Composer,
		changedFlags: Int,
	) {
		var changed = changedFlags
		// Zero in the 0x70 bits means the caller sent no state for hasTopBar. In that case
		// code.read(hasTopBar) decides: 0x20 when it reports a change, else 0x10. For example,
		// changedFlags 0 with an unchanged hasTopBar gives 0x10.
		if ((changed and 0x70) == 0) {
			changed = changed or if (code.read(hasTopBar)) 0x20 else 0x10
		}
		// When the 0x2d1 bits equal exactly 0x90 and code.skipping is true, the whole row
		// is skipped.
		if ((changed and 0x2d1) == 0x90 && code.skipping) {
			code.skipToGroupEnd()
			// This return comes before any setup call on code, so the skip path leaves nothing to
			// close.
			return
		}
		code.RemoteActionCompatParcelizer(-483455358)
		val modifier: Modifier = Modifier
		val alignment: ServiceEntity = setOptimizationLevel.`MediaBrowserCompat$CustomActionResultReceiver`(
			setMargin.read.read(),
			getValidFrom.RemoteActionCompatParcelizer.`MediaSessionCompat$ResultReceiverWrapper`(),
			code,
			0,
		)
		code.RemoteActionCompatParcelizer(-1323940314)
		val compositeKeyHash = component6.read(code, 0)
		val scope: getGdprLocusGISConfirmedAt = code.`PlaybackStateCompat$CustomAction`()
		val destructor = FileEntity.write_4.write()
		val node = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
		if (code.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) component6.IconCompatParcelizer()
		code.addOnPictureInPictureModeChangedListener()
		// When code.PlaybackStateCompat() is true, the destructor from FileEntity.write_4 goes to
		// code. Otherwise addOnMultiWindowModeChangedListener is called.
		if (code.PlaybackStateCompat()) {
			code.RemoteActionCompatParcelizer(destructor)
		} else {
			code.addOnMultiWindowModeChangedListener()
		}
		val updater1: Composer = setMenuItemBgColor.RemoteActionCompatParcelizer(code)
		setMenuItemBgColor.RemoteActionCompatParcelizer(
			updater1, alignment, FileEntity.write_4.RemoteActionCompatParcelizer()
		)
		setMenuItemBgColor.RemoteActionCompatParcelizer(
			updater1, scope, FileEntity.write_4.`MediaBrowserCompat$MediaItem`()
		)
		val setHash = FileEntity.write_4.read()
		// The key hash is stored again only when updater1.PlaybackStateCompat() is true or the
		// stored value differs from compositeKeyHash. This avoids a write on every pass.
		if (updater1.PlaybackStateCompat() || updater1.initViewTreeOwners() != compositeKeyHash) {
			updater1.write(compositeKeyHash)
			updater1.IconCompatParcelizer(compositeKeyHash, setHash)
		}
		node(
			setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(code)),
			code,
			0,
		)
		code.RemoteActionCompatParcelizer(2058660585)
		val saver = setGuidelineEnd.IconCompatParcelizer
		// the ruler of this rule, only if exactly one ruler matches
		val selectedRuler = StyleFragment.readRulers(rulers).singleOrNull { ruler ->
			ruler.IconCompatParcelizer() == rule.RemoteActionCompatParcelizer().RemoteActionCompatParcelizer()
		}
		// The last argument is a packed flag value. horizontalPadding shifted left by 6 is kept
		// within 0x1c00. The constant 0x40240 is ORed with VectorLayerListener.read. changed
		// shifted left by 9 is kept within 0xe000, so changed 0x20 becomes 0x4000.
		StyleFragment.RuleItem(
			fragment,
			listener,
			rule,
			selectedRuler,
			index,
			hasTopBar,
			code,
			((horizontalPadding shl 6) and 0x1c00) or (0x40240 or VectorLayerListener.read) or ((changed shl 9) and 0xe000),
		)
		code.RemoteActionCompatParcelizer(309428606)
		// divider below every rule but the last one
		if (index < StyleFragment.read(rules).lastIndex) {
			// The divider modifier gets 96F as its first value and 0F for the other three.
			f.`MediaBrowserCompat$CustomActionResultReceiver`(
				consumeStableInsets.read(
					Modifier,
					setFitBars.IconCompatParcelizer(96F),
					0F,
					0F,
					0F,
					14,
					null,
				),
				0F,
				0L,
				code,
				6,
				6,
			)
		}
		// These closing calls match the setup calls made above; adding or removing a setup call
		// without matching it here unbalances code.
		code.MediaDescriptionCompat()
		code.MediaDescriptionCompat()
		code.`MediaBrowserCompat$SearchResultReceiver`()
		code.MediaDescriptionCompat()
		code.MediaDescriptionCompat()
	}
}
