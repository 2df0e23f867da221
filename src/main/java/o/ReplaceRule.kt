package o

/**
 * One rule of [StringReplacer]: every text of [sources] is replaced by [target].
 */
class ReplaceRule(val target: String, vararg val sources: String)
