package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The encoded setting an account provider keeps its account in (`AccountProvider.setStoredAccount`
 * and `getStoredAccount` on `EncodedTextPreference` with the seed "ACCOUNTS_SEED_PARAM", encoded by
 * `AesKeyHelper.encryptAES`): the stored text is the AES (PKCS#5 padded) of the account's JSON as
 * upper-case hex, kept under a key per provider and scope; a text encoded under another seed or
 * cleared reads as no account, an account older than the provider's limit loses its token.
 */
@RunWith(RobolectricTestRunner::class)
class EncodedAccountSettingRulesTest {

    private val prefs get() = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication())

    private fun account(id: String, token: String, time: Long) =
        AccountModel(AccountProvider.ProviderType.GOOGLE_EXTERNAL, id).apply {
            setToken(token)
            setEmail("a@b.cz")
            setName("Ann")
            setAvatarUrl("")
            setTime(time)
        }

    /** [text] encoded with another seed the way the app encodes texts. */
    private fun encode(seed: String, text: String): String = AesKeyHelper.encryptAES(seed, text)

    @Test
    fun storedAsHexOfTheSeededAesAndReadBack() {
        val now = System.currentTimeMillis()
        val acc = account("4711", "tok-1", now)
        GoogleDriveProvider().setStoredAccount(0, acc)

        val stored = prefs.getString("KEY_S_TYPE_GOOGLE_EXTERNAL_ACCOUNT", null)!!
        // AES with PKCS#5 padding: whole 16-byte blocks, at least one byte of padding, two hex
        // digits a byte; nothing of the account readable
        val json = acc.toJson().toByteArray(Charsets.UTF_8)
        assertEquals((json.size / 16 + 1) * 16 * 2, stored.length)
        assertTrue(stored.matches(Regex("[0-9A-F]+")))
        assertFalse(stored.contains("4711") && stored.contains("tok-1"))

        val back = GoogleDriveProvider().getStoredAccount(0)
        assertNotNull(back)
        assertEquals("4711", back.id)
        assertEquals("tok-1", back.token)
        assertEquals("a@b.cz", back.email)
    }

    @Test
    fun eachScopeHasItsOwnKey() {
        val now = System.currentTimeMillis()
        GoogleDriveProvider().setStoredAccount(1, account("one", "t1", now))
        GoogleDriveProvider().setStoredAccount(2, account("two", "t2", now))

        assertNotNull(prefs.getString("KEY_S_TYPE_GOOGLE_EXTERNAL_ACCOUNT_1", null))
        assertEquals("one", GoogleDriveProvider().getStoredAccount(1).id)
        assertEquals("two", GoogleDriveProvider().getStoredAccount(2).id)
        assertNull(GoogleDriveProvider().getStoredAccount(0))
    }

    @Test
    fun textEncodedWithAnotherSeedOrClearedReadsAsNoAccount() {
        val json = account("4711", "tok", System.currentTimeMillis()).toJson()
        prefs.edit().putString("KEY_S_TYPE_GOOGLE_EXTERNAL_ACCOUNT", encode("OTHER_SEED", json)).commit()
        assertNull(GoogleDriveProvider().getStoredAccount(0))

        GoogleDriveProvider().setStoredAccount(0, account("4711", "tok", System.currentTimeMillis()))
        GoogleDriveProvider().setStoredAccount(0, null)
        assertEquals("", prefs.getString("KEY_S_TYPE_GOOGLE_EXTERNAL_ACCOUNT", null))
        assertNull(GoogleDriveProvider().getStoredAccount(0))
    }

    @Test
    fun accountOlderThanTheLimitLosesItsTokenOnly() {
        val day = 24L * 3600 * 1000
        val now = System.currentTimeMillis()
        GoogleDriveProvider().setStoredAccount(1, account("young", "t-young", now - 364 * day))
        GoogleDriveProvider().setStoredAccount(2, account("old", "t-old", now - 366 * day))

        assertEquals("t-young", GoogleDriveProvider().getStoredAccount(1).token)
        val old = GoogleDriveProvider().getStoredAccount(2)
        assertEquals("old", old.id)
        assertEquals("", old.token)
        // storage keeps the token
        assertEquals("t-old", AccountModel.fromJson(AesKeyHelper.decryptAESToString("ACCOUNTS_SEED_PARAM",
                prefs.getString("KEY_S_TYPE_GOOGLE_EXTERNAL_ACCOUNT_2", null))).token)
    }

    @After
    fun tearDown() {
        prefs.edit().clear().commit()
    }
}
