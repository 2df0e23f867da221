/*
 * Builds the main sliding-menu screen: it inflates a layout, binds six fixed menu buttons by
 * position, and appends generated list rows for license, shop, backup manager, settings,
 * about/support and rating. Each generated row is made by createMenuItem from a Long id, and the
 * same id drives getTitle, getIcon and onMenuItemClick, so a row's text, icon and action are
 * chosen in three separate places. The button fields are assigned in onCreateView and read again
 * in onStart, so onStart depends on the view having been created first.
 */
package com.dradenia.locus.gis.gui.fragments.sliding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.features.licenseDradenia.ManageLicenseDialog
import com.dradenia.locus.gis.features.rateUs.RateUsDialog
import common.ActivityTracker
import o.CustomActivity
import app.DialogBuilder
import common.Dialog3
import app.DialogBuilder
import o.FragmentUtils

import common.LicenseState
import common.MainMenuButtons
import common.MapThemeListView
import common.MenuButton
import common.PurchaseDialogs
import common.ScreenOpener
import common.ScreenType
import o.ResourceUtils

/**
 * Main starting fragment associated with sliding menu.
 */
class MenuMain : FragmentEx() {

    // BUTTONS
    private lateinit var button01: MenuButton
    private lateinit var button02: MenuButton
    private lateinit var button03: MenuButton
    private lateinit var button04: MenuButton
    private lateinit var button05: MenuButton
    private lateinit var button06: MenuButton

    /**
     * Builds the whole view each time it is called: first the six bound buttons, then the extra
     * rows, then the about/rate rows, and last the scroll bar side.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // get activity
        val activity = getActivity() as CustomActivity

        // create main fragment view
        val vCollection = inflater.inflate(R.layout.fragment_menu_main, container, false)

        // setup buttons
        button01 = vCollection.findViewById(R.id.button_01)
        // The index given to each button is its slot, 0 to 5; MainMenuButtons uses it to decide
        // what the button shows and does.
        setupButton(activity, button01, 0)
        button02 = vCollection.findViewById(R.id.button_02)
        setupButton(activity, button02, 1)
        button03 = vCollection.findViewById(R.id.button_03)
        setupButton(activity, button03, 2)
        button04 = vCollection.findViewById(R.id.button_04)
        setupButton(activity, button04, 3)
        button05 = vCollection.findViewById(R.id.button_05)
        setupButton(activity, button05, 4)
        button06 = vCollection.findViewById(R.id.button_06)
        setupButton(activity, button06, 5)

        // setup extra fields
        val llExtra02 = vCollection.findViewById<LinearLayout>(R.id.linear_layout_main_extra_02)
        // Rows are appended in code order, so the order of the calls inside addExtraButtons sets
        // the on-screen order.
        addExtraButtons(llExtra02)

        // setup Locus World fields
        val llLocusWorld = vCollection.findViewById<LinearLayout>(R.id.linear_layout_locus_world)
        addWorldButtons(llLocusWorld)

        // change scroll side
        val scrollView = vCollection.findViewById<ScrollView>(R.id.scroll_view_content)
        // Puts the vertical scroll bar on the left edge of the content.
        scrollView.verticalScrollbarPosition = View.SCROLLBAR_POSITION_LEFT

        // return collection
        return vCollection
    }

    /**
     * Hands the six buttons to MainMenuButtons in slot order on every start, so their enabled
     * state is refreshed whenever the fragment becomes visible again.
     */
    override fun onStart() {
        // refresh enabled buttons
        MainMenuButtons.setButtons(arrayOf(button01, button02, button03,
                button04, button05, button06))

        super.onStart()
    }

    /**
     * Setup one button
     */
    private fun setupButton(activity: CustomActivity, button: MenuButton, index: Int) {
        // Binding is delegated by slot index; this fragment keeps no per-button logic of its own.
        MainMenuButtons.bindButton(activity, button, index)
    }

    private fun addExtraButtons(layout: LinearLayout) {
        // my license
        val itemMyLicense = createMenuItem(layout, ID_MY_LICENSE)
        // Without a license, the row gets an extra overflow icon whose popup lets the user enter a
        // code.
        if (!LicenseState.isLicenseAvailable()) {
            // The clicked view is the anchor, so the popup opens next to the row's overflow icon.
            itemMyLicense.setMenuItem(R.drawable.ic_more_ver) { v ->
                val popup = PopupMenuEx(requireActivity(), v)
                popup.addItem(0, R.string.insert_code,
                        R.drawable.ic_voucher) {
                    showInsertCodeDialog()
                    // Returning true marks the popup item's click as handled.
                    true
                }
                popup.show()
            }
        }

        // shop
        createMenuItem(layout, ID_SHOP)

        // backup manager
        createMenuItem(layout, ID_BACKUP_MANAGER)

        // settings (only if settings screen isn't already enabled among menu buttons)
        if (!MainMenuButtons.isFeatureEnabled(10052L)) {
            // 10052 is also the id used to open the settings screen in onMenuItemClick, so
            // settings appears either as a button or as a row, not as both.
            createMenuItem(layout, ID_SETTINGS)
        }
    }

    private fun addWorldButtons(layout: LinearLayout) {
        // locus world
        createMenuItem(layout, ID_LOCUS_WORLD)

        // rate us
        createMenuItem(layout, ID_RATE_US)
    }

    /**
     * Returns the new row so a caller can add more to it, as the license row does. The click
     * listener captures the id, so one handler serves every row.
     */
    private fun createMenuItem(ll: LinearLayout, id: Long): MapThemeListView {
        // create view
        val ctx = requireContext()
        val view = MapThemeListView(ctx)
        view.setDisplayMode(1)
        view.setTextPrim(getTitle(id))
        view.setIcon(getIcon(id))
        view.setOnClickListener { onMenuItemClick(id) }

        // append view
        ll.addView(view)

        // return created view
        return view
    }

    /**
     * An id without a match returns an empty title.
     */
    private fun getTitle(id: Long): String {
        var title = ""
        if (id == ID_MY_LICENSE) {
            title = ResourceUtils.getS(R.string.my_subscription)
        } else if (id == ID_SHOP) {
            title = ResourceUtils.getS(R.string.locus_shop)
        } else if (id == ID_LOCUS_WORLD) {
            // This one row joins two strings with " / " because it leads to a screen that covers
            // both about and support.
            title = ResourceUtils.getS(com.dradenia.locus.core.R.string.about_app) + " / " + ResourceUtils.getS(R.string.support)
        } else if (id == ID_RATE_US) {
            title = ResourceUtils.getS(com.dradenia.locus.core.R.string.rate_us)
        } else if (id == ID_SETTINGS) {
            title = ResourceUtils.getS(R.string.settings)
        } else if (id == ID_BACKUP_MANAGER) {
            title = ResourceUtils.getS(R.string.backup_manager)
        }

        // return title
        return title
    }

    /**
     * The activity comes from ActivityTracker instead of this fragment's own activity.
     */
    private fun onMenuItemClick(id: Long) {
        // get current activity
        val activity: CustomActivity = ActivityTracker.currentActivity as CustomActivity

        if (id == ID_MY_LICENSE) {
            // Only the license row closes the sliding menu before acting. Licensed users get the
            // management dialog, and others get the subscription purchase flow.
            activity.closeSlidingMenu()
            if (LicenseState.isLicenseAvailable()) {
                FragmentUtils.showDialog(ManageLicenseDialog(), activity, "DIALOG_TAG_MANAGE_LICENSE")
            } else {
                PurchaseDialogs.show(PurchaseDialogs.Source.SUBS)
            }
        } else if (id == ID_SHOP) {
            // Shop, settings and backup manager open screens by numeric id, each marked as coming
            // from the main menu.
            ScreenOpener.openScreen(10026L, activity, null, ScreenType.MAIN_MENU)
        } else if (id == ID_LOCUS_WORLD) {
            // Opens the support fragment in place of this one.
            activity.showFragment(MenuSupport::class.java, true)
        } else if (id == ID_RATE_US) {
            FragmentUtils.showDialog(RateUsDialog(), activity, "DIALOG_TAG_RATE_US")
        } else if (id == ID_SETTINGS) {
            ScreenOpener.openScreen(10052L, activity, null, ScreenType.MAIN_MENU)
        } else if (id == ID_BACKUP_MANAGER) {
            ScreenOpener.openScreen(10031L, activity, null, ScreenType.MAIN_MENU)
        }
    }

    /**
     * Asks a yes/no question first and opens the license code dialog only after the positive
     * answer. Returning true from onClick means the click was handled.
     */
    private fun showInsertCodeDialog() {
        // ask user for new code of license
        DialogBuilder(requireActivity(), DialogBuilder.DialogType.QUESTION)
                .setMessage(R.string.license_new_code_question)
                .setPositive(R.string.insert_code, object : DialogBuilder.OnClickListener {
                    override fun onClick(dialog: DialogBuilder, view: View, which: Int): Boolean {
                        LicenseState.openLicenseDialog(ActivityTracker.currentActivity!!)
                        return true
                    }
                })
                .show()
    }

    /**
     * An id without a match falls back to the var_empty drawable.
     */
    private fun getIcon(id: Long): Int {
        return when {
            id == ID_MY_LICENSE -> R.drawable.ic_synchronize
            id == ID_SHOP -> R.drawable.ic_store
            id == ID_LOCUS_WORLD -> com.dradenia.locus.core.R.drawable.ic_about
            id == ID_RATE_US -> com.dradenia.locus.core.R.drawable.ic_social_rate_us
            id == ID_SETTINGS -> R.drawable.ic_settings
            id == ID_BACKUP_MANAGER -> R.drawable.ic_backup_manager
            else -> R.drawable.var_empty
        }
    }

    /**
     * Row ids shared by getTitle, getIcon and onMenuItemClick; a new row needs a matching branch
     * in each of the three.
     */
    companion object {
        // IDs of menu items
        const val ID_MY_LICENSE = 1L
        const val ID_SHOP = 4L
        const val ID_LOCUS_WORLD = 5L
        const val ID_RATE_US = 6L
        const val ID_SETTINGS = 7L
        const val ID_BACKUP_MANAGER = 8L
    }
}
