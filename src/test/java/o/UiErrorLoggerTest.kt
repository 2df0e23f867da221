package o

import android.os.Looper
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Messages are shown as toasts; a logged error is shown and can be shown again as the last one. */
@RunWith(RobolectricTestRunner::class)
class UiErrorLoggerTest {

    @Test
    fun messagesAndLoggedErrorsAreShown() {
        AppHolder.application = RuntimeEnvironment.getApplication()

        ErrorLogger.showSuccess()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Process successful", ShadowToast.getTextOfLatestToast())

        ErrorLogger.logError(11215, "Layer not found")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Layer not found", ShadowToast.getTextOfLatestToast())

        ErrorLogger.instance.showMessage("Other")
        ErrorLogger.showLastError()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Layer not found", ShadowToast.getTextOfLatestToast())
    }
}
