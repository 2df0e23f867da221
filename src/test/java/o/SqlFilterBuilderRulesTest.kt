package o

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A yes/no filter on a column: rows with the column null are taken only when the item asks for them.
 */
class SqlFilterBuilderRulesTest {

    private val isFalse = SqlFilterBuilder(SqlFilterBuilder.Kind.IS_FALSE)

    @Test
    fun isFalseTakesNullRowsOnlyWhenAsked() {
        assertEquals("(`done` == 0 )", isFalse.build("done", ToggleItem(1L, false)))
        assertEquals("(`done` == 0  OR `done` IS NULL)", isFalse.build("done", ToggleItem(1L, true)))
    }
}
