package app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A success carries a result without an error; an error carries its code and message. */
@RunWith(RobolectricTestRunner::class)
class ItemResultTest {

    @Test
    fun successHasNoErrorAndErrorKeepsCodeAndMessage() {
        val success = ItemResult.Success("item")
        assertTrue(success.result.isSuccess)

        val error = ItemResult.Error<String>(12540, "not ready")
        assertFalse(error.result.isSuccess)
        assertEquals(12540, error.result.code)
        assertEquals("not ready", error.result.message)
    }
}
