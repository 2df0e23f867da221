/*
 * Runs a sign-in screen whose ViewFlipper has three pages: page 0 holds the social and email
 * buttons, page 1 the email and password form, and page 2 two consent checkboxes. onCreate builds
 * the screen and gets a LoginPresenter from a ViewModelProvider. It then watches the presenter's
 * account state and user info, sending each Resource to a layout method. A confirmed and verified
 * account is cached, saved as true under the presenter's session key, and then ends the activity.
 * onDestroy saves false when the status is 0 and the presenter's isSaved flag shows that nothing
 * was saved.
 */
package o

import android.app.Application
import android.os.Bundle
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.ViewFlipper
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import app.Logger4
import icons.IconBuilder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import o.AccountResource as Resource
import o.ButtonPanel as DialogButtons

/**
 * Activity for signing in to the user account.
 */
class LoginActivity : BaseActivity() {

    /**
     * Main UI controller.
     */
    private lateinit var presenter: LoginPresenter

    /**
     * Helper setting toolbar texts and properties.
     */
    private lateinit var statusBar: StatusBar

    /**
     * Helper showing messages, progress and buttons on the screen.
     */
    private lateinit var navigator: Navigator

    /**
     * Layout for flipping various "screens".
     */
    private lateinit var viewFlipper: ViewFlipper

    /**
     * Setup runs in a fixed order: validate the intent, build the screen, then create the
     * presenter. Observers are attached only after the logout-only case has been ruled out, and
     * the first layout is bound by hand from the presenter's current values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check we have proper request ID to start with
        val requestId = intent.getIntExtra("requestId", 0)
        // A missing extra reads as 0, so the activity needs a non-zero "requestId". The exception
        // stops onCreate before any view or presenter exists.
        if (requestId == 0) {
            throw InvalidParameterException("Unable to start login system with invalid ID")
        }

        // setup UI
        val scb = ScreenBuilder(this) {
            it.mode = ScreenBuilder.Mode.EXPANDABLE
            it.enabled = true
        }.setLayout(R.layout.firebase_auth_activity_inner)
        ScreenHelper.setupToolbar(scb, this, R.string.locus_account)

        // Both builder results are forced with !!, so a null from ScreenBuilder crashes here.
        // statusBar takes item 0 of the shown actions.
        statusBar = scb.build()!!.showActions().item(0)
        navigator = scb.navigator()!!

        // initialize UI
        viewFlipper = scb.findView(R.id.view_flipper_main) as ViewFlipper

        // startup presenter
        presenter = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            // The factory ignores modelClass and always builds a LoginPresenter from the app
            // context and this intent. The unchecked cast to T holds only because LoginPresenter
            // is the class requested. ViewModelProvider keeps the instance, so the factory runs
            // only when no presenter is stored yet, and a recreated activity gets the earlier
            // presenter with its state.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val application = AppContext.get() as Application
                return LoginPresenter(application, intent) as T
            }
        }).get(LoginPresenter::class.java)

        // only logout is requested
        if (presenter.accountStatus() == 1) {
            // With status 1 the activity logs out and closes before any observer is attached, so
            // no page is ever shown.
            presenter.onLogout()
            finish()
            return
        }

        // observe account change and update view accordingly
        presenter.accountState().mainAsync(this) { onAccountState(it) }

        // observe known user and update the email form
        presenter.userInfo().mainAsync(this) {
            // Every user info result other than Success shows the email form with no known user,
            // so Idle, Loading and Error all look the same here.
            when (it) {
                is Resource.Idle -> setLayoutSingInEmail(null)
                is Resource.Loading -> setLayoutSingInEmail(null)
                is Resource.Success -> setLayoutSingInEmail(it.data)
                is Resource.Error -> setLayoutSingInEmail(null)
            }
        }

        // display current state
        val user = (presenter.userInfo().value() as? Resource.Success<LoginPresenter.UserInfo>)?.data
        // A known user wins over the account state, so the email form for that user is shown
        // first. Otherwise the current account value is cast and bound as if it had just been
        // emitted.
        if (user != null) {
            setLayoutSingInEmail(user)
        } else {
            onAccountState(presenter.accountState().value() as Resource<AccountState>)
        }

        // configure properties
        viewFlipper.measureAllChildren = false
        // With measureAllChildren off, the flipper is sized by the page it shows rather than by
        // its largest page.
        ViewAnimatorUtils.setupAnimations(viewFlipper)
    }

    /**
     * onAccountLoaded's ready path sets isSaved to true before finishing, so this fallback write
     * is skipped there. Any other exit with status 0 stores false under the same session key.
     */
    override fun onDestroy() {
        super.onDestroy()

        // store session state if it was not saved yet
        if ((presenter.accountStatus() == 0)
            && !presenter.isSaved()) {
            AppSettings.ACCOUNT.save(presenter.sessionKey(), false)
        }
    }

    /**
     * Bind new state of user account into main screen.
     */
    private fun onAccountState(resource: Resource<AccountState>) {
        // Every state invalidates the menu, so onCreateOptionsMenu checks again whether the logout
        // item applies. The debug message is formatted only when the default category's minimum
        // priority is at or below DEBUG, and the same guard recurs in the layout methods below.
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "bindUser($resource)")
        }

        // invalidate menu
        invalidateOptionsMenu()

        // check with user session
        when (resource) {
            is Resource.Idle -> setLayoutSocial()
            is Resource.Loading -> setLayoutWorking()
            is Resource.Success -> onAccountLoaded(resource.data)
            is Resource.Error -> setLayoutProblem(resource.exception)
        }
    }

    /**
     * Layout with buttons for signing in over social networks or email.
     */
    private fun setLayoutSocial() {
        // Each provider button gets an icon, a click handler and an enabled flag from
        // authProvider. The Google and Facebook logins receive the activity; the email login takes
        // no argument and leads to the email form through the user info stream.
        val buttonGoogle = viewFlipper.findViewById<Button>(R.id.button_google)
        IconBuilder.from(R.drawable.ic_social_google).applyTo(buttonGoogle)
        buttonGoogle.setOnClickListener { presenter.loginGoogle(this) }
        buttonGoogle.enable(presenter.authProvider().googleEnabled())

        val buttonFacebook = viewFlipper.findViewById<Button>(R.id.button_facebook)
        IconBuilder.from(R.drawable.ic_social_facebook).applyTo(buttonFacebook)
        buttonFacebook.setOnClickListener { presenter.loginFacebook(this) }
        buttonFacebook.enable(presenter.authProvider().facebookEnabled())

        val buttonEmail = viewFlipper.findViewById<Button>(R.id.button_email)
        IconBuilder.from(R.drawable.ic_address)
            .tint(ThemeColors.iconColor())
            .applyTo(buttonEmail)
        buttonEmail.setOnClickListener { presenter.loginEmail() }
        buttonEmail.enable(presenter.authProvider().emailEnabled())

        // Page 0 then gets the account title with the launcher icon through setLayoutPage.
        ViewUnion.hide(this)
        setLayoutPage(0, R.string.locus_account)
    }

    /**
     * Loading leaves displayedChild unchanged and only turns on progress in both the toolbar and
     * the navigator.
     */
    private fun setLayoutWorking() {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setLayoutWorking()")
        }
        statusBar.setTitle(R.string.locus_account.getText())
        statusBar.setProgressVisible(true)
        navigator.setProgress(true)
    }

    /**
     * Handle loaded account: wait for email verification, ask for privacy
     * confirmation or finish with stored account.
     */
    private fun onAccountLoaded(accountState: AccountState) {
        // An account passes through three checks in order: email confirmation, then verification
        // on the consent page, then the ready path. Each earlier stage returns before the later
        // ones. Here the navigator shows a feedback message with the user's email, and both button
        // handlers return false, unlike the consent page's continue handler, which returns true.
        if (!accountState.isEmailConfirmed()) {
            val feedback = FeedbackMsg(10600)
            feedback.setType(FeedbackMsg.Type.SIMPLE)
            feedback.setIcon(R.drawable.ill_success)
            feedback.setTitle(R.string.auth_creating_in_progress.getText())
            feedback.setMessage(R.string.auth_verify_account_check_email_X.formatText(accountState.email))
            statusBar.setProgressVisible(false)
            navigator.showError(feedback)
            navigator.buttons().setButton(-1, R.string.check.getText()) {
                presenter.checkVerification(accountState)
                false
            }
            navigator.buttons().setButton(-3, R.string.auth_resend_verify_email.getText()) {
                presenter.resendVerification(accountState)
                false
            }
            return
        }

        if (!accountState.isVerified()) {
            // Both consent texts become link-enabled HTML. Every checkbox change recomputes the
            // continue button, and one call after setup sets its first state. Listeners set on a
            // repeat visit replace the earlier ones, so handlers do not pile up.
            val group = viewFlipper.findViewById<ViewGroup>(R.id.linear_layout_gdpr)
            setTextWithLink(group, R.id.text_view_confirm_01_info,
                R.string.auth_privacy_confirm_01_info,
                WebLinks.firstConsentLink().url())
            val checkFirst = group.findViewById<CheckBox>(R.id.checkbox_gdpr_confirm_01)
            setTextWithLink(group, R.id.text_view_confirm_02_info,
                R.string.auth_privacy_confirm_02_info,
                WebLinks.secondConsentLink().url())
            val checkSecond = group.findViewById<CheckBox>(R.id.checkbox_gdpr_confirm_02)
            val buttons = group.findViewById<DialogButtons>(R.id.panel_buttons)
            checkFirst.setOnCheckedChangeListener { _, _ ->
                updateContinueButton(buttons, checkFirst, checkSecond)
            }
            checkSecond.setOnCheckedChangeListener { _, _ ->
                updateContinueButton(buttons, checkFirst, checkSecond)
            }
            buttons.setButton(-1, R.string.continu.getText()) {
                presenter.acceptPrivacy(accountState)
                true
            }
            updateContinueButton(buttons, checkFirst, checkSecond)
            setLayoutPage(2, R.string.auth_screen_title_terms)
            return
        }

        // account is ready
        AccountCache.store(accountState)
        AppSettings.ACCOUNT.save(presenter.sessionKey(), true)
        presenter.setSaved(true)
        finish()
    }

    /**
     * Set text with link into the text view.
     */
    private fun setTextWithLink(group: ViewGroup, viewId: Int, textResId: Int, link: String) {
        // The link is formatted into the string resource before HTML parsing, so it ends up inside
        // the markup. LinkMovementMethod makes the resulting anchors respond to taps.
        val view = group.findViewById<TextView>(viewId)
        view.text = HtmlUtils.fromHtml(textResId.formatText(link))
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Enable "continue" button only if both confirmations are checked.
     */
    private fun updateContinueButton(buttons: DialogButtons, checkFirst: CheckBox, checkSecond: CheckBox) {
        // For example, first box checked and second unchecked gives true && false = false, so
        // button -1 is disabled until both are checked.
        buttons.setButtonEnabled(-1, checkFirst.isChecked && checkSecond.isChecked)
    }

    /**
     * Layout for singing in with email and password obtained from user.
     */
    private fun setLayoutSingInEmail(userInfo: LoginPresenter.UserInfo?) {
        // userInfo selects one of three forms. No user, or an unchecked email, gives email entry
        // only. A known email without an account gives account creation, unless it belongs to
        // Google or Facebook. An existing account gives login with a forgot-password button. Every
        // branch except the Google and Facebook one ends on page 1.
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setLayoutSingInEmail($userInfo)")
        }

        val view = viewFlipper.findViewById<ViewGroup>(R.id.group_email_pass)

        // initialize edit texts
        val layoutEmail: ContactField
        val layoutPass1: ContactField
        val layoutPass2: ContactField
        layoutEmail = view.findViewById<ContactField>(R.id.input_text_layout_email)
        layoutPass1 = view.findViewById<ContactField>(R.id.input_text_layout_pass_1)
        layoutPass1.setCounter(6, 99, null)
        // Both password fields are masked. The second field is enabled only in the create-account
        // branch, where it serves as the confirmation.
        layoutPass1.editText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        layoutPass2 = view.findViewById<ContactField>(R.id.input_text_layout_pass_2)
        layoutPass2.setCounter(6, 99, null)
        layoutPass2.editText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        // initialize buttons
        val vbs = view.findViewById<DialogButtons>(R.id.panel_buttons)
        // The panel is cleared before any button is set, because this method runs again on every
        // user info emission. Otherwise buttons from an earlier branch, such as forgot password,
        // could remain.
        vbs.clear()

        // check advice
        val layoutPage: Int
        when {
            userInfo == null || !userInfo.isEmailChecked() -> {
                layoutPage = R.string.auth_log_in_email
                layoutEmail.isEnabled = true
                layoutPass1.disable()
                layoutPass2.disable()
                layoutEmail.setText(userInfo?.email, true)
                vbs.setButton(-1, R.string.auth_button_next.getText()) {
                    // A null field value, or an address EmailUtils rejects, ends the handler with
                    // false before checkEmail is called. Only a valid address hides the keyboard
                    // and goes to the presenter.
                    val email = layoutEmail.value(true) ?: return@setButton false
                    if (!EmailUtils.isValid(email)) {
                        InputValidator.showInvalidError(layoutEmail.editText())
                        return@setButton false
                    }
                    ViewUnion.hide(layoutEmail.editText())
                    presenter.checkEmail(email)
                    true
                }
            }
            !userInfo.hasAccount() -> {
                // For Google or Facebook addresses, the message names the provider twice and its
                // action resets the email. The early return leaves the panel empty and skips
                // setLayoutPage, so the page does not change.
                if (userInfo.isGoogle) {
                    val name = R.string.google.getText()
                    navigator.showMessage(UiText.Resource(R.string.auth_email_used_for_login,
                        arrayOf<UiText.Arg>(
                            UiText.Arg.Text(name),
                            UiText.Arg.Text(name))))
                    navigator.setAction(Snack.Length.LONG) {
                        presenter.resetEmail()
                    }
                    return
                } else if (userInfo.isFacebook) {
                    val name = R.string.facebook.getText()
                    navigator.showMessage(UiText.Resource(R.string.auth_email_used_for_login,
                        arrayOf<UiText.Arg>(
                            UiText.Arg.Text(name),
                            UiText.Arg.Text(name))))
                    navigator.setAction(Snack.Length.LONG) {
                        presenter.resetEmail()
                    }
                    return
                }

                // email account
                layoutPage = R.string.auth_create_account
                // The email is fixed and shown read-only, and the first password field is emptied
                // so a value from an earlier visit is not reused.
                layoutEmail.setText(userInfo.email)
                layoutEmail.isEnabled = false
                layoutPass1.enable()
                layoutPass1.setText("", true)
                layoutPass2.enable()

                // setup buttons
                vbs.setButton(-1, R.string.auth_button_sign_in.getText()) {
                    // get password
                    val pass1 = layoutPass1.value(true)
                        ?: return@setButton false

                    // check password
                    val pass2 = layoutPass2.value(true)
                        ?: return@setButton false
                    // Values such as "secret1" and "secret2" differ, so the error goes on the
                    // second field and no account is created. Equal values are copied into
                    // userInfo.password before createAccount is called.
                    if (pass1 != pass2) {
                        InputValidator.setError(layoutPass2.editText(), R.string.auth_passwords_does_not_match.getText())
                        return@setButton false
                    }

                    // hide keyboard before sending
                    ViewUnion.hide(layoutPass2.editText())
                    userInfo.password = pass1
                    presenter.createAccount(userInfo)
                    true
                }
            }
            else -> {
                // For an existing account, only the first password field is used, and its value is
                // stored in userInfo before login is called.
                layoutPage = R.string.auth_log_in_email
                layoutEmail.setText(userInfo.email)
                layoutEmail.isEnabled = false
                layoutPass1.enable()
                layoutPass1.setText("", true)
                layoutPass2.disable()

                // setup buttons
                vbs.setButton(-1, R.string.auth_button_log_in.getText()) {
                    // get password
                    val pass1 = layoutPass1.value(true)
                        ?: return@setButton false

                    // hide keyboard before sending
                    ViewUnion.hide(layoutPass1.editText())
                    userInfo.password = pass1
                    presenter.login(userInfo)
                    true
                }
                // The reset request goes straight to authProvider with the fixed email, bypassing
                // the presenter.
                vbs.setButton(-3, R.string.auth_forgot_password.getText()) {
                    presenter.authProvider().forgotPassword(userInfo.email)
                    true
                }
            }
        }

        // setup page
        setLayoutPage(1, layoutPage)
    }

    /**
     * Set layout page from flipper.
     */
    private fun setLayoutPage(page: Int, titleResId: Int) {
        // Pages 0 and 2 show the resolved title with the launcher icon and bring back the actions.
        // Page 1 uses the title resource with toolbar progress on. After that the flipper switches
        // pages and the navigator runs showNext.
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setLayoutPage($page, $titleResId)")
        }

        // setup title
        if (page == 0
            || page == 2) {
            val title = titleResId.getText()
            statusBar.setTitleIcon(title, R.drawable.ic_launcher_simple, "", isActivityVisible())
            statusBar.showActions()
        } else {
            statusBar.setTitleRes(titleResId)
            statusBar.setProgressVisible(true)
        }

        // show page
        viewFlipper.displayedChild = page

        // setup snack
        navigator.showNext()
    }

    /**
     * Set layout as problem detected.
     */
    private fun setLayoutProblem(feedback: FeedbackMsg) {
        // An error keeps the current page. It resets the title, stops toolbar progress and hands
        // the FeedbackMsg to the navigator.
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "setLayoutProblem($feedback)")
        }

        statusBar.setTitle(R.string.locus_account.getText())
        statusBar.setProgressVisible(false)
        navigator.showError(feedback)
    }

    /**
     * The logout item, id 1, is added only when the current account value is a Success whose
     * AccountState is verified. Any other state leaves the menu without it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // add logout button
        if (presenter.accountState().value() is Resource.Success
            && ((presenter.accountState().value()!! as Resource.Success<*>).data as AccountState).isVerified()) {
            menu.add(0, 1, 0, R.string.logout.getText()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Id 1 matches the logout item added in onCreateOptionsMenu. The press is consumed here
        // and the activity stays open.
        if (item.itemId == 1) {
            presenter.onLogout()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This function capture user press on back button.
     */
    override fun handleBackPress(source: CustomActivity.BackPressType): Boolean {
        // do not allow backPress when busy
        if (presenter.isBusy()) {
            // Returning true consumes the press, so back does nothing while the presenter is busy.
            return true
        }

        // check current status of layout
        if (navigator.isShowing()) {
            // Only page 1 is handled: back returns to page 0 with the account title. Other pages,
            // or a navigator that is not showing, fall through to the default handling.
            when (viewFlipper.displayedChild) {
                1 -> {
                    setLayoutPage(0, R.string.locus_account)
                    return true
                }
            }
        }

        // set that activity returns unfinished
        return super.handleBackPress(source)
    }

    companion object
}
