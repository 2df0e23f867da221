package o

import com.dradenia.locus.core.R
import com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify.PrefNotifyGnssAccuracyBad
import com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify.PrefNotifyGnssAccuracyGood
import com.dradenia.locus.settings.dialogs.PrefDashboardSelection
import com.dradenia.locus.settings.dialogs.PrefCheckForDuplicates
import com.dradenia.locus.settings.dialogs.PrefGcAfterLogAction
import com.dradenia.locus.settings.dialogs.PrefMapPointPopup
import com.dradenia.locus.settings.dialogs.PrefMapTrackPopup
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGnssFixGet
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGnssFixLost
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidancePoint
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidanceTrackSwitch
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidanceTrackTooFar
import o.SettingsHelper.SettingsItem

// Pages of the settings tree (o/SettingsScreen.kt): each lists the app's settings of its subject.

/** Pages of the settings tree's sections. */
object SettingsMenus {

    /** Page "Screen" of the settings tree. */
    fun menuDisplayScreen(): SettingsItem = SettingsItem(201L, R.string.settings_menu_display_screen) {
        it.add(PrefsRegistry.showStatusBar)
        it.add(PrefsRegistry.displayOrientation)
        it.add(PrefsRegistry.screenOrientation)
        it.add(PrefsRegistry.displayTimeout)
        it.add(PrefsRegistry.displayBrightness)
    }

    /** Page "Layout" of the settings tree. */
    fun menuDisplayLayout(): SettingsItem = SettingsItem(202L, R.string.settings_menu_display_layout) {
        it.add(PrefsRegistry.menuLayout)
        it.add(PrefsRegistry.menuHideOrientation)
        it.add(PrefsRegistry.menuHidingTimeout)
    }

    /** Page "Map screen" of the settings tree. */
    fun menuMapScreenMain(): SettingsItem = SettingsItem(203L, R.string.settings_menu_map_screen_main) {
        it.add(PrefsRegistry.mapScreenMode)
        it.add(PrefsRegistry.mapEnableLongClick)
        it.add(PrefsRegistry.mapSimpleMultiTouch)
        it.add(PrefsRegistry.mapQuickMeasurement)
        it.add(PrefsRegistry.mapBackgroundColor)
        it.add(PrefsRegistry.tapPointAction)
        it.add(PrefsRegistry.tapTracksAction)
        it.add(PrefMapPointPopup())
        it.add(PrefMapTrackPopup())
    }

    /** Page "Zoom" of the settings tree. */
    fun menuMapScreenZoom(): SettingsItem = SettingsItem(204L, R.string.settings_menu_map_screen_zoom) {
        it.add(PrefsRegistry.mapZoomControls)
        it.add(PrefsRegistry.mapShowMagnifier)
        it.add(PrefsRegistry.mapShowMagnifierRoutePlanner)
    }

    /** Page "Rotation" of the settings tree. */
    fun menuMapScreenRotation(): SettingsItem = SettingsItem(205L, R.string.settings_menu_map_screen_rotation) {
        it.add(PrefsRegistry.mapRotation)
    }

    /** Page "Cursor" of the settings tree. */
    fun menuMapScreenCursor(): SettingsItem = SettingsItem(206L, R.string.settings_menu_map_screen_cursor) {
        it.add(PrefsRegistry.mapCenterPosition)
        it.add(PrefsRegistry.mapHoldCenterMethod)
        it.add(PrefsRegistry.mapShiftCursor)
        it.add(PrefsRegistry.mapCursorStyle)
        it.add(PrefsRegistry.mapCursorIcon)
        it.add(PrefsRegistry.mapNavigationIcon)
    }

    /** Page "Scale of map items" of the settings tree. */
    fun menuMapScreenScale(): SettingsItem = SettingsItem(207L, R.string.settings_menu_map_screen_scale) {
        it.add(PrefsRegistry.mapTextScale)
        it.add(PrefsRegistry.mapPointIconsSize)
        it.add(PrefsRegistry.mapItemsTextScale)
    }

    /** Page "Labels" of the settings tree. */
    fun menuMapScreenLabels(): SettingsItem = SettingsItem(208L, R.string.settings_menu_map_screen_labels) {
        it.add(PrefsRegistry.mapLabels)
        it.add(PrefsRegistry.mapPointLabels)
        it.add(PrefsRegistry.mapTrackLabels)
        it.add(PrefsRegistry.mapItemsTextOutline)
        it.add(PrefsRegistry.mapItemsOverlap)
        it.add(PrefsRegistry.mapFontStyle)
        it.add(PrefsRegistry.poiGrouping)
    }

    /** Page "Location on the map" of the settings tree. */
    fun menuMapScreenStatus(): SettingsItem = SettingsItem(209L, R.string.settings_menu_map_screen_status) {
        it.add(PrefsRegistry.mapShowAccuracyCircle)
        it.add(PrefsRegistry.mapCourseBearingLine)
        it.add(PrefsRegistry.mapHeadingLine)
        it.add(PrefsRegistry.mapLineToGps)
        it.add(PrefsRegistry.mapDistanceCircles)
        it.add(PrefsRegistry.mapDistanceCirclesLabels)
        it.add(PrefsRegistry.mapTimeCircles)
    }

    /** Page "Top panel" of the settings tree. */
    fun menuPanelsTop(): SettingsItem = SettingsItem(210L, R.string.settings_menu_panels_top) {
        it.add(PrefsRegistry.menuTopPanelHide)
    }

    /** Page "Bottom panel" of the settings tree. */
    fun menuPanelsBottom(): SettingsItem = SettingsItem(211L, R.string.settings_menu_panels_bottom) {
        it.add(PrefsRegistry.menuBottomPanelHide)
    }

    /** Page "Side panel" of the settings tree. */
    fun menuPanelsSide(): SettingsItem = SettingsItem(212L, R.string.settings_menu_panels_side) {
        it.add(PrefsRegistry.menuRightPanelHide)
    }

    /** Page "Hardware buttons" of the settings tree. */
    fun menuPanelsButtons(): SettingsItem = SettingsItem(213L, R.string.settings_menu_panels_buttons) {
        it.add(PrefsRegistry.volumeButtons)
        it.add(PrefsRegistry.hardwareControl)
    }

    /** Page "Cache of online maps" of the settings tree. */
    fun menuOnlineMapsCache(): SettingsItem = SettingsItem(221L, R.string.settings_menu_online_maps_cache) {
        it.add(PrefsRegistry.mapCacheToDatabase)
        it.add(PrefsRegistry.mapCachedOnly)
        it.add(PrefsRegistry.dirMapsOnline)
    }

    /** Page "Loading of online maps" of the settings tree. */
    fun menuOnlineMapsDownload(): SettingsItem = SettingsItem(222L, R.string.settings_menu_online_maps_download) {
        it.add(PrefsRegistry.mapAutoLoadEnabled)
        it.add(PrefsRegistry.mapAutoLoad)
    }

    /** Page "Theme of vector maps" of the settings tree. */
    fun menuVectorMapsTheme(): SettingsItem = SettingsItem(223L, R.string.settings_menu_vector_maps_theme) {
        it.add(PrefsRegistry.mapTheme)
    }

    /** Page "Detail of vector maps" of the settings tree. */
    fun menuVectorMapsDetail(): SettingsItem = SettingsItem(224L, R.string.settings_menu_vector_maps_detail) {
        it.add(PrefsRegistry.dirMapsVector)
    }

    /** Page "Map offset" of the settings tree. */
    fun menuAuxGrid(): SettingsItem = SettingsItem(225L, R.string.settings_menu_aux_grid) {
        it.add(PrefsRegistry.mapOffsetEnable)
        it.add(PrefsRegistry.mapOffsetNorth)
        it.add(PrefsRegistry.mapOffsetEast)
    }

    /** Page "Overlay offset" of the settings tree. */
    fun menuAuxShading(): SettingsItem = SettingsItem(226L, R.string.settings_menu_aux_shading) {
        it.add(PrefsRegistry.mapOffsetOverlayEnable)
        it.add(PrefsRegistry.mapOffsetOverlayNorth)
        it.add(PrefsRegistry.mapOffsetOverlayEast)
    }

    /** Page "Scale bar" of the settings tree. */
    fun menuAuxScale(): SettingsItem = SettingsItem(227L, R.string.settings_menu_aux_scale) {
        it.add(PrefsRegistry.mapShowScale)
    }

    /** Page "Compass" of the settings tree. */
    fun menuAuxCompass(): SettingsItem = SettingsItem(228L, R.string.settings_menu_aux_compass) {
        it.add(PrefsRegistry.compassSmoothing)
        it.add(PrefsRegistry.compassCalibration)
    }

    /** Page "View" of the settings tree. */
    fun menuAuxCrosshair(): SettingsItem = SettingsItem(229L, R.string.settings_menu_aux_crosshair) {
        it.add(PrefsRegistry.mapShowView)
    }

    /** Page "Tiles" of the settings tree. */
    fun menuMapAdvancedTiles(): SettingsItem = SettingsItem(230L, R.string.settings_menu_map_advanced_tiles) {
        it.add(PrefsRegistry.mapRasterScaleByDpi)
    }

    /** Page "Map folders" of the settings tree. */
    fun menuMapAdvancedMemory(): SettingsItem = SettingsItem(231L, R.string.settings_menu_map_advanced_memory) {
        it.add(PrefsRegistry.dirMapsPersonal)
        it.add(PrefsRegistry.dirMapItems)
        it.add(PrefsRegistry.dirSrtm)
    }

    /** Page "Rendering" of the settings tree. */
    fun menuMapAdvancedRendering(): SettingsItem = SettingsItem(232L, R.string.settings_menu_map_advanced_rendering) {
        it.add(PrefsRegistry.mapTrackStyle)
        it.add(PrefsRegistry.mapTrackIcons)
    }

    /** Page "Points on the map" of the settings tree. */
    fun menuMapAdvancedOverlays(): SettingsItem = SettingsItem(233L, R.string.settings_menu_map_advanced_overlays) {
        it.add(PrefsRegistry.pointDefaultIcon)
        it.add(PrefsRegistry.pointDefaultStyle)
        it.add(PrefsRegistry.pointDefaultLocation)
    }

    /** Page "Guidance" of the settings tree. */
    fun menuGuidanceTVC(): SettingsItem = SettingsItem(241L, R.string.settings_menu_guidance_t_v_c) {
        it.add(PrefsRegistry.guidanceRouteStrict)
        it.add(PrefsRegistry.guidanceSetPassed)
        it.add(PrefsRegistry.guidancePointAlerts)
        it.add(PrefsRegistry.guidanceWaypointAlerts)
        it.add(PrefsRegistry.guidanceVoice)
    }

    /** Page "Guidance notifications" of the settings tree. */
    fun menuNotificationTVC(): SettingsItem = SettingsItem(242L, R.string.settings_menu_notification_t_v_c) {
        it.add(PrefNotifyGuidancePoint())
        it.add(PrefNotifyGuidanceTrackSwitch())
        it.add(PrefNotifyGuidanceTrackTooFar())
    }

    /** Page "Voice" of the settings tree. */
    fun menuAudioTVC(): SettingsItem = SettingsItem(243L, R.string.settings_menu_audio_t_v_c) {
        it.add(PrefsRegistry.navigationVoice)
        it.add(PrefsRegistry.navigationVoiceMute)
        it.add(PrefsRegistry.settingsTts)
    }

    /** Page "Guidance line" of the settings tree. */
    fun menuDataBoxTVC(): SettingsItem = SettingsItem(244L, R.string.settings_menu_data_box_t_v_c) {
        it.add(PrefsRegistry.guidanceValueAboveLine)
        it.add(PrefsRegistry.guidanceValueBelowLine)
        it.add(PrefsRegistry.guidanceTextSize)
        it.add(PrefsRegistry.guidanceLineSize)
        it.add(PrefsRegistry.guidanceColor)
    }

    /** Page "Navigation" of the settings tree. */
    fun menuRoutingTVC(): SettingsItem = SettingsItem(245L, R.string.settings_menu_routing_t_v_c) {
        it.add(PrefsRegistry.navigationMode)
        it.add(PrefsRegistry.navigationRecalculation)
        it.add(PrefsRegistry.navigationRouteStrict)
        it.add(PrefsRegistry.navigationSnapToTrack)
        it.add(PrefsRegistry.navigationEndUponDest)
        it.add(PrefsRegistry.navigationShowPanel)
    }

    /** Page "Navigation alerts" of the settings tree. */
    fun menuOffroadTVC(): SettingsItem = SettingsItem(246L, R.string.settings_menu_offroad_t_v_c) {
        it.add(PrefsRegistry.navigationInvalidDistance)
        it.add(PrefsRegistry.navigationNotifyDistance)
        it.add(PrefsRegistry.navigationNotifySecondCommand)
        it.add(PrefsRegistry.navigationAlerts)
    }

    /** Page "GPS" of the settings tree. */
    fun menuGPSTVC(): SettingsItem = SettingsItem(251L, R.string.settings_menu_g_p_s_t_v_c) {
        it.add(PrefsRegistry.gpsSource)
        it.add(PrefsRegistry.gpsTurnOnDuringStart)
        it.add(PrefsRegistry.gpsDisableWhenHide)
        it.add(PrefsRegistry.gpsKeepOnGuidance)
        it.add(PrefsRegistry.gpsKeepOnTrackRecord)
        it.add(PrefsRegistry.gpsUseGoogleServices)
    }

    /** Page "Satellites" of the settings tree. */
    fun menuSatellitesTVC(): SettingsItem = SettingsItem(252L, R.string.settings_menu_satellites_t_v_c) {
        it.add(PrefsRegistry.gpsSkyplot3dMode)
    }

    /** Page "Orientation sensor" of the settings tree. */
    fun menuOrientationSensorTVC(): SettingsItem = SettingsItem(253L, R.string.settings_menu_orientation_sensor_t_v_c) {
        it.add(PrefsRegistry.sensorsOrientationFilter)
        it.add(PrefsRegistry.sensorOrientationCompatMode)
        it.add(PrefsRegistry.sensorsBearingTrue)
    }

    /** Page "Location filter" of the settings tree. */
    fun menuLocationSensorTVC(): SettingsItem = SettingsItem(254L, R.string.settings_menu_location_sensor_t_v_c) {
        it.add(PrefsRegistry.gpsLocationFilter)
        it.add(PrefsRegistry.gpsMinDistance)
    }

    /** Page "NMEA" of the settings tree. */
    fun menuSimulationNmea(): SettingsItem = SettingsItem(255L, R.string.settings_menu_simulation_nmea) {
        it.add(PrefsRegistry.gpsNmeaRecording)
    }

    /** Page "GNSS notifications" of the settings tree. */
    fun menuNotificationNmeaTVC(): SettingsItem = SettingsItem(256L, R.string.settings_menu_notification_nmea_t_v_c) {
        it.add(PrefNotifyGnssFixGet())
        it.add(PrefNotifyGnssFixLost())
        it.add(PrefNotifyGnssAccuracyBad())
        it.add(PrefNotifyGnssAccuracyGood())
    }

    /** Page "Dashboard" of the settings tree. */
    fun menuWidgetsTVC(): SettingsItem = SettingsItem(257L, R.string.settings_menu_widgets_t_v_c) {
        it.add(PrefDashboardSelection())
        it.add(PrefsRegistry.dashboardTransparency)
    }

    /** Page "Run in background" of the settings tree. */
    fun menuWakeUpLocationTVC(): SettingsItem = SettingsItem(258L, R.string.settings_menu_wake_up_location_t_v_c) {
        it.add(PrefsRegistry.runAsService)
    }

    /** Page "Screen lock" of the settings tree. */
    fun menuScreenLockTVC(): SettingsItem = SettingsItem(259L, R.string.settings_menu_screen_lock_t_v_c) {
        it.add(PrefsRegistry.screenOrientation)
    }

    /** Page "Assisted GPS" of the settings tree. */
    fun menuGPSProfileTVC(): SettingsItem = SettingsItem(260L, R.string.settings_menu_g_p_s_profile_t_v_c) {
        it.add(PrefsRegistry.gpsResetAgpsData)
    }

    /** Page "Altitude" of the settings tree. */
    fun menuSensorCorrectionTVC(): SettingsItem = SettingsItem(261L, R.string.settings_menu_sensor_correction_t_v_c) {
        it.add(PrefsRegistry.altitudeManager)
    }

    /** Page "GPS on start" of the settings tree. */
    fun menuGpsWakeUp(): SettingsItem = SettingsItem(262L, R.string.settings_menu_gps_wake_up) {
        it.add(PrefsRegistry.gpsTurnOnDuringStart)
    }

    /** Page "Altitude corrections" of the settings tree. */
    fun menuGpsHeightCorrections(): SettingsItem = SettingsItem(263L, R.string.settings_menu_gps_height_corrections) {
        it.add(PrefsRegistry.altitudeManager)
    }

    /** Page "Battery" of the settings tree. */
    fun menuScreenBatteryConsumptionTVC(): SettingsItem = SettingsItem(264L, R.string.settings_menu_screen_battery_consumption_t_v_c) {
        it.add(PrefsRegistry.batterySaver)
    }

    /** Page "Coordinate format" of the settings tree. */
    fun menuUnitsCoordinates(): SettingsItem = SettingsItem(271L, R.string.settings_menu_units_coordinates) {
        it.add(PrefsRegistry.unitsCooType)
        it.add(PrefsRegistry.unitsCooLatLon)
    }

    /** Page "Speed" of the settings tree. */
    fun menuUnitsSpeed(): SettingsItem = SettingsItem(272L, R.string.settings_menu_units_speed) {
        it.add(PrefsRegistry.unitsSpeed)
    }

    /** Page "Length" of the settings tree. */
    fun menuUnitsLength(): SettingsItem = SettingsItem(273L, R.string.settings_menu_units_length) {
        it.add(PrefsRegistry.unitsLength)
    }

    /** Page "Area" of the settings tree. */
    fun menuUnitsArea(): SettingsItem = SettingsItem(274L, R.string.settings_menu_units_area) {
        it.add(PrefsRegistry.unitsArea)
    }

    /** Page "Altitude units" of the settings tree. */
    fun menuUnitsAltitude(): SettingsItem = SettingsItem(275L, R.string.settings_menu_units_altitude) {
        it.add(PrefsRegistry.unitsAltitude)
    }

    /** Page "Angle" of the settings tree. */
    fun menuUnitsSlope(): SettingsItem = SettingsItem(276L, R.string.settings_menu_units_slope) {
        it.add(PrefsRegistry.unitsAngle)
    }

    /** Page "Temperature" of the settings tree. */
    fun menuUnitsOther(): SettingsItem = SettingsItem(277L, R.string.settings_menu_units_other) {
        it.add(PrefsRegistry.unitsTemperature)
    }

    /** Page "General" of the settings tree. */
    fun menuMiscTVC(): SettingsItem = SettingsItem(281L, R.string.settings_menu_misc_t_v_c) {
        it.add(PrefsRegistry.appLanguage)
        it.add(PrefsRegistry.miscStartScreen)
        it.add(PrefsRegistry.miscNotifications)
        it.add(PrefsRegistry.miscPeriodicUpdates)
        it.add(PrefsRegistry.miscExportOverwrite)
        it.add(PrefsRegistry.miscUploadOverWifiOnly)
        it.add(PrefsRegistry.miscPrefReset)
    }

    /** Page "Backup" of the settings tree. */
    fun menuSafetyTVC(): SettingsItem = SettingsItem(282L, R.string.settings_menu_safety_t_v_c) {
        it.add(BackupManagerPreference(R.string.backup_manager, 0))
        it.add(PrefsRegistry.autoBackupEnabled)
        it.add(PrefsRegistry.backupOnExit)
        it.add(PrefsRegistry.backupRestore)
    }

    /** Page "Folders" of the settings tree. */
    fun menuExtensionTVC(): SettingsItem = SettingsItem(283L, R.string.settings_menu_folders) {
        it.add(DefaultDirectoriesClickPreference(R.string.settings_menu_folders, 0))
        it.add(PrefsRegistry.dirBackup)
        it.add(PrefsRegistry.dirExport)
        it.add(PrefsRegistry.dirImport)
    }
}

/** Pages of the display theme and of the expert section, and the expert mode setting. */
object GeneralMenus {

    private val expertMode by lazy { PrefBoolean(R.string.pref_expert, 0, "KEY_B_EXPERT_MODE", false) }

    /** Expert mode: while on, the tree has its expert page. */
    fun prefExpertMode(): PrefBoolean = expertMode

    /** Page "Theme" of the settings tree. */
    fun menuDisplayTheme(): SettingsItem = SettingsItem(291L, R.string.settings_menu_display_theme) {
        it.add(PrefsRegistry.displayContrast)
    }

    /** Page "Maps" of the settings tree. */
    fun menuGuiMaps(): SettingsItem = SettingsItem(292L, R.string.settings_menu_gui_maps) {
        it.add(PrefsRegistry.mapAutoLoad)
    }

    /** Page "Side menu" of the settings tree. */
    fun menuGuiSidePanel(): SettingsItem = SettingsItem(293L, R.string.settings_menu_gui_side_panel) {
        it.add(PrefsRegistry.menuRightPanelHide)
        it.add(PrefsRegistry.menuHidingTimeout)
    }

    /** Page "Tools of navigation" of the settings tree. */
    fun menuToolsNavigation(): SettingsItem = SettingsItem(294L, R.string.settings_menu_tools_navigation) {
        it.add(PrefsRegistry.navigationShowPanel)
    }

    /** Page "Geocaching" of the settings tree. */
    fun menuCustomEntry(): SettingsItem = SettingsItem(295L, R.string.settings_menu_custom_entry) {
        it.add(PrefsRegistry.gcAlwaysLogOffline)
        it.add(PrefsRegistry.gcAutoLoadImages)
        it.add(PrefsRegistry.gcDownloadLimit)
        it.add(PrefsRegistry.gcNamesOfFriends)
        it.add(PrefsRegistry.gcKeepUserDataDuringImport)
        it.add(PrefsRegistry.gcLimitStoredLogs)
        it.add(PrefsRegistry.gcMoveToFinalWpt)
        it.add(PrefsRegistry.gcOwnerName)
        it.add(PrefsRegistry.gcVoteShowOnMap)
        it.add(PrefsRegistry.gcWaypoints)
        it.add(PrefGcAfterLogAction())
    }

    /** Page "System" of the settings tree. */
    fun menuSystemWake(): SettingsItem = SettingsItem(296L, R.string.settings_menu_system_wake) {
        it.add(PrefsRegistry.runAsService)
    }

    /** Page "Tweaks" of the settings tree. */
    fun menuTweaks(): SettingsItem = SettingsItem(297L, R.string.settings_menu_tweaks) {
        it.add(PrefsRegistry.hudMode)
    }
}

/** Pages of the display options. */
object DisplayOptionsItems {

    /** Page "Display options" of the settings tree. */
    fun first(): SettingsItem = SettingsItem(298L, R.string.settings_menu_display_options) {
        it.add(PrefsRegistry.displayBrightness)
        it.add(PrefsRegistry.displayContrast)
        it.add(PrefsRegistry.showStatusBar)
    }
}

/** Page of the GPS receiver connected by Bluetooth. */
object BluetoothGpsSettings {

    /** Page "Bluetooth GPS" of the settings tree. */
    fun menuGpsBluetoothTVC(): SettingsItem = SettingsItem(299L, R.string.settings_menu_gps_bluetooth_t_v_c) {
        it.add(PrefsRegistry.gpsSource)
    }
}

/** Page of the various settings. */
object RecordingConfig {

    /** Page "Various" of the settings tree. */
    fun menuVariousTVC(): SettingsItem = SettingsItem(300L, R.string.settings_menu_various_t_v_c) {
        it.add(PrefCheckForDuplicates())
        it.add(PrefsRegistry.pointDefaultLocation)
    }
}
