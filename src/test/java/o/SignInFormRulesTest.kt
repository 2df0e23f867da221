package o

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import app.StoreAccounts
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rules of the sign-in screen (`o/LoginActivity.kt`), opened as the store opens it: no start
 * without a request ID; the e-mail form takes no empty or malformed address and no password
 * shorter than six characters; back on the e-mail form returns to the sign-in choices; a sign-in
 * the store can't confirm shows the problem, stores no account and leaves the request unsigned; a
 * sign-out request signs out and closes at once.
 */
@RunWith(RobolectricTestRunner::class)
class SignInFormRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    private val requestId = 1010
    private val sessionKey = "KEY_B_ACCOUNT_SESSION_$requestId"

    @Before
    fun setUp() {
        AppContext.init(app)
        // no account left signed in by an earlier test
        StoreAccounts.instance().logOut()
        AccountCache.clear()
    }

    @After
    fun tearDown() {
        StoreAccounts.instance().logOut()
        AccountCache.clear()
        AppSettings.ACCOUNT.remove(sessionKey)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun intent(taskType: Int, requestId: Int?) = Intent(app, LoginActivity::class.java).apply {
        putExtra("taskType", taskType)
        requestId?.let { putExtra("requestId", it) }
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** The e-mail form of a new sign-in screen. */
    private class Form(val controller: org.robolectric.android.controller.ActivityController<LoginActivity>) {
        val login: LoginActivity = controller.get()
        val flipper: ViewFlipper = login.findViewById(R.id.view_flipper_main)
        val group: ViewGroup = flipper.findViewById(R.id.group_email_pass)
        val email: ContactField = group.findViewById(R.id.input_text_layout_email)
        val pass: ContactField = group.findViewById(R.id.input_text_layout_pass_1)
        fun next() = group.findViewById<ButtonPanel>(R.id.panel_buttons)
            .buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun openEmailForm(): Form {
        val controller = Robolectric.buildActivity(LoginActivity::class.java, intent(0, requestId)).setup()
        controller.get().findViewById<Button>(R.id.button_email).performClick()
        idle()
        return Form(controller).also { assertEquals(1, it.flipper.displayedChild) }
    }

    @Test
    fun noRequestIdNoStart() {
        val thrown = runCatching {
            Robolectric.buildActivity(LoginActivity::class.java, intent(0, null)).setup()
        }.exceptionOrNull()
        assertNotNull(thrown)
        assertTrue(thrown.toString(), generateSequence(thrown) { it.cause }.any { it is InvalidParameterException })
    }

    @Test
    fun emptyOrMalformedAddressIsNotTaken() {
        val form = openEmailForm()
        for (address in listOf("", "user", "user@", "user at example.com")) {
            form.email.setText(address)
            form.email.editText().error = null
            form.next()
            idle()
            // still the address alone, with its error
            assertNotNull(address, form.email.editText().error)
            assertTrue(address, form.email.isEnabled)
            assertFalse(address, form.pass.isEnabled)
        }
        assertNull(AccountCache.current())
    }

    @Test
    fun shortPasswordIsNotSent() {
        StoreAnswers().answer(StoreAnswers.PROFILE, StoreAnswers.EMPTY_PROFILE).use { store ->
            val form = openEmailForm()
            form.email.setText("user@example.com")
            form.next()
            idle()
            assertTrue(form.pass.isEnabled)
            form.pass.setText("12345")
            form.next()
            Thread.sleep(300)
            idle()
            assertNotNull(form.pass.editText().error)
            assertTrue(store.asked.toString(), store.asked.isEmpty())
            assertNull(AccountCache.current())
            assertFalse(form.login.isFinishing)
        }
    }

    @Test
    fun backOnEmailFormReturnsToChoices() {
        val form = openEmailForm()
        form.login.onBackPressed()
        idle()
        assertEquals(0, form.flipper.displayedChild)
        assertFalse(form.login.isFinishing)
        // on the choices, back closes the screen
        form.login.onBackPressed()
        assertTrue(form.login.isFinishing)
    }

    @Test
    fun signInStoreCantConfirmShowsProblemAndStoresNothing() {
        // nobody answers at the store's address
        val form = openEmailForm()
        form.email.setText("user@example.com")
        form.next()
        idle()
        form.pass.setText("secret1")
        form.next()
        val problem = app.getString(R.string.unable_to_load_your_profile)
        val deadline = System.currentTimeMillis() + 10_000
        while (!texts(form.login.window.decorView).contains(problem) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(texts(form.login.window.decorView).contains(problem))
        assertNull(AccountCache.current())
        assertNull(StoreAccounts.instance().account())
        assertNull(AppSettings.getLoggedUser())
        assertFalse(form.login.isFinishing)

        // closed without an account: the request is stored as not signed in
        AppSettings.ACCOUNT.save(sessionKey, true)
        form.controller.pause().stop().destroy()
        assertFalse(AppSettings.getBoolean(sessionKey, true))
    }

    @Test
    fun signOutRequestSignsOutAndCloses() {
        StoreAnswers().answer(StoreAnswers.PROFILE, StoreAnswers.EMPTY_PROFILE).use {
            var signedIn = false
            StoreAccounts.instance().logIn { signedIn = it != null }
            val deadline = System.currentTimeMillis() + 10_000
            while (!signedIn && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                idle()
            }
            assertNotNull(StoreAccounts.instance().account())
        }
        AccountCache.store(AccountState("user@example.com", true, true))
        AppSettings.ACCOUNT.save(sessionKey, true)

        val login = Robolectric.buildActivity(LoginActivity::class.java, intent(1, requestId)).setup().get()
        assertTrue(login.isFinishing)
        assertNull(StoreAccounts.instance().account())
        assertNull(AccountCache.current())
        assertNull(AppSettings.getLoggedUser())
        assertFalse(AppSettings.getBoolean(sessionKey, true))
    }

}
