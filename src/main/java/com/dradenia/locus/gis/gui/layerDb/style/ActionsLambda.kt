/*
 * Fills a list scope with the entries of the style screen. A selector entry comes first, but only
 * when the list from setFocusedSearchResultHighlightColor.read.read() holds two or more items. The
 * rule read from selectedRule then picks one of three outcomes. A CustomActionResultReceiver rule
 * adds an action-items entry. An empty rules list adds one fixed entry from setWidth. Otherwise
 * there is one entry per rule.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.internal.composableLambdaInstance

import o.VectorLayerListener
import o.VectorRule
import o.getEnclosingClass
import o.getView
import o.markState
import o.setDrawingCacheEnabled
import o.setFocusedSearchResultHighlightColor
import o.setKeyline
import o.setWidth
import o.sin

internal class ActionsLambda(
	private val selectedRule: setKeyline<getEnclosingClass>,
	private val fragment: StyleFragment,
	private val actionState: setKeyline<List<sin>>,
	private val rules: setKeyline<List<Pair<String, VectorRule>>>,
	private val listener: VectorLayerListener,
	private val rulers: setKeyline<List<setDrawingCacheEnabled>>,
) : Function1<markState, Unit> {
	override fun invoke(listScope: markState) {
		// The check is strict, so a list of zero or one item adds no selector.
		if (1 < setFocusedSearchResultHighlightColor.read.read().size) {
			val selectorContent = composableLambdaInstance(
				1842106960,
				true,
				SelectorItemLambda(selectedRule, fragment),
			)
			getView.read(listScope, null, null, selectorContent, 3, null)
		}
		// The rule type is checked before the rules list, so a CustomActionResultReceiver rule
		// hides the rule entries even when rules is not empty.
		val rule = StyleFragment.write(selectedRule)
		if (rule is getEnclosingClass.CustomActionResultReceiver) {
			val actionsContent = composableLambdaInstance(
				-672940409,
				true,
				ActionItemsLambda(fragment, actionState),
			)
			getView.read(listScope, null, null, actionsContent, 3, null)
		} else if (StyleFragment.read(rules).isEmpty()) {
			getView.read(listScope, null, null, setWidth.RemoteActionCompatParcelizer_3.RemoteActionCompatParcelizer(), 3, null)
		} else {
			// The rules list is read once, and the count, key, content and item lambdas all get
			// this same list, so their indexes agree.
			val ruleList = StyleFragment.read(rules)
			// The key is typed as nullable only for the let below. Because RuleKeyLambda is
			// assigned here, each index i is keyed by RuleKeyLambda(i, ruleList[i]).
			val key: ((Int, Pair<String, VectorRule>) -> Any)? = RuleKeyLambda
			listScope.IconCompatParcelizer(
				ruleList.size,
				key?.let { IndexedWriteLambda(it, ruleList) },
				ListGetLambda(ruleList),
				composableLambdaInstance(
					-1091073711,
					true,
					RuleItemLambda(ruleList, listener, fragment, rulers, rules),
				)
			)
		}
	}
}
