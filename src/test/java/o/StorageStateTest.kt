package o

import android.os.Environment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/**
 * The shared storage takes writes only while it is mounted for reading and writing.
 */
@RunWith(RobolectricTestRunner::class)
class StorageStateTest {

    @Test
    fun storageIsWritableOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertTrue(StorageState.isWritable())

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertFalse(StorageState.isWritable())

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertFalse(StorageState.isWritable())
    }
}
