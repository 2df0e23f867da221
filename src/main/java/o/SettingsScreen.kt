/*
 * Describes the main settings tree as nested SettingsItem entries and turns a requested page key
 * into a PreferenceScreen. The pages getter rebuilds the whole tree on every read, so changes to
 * expert mode, the sensor provider or the project CRS resource show up on the next read.
 * createScreen builds an empty screen through SettingsHelper. It then fills the screen with one of
 * the two track recording pages built here, or with the entries of the item that
 * SettingsPages.findItem returns for the key, and wraps it through the settings activity. Tapping
 * a sub-item asks the activity to open the screen for that sub-item's id.
 */
package o

import androidx.preference.PreferenceScreen
import com.dradenia.locus.core.R
import com.dradenia.locus.core.gis.R as GisR
import o.SettingsHelper.SettingsItem
import o.SettingsHelper.ScreenBuilder
import common.SettingsScreen as SettingsActivity
import app.Logger4
import app.addCategory

/**
 * Builder of the main settings pages.
 */
class SettingsScreen : ScreenBuilder() {

    /**
     * All menu items.
     */
    override val pages: Array<SettingsItem>
        get() {
            // Top-level pages use ids in steps of ten and their sub-pages use the units below them
            // (11 to 13 under 10, 21 to 24 under 20). createScreen gets these ids back as keys, so
            // changing an id changes which page a key opens.
            val baseItems = arrayOf(
                SettingsItem(10L, R.string.pref_controlling, iconRes = GisR.drawable.ic_settings) { itemList ->
                    itemList.add(SettingsItem(11L, R.string.pref_display) { subList ->
                        subList.add(GeneralMenus.menuDisplayTheme())
                        subList.add(SettingsMenus.menuDisplayScreen())
                        subList.add(SettingsMenus.menuDisplayLayout())
                        subList.add(DisplayOptionsItems.first())
                    })
                    itemList.add(SettingsItem(12L, R.string.pref_map_screen) { subList ->
                        subList.add(SettingsMenus.menuMapScreenMain())
                        subList.add(SettingsMenus.menuMapScreenZoom())
                        subList.add(SettingsMenus.menuMapScreenRotation())
                        subList.add(SettingsMenus.menuMapScreenCursor())
                        subList.add(SettingsMenus.menuMapScreenScale())
                        subList.add(SettingsMenus.menuMapScreenLabels())
                        subList.add(SettingsMenus.menuMapScreenStatus())
                    })
                    itemList.add(SettingsItem(13L, R.string.pref_panels_buttons) { subList ->
                        subList.add(SettingsMenus.menuPanelsTop())
                        subList.add(SettingsMenus.menuPanelsBottom())
                        subList.add(SettingsMenus.menuPanelsSide())
                        subList.add(SettingsMenus.menuPanelsButtons())
                    })
                },
                SettingsItem(20L, GisR.string.maps, iconRes = GisR.drawable.ic_settings_map) { itemList ->
                    itemList.add(SettingsItem(21L, GisR.string.pref_map_menu_online_maps) { subList ->
                        subList.add(SettingsMenus.menuOnlineMapsCache())
                        subList.add(SettingsMenus.menuOnlineMapsDownload())
                    })
                    itemList.add(SettingsItem(22L, R.string.pref_map_menu_offline_maps) { subList ->
                        subList.add(R.string.vector_maps)
                        subList.add(SettingsMenus.menuVectorMapsTheme())
                        subList.add(SettingsMenus.menuVectorMapsDetail())
                    })
                    itemList.add(SettingsItem(23L, R.string.pref_auxiliary_graphics) { subList ->
                        subList.add(SettingsMenus.menuAuxGrid())
                        subList.add(SettingsMenus.menuAuxShading())
                        subList.add(SettingsMenus.menuAuxScale())
                        subList.add(SettingsMenus.menuAuxCompass())
                        subList.add(SettingsMenus.menuAuxCrosshair())
                    })
                    itemList.add(SettingsItem(24L, R.string.pref_map_menu_advanced_features) { subList ->
                        subList.add(SettingsMenus.menuMapAdvancedTiles())
                        subList.add(SettingsMenus.menuMapAdvancedMemory())
                        subList.add(SettingsMenus.menuMapAdvancedRendering())
                        subList.add(SettingsMenus.menuMapAdvancedOverlays())
                    })
                },
                SettingsItem(40L, GisR.string.track_record, iconRes = R.drawable.ic_settings_track_rec) { itemList ->
                    itemList.add(GisR.string.pref_track_rec_profiles)
                },
                SettingsItem(60L, GisR.string.guidance, iconRes = GisR.drawable.ic_settings_guidance) { itemList ->
                    itemList.add(SettingsMenus.menuGuidanceTVC())
                    itemList.add(R.string.pref_style_on_map)
                    itemList.add(SettingsMenus.menuNotificationTVC())
                    itemList.add(SettingsMenus.menuAudioTVC())
                    itemList.add(SettingsMenus.menuDataBoxTVC())
                    itemList.add(SettingsMenus.menuRoutingTVC())
                    itemList.add(SettingsMenus.menuOffroadTVC())
                },
                SettingsItem(80L, GisR.string.pref_gps_sensors, iconRes = R.drawable.ic_settings_gps) { itemList ->
                    itemList.add(R.string.pref_global)
                    itemList.add(SettingsMenus.menuGPSTVC())
                    itemList.add(SettingsMenus.menuSatellitesTVC())
                    itemList.add(R.string.sensor_orientation_title)
                    itemList.add(SettingsMenus.menuOrientationSensorTVC())
                    itemList.add(SettingsMenus.menuLocationSensorTVC())
                    // When getProvider returns null, the GPS page has no NMEA simulation entry.
                    if (EnvironmentSensors.getProvider() != null) {
                        itemList.add(SettingsMenus.menuSimulationNmea())
                    }
                    itemList.add(R.string.notification_settings)
                    itemList.add(SettingsMenus.menuNotificationNmeaTVC())
                    itemList.add(SettingsMenus.menuWidgetsTVC())
                    itemList.add(R.string.disable_location)
                    itemList.add(SettingsMenus.menuWakeUpLocationTVC())
                    itemList.add(SettingsMenus.menuScreenLockTVC())
                    itemList.add(R.string.pref_gps_bluetooth)
                    itemList.add(BluetoothGpsSettings.menuGpsBluetoothTVC())
                    itemList.add(R.string.pref_advanced_settings)
                    itemList.add(SettingsMenus.menuGPSProfileTVC())
                    itemList.add(SettingsMenus.menuSensorCorrectionTVC())
                    itemList.add(SettingsMenus.menuGpsWakeUp())
                    itemList.add(SettingsMenus.menuGpsHeightCorrections())
                    itemList.add(SettingsMenus.menuScreenBatteryConsumptionTVC())
                },
                SettingsItem(90L, R.string.pref_units, iconRes = R.drawable.ic_settings_localization) { itemList ->
                    if (!Res.getBool(GisR.bool.param_enable_choose_project_crs)) {
                        itemList.add(GisR.string.coordinates)
                        itemList.add(SettingsMenus.menuUnitsCoordinates())
                    }
                    itemList.add(R.string.pref_units)
                    itemList.add(SettingsMenus.menuUnitsSpeed())
                    itemList.add(SettingsMenus.menuUnitsLength())
                    itemList.add(SettingsMenus.menuUnitsArea())
                    itemList.add(SettingsMenus.menuUnitsAltitude())
                    itemList.add(SettingsMenus.menuUnitsSlope())
                    itemList.add(SettingsMenus.menuUnitsOther())
                },
                SettingsItem(100L, R.string.pref_misc, iconRes = R.drawable.ic_settings_misc) { itemList ->
                    itemList.add(R.string.pref_global)
                    itemList.add(SettingsMenus.menuMiscTVC())
                    itemList.add(SettingsMenus.menuSafetyTVC())
                    itemList.add(GisR.string.various)
                    itemList.add(RecordingConfig.menuVariousTVC())
                    itemList.add(SettingsMenus.menuExtensionTVC())
                }
            )

            // check if advanced section should be added
            val items = baseItems.toMutableList()
            // Expert mode is read on every access of pages. The page with id 110 is therefore in
            // the returned array only while the preference is on, and it always comes after the
            // seven base pages.
            if (GeneralMenus.prefExpertMode().getValue()) {
                items.add(SettingsItem(110L, GisR.string.pref_expert, iconRes = GisR.drawable.ic_settings) { itemList ->
                    itemList.add(R.string.pref_cat_ui_ux)
                    itemList.add(GeneralMenus.menuGuiMaps())
                    itemList.add(GeneralMenus.menuGuiSidePanel())
                    itemList.add(R.string.pref_cat_tools)
                    itemList.add(GeneralMenus.menuToolsNavigation())
                    itemList.add(GeneralMenus.menuCustomEntry())
                    itemList.add(R.string.pref_cat_tweaks)
                    itemList.add(GeneralMenus.menuSystemWake())
                    itemList.add(GeneralMenus.menuTweaks())
                })
            }

            // return built array
            return items.toTypedArray()
        }

    /**
     * Builds the screen for one page key. Keys 40 and 41 bypass the item tree, and any other key
     * is looked up with SettingsPages.findItem. If no item is found, the screen stays empty but is
     * still wrapped and returned. For example, key 20 fills the maps page, and tapping its
     * sub-item with id 21 calls openScreen(21, that item's title, null).
     */
    override fun createScreen(holder: SettingsPanel.Holder, key: Int, lang: String): PreferenceScreen {
        // The !! and the cast throw when the holder has no host activity or the host is not the
        // settings activity; nothing here catches that.
        val activity = holder.getHostActivity()!! as SettingsActivity
        val prefManager = holder.getPrefManager()
        val screen = SettingsHelper.createPreferenceScreen(activity, prefManager)
        when (key) {
            // Key 40 never reaches findItem, so the item list defined for id 40 in pages is not
            // used to fill this screen.
            40 -> addTrackRecControls(activity, screen, prefManager)
            // For this key, lang carries the profile id as text, which is parsed with
            // NumberUtils.parseInt before the profile is loaded.
            41 -> addTrackRecProfile(activity, screen, prefManager, NumberUtils.parseInt(lang))
            else -> {
                val item = SettingsPages.findItem(key)
                if (item != null) {
                    SettingsHelper.fillScreen(activity, screen, item) { subItem ->
                        activity.openScreen(subItem.id.toInt(), subItem.title, null)
                    }
                }
            }
        }
        return SettingsActivity.wrapScreen(screen)
    }

    /**
     * Order matters for display. The recording controls come first, then a single category that
     * holds the main panel preferences followed by the secondary panel preferences.
     */
    private fun addTrackRecControls(activity: SettingsActivity, screen: PreferenceScreen,
                                    prefManager: PrefsManager) {
        TrackRecordFunctions.addRecordingControls(activity, screen, prefManager)
        val category = addCategory(screen, GisR.string.pref_track_rec_control_panel_side)
        val mainPanel = TrackRecControlPanels.getMainPanel()
        mainPanel.addPrefs(activity, category)
        TrackRecControlPanels.getSecondaryPanel().addPreferences(activity, category)
    }

    /**
     * Builds one profile page in three categories: a header with the name and actions, the
     * recording parameters, and the line style. If loadProfile returns null, only a warning is
     * logged and the screen stays empty, which createScreen still returns.
     */
    private fun addTrackRecProfile(activity: SettingsActivity, screen: PreferenceScreen,
                                   prefManager: PrefsManager, profileId: Int) {
        val profile = TrackRecordFunctions.loadProfile(profileId)
        if (profile == null) {
            Logger4.w("setupTrackRecProfile($activity, $prefManager, $profileId), unable to load profile")
            return
        }

        // profile header
        val category = addCategory(screen, TextHelper.formatTitle(profile.name))
        TrackRecordFunctions.addProfileName(category, profile)
        TrackRecordFunctions.addProfileActions(activity, category, profile)

        // recording parameters
        val paramsCategory = addCategory(screen, GisR.string.parameters)
        TrackRecordFunctions.addIntervalParams(activity, paramsCategory, profile)
        TrackRecordFunctions.addDistanceParam(paramsCategory, profile)
        TrackRecordFunctions.addTimeParam(paramsCategory, profile)
        TrackRecordFunctions.addAccuracyParam(paramsCategory, profile)
        TrackRecordFunctions.addSpeedParam(paramsCategory, profile)
        TrackRecordFunctions.addAltitudeParam(paramsCategory, profile)

        // style of the recorded line
        val styleCategory = addCategory(screen, R.string.pref_style_on_map)
        TrackRecordFunctions.addStylePrefs(activity, styleCategory, profile)
        TrackRecordFunctions.addColorPref(activity, styleCategory, profile)
        TrackRecordFunctions.addWidthPref(activity, styleCategory, profile)
    }
}
