/*
 * Applies replacement rules in order, with later rules seeing the output of earlier ones.
 */
package o

/**
 * Variable replacer.
*/
 object StringReplacer {

	fun replace(
		str: String,
		vararg rules: ReplaceRule
	): String {
		var ret = str
		for (rule in rules) {
			for (source in rule.sources) {
				// Replaces every occurrence of each source with the rule's target.
				ret = ret.replace(source, rule.target)
			}
		}
		return ret
	}
}
