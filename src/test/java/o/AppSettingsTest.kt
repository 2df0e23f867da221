package o

import com.dradenia.locus.core.R
import common.AppHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A setting is read with its key and default from resources, and a written value is read back. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun writtenValueIsReadBackAndDefaultComesFromResource() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        val key = ResourceUtils.getString(R.string.KEY_B_GPS_DISABLE_WHEN_HIDE)
        val default = ResourceUtils.getBoolean(R.bool.DEFAULT_GPS_DISABLE_WHEN_HIDE)

        assertEquals(true, AppSettings.get(key, default))

        AppSettings.put(key, false)
        assertEquals(false, AppSettings.get(key, default))

        AppSettings.set("KEY_I_SETTINGS_TEST", 7)
        assertEquals(7, AppSettings.instance.getInt("KEY_I_SETTINGS_TEST", 0))
    }
}
