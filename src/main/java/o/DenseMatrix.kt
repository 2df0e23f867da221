package o

/**
 * Matrix of [rows] x [cols] real numbers, all of them stored (row by row).
 */
class DenseMatrix(val rows: Int, val cols: Int) {

    private val data = DoubleArray(rows * cols)

    operator fun get(row: Int, col: Int): Double = data[index(row, col)]

    operator fun set(row: Int, col: Int, value: Double) {
        data[index(row, col)] = value
    }

    /** Set every element to [value]. */
    fun fill(value: Double) {
        data.fill(value)
    }

    /** New matrix, this one transposed. */
    fun transpose2(): DenseMatrix {
        val res = DenseMatrix(cols, rows)
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                res[c, r] = this[r, c]
            }
        }
        return res
    }

    /** New matrix, the product of this one and [other] (this x other). */
    fun multiply(other: DenseMatrix): DenseMatrix {
        require(cols == other.rows) { "Incompatible sizes ${rows}x$cols and ${other.rows}x${other.cols}" }
        val res = DenseMatrix(rows, other.cols)
        for (r in 0 until rows) {
            for (c in 0 until other.cols) {
                var sum = 0.0
                for (k in 0 until cols) {
                    sum += this[r, k] * other[k, c]
                }
                res[r, c] = sum
            }
        }
        return res
    }

    /**
     * New matrix, the inverse of this square one (Gauss-Jordan elimination with partial pivoting).
     * @throws ArithmeticException if the matrix is singular
     */
    fun invert(): DenseMatrix {
        require(rows == cols) { "Matrix ${rows}x$cols is not square" }
        val n = rows
        val a = DenseMatrix(n, n)
        data.copyInto(a.data)
        val inv = DenseMatrix(n, n)
        for (i in 0 until n) {
            inv[i, i] = 1.0
        }
        for (col in 0 until n) {
            // row with the largest pivot
            var pivot = col
            for (r in col + 1 until n) {
                if (Math.abs(a[r, col]) > Math.abs(a[pivot, col])) {
                    pivot = r
                }
            }
            if (Math.abs(a[pivot, col]) < 1E-12) {
                throw ArithmeticException("Matrix is singular")
            }
            if (pivot != col) {
                a.swapRows(pivot, col)
                inv.swapRows(pivot, col)
            }
            val p = a[col, col]
            for (c in 0 until n) {
                a[col, c] = a[col, c] / p
                inv[col, c] = inv[col, c] / p
            }
            for (r in 0 until n) {
                if (r == col) continue
                val factor = a[r, col]
                if (factor == 0.0) continue
                for (c in 0 until n) {
                    a[r, c] = a[r, c] - factor * a[col, c]
                    inv[r, c] = inv[r, c] - factor * inv[col, c]
                }
            }
        }
        return inv
    }

    private fun swapRows(r1: Int, r2: Int) {
        for (c in 0 until cols) {
            val tmp = this[r1, c]
            this[r1, c] = this[r2, c]
            this[r2, c] = tmp
        }
    }

    private fun index(row: Int, col: Int): Int {
        if (row !in 0 until rows || col !in 0 until cols) {
            throw IndexOutOfBoundsException("($row, $col) outside ${rows}x$cols")
        }
        return row * cols + col
    }
}
