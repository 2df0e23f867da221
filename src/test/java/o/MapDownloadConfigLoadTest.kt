package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The error paths of reading the stored map download configs (MapDownloadConfig.load, which the
 * download service resumes from): a missing or empty file and a file cut short after its count
 * give no configs (null), while a stored count of 0 is an empty list.
 */
@RunWith(RobolectricTestRunner::class)
class MapDownloadConfigLoadTest {

    private val file = File(RuntimeEnvironment.getApplication().cacheDir, "download-config-test.lb")

    @After
    fun tearDown() {
        file.delete()
    }

    private fun writeCount(count: Int, extra: ByteArray = ByteArray(0)) {
        DataOutputStream(FileOutputStream(file)).use {
            it.writeInt(count)
            it.write(extra)
        }
    }

    @Test
    fun unreadableFileGivesNoConfigs() {
        assertNull(MapDownloadConfig.load(file))
        file.writeBytes(ByteArray(0))
        assertNull(MapDownloadConfig.load(file))
        // two configs announced, three bytes follow
        writeCount(2, byteArrayOf(0, 0, 0))
        assertNull(MapDownloadConfig.load(file))
    }

    @Test
    fun storedCountZeroIsEmptyList() {
        writeCount(0)
        assertEquals(emptyList<MapDownloadConfig>(), MapDownloadConfig.load(file))
    }
}
