package o

import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose's main dispatcher outlives a test: a frame or dispatch that an earlier test left in the main looper,
 * which Robolectric has emptied since, would keep it waiting; its callback is run so that it dispatches again.
 * Tests whose Compose content must recompose call this first.
 */
fun runComposePendingFrame() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback")
        .apply { isAccessible = true }.get(dispatcher) as Choreographer.FrameCallback
    callback.doFrame(System.nanoTime())
    shadowOf(Looper.getMainLooper()).idle()
}
