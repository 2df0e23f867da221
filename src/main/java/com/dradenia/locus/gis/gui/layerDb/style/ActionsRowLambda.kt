/*
 * Draws the overflow menu for the row at index: a fixed more-vert icon with two entries, edit and
 * delete. Each entry carries a click lambda built from the same index and fragment, so both act on
 * the rule at that position.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer

import com.dradenia.locus.core.gis.R
import o.WebSettingsBoundaryInterface
import o.getEnterpriseAuthenticationAppLinkPolicyEnabled
import androidx.compose.foundation.layout.RowScope
import o.getWillSuppressErrorPage
import o.isAlgorithmicDarkeningAllowed

/**
 * index is fixed when the lambda is built. It is handed unchanged to both action lambdas.
 */
internal class ActionsRowLambda(
	private val index: Int,
	private val fragment: StyleFragment,
	): Function3<RowScope, Composer, Int, Unit> {
	override fun invoke(
		rowScope: RowScope,
		code: Composer,
		changedFlags: Int,
	) {
		// When the 0x51 bits equal exactly 0x10 and code.skipping is true, the row is not
		// drawn.
		if ((changedFlags and 0x51) == 0x10 && code.skipping) {
			code.skipToGroupEnd()
		} else {
			val staticIcon: getEnterpriseAuthenticationAppLinkPolicyEnabled =
				getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver(R.drawable.ic_more_ver, null, null, 6, null)
			// The order of this list is the order in which the entries are passed on, edit first
			// and delete second.
			val rows: List<getWillSuppressErrorPage.read> = listOf(getWillSuppressErrorPage.read(
				R.drawable.ic_edit,
				isAlgorithmicDarkeningAllowed.IconCompatParcelizer(R.string.edit),
				false,
				EditActionLambda(index, fragment),
				4,
				null,
			),
				getWillSuppressErrorPage.read(
					R.drawable.ic_delete,
					isAlgorithmicDarkeningAllowed.IconCompatParcelizer(R.string.delete),
					false,
					DeleteActionLambda(fragment, index),
					4,
					null,
				)
			)
			// The icon and the entry list are passed together with code and a flag value that ORs
			// the icon's constant with getWillSuppressErrorPage.read.read shifted left by 3.
			WebSettingsBoundaryInterface.`MediaBrowserCompat$CustomActionResultReceiver`(
				staticIcon,
				rows,
				false,
				null,
				null,
				code,
				getEnterpriseAuthenticationAppLinkPolicyEnabled.ItemReceiver.RemoteActionCompatParcelizer or (getWillSuppressErrorPage.read.read shl 3),
				28,
			)
		}
	}
}
