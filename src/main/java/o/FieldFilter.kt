package o

internal class FieldFilter(
  val value: String,
  private val op: Operator,
) : FilterBuilder {
  override fun build(
    s: String,
    item: Item,
  ): String {
    // Output is always parenthesised, e.g. (`name` == 'O''Brien'), so it nests inside larger
    // expressions.
    val sb = StringBuilder("(")
    when (op) {
      // single quotes in the value are doubled so it stays one literal
      Operator.EQUALS -> sb.append("`$s` == '${value.replace("'", "''")}'")
    }
    return sb.append(')').toString()
  }

  enum class Operator {
    EQUALS,
  }
}
