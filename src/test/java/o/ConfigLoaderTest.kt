package o

import o.AppInfo
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The config file `config.txt` in the root folder (`ConfigLoader`): lines of key=value, comments
 * and blank lines skipped; `support_variable_depth` sets its setting; a missing file changes
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    private fun file() = File(AppInfo.getRootDir(), "config.txt")

    @After
    fun tearDown() {
        file().delete()
        ConfigLoader.supportVariableDepthSetting.setValue(false)
    }

    @Test
    fun configFileSetsTheVariableDepthSetting() {
        file().writeText("# comment\n\n other=1\nsupport_variable_depth = true\r\n")
        ConfigLoader.loadConfig()
        assertTrue(ConfigLoader.supportVariableDepthSetting.getValue())

        file().delete()
        ConfigLoader.supportVariableDepthSetting.setValue(false)
        ConfigLoader.loadConfig()
        assertFalse(ConfigLoader.supportVariableDepthSetting.getValue())
    }
}
