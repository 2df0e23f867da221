package o

import org.junit.Assert.assertEquals
import org.junit.Test

/** The SHA-256 hash of a string (Sha256Helper.hash): its digest written as upper case hex. */
class Sha256HelperRulesTest {

    @Test
    fun digestIsWrittenAsUpperCaseHex() {
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
            Sha256Helper.hash(AuthLogger.log, "abc"))
    }
}
