/*
 * Hosts a file manager made of numbered pages, each a fragment, and keeps the current page, move
 * mode and restore mode in a PageManager view model. onCreate picks the first page from the intent
 * extras. showPage then maps a page id to its fragment and passes arguments built from a Bundle
 * lambda. The companion's open* helpers choose which page comes next and what arguments it gets;
 * its launch* helpers start this activity with the extras that onCreate reads. Back presses first
 * go through PageManager's own history, and on the last page a branch chosen by the fragment's
 * type decides how to leave.
 */
package o

import app.DialogBuilder

import common.CustomDialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R

class FileManagerActivity : BaseActivity() {

    // page manager
    lateinit var pageManager: PageManager

    // screen layout
    private lateinit var screen: PageScreen

    // false while the screen may not be left (the app restarts on a new root)
    private var backAllowed = true

    /** Settings of a move of the root folder: whether the custom folders are offered along. */
    inner class MoveSettings {
        /**
         * A proxy for pageManager.moveMode; MoveSettings keeps no state of its own.
         */
        var enabled: Boolean
            get() = pageManager.moveMode
            set(value) {
                pageManager.moveMode = value
            }
    }

    /**
     * Each call builds a new wrapper, but every wrapper reads and writes the same view-model flag.
     */
    fun getMoveSettings(): MoveSettings = MoveSettings()

    fun setBackAllowed(allowed: Boolean) {
        // While this is false, handleBackPress returns at once, before super or the page logic
        // run.
        backAllowed = allowed
    }

    /** The state of the pages, as the pages on APageBase name it. */
    val pageController: PageManager
        get() = pageManager

    /** Leaves the page shown for the one shown before it. */
    fun popBack() {
        // Both the PageManager history and the fragment back stack are stepped, so the stored page
        // and the shown fragment go back together.
        pageManager.goBack()
        supportFragmentManager.popBackStack()
    }

    /** Leaves all pages for the base page (page 0, the only page kept off the back stack). */
    fun openRoot() {
        pageManager.reset()
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; page 0 was never
        // added, so it is what remains.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // This is set after reset so the stored id always ends at 0.
        pageManager.pageId = 0L
    }

    /** Results of the screens the pages start (the folder picker of page 3) go to the pages as events. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pages subscribed on the default EventBus get the request code, result code and data
        // exactly as received.
        org.greenrobot.eventbus.EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize PageManager
        pageManager = ViewModelProvider(this).get(PageManager::class.java)

        // obtain layout
        screen = PageScreenBuilder(this) {
            mode = PageScreenBuilder.Mode.SCREEN_NORMAL
            base = PageScreenBuilder.Base.BASE
            container = PageScreenBuilder.Container.FRAME_LAYOUT
            fullScreen = true
        }.create().also { it.attach(this, R.string.file_manager) }

        // On recreation the fragments and the view model are restored, so only the first creation
        // chooses a start page.
        if (savedInstanceState == null) {
            // get correct page number
            if (intent.getBooleanExtra("restoreMoveRoot", false)) {
                pageManager.moveMode = false
                PageIdStore.pageId = 1L
                showPage(1L) {
                    putBoolean("restoreMoveRoot", true)
                }
                return
            }
            val id = intent.getLongExtra("pageId", 0L)
            if (id == 20L) {
                // we are going to restore backup
                pageManager.restoreMode = true
            }
            // Move mode is on only for page 0. For example, launchRoot sends id 20, which sets
            // restoreMode true and moveMode false, while a launch with no extras gives id 0 and
            // moveMode true.
            pageManager.moveMode = id == 0L

            // display correct content
            PageIdStore.pageId = id
            // Every intent extra, pageId included, is forwarded to the first page as its
            // arguments.
            showPage(id) {
                intent.extras?.let {
                    putAll(it)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // keep screen on while this screen is visible
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun setTitle(titleId: Int) {
        // The title goes only to the screen toolbar and is dropped when there is none.
        screen.toolbar?.setTitle(titleId)
    }

    /**
     * Stores the id, then builds a fresh fragment whose arguments come from a new Bundle filled by
     * setArgs (empty when setArgs is null). Only page 0 is shown without addToBackStack, and an id
     * with no branch throws InvalidParameterException.
     */
    fun showPage(id: Long, setArgs: (Bundle.() -> Unit)? = null) {
        // save current page
        pageManager.pageId = id

        // initialize page
        when (id) {
            0L -> showFragment(screenId, Page0Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            })

            1L -> showFragment(screenId, Page1Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            10L -> showFragment(screenId, Page10Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            3L -> showFragment(screenId, Page3Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            4L -> showFragment(screenId, Page4Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            20L -> showFragment(screenId, Page20Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            21L -> {
                // reset stored flag before the page is displayed
                (AppPreferences.fileManagerFlag() as PrefValue<Boolean>).setValue(false)

                showFragment(screenId, Page21Fragment().apply {
                    arguments = Bundle().apply { setArgs?.invoke(this) }
                }, addToBackStack = true)
            }

            22L -> showFragment(screenId, Page22Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            23L -> showFragment(screenId, Page23Fragment().apply {
                arguments = Bundle().apply { setArgs?.invoke(this) }
            }, addToBackStack = true)

            else -> {
                // default not implemented
                throw InvalidParameterException("T:Not yet implemented " +
                        "for page: $id")
            }
        }
    }

    private val screenId: Int
        get() = screen.root.id

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // init menu
        AppContext.dialogButtons().addItems(this, menu, 90)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_help) {
            AppContext.dialogButtons().let { session ->

                session.showHelp(this, 90)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // open simple restart dialog
    fun showRestartDialog(
        showWarning: Boolean = true,
    ) {
        // prepare text
        val descId = if (showWarning) {
            // showWarning only chooses which description text the dialog shows.
            R.string.file_manager_move_success_restart_desc_X
        } else {
            R.string.file_manager_move_success_restart_simple_desc_X
        }

        showActionDialog(
            descId = descId,
            optionHandler = { ead ->
                ead.setButton(DialogInterface.BUTTON_POSITIVE, R.string.restart) {
                    // Returning true from the button handler reports the click as handled.
                    AppControl.restart()
                    true
                }
            })
    }

    // open simple exit dialog
    fun showExitDialog() {
        showActionDialog(descId = R.string.file_manager_move_success_exit_desc_X,
            optionHandler = { ead ->
                ead.setButton(DialogInterface.BUTTON_POSITIVE, R.string.exit) {
                    AppControl.exit(this)
                    true
                }
            })
    }

    // show common success dialog
    private fun showActionDialog(
        @StringRes descId: Int,
        optionHandler: (ead: ConfigDialog) -> Unit,
    ) {
        // The dialog carries one option, the label of the current root.
        val options = arrayOf<ActionDialog.Option>(
            ActionDialog.Option.Value(RootFull.currentLabel()))
        // The !! throws if the screen has no dialog host.
        screen.dialogHost()!!.let { dialogHost ->
            val ac = ActionDialog.Config(descId, options)

            // show dialog
            dialogHost.show(R.drawable.ill_success,
                ActionDialog.Config(R.string.file_manager_move_success_title), ac,
                rejectable = true)

            // handle additional listener
            optionHandler.invoke(dialogHost.dialog())
        }
    }

    /**
     * Called when a back key event has been detected by the input system.
     * We simply update back stack, but if no previous page exists, user can exit.
     *
     * @param parcelizer current action
     * @return false if a previous page was displayed, true otherwise.
     */
    override fun handleBackPress(parcelizer: CustomActivity.BackPressType): Boolean {
        // When back is blocked, the method reports true without touching pages or fragments.
        if (!backAllowed) {
            return true
        }

        // try to override by default
        if (super.handleBackPress(parcelizer)) {
            return true
        }

        // try to go back from previous page
        var exit = true
        // If PageManager has history, only it is stepped back here and the method returns false;
        // the fragment stack is not popped in this method.
        if (pageManager.canGoBack()) {
            // go back to previous screen
            pageManager.goBack()
            exit = false
        } else {
            // no previous page, handle leaving by the current page
            when (val fragment = supportFragmentManager.fragments.firstOrNull()) {
                is Page20Fragment -> {
                    // when we are in restore mode and we wants to exit module,
                    // we must show possibility of old data loss
                    Delayer.instance.postDelayed(500L) {
                        ToastHelper.show(ResourceUtils.getString(R.string.file_manager_cancel_task_data_loss),
                            ToastHelper.Duration.LONG)
                    }
                    pageManager.goBack()
                    finish()
                }

                is Page21Fragment -> {
                    // Page 21 asks for confirmation; only the positive button resets PageManager
                    // and finishes.
                    DialogBuilder(
                        this@FileManagerActivity, DialogBuilder.DialogType.QUESTION
                    ).apply {
                        setMessage(ResourceUtils.getString(R.string.file_manager_cancel_task_data_overwrite))
                        setPositive(R.string.file_manager_task_exit_anyway) { _: DialogBuilder, _, _ ->
                            pageManager.reset()
                            finish()
                            true
                        }
                        // The negative button uses CustomDialog.CLOSE_LISTENER with the back
                        // label.
                        setNegative(R.string.back, CustomDialog.CLOSE_LISTENER)
                    }.apply { show() }
                }

                is Page22Fragment -> {
                    // With no unsaved changes the page is left without a dialog, and the method
                    // returns true straight away.
                    if (!fragment.hasChanges()) {
                        pageManager.goBack()
                        finish()
                        return true
                    }

                    DialogBuilder(this@FileManagerActivity, DialogBuilder.DialogType.QUESTION).apply {
                        setMessage(ResourceUtils.getString(R.string.file_manager_cancel_task))
                        setPositive(R.string.cancel) { _: DialogBuilder, _, _ ->
                            pageManager.reset()
                            finish()
                            true
                        }
                        setNegative(R.string.back, CustomDialog.CLOSE_LISTENER)
                    }.apply { show() }
                }

                else -> {
                    // Every other page gets the same cancel question as page 22 with changes.
                    val title = ResourceUtils.getString(R.string.file_manager_cancel_task)
                    DialogBuilder(this@FileManagerActivity, DialogBuilder.DialogType.QUESTION).apply {
                        setMessage(title)
                        setPositive(R.string.cancel) { _: DialogBuilder, _, _ ->
                            pageManager.reset()
                            finish()
                            true
                        }
                        setNegative(R.string.back, CustomDialog.CLOSE_LISTENER)
                    }.apply { show() }
                }
            }
        }

        // exit if needed
        return exit
    }

    companion object {

        // PAGE HANDLING

        fun openMoveRoot(dirs: FileManagerActivity) {
            // check if we have root inside internal memory
            val path = RootFull.current()
            // A root counts as inside internal memory only if it is not blank and
            // PathUtils.contains places it under PathStorage.rootPath. In that case page 23 is
            // shown first and told to continue to page 1.
            if (path.isNotBlank() && PathUtils.contains(PathStorage.rootPath, path)) {
                dirs.showPage(23L) {
                    // Page 23 reads nextPageId to know which page follows it.
                    putLong("nextPageId", 1L)
                }
            } else {
                dirs.showPage(1L)
            }
        }

        fun openPage10(dirs: FileManagerActivity) {
            dirs.showPage(10L)
        }

        fun showMerge(dirs: FileManagerActivity, mergePath: String) {
            // current root inside merged path
            val path = RootFull.current()
            // If the current root lies inside the merged path, page 23 comes first with nextPageId
            // 3, with copy and move both allowed.
            if (path.isNotBlank() && PathUtils.contains(mergePath, path)) {
                dirs.showPage(23L) {
                    putLong("nextPageId", 3L)
                    putString("mergeRootFromPath", mergePath)
                    putBoolean("copyActionAllowed", true)
                    putBoolean("moveActionAllowed", true)
                }
                return
            }
            // Without that conflict, page 3 opens directly with move allowed and copy left at its
            // default of false.
            showCopy(dirs, mergePath, moveActionAllowed = true)
        }

        fun showCopy(
            dirs: FileManagerActivity, mergePath: String, copyActionAllowed: Boolean = false,
            moveActionAllowed: Boolean = false
        ) {
            dirs.showPage(3L) {
                putString("mergeRootFromPath", mergePath)
                putBoolean("copyActionAllowed", copyActionAllowed)
                putBoolean("moveActionAllowed", moveActionAllowed)
            }
        }

        fun openPage4(dirs: FileManagerActivity) {
            dirs.showPage(4L)
        }

        fun openPage22(dirs: FileManagerActivity) {
            dirs.showPage(22L)
        }

        // MANUAL LAUNCH OPTIONS

        fun launchRoot(end: CustomActivity) {
            val intent = Intent(end, FileManagerActivity::class.java).apply {
                putExtra("pageId", 20L)
            }
            // A negative request code means Android delivers no result back to onActivityResult;
            // the null is the options bundle.
            end.startActivityForResult(intent, -1, null)
        }

        fun launch(end: CustomActivity, extras: Bundle?) {
            val intent = Intent(end, FileManagerActivity::class.java).apply {
                // The extras are copied as given, so pageId or restoreMoveRoot in them pick the
                // start page in onCreate.
                extras?.let { putExtras(it) }
            }
            end.startActivity(intent)
        }

        fun launchMerge(end: CustomActivity, mergeRootFromPath: String) {
            val intent = Intent(end, FileManagerActivity::class.java).apply {
                // onCreate forwards this merge path to page 21 along with the other extras.
                putExtra("pageId", 21L)
                putExtra("mergeRootFromPath", mergeRootFromPath)
            }
            end.startActivityForResult(intent, -1, null)
        }

        fun launchPage22(end: CustomActivity) {
            val intent = Intent(end, FileManagerActivity::class.java).apply {
                putExtra("pageId", 22L)
            }
            end.startActivityForResult(intent, -1, null)
        }

        fun launchRestore(end: CustomActivity) {
            val intent = Intent(end, FileManagerActivity::class.java).apply {
                // This sends no pageId, so onCreate turns move mode off and opens page 1 with
                // restoreMoveRoot set.
                putExtra("restoreMoveRoot", true)
            }
            end.startActivityForResult(intent, -1, null)
        }
    }
}
