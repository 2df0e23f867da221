/*
 * Evaluates arithmetic text with a recursive-descent parser built as an anonymous object sharing a
 * cursor (pos) and the current character code (ch, -1 past the end). parseSum handles + and -,
 * parseProduct handles *, / and %, and parseFactor handles signs, parentheses, numbers, lowercase
 * functions and ^. Each level binds tighter than its caller. Input that StringUtils.isValid
 * rejects gives 0.0, and any parse or number error gives a logged NaN.
 */
package app
import o.StringUtils

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object UtilsMath {

    /**
     * Evaluates a string expression.
     * @param expression The expression to evaluate.
     * @return The double value of the evaluated expression.
     */
    fun evaluate(expression: String): Double {
        if (!StringUtils.isValid(expression)) {
            return 0.0
        }

        return try {
            parseExpression(expression)
        } catch (e: Exception) {
            ErrorLog.error("UtilsMath", "evaluateExpression($expression)", e)
            Double.NaN
        }
    }

    /**
     * Parses and evaluates a mathematical expression.
     * @param expression The expression to parse and evaluate.
     * @return The result of the evaluation.
     */
    private fun parseExpression(expression: String): Double {
        return object {
            var pos = -1
            var ch = 0

            fun nextChar() {
                ch = if (++pos < expression.length) expression[pos].code else -1
            }

            fun eat(charToEat: Int): Boolean {
                // Spaces are skipped only here, so tokens may have leading blanks, but "1 2" stops
                // after the 1.
                while (ch == ' '.code) nextChar()
                if (ch == charToEat) {
                    nextChar()
                    return true
                }
                return false
            }

            fun parse(): Double {
                nextChar()
                val x = parseSum()
                // Leftover text after the outermost sum is an error, e.g. "2)" stops at ')'.
                if (pos < expression.length) throw RuntimeException("Unexpected: " + ch.toChar())
                return x
            }

            fun parseSum(): Double {
                var x = parseProduct()
                while (true) {
                    when {
                        // Left to right: "8-3-2" is (8-3)-2 = 3.
                        eat('+'.code) -> x += parseProduct() // addition
                        eat('-'.code) -> x -= parseProduct() // subtraction
                        else -> return x
                    }
                }
            }

            fun parseProduct(): Double {
                var x = parseFactor()
                while (true) {
                    when {
                        eat('*'.code) -> x *= parseFactor() // multiplication
                        eat('/'.code) -> x /= parseFactor() // division
                        eat('%'.code) -> x %= parseFactor() // modulus
                        else -> return x
                    }
                }
            }

            fun parseFactor(): Double {
                if (eat('+'.code)) return parseFactor() // unary plus
                // Signs are read before ^ is checked, so "-2^2" is -(2^2) = -4, and "2*-3" is -6.
                if (eat('-'.code)) return -parseFactor() // unary minus

                var x: Double
                val start = pos
                when {
                    eat('('.code) -> { // parentheses
                        x = parseSum()
                        // The result of eating ')' is ignored, so "(1+2" still gives 3.
                        eat(')'.code)
                    }
                    ch in '0'.code..'9'.code || ch == '.'.code -> { // number
                        while (ch in '0'.code..'9'.code || ch == '.'.code) nextChar()
                        x = expression.substring(start, pos).toDouble()
                    }
                    ch in 'a'.code..'z'.code -> { // function
                        while (ch in 'a'.code..'z'.code) nextChar()
                        val func = expression.substring(start, pos)
                        // The argument is one factor, so "sin 30" works like "sin(30)", and "sqrt
                        // 4*2" is sqrt(4)*2 = 4. The sin, cos and tan functions take degrees.
                        val arg = parseFactor()
                        x = when (func) {
                            "sqrt" -> sqrt(arg)
                            "sin" -> sin(Math.toRadians(arg))
                            "cos" -> cos(Math.toRadians(arg))
                            "tan" -> tan(Math.toRadians(arg))
                            else -> throw RuntimeException("Unknown function: $func")
                        }
                    }
                    else -> {
                        throw RuntimeException("Unexpected: " + ch.toChar())
                    }
                }

                // The exponent is another factor, making ^ right-associative: "2^3^2" is 2^9 =
                // 512.
                if (eat('^'.code)) x = x.pow(parseFactor()) // exponentiation

                return x
            }
        }.parse()
    }
}
