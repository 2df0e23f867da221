package o

import android.content.SharedPreferences
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The settings backup (`PreferencesBackup.backup`, as the backup's settings item and the settings'
 * backup action write it) and its restore (`PreferencesBackup.restore`): values come back with
 * their type, settings not in the backup are gone, the found-geocaches count is neither backed up
 * nor touched, account tokens come back only on the device that wrote them, and empty or cut data
 * keep what they can.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsBackupRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs: SharedPreferences get() = PreferencesHelper.getPreferences(ctx)

    private fun device(id: String) =
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Before
    fun setUp() {
        device("0123456789abcdef")
    }

    @Test
    fun valuesComeBackWithTheirTypeAndLaterSettingsAreRemoved() {
        prefs.edit()
            .putString("T_NAME", "Brno")
            .putBoolean("T_FLAG", true)
            .putInt("T_INT", -7)
            .putFloat("T_FLOAT", 2.5f)
            .putLong("T_LONG", 5_000_000_000L)
            .commit()
        val data = PreferencesBackup.backup(ctx)!!

        prefs.edit().putString("T_NAME", "Praha").putInt("T_INT", 3).putString("T_NEW", "x").commit()
        PreferencesBackup.restore(data)

        val all = prefs.all
        assertEquals("Brno", all["T_NAME"])
        assertEquals(true, all["T_FLAG"])
        assertEquals(-7, all["T_INT"])
        assertEquals(2.5f, all["T_FLOAT"])
        assertEquals(5_000_000_000L, all["T_LONG"])
        // a setting made after the backup is not part of it and is removed by the restore
        assertFalse(all.containsKey("T_NEW"))
        // the device record is compared, never stored as a setting
        assertFalse(all.containsKey("KEY_S_TEMP_LAST_USED_MAP_ID"))
    }

    @Test
    fun foundGeocachesCountIsNeitherBackedUpNorCleared() {
        prefs.edit().putString("KEY_S_GC_FOUND_COUNT", "12").putString("T_NAME", "a").commit()
        val data = PreferencesBackup.backup(ctx)!!
        assertFalse(String(data, Charsets.ISO_8859_1).contains("KEY_S_GC_FOUND_COUNT"))

        prefs.edit().putString("KEY_S_GC_FOUND_COUNT", "30").commit()
        PreferencesBackup.restore(data)

        assertEquals("30", prefs.getString("KEY_S_GC_FOUND_COUNT", null))
        assertEquals("a", prefs.getString("T_NAME", null))
    }

    @Test
    fun accountTokensComeBackOnlyOnTheSameDevice() {
        prefs.edit()
            .putString("KEY_S_DBX_CREDENTIALS", "dropbox-secret")
            .putString("KEY_S_SERVICE_MS_GRAPH_OAUTH_TOKEN2", "graph-secret")
            .putString("T_NAME", "kept")
            .commit()
        val data = PreferencesBackup.backup(ctx)!!

        PreferencesBackup.restore(data)
        assertEquals("dropbox-secret", prefs.getString("KEY_S_DBX_CREDENTIALS", null))
        assertEquals("graph-secret", prefs.getString("KEY_S_SERVICE_MS_GRAPH_OAUTH_TOKEN2", null))

        // the same backup restored on another device: plain settings come back, tokens do not
        device("fedcba9876543210")
        prefs.edit().clear().commit()
        PreferencesBackup.restore(data)
        assertEquals("kept", prefs.getString("T_NAME", null))
        assertNotEquals("dropbox-secret", prefs.getString("KEY_S_DBX_CREDENTIALS", null))
        assertNotEquals("graph-secret", prefs.getString("KEY_S_SERVICE_MS_GRAPH_OAUTH_TOKEN2", null))
    }

    @Test
    fun emptyDataLeavesSettingsUntouched() {
        prefs.edit().putString("T_NAME", "kept").commit()
        PreferencesBackup.restore(ByteArray(0))
        PreferencesBackup.restore(null)
        assertEquals("kept", prefs.getString("T_NAME", null))
    }

    @Test
    fun dataCutShortKeepsTheValuesReadBeforeTheCut() {
        // records as the backup writes them (int type, UTF key, value), without the end mark 100
        val bytes = java.io.ByteArrayOutputStream()
        java.io.DataOutputStream(bytes).apply {
            writeInt(0); writeUTF("KEY_S_TEMP_LAST_USED_MAP_ID"); writeUTF("0123456789abcdef")
            writeInt(0); writeUTF("T_A"); writeUTF("first")
            writeInt(2); writeUTF("T_B"); writeInt(5)
            writeInt(1); writeUTF("T_C")
            flush()
        }
        prefs.edit().putString("T_D", "old").putBoolean("T_C", false).commit()

        PreferencesBackup.restore(bytes.toByteArray())

        assertEquals("first", prefs.getString("T_A", null))
        assertEquals(5, prefs.getInt("T_B", -1))
        // the setting being read when the data ended is not made up, the old settings are gone
        assertFalse(prefs.contains("T_C"))
        assertFalse(prefs.contains("T_D"))
    }

    @After
    fun tearDown() {
        prefs.edit().clear().commit()
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, null)
    }
}
