/*
 * Small dense row-major matrix of doubles with in-place row operations and companion helpers that
 * write into a caller-supplied result. multiply and multiplyTransposed read their inputs while
 * filling result, so result must be a separate matrix. invert runs Gauss-Jordan elimination,
 * applying swapRows, scaleRow and addScaledRow to both matrices in step.
 */
package o

class Matrix2(val rows: Int, val cols: Int) {
  val data = Array(rows) { DoubleArray(cols) }

  /**
   * Fills row by row, so for a 2x2 the values (a, b, c, d) give rows [a, b] and [c, d]; it needs
   * at least rows*cols values, and any extras are ignored.
   */
  fun setAll(vararg val_: Double) {
    for (i in 0 until rows) {
      for (j in 0 until cols) {
        data[i][j] = val_[cols * i + j]
      }
    }
  }

  /**
   * Sets this matrix to the identity matrix
   */
  fun setIdentity() {
    for (i in 0 until rows) {
      for (j in 0 until cols) {
        data[i][j] = if (i == j) 1.0 else 0.0
      }
    }
  }

  fun scale(k: Double) {
    for (i in 0 until rows) {
      for (j in 0 until cols) {
        data[i][j] *= k
      }
    }
  }
  fun swapRows(p: Int, q: Int) {
    val r = data[p]
    data[p] = data[q]
    data[q] = r
  }

  fun scaleRow(i: Int, k: Double) {
    for (j in 0 until cols) {
      data[i][j] *= k
    }
  }

  /**
   * Adds s times row k to row i; row k is unchanged when it differs from i.
   */
  fun addScaledRow(i: Int, k: Int, s: Double) {
    for (j in 0 until cols) {
      data[i][j] += s * data[k][j]
    }
  }

  companion object {
    fun add(a: Matrix2, b: Matrix2, result: Matrix2) {
      a.rows == b.rows && a.rows == result.rows && a.cols == b.cols && a.cols == result.cols
      for (r in 0 until a.rows) {
        for (c in 0 until a.cols) {
          result.data[r][c] = a.data[r][c] + b.data[r][c]
        }
      }
    }

    fun subtract(a: Matrix2, b: Matrix2, result: Matrix2) {
      a.rows == b.rows && a.rows == result.rows && a.cols == b.cols && a.cols == result.cols
      for (r in 0 until a.rows) {
        for (c in 0 until a.cols) {
          result.data[r][c] = a.data[r][c] - b.data[r][c]
        }
      }
    }

    fun negate(m: Matrix2) {
      m.rows == m.cols
      for (r in 0 until m.rows) {
        for (c in 0 until m.cols) {
          if (r == c) {
            // The diagonal becomes 1 minus its value and every other cell is negated, giving I − m
            // in place.
            m.data[r][c] = 1 - m.data[r][c]
          } else {
            m.data[r][c] = 0.0 - m.data[r][c]
          }
        }
      }
    }

    fun multiply(a: Matrix2, b: Matrix2, result: Matrix2) {
      a.cols == b.rows && a.rows == result.rows && b.cols == result.cols
      for (r in 0 until result.rows) {
        for (c in 0 until result.cols) {
          result.data[r][c] = 0.0
          for (k in 0 until a.cols) {
            result.data[r][c] += a.data[r][k] * b.data[k][c]
          }
        }
      }
    }

    /**
     * Computes a·bᵀ by reading b row-wise, so b needs as many columns as a.
     */
    fun multiplyTransposed(a: Matrix2, b: Matrix2, result: Matrix2) {
      a.cols == b.cols && a.rows == result.rows && b.rows == result.cols
      for (r in 0 until result.rows) {
        for (c in 0 until result.cols) {
          result.data[r][c] = 0.0

          for (k in 0 until a.cols) {
            result.data[r][c] += a.data[r][k] * b.data[c][k]
          }
        }
      }
    }

    /** a·bᵀ, as [multiplyTransposed]. */
    fun multiplyByTranspose(a: Matrix2, b: Matrix2, result: Matrix2) = multiplyTransposed(a, b, result)

    /** Replaces m with I − m, as [negate]. */
    fun subtractFromIdentity(m: Matrix2) = negate(m)

    fun invert(a: Matrix2, inv: Matrix2): Boolean {
      a.rows == a.cols && a.rows == inv.rows && a.rows == inv.cols

      inv.setIdentity()

      for (i in 0 until a.rows) {
        // Only a zero pivot triggers a swap, with the first later row that has a non-zero entry in
        // column i; if there is none, it returns false.
        if (a.data[i][i] == 0.0) {
          var p = i + 1

          while (p < a.rows) {
            if (a.data[p][i] != 0.0) {
              break
            }

            p++
          }

          if (p == a.rows) {
            return false
          }

          a.swapRows(i, p)
          inv.swapRows(i, p)
        }

        val scale = 1.0 / a.data[i][i]
        a.scaleRow(i, scale)
        inv.scaleRow(i, scale)

        for (j in 0 until a.rows) {
          if (i != j) {
            // With the pivot now 1, adding -a[j][i] times row i clears column i in row j.
            val k = -a.data[j][i]
            a.addScaledRow(j, i, k)
            inv.addScaledRow(j, i, k)
          }
        }
      }

      return true
    }
  }
}
