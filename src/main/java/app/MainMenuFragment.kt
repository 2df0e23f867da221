/*
 * Builds the main menu view: six MenuButton slots bound through MenuActions.MAIN by position, plus
 * two LinearLayout lists filled with MenuRow entries keyed by the companion-object item ids. Each
 * row's click calls performAction with its id, which opens a dialog, the drawer, the purchase
 * screen or a TaskLauncher action. onPause hands the same six buttons back to MenuActions.MAIN, so
 * it relies on onCreateView having assigned them first. Rows depend on state read once at view
 * creation: license status decides the subscription row's overflow menu, and
 * MenuActions.MAIN.isEnabled decides whether a settings row is added.
 */
package app

import o.BaseActivity
import o.BaseFragment
import o.ButtonType
import o.ActionPopup
import o.AboutFragment as OverscrollHeader
import o.FragmentUtils as DialogUtils
import com.dradenia.locus.features.licenseDradenia.ManageLicenseDialog
import com.dradenia.locus.gis.features.rateUs.RateUsDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.core.R as CoreR

/**
 * Fragment which defines appearance of main menu.
 */
class MainMenuFragment : BaseFragment() {

    /**
     * These lateinit fields are set only in onCreateView and read in onPause; reading them before
     * the view is created throws UninitializedPropertyAccessException.
     */
    private lateinit var button01: MenuButton
    private lateinit var button02: MenuButton
    private lateinit var button03: MenuButton
    private lateinit var button04: MenuButton
    private lateinit var button05: MenuButton
    private lateinit var button06: MenuButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! throws if there is no host activity, and the cast throws if the host is not a
        // BaseActivity.
        val activity = getHostActivity()!! as BaseActivity
        val view = inflater.inflate(R.layout.fragment_menu_main, container, false)

        button01 = view.findViewById(R.id.button_01)
        // Positions 0 to 5 follow the button order, which matches the array order later passed to
        // setButtons in onPause.
        bindButton(activity, button01, 0)
        button02 = view.findViewById(R.id.button_02)
        bindButton(activity, button02, 1)
        button03 = view.findViewById(R.id.button_03)
        bindButton(activity, button03, 2)
        button04 = view.findViewById(R.id.button_04)
        bindButton(activity, button04, 3)
        button05 = view.findViewById(R.id.button_05)
        bindButton(activity, button05, 4)
        button06 = view.findViewById(R.id.button_06)
        bindButton(activity, button06, 5)

        val scrollContent = view.findViewById<LinearLayout>(R.id.linear_layout_main_extra_02)
        // Rows appear in the order addRow is called, so reordering calls in setupExtraRows or
        // addWorldRows reorders the menu.
        setupExtraRows(scrollContent)

        val locusWorld = view.findViewById<LinearLayout>(R.id.linear_layout_locus_world)
        addWorldRows(locusWorld)

        val scrollView = view.findViewById<ScrollView>(R.id.scroll_view_content)
        scrollView.verticalScrollbarPosition = View.SCROLLBAR_POSITION_LEFT

        return view
    }

    override fun onPause() {
        // The array keeps the same order as the positions given to bindButton, and it is handed
        // over before super.onPause runs.
        MenuActions.MAIN.setButtons(arrayOf(button01, button02, button03, button04, button05, button06))
        super.onPause()
    }

    private fun bindButton(activity: BaseActivity, button: MenuButton, position: Int) {
        MenuActions.MAIN.bind(activity, button, position)
    }

    private fun setupExtraRows(scrollContent: LinearLayout) {
        val subscriptionRow = addRow(scrollContent, ITEM_SUBSCRIPTION)
        // License status is read only here, so the overflow menu stays as built until the view is
        // recreated.
        if (!LicenseManager.isLicensed()) {
            // The popup holds one item with id 0L, and its handler opens the code dialog and
            // returns true.
            subscriptionRow.setMenuItem(R.drawable.ic_more_ver) { view ->
                val popup = ActionPopup(requireHostActivity(), view)
                popup.addItem(
                    0L,
                    CoreR.string.insert_code,
                    R.drawable.ic_voucher
                ) {
                    openCodeDialog()
                    true
                }
                popup.show()
            }
        }
        addRow(scrollContent, ITEM_SHOP)
        addRow(scrollContent, ITEM_BACKUP_MANAGER)
        // The settings row is added only when isEnabled reports false for ACTION_SETTINGS.
        if (!MenuActions.MAIN.isEnabled(ACTION_SETTINGS)) {
            addRow(scrollContent, ITEM_SETTINGS)
        }
    }

    private fun addWorldRows(scrollContent: LinearLayout) {
        addRow(scrollContent, ITEM_ABOUT_APP)
        addRow(scrollContent, ITEM_RATE_APP)
    }

    /**
     * Each row uses display mode 1, and its click listener captures itemId, so the title, icon and
     * action all come from the same id.
     */
    private fun addRow(scrollContent: LinearLayout, itemId: Long): MenuRow {
        val mr = MenuRow(requireContext()).apply {
            setDisplayMode(1)
            textPrim = titleFor(itemId)
            icon = iconFor(itemId)
            setOnClickListener { performAction(itemId) }
        }
        scrollContent.addView(mr)
        return mr
    }

    /**
     * An unknown id yields an empty title, and ITEM_ABOUT_APP joins two strings, giving for
     * example "About / Support".
     */
    private fun titleFor(itemId: Long): String = when (itemId) {
        ITEM_SUBSCRIPTION -> Strings.get(R.string.my_subscription)
        ITEM_SHOP -> Strings.get(R.string.locus_shop)
        ITEM_ABOUT_APP -> Strings.get(CoreR.string.about_app) + " / " + Strings.get(R.string.support)
        ITEM_RATE_APP -> Strings.get(CoreR.string.rate_it)
        ITEM_SETTINGS -> Strings.get(R.string.settings)
        ITEM_BACKUP_MANAGER -> Strings.get(R.string.backup_manager)
        else -> ""
    }

    /**
     * An unknown id falls back to the var_empty drawable, matching the empty-title fallback.
     */
    private fun iconFor(itemId: Long): Int = when (itemId) {
        ITEM_SUBSCRIPTION -> R.drawable.ic_synchronize
        ITEM_SHOP -> R.drawable.ic_store
        ITEM_ABOUT_APP -> R.drawable.ic_question_circle_outline
        ITEM_RATE_APP -> CoreR.drawable.ic_social_rate_us
        ITEM_SETTINGS -> R.drawable.ic_settings
        ITEM_BACKUP_MANAGER -> R.drawable.ic_backup_manager
        else -> R.drawable.var_empty
    }

    private fun performAction(itemId: Long) {
        // The activity comes from AppContainer.drawerHost rather than this fragment's host, and
        // the !! throws if it returns null.
        val activity = AppContainer.drawerHost()!! as BaseActivity

        // The subscription row closes the drawer first, then shows the manage-license dialog if
        // licensed, or opens the purchase screen in SUBS mode otherwise.
        if (itemId == ITEM_SUBSCRIPTION) {
            activity.closeDrawer()

            if (LicenseManager.isLicensed()) {
                DialogUtils.show(ManageLicenseDialog(), activity, "DIALOG_TAG_MANAGE_LICENSE")
            } else {
                o.PurchaseActivity.open(o.PurchaseActivity.Mode.SUBS)
            }
        } else if (itemId == ITEM_SHOP) {
            // Shop, settings and backup manager are all launched the same way: the action id, the
            // activity, null and ButtonType.MAIN_MENU.
            TaskLauncher.launch(ACTION_SHOP, activity, null, ButtonType.MAIN_MENU)
        } else if (itemId == ITEM_ABOUT_APP) {
            (activity).openDrawer(OverscrollHeader::class.java, true)
        } else if (itemId == ITEM_RATE_APP) {
            DialogUtils.showDialog(RateUsDialog(), activity, "DIALOG_TAG_RATE_US")
        } else if (itemId == ITEM_SETTINGS) {
            TaskLauncher.launch(ACTION_SETTINGS, activity, null, ButtonType.MAIN_MENU)
        } else if (itemId == ITEM_BACKUP_MANAGER) {
            TaskLauncher.launch(ACTION_BACKUP_MANAGER, activity, null, ButtonType.MAIN_MENU)
        }
    }

    /**
     * Opens a question dialog whose positive button forwards to onInsertCode.
     */
    private fun openCodeDialog() {
        DialogBuilder(
            requireHostActivity(),
            DialogBuilder.DialogType.QUESTION
        )
            .setMessage(CoreR.string.license_new_code_question)
            .setPositiveButton(CoreR.string.insert_code, { d, w, b -> onInsertCode(d, w, b) })
            .show()
    }

    /**
     * Ignores all three arguments, starts code entry on the drawer host, and returns true.
     */
    private fun onInsertCode(d: DialogAction?, w: View?, b: Int): Boolean {
        val activity = AppContainer.drawerHost()!!
        LicenseManager.enterCode(activity)
        return true
    }

    companion object {
        // ids of the rows added to the menu lists
        private const val ITEM_SUBSCRIPTION = 1L
        private const val ITEM_SHOP = 4L
        private const val ITEM_ABOUT_APP = 5L
        private const val ITEM_RATE_APP = 6L
        private const val ITEM_SETTINGS = 7L
        private const val ITEM_BACKUP_MANAGER = 8L

        // ids of the actions launched from the rows
        private const val ACTION_SHOP = 10026L
        /**
         * ACTION_SETTINGS is used both to launch settings and to decide in setupExtraRows whether
         * the settings row is shown.
         */
        private const val ACTION_SETTINGS = 10052L
        private const val ACTION_BACKUP_MANAGER = 10031L
    }
}
