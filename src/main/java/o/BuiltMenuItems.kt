package o

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.gis.R

/**
 * The menu actions whose screens are built, registered as [GisMenuItems] registers them (the
 * projects 10301, a new project 10304, the layers of the opened project 10303, the GPS and compass
 * screen 10023, which the GNSS source triggers and the stabilized-GPS screen runs, the altitude
 * manager 10054, which the GPS compass screen's menu opens, the shop 10026, which the side
 * menu's shop row starts, the sensors
 * manager 10706, the file manager 10066, which its settings items open, the maps 10024: the
 * quick map switch, whose map manager action opens the map manager, the settings 10052, which the
 * main menu's settings row starts). GisMenuItems
 * registers them all once its other actions (measuring, GNSS manager) are built; the application
 * then registers it instead.
 */
object BuiltMenuItems : MenuItemsModule() {

    override fun registerItems() {
        // projects
        MenuRegistry.register(10301, MainMenuItem(
            "gis_projects",
            R.string.projects,
            R.string.projects_desc,
            ProjectsAction()).also {
            it.setIcon(R.drawable.ic_view_module)
        })
        // The create-project entry has an empty title, an empty description and no icon, unlike
        // the other entries.
        MenuRegistry.register(10304, MainMenuItem(
            "gis_projects_create_new",
            R.string._empty,
            R.string._empty,
            CreateProjectAction()))

        // layers
        MenuRegistry.register(10303, MainMenuItem(
            "gis_layers",
            R.string.layers,
            R.string.layers_desc,
            LayersAction()).also {
            it.setIcon(R.drawable.ic_layers_triple)
        })

        // GPS and compass screen (satellites page)
        MenuRegistry.register(10023, MainMenuItem(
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

        // sensors manager (as app/SensorsManagerMenu.addManagerItem defines it)
        MenuRegistry.register(10706, MainMenuItem(
            "sensors_manager",
            R.string.sen_sensors_manager,
            R.string.sen_sensors_manager_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    actionContext.startActivity(Intent(actionContext, DocumentProvider::class.java))
                }
            }).also {
            it.setIcon(R.drawable.ic_sensors_manager)
        })

        // maps (the functions panel's default item, FunctionsPanel): the quick map switch in the
        // main screen's content; from the quick switch's own map manager action, the map manager
        MenuRegistry.register(10024, MainMenuItem(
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
        MenuRegistry.register(10054, MainMenuItem(
            "altitude_manager",
            R.string.altitude_manager,
            R.string.altitude_manager_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    AltitudeManagerScreen.show(actionContext)
                }
            }).also {
            it.setIcon(R.drawable.ic_altitude_manager)
        })

        // shop (the side menu's shop row starts it by this ID): the store screen, as the shop's
        // features open it (ActivityNavigator)
        MenuRegistry.register(10026, MainMenuItem(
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
        MenuRegistry.register(10066, MainMenuItem(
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
        MenuRegistry.register(10052, MainMenuItem(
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
