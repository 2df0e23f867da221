package o

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gui.activities.AltitudeManagerActivity

/**
 * Main menu actions of the app's core, which [GisMenuItems] registers after its own: the GPS and
 * compass screen 10023, the maps 10024, the altitude manager 10054, the shop 10026, the file
 * manager 10066 and the settings 10052.
 */
object CoreMenuItems {

    /**
     * Hand each action with its ID to [addItem].
     */
    fun forEachItem(addItem: (Long, MainMenuItem) -> Unit) {
        // GPS and compass screen (satellites page)
        addItem(10023, MainMenuItem(
            "gps_compass",
            R.string.satellites,
            R.string.satellites_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    GpsCompassActivity.startGps(actionContext)
                }
            }).also {
            it.setIcon(R.drawable.ic_gps_on)
        })

        // maps (the functions panel's default item, FunctionsPanel): the quick map switch in the
        // main screen's content; from the quick switch's own map manager action, the map manager
        addItem(10024, MainMenuItem(
            "map_manager",
            R.string.map_manager,
            -1,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    if (menuItemType == UiAction.QUICK_MAP_SWITCH || actionContext !is MainActivityHost) {
                        app.MapPickerLauncher.launch(actionContext, -1L)
                    } else {
                        actionContext.openDrawer(com.dradenia.locus.gui.fragments.QuickMapSwitch::class.java, savedInstanceState, true)
                    }
                }
            }).also {
            it.setIcon(R.drawable.ic_map)
        })

        // altitude manager (the GPS compass screen's menu item opens it by this ID), on its last
        // tab, as its settings item AltitudeManagerPreference opens it
        addItem(10054, MainMenuItem(
            "altitude_manager",
            R.string.altitude_manager,
            R.string.altitude_manager_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    AltitudeManagerActivity.start(actionContext)
                }
            }).also {
            it.setIcon(R.drawable.ic_altitude_manager)
        })

        // shop (the side menu's shop row starts it by this ID): the store screen, as the shop's
        // features open it (ActivityNavigator)
        addItem(10026, MainMenuItem(
            "locus_shop",
            R.string.locus_shop,
            -1,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    actionContext.startActivity(Intent(actionContext, app.StoreActivity::class.java))
                }
            }).also {
            it.setIcon(R.drawable.ic_store)
        })

        // file manager (the settings items FileManagerPreference, FileManagerIntroClickPreference
        // and DefaultDirectoriesClickPreference open it with their extras)
        addItem(10066, MainMenuItem(
            "file_manager",
            R.string.file_manager,
            R.string.pref_misc_default_directories_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    FileManagerActivity.launch(actionContext, savedInstanceState)
                }
            }).also {
            it.setIcon(R.drawable.ic_folder)
        })

        // settings (the main menu's settings row starts it by this ID): the settings screen at
        // its list of pages
        addItem(10052, MainMenuItem(
            "settings",
            R.string.settings,
            -1,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    common.SettingsLauncher.openSettings(actionContext, 0)
                }
            }).also {
            it.setIcon(R.drawable.ic_settings)
        })
    }
}
