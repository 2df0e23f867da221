/*
 * Models SimpleXML-mapped styles as two sealed variants tagged by type: Basic reads the
 * symbolizers of one Rule, and Rules reads a list of Rule elements.
 */
package o

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.ElementListUnion
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

sealed class RuleSet(val type: String) {

  /**
   * Non-strict parsing ignores unknown XML content; the union picks each symbolizer's class from
   * its element name, and all are read inline inside one Rule element.
   */
  @Root(strict = false)
  data class Basic @JvmOverloads constructor(

      @field:ElementListUnion(
          ElementList(entry = "PointSymbolizer", type = PointSymbolizer::class, inline = true),
          ElementList(entry = "LineSymbolizer", type = LineSymbolizer::class, inline = true),
          ElementList(entry = "PolygonSymbolizer", type = PolygonSymbolizer::class, inline = true)
      ) @field:Path("Rule") var symbolizers: List<Symbolizer> = mutableListOf()

  ) : RuleSet("BASIC") {
    /** The symbolizers of the single rule of a basic style. */
    val rules: List<Symbolizer>
      get() = symbolizers

    companion object
  }

  data class Rules @JvmOverloads constructor(
      @field:ElementList(entry = "Rule", inline = true) var rules: List<Rule> = mutableListOf()
  ) : RuleSet("RULES") {
    /**
     * Builds a new Rules holding the given list itself and leaves the receiver unchanged.
     */
    fun withRules(rules: List<Rule>): Rules {
      return Rules(rules)
    }

    companion object
  }

  companion object
}
