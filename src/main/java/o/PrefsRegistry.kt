/*
 * Keeps the app's settings as typed preference objects in one companion: booleans, ints, floats,
 * texts, lists, colours, folders and actions, each tied to a storage key, a title and description
 * resource, and a default. Most settings are built eagerly when the companion is first touched.
 * Others are lazy and built on their first read. The second init block runs after every eager
 * field above it: it refreshes keep-screen-on, pushes the stored unit choices into UnitsManager,
 * and logs an error with a stack trace when the application initializer is not yet finished.
 * Helper methods let settings screens enable dependent preferences, and nested classes define
 * single settings plus the backup, restore and clearing actions.
 */
package o

import android.graphics.Color
import androidx.preference.Preference
import com.dradenia.locus.core.R
import com.dradenia.locus.settings.dialogs.PrefGpsAutoOff
import com.dradenia.locus.features.mainActivity.panelHelper.PanelHelper
import app.AppLog
import app.ColorParser
import app.FeatureFlags
import com.dradenia.locus.core.MainApplication
import app.Logger4
import com.dradenia.locus.settings.dialogs.PrefAlwaysScreenOn
import com.dradenia.locus.settings.dialogs.PrefGcAutoLoadWaypoints
import com.dradenia.locus.settings.dialogs.PrefMapIconPack
import com.dradenia.locus.settings.dialogs.PrefNavigationChooseVoice
import com.dradenia.locus.settings.dialogs.PrefNavigationRecalculate
import com.dradenia.locus.settings.dialogs.PrefOrientationLock
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidancePoint
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyGuidanceTrackSwitch
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.PrefNotifyNavigateTooFar

/**
 * Has no state of its own. Every setting, helper and nested class lives in the companion, so
 * callers reach them without creating an instance.
 */
open class PrefsRegistry {

    /**
     * The first access to any companion member runs everything below in declaration order: both
     * init blocks and every eager initializer between them. That includes the resource reads, the
     * store read for friends' names and the reflective icon-size lookup. Lazy properties wait
     * until their first read. Because of this order, a field used by the second init block must be
     * declared above it, or it would still be null when the block reads it.
     */
    companion object {

        init {
            // Logged before any field is built, so the start message appears even when a later
            // initializer throws.
            AppLog.getInstance().log("AppSettings, INIT started")
        }

        /**
         * Each lazy property builds its object on first read and returns that same object
         * afterwards. Kotlin's default lazy mode synchronizes that first build across threads, so
         * concurrent first reads still produce a single instance.
         */
        val appLanguage: LanguagePreference by lazy { LanguagePreference() }
        val autoBackupEnabled: PrefBoolean by lazy { AutoBackupEnabledPref() }
        val backupOnExit: PrefBoolean by lazy { BackupOnExitPref() }
        private val backupReminder by lazy { BackupReminderPref() }
        val batterySaver: PrefBoolean by lazy { BatterySaverPref() }
        /**
         * Reads hardwareControlPref, which is declared elsewhere, only on the first access to this
         * property and then caches it.
         */
        val hardwareControl: PrefList by lazy { hardwareControlPref }
        val compassSmoothing: PrefInt by lazy { CompassSmoothingPref() }
        val compassCalibration: PrefFloat by lazy { CompassCalibrationPref() }
        val dashboardEnabled: PrefBoolean by lazy { DashboardEnabledPref() }
        val dashboardTransparency: PrefInt by lazy { DashboardTransparencyPref() }
        val displayBrightness: PrefFloat by lazy { DisplayBrightnessPref() }
        val displayContrast: PrefFloat by lazy { DisplayContrastPref() }
        val displayOrientation: PrefInt by lazy { DisplayOrientationPref() }
        val displayTimeout: PrefInt by lazy { DisplayTimeoutPref() }
        /**
         * Built eagerly with the companion, unlike the other folder settings here, which are all
         * lazy.
         */
        val dirRoot: DirRootPref = DirRootPref()
        val dirBackup: PrefSetDirectory by lazy { BackupFolderFactory() }
        val dirExport: PrefSetDirectory by lazy { ExportFolderFactory() }
        val dirImport: PrefDirectory by lazy { DirImportPref() }
        val dirMapItems: PrefSetDirectory by lazy { MapItemsFolderFactory() }
        val dirMapsOnline: PrefSetDirectory by lazy { OnlineMapsFolderFactory() }
        val dirMapsPersonal: PrefSetDirectory by lazy { PersonalMapsFolderFactory() }
        val dirMapsVector: PrefSetDirectory by lazy { VectorMapsFolderFactory() }
        val dirSrtm: PrefSetDirectory by lazy { SrtmFolderFactory() }
        private val exportFormat by lazy { ExportFormatPref() }

        /**
         * Arguments run title resource, description resource, storage key, default, which is the
         * order the nested classes' constructors call name, desc, key, def.
         */
        val gcAlwaysLogOffline: PrefBoolean = PrefBoolean(
            R.string.pref_gc_always_log_offline,
            R.string.pref_gc_always_log_offline_desc,
            "KEY_B_GC_ALWAYS_LOG_OFFLINE", false
        )
        val gcAutoLoadImages: PrefList = AutoLoadImagesPreference(
            R.string.pref_gc_auto_load_images,
            R.string.pref_gc_auto_load_images_desc
        )
        val gcDownloadLimit: GcDownloadLimitPref = GcDownloadLimitPref()
        /**
         * The third argument is computed once, at companion init. It takes the text stored under
         * the friends key, or empty when there is none, and turns each ";" into a line break. So
         * "a;b" becomes "a", newline, "b". Later changes to that stored text do not reach this
         * argument.
         */
        val gcNamesOfFriends: PrefText = FriendsNamesPreference(
            R.string.pref_gc_names_of_friends,
            R.string.pref_gc_names_of_friends_desc,
            AppSettings.getInstance().get("KEY_S_GC_NAMES_OF_FRIENDS", "").replace(";", "\n")
        )
        val gcKeepUserDataDuringImport: PrefBoolean = PrefBoolean(
            R.string.pref_gc_keep_user_data_during_import,
            R.string.pref_gc_keep_user_data_during_import_desc,
            "KEY_B_GC_KEEP_USER_DATA_DURING_IMPORT", true
        )
        val gcLimitStoredLogs: PrefList = GcLogLimitPreference(
            R.string.pref_gc_limit_stored_logs,
            R.string.pref_gc_limit_stored_logs_desc
        )
        val gcMoveToFinalWpt: PrefBoolean = PrefBoolean(
            R.string.pref_gc_move_to_final_wpt,
            R.string.pref_gc_move_to_final_wpt_desc,
            "KEY_B_GC_MOVE_TO_FINAL_WPT", false
        )
        /**
         * Unlike the literal keys above, this key is read from a string resource when the
         * companion initializes.
         */
        val gcOwnerName: PrefText = GcOwnerNamePref(
            R.string.pref_gc_owner_name,
            R.string.pref_gc_owner_name_desc,
            ResourceUtils.getString(R.string.KEY_S_GC_OWNER_NAME)
        )
        /**
         * Both quick buttons share one description resource and the default "0"; they differ only
         * in title and key.
         */
        private val gcPointScreenQuickButton1 = PrefQuickButton(
            R.string.pref_gc_point_screen_quick_button_1,
            R.string.pref_gc_point_screen_quick_button_desc,
            "KEY_S_GC_POINT_SCREEN_QUICK_BUTTON_1", "0"
        )
        private val gcPointScreenQuickButton2 = PrefQuickButton(
            R.string.pref_gc_point_screen_quick_button_2,
            R.string.pref_gc_point_screen_quick_button_desc,
            "KEY_S_GC_POINT_SCREEN_QUICK_BUTTON_2", "0"
        )
        val gcVoteShowOnMap: PrefBoolean = PrefBoolean(
            R.string.pref_gc_vote_show_on_map,
            R.string.pref_gc_vote_show_on_map_desc,
            "KEY_B_GC_VOTE_SHOW_ON_MAP", true
        )
        val gcWaypoints: PrefGcAutoLoadWaypoints = PrefGcAutoLoadWaypoints()

        /**
         * Key and default both come from resources here, so changing them means editing resources
         * rather than this file. Several settings below follow the same pattern.
         */
        val gpsDisableWhenHide: PrefBoolean = PrefBoolean(
            R.string.pref_gps_disable,
            R.string.pref_gps_disable_desc,
            ResourceUtils.getString(R.string.KEY_B_GPS_DISABLE_WHEN_HIDE),
            ResourceUtils.getBoolean(R.bool.DEFAULT_GPS_DISABLE_WHEN_HIDE)
        )
        val gpsKeepOnGuidance: PrefBoolean = PrefBoolean(
            R.string.pref_gps_keep_on_guidance,
            R.string.pref_gps_keep_on_guidance_desc,
            "KEY_B_GUIDING_GPS_REQUIRED", true
        )
        val gpsKeepOnTrackRecord: PrefBoolean = PrefBoolean(
            R.string.pref_gps_keep_on_track_record,
            R.string.pref_gps_keep_on_track_record_desc,
            ResourceUtils.getString(R.string.KEY_B_TRACK_REC_KEEP_GPS_ON_WHEN_PAUSED),
            ResourceUtils.getBoolean(R.bool.DEFAULT_TRACK_REC_KEEP_GPS_ON_WHEN_PAUSED)
        )
        /**
         * List settings hold their value as text, so the integer resource default is turned into a
         * string. A resource value of 2 becomes "2".
         */
        val gpsLocationFilter: PrefList = GpsLocationFilterPref(
            R.string.pref_gps_location_filter,
            R.string.pref_gps_location_filter_desc,
            ResourceUtils.getString(R.string.KEY_I_GPS_LOCATION_FILTER),
            ResourceUtils.getInteger(R.integer.DEFAULT_GPS_LOCATION_FILTER).toString()
        )
        val gpsMinDistance: GpsMinDistancePref = GpsMinDistancePref()
        val gpsNmeaRecording: GpsNmeaRecordingPref = GpsNmeaRecordingPref()
        val gpsSource: PrefList by lazy { GpsSourcePref() }
        val gpsSkyplot3dMode: PrefBoolean = PrefBoolean(
            R.string.pref_gps_skyplot_3d_mode,
            R.string.pref_gps_skyplot_3d_mode_desc,
            ResourceUtils.getString(R.string.KEY_B_GPS_SKYPLOT_3D_MODE),
            ResourceUtils.getBoolean(R.bool.DEFAULT_GPS_SKYPLOT_3D_MODE)
        )
        val gpsTurnOnDuringStart: PrefList = TurnOnDuringStartPreference(
            R.string.pref_gps_turn_on_during_start,
            R.string.pref_gps_turn_on_during_start_desc,
            ResourceUtils.getString(R.string.KEY_S_GPS_TURN_ON_DURING_START),
            ResourceUtils.getInteger(R.integer.DEFAULT_GPS_TURN_ON_DURING_START).toString()
        )
        /**
         * The default is true only when the feature flag and the resource bool are both true. With
         * the flag off, && skips the resource read and the default is false.
         */
        val gpsUseGoogleServices: PrefBoolean = GpsUseGoogleServicesPref(
            R.string.pref_gps_use_google_services,
            R.string.pref_gps_use_google_services_desc,
            ResourceUtils.getString(R.string.PREF_GPS_USE_GOOGLE_SERVICES),
            FeatureFlags.gmsEnabled && ResourceUtils.getBoolean(R.bool.DEFAULT_GPS_USE_GOOGLE_SERVICES)
        ).apply {
            // The enabled state is decided once, at companion init, from whether Google services
            // are available. A later change in availability is not picked up here.
            setEnabled(GoogleServicesUtils.isAvailable(MainApplication.getInstance()))
        }

        /**
         * Color.rgb packs the three channels with full alpha into one int, and that int is the
         * stored default.
         */
        val guidanceColor: PrefColor = PrefColor(
            R.string.pref_guidance_color,
            R.string._empty,
            "KEY_I_GUIDING_COLOR",
            Color.rgb(0, 150, 150)
        )
        /**
         * Labels and stored values come from GuidanceValueListPref's paired tables. Default "1" is
         * index 1, the distance label, shown above the line. The below-line setting defaults to
         * "0", which shows nothing.
         */
        val guidanceValueAboveLine: PrefList = GuidanceValueListPref(
            R.string.pref_guidance_value_above_line,
            R.string.pref_guidance_value_line_desc,
            "KEY_S_GUIDING_DRAW_ABOVE_LINE", "1"
        )
        val guidanceValueBelowLine: PrefList = GuidanceValueListPref(
            R.string.pref_guidance_value_below_line,
            R.string.pref_guidance_value_line_desc,
            "KEY_S_GUIDING_DRAW_BELOW_LINE", "0"
        )
        val guidanceLineSize: PrefText = GuidanceLineResizePreference(
            R.string.pref_guidance_line_size,
            R.string.pref_guidance_line_size_desc
        )
        /**
         * The default is the ordinal of Level.NONE written as text. This matches how
         * NavigationNumOfCommandsPref stores level ordinals as its values.
         */
        private val guidanceNumOfAlerts: PrefList = GuidanceAlertsPreference(
            R.string.pref_guidance_num_of_alerts,
            R.string.pref_guidance_num_of_alerts_desc,
            TurnRouteBuilder.Level.NONE.ordinal.toString()
        )
        val guidancePointAlerts: PrefNotifyGuidanceTrackSwitch = PrefNotifyGuidanceTrackSwitch()
        val guidanceRouteStrict: PrefBoolean = PrefBoolean(
            R.string.pref_guidance_route_strict,
            R.string.pref_guidance_route_strict_desc,
            "KEY_B_GUIDANCE_ROUTE_STRICT", false
        )
        val guidanceSetPassed: PrefText = GuidingPointDistancePreference(
            R.string.pref_guidance_set_passed,
            R.string.pref_guidance_set_passed_desc
        )
        val guidanceTextSize: PrefText = TextSizePreference(
            R.string.pref_guidance_text_size,
            R.string._empty
        )
        val guidanceVoice: GuidanceVoicePref = GuidanceVoicePref()
        val guidanceWaypointAlerts: PrefNotifyGuidancePoint = PrefNotifyGuidancePoint()
        val hudMode: PrefList by lazy { HudModePref() }
        private val keepScreenOn = PrefAlwaysScreenOn()

        /**
         * mapAutoLoadEnabled further down reuses this title and description, but it stores a
         * separate on/off flag under its own key.
         */
        val mapAutoLoad: PrefList = MapAutoLoadPreference(
            R.string.pref_map_auto_load,
            R.string.pref_map_auto_load_desc,
            ResourceUtils.getString(R.string.KEY_S_MAP_AUTO_LOAD),
            ResourceUtils.getInteger(R.integer.DEFAULT_MAP_AUTO_LOAD).toString()
        )
        val mapBackgroundColor: MapBackgroundColorPref by lazy { MapBackgroundColorPref() }
        val mapCacheToDatabase: PrefBoolean = PrefBoolean(
            R.string.pref_cache_maps,
            R.string.pref_cache_maps_desc,
            ResourceUtils.getString(R.string.KEY_B_MAP_CACHE_TO_DATABASE),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_CACHE_TO_DATABASE)
        )
        val mapCenterPosition: MapCenterPositionPref = MapCenterPositionPref()
        /**
         * Key and default are read from resources, like the GPS settings above.
         */
        val mapHoldCenterMethod: PrefBoolean = MapHoldCenterMethodPref(
            R.string.pref_hold_center_method,
            R.string.pref_hold_center_method_desc,
            ResourceUtils.getString(R.string.KEY_B_MAP_HOLD_CENTER_METHOD),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_HOLD_CENTER_METHOD)
        )
        val mapEnableLongClick: PrefBoolean = PrefBoolean(
            R.string.pref_map_long_click,
            R.string._empty,
            ResourceUtils.getString(R.string.KEY_B_MAP_ENABLE_LONG_CLICK),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_ENABLE_LONG_CLICK)
        )
        val mapSimpleMultiTouch: PrefBoolean = PrefBoolean(
            R.string.pref_map_simple_multi_touch,
            R.string.pref_map_simple_multi_touch_desc,
            "KEY_B_MAP_SIMPLE_MULTI_TOUCH", true
        )
        val mapCursorStyle: MapCursorStylePref = MapCursorStylePref()
        val mapCursorIcon: PrefMapIconPack = PrefMapIconPack(
            1,
            R.string.pref_map_cursors,
            R.string.pref_map_cursors_desc,
            "PREF_MAP_CURSOR_ICON"
        )
        val mapFontStyle: MapFontStylePref by lazy { MapFontStylePref() }

        // default icon size is 100 when the looked-up level is above 1, 150 otherwise
        val mapPointIconsSize: PrefInt = MapItemsIconsScalePreference(
            R.string.pref_point_icons_size,
            R.string._empty,
            try {
                // Looks up a class by its name and calls its public static no-argument method
                // write with a null receiver, then casts the result to Int. A result above 1 gives
                // a default of 100, anything else 150. For example, 2 gives 100, while 1 or 0
                // gives 150.
                if ((Class.forName("o.access\$300").getMethod("write").invoke(null) as Int) > 1) 100 else 150
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown inside the called method in
                // InvocationTargetException, so rethrowing its cause surfaces the original error.
                // Failures without a cause, such as a missing class or a failed cast, are rethrown
                // as they are. Either way the error escapes and aborts the companion's
                // initialization.
                throw e.cause ?: e
            }
        )
        val mapItemsOverlap: MapItemsOverlapPref by lazy { MapItemsOverlapPref() }
        val mapItemsTextOutline: PrefBoolean = MapItemsTextOutlinePref()
        /**
         * Text scale of the items drawn on the map. textScale() at the bottom returns this same
         * object, while mapScale() returns mapTextScale.
         */
        val mapItemsTextScale: PrefInt = TextScalePreference(
            R.string.text_size,
            R.string.pref_map_items_text_scale_desc
        )
        val mapLabels: PrefBoolean = MapLabelsPref()
        val mapNavigationIcon: PrefMapIconPack = PrefMapIconPack(
            2,
            R.string.pref_navigation_icons,
            R.string.pref_navigation_icons_desc,
            "PREF_MAP_NAVIGATION_ICON"
        )
        /**
         * Built eagerly with only title and description; the key and default live in
         * CachedMapsOnlyPref.
         */
        val mapCachedOnly: PrefBoolean = CachedMapsOnlyPref(
            R.string.pref_cached_maps_only,
            R.string.pref_cached_maps_only_desc
        )

        /**
         * The three panel-hide settings feed isAnyPanelHidden(). That result decides whether
         * menuHideOrientation and menuHidingTimeout are enabled on the settings screen.
         */
        val menuTopPanelHide: PrefBoolean = PanelVisibilityPreferenceTop(
            R.string.pref_menu_top_panel_hide,
            R.string.pref_menu_top_panel_hide_desc
        )
        val menuBottomPanelHide: PrefBoolean = PanelVisibilityPreferenceBottom(
            R.string.pref_menu_bottom_panel_hide,
            R.string.pref_menu_bottom_panel_hide_desc
        )
        val menuRightPanelHide: PrefBoolean = PanelVisibilityPreference(
            R.string.pref_menu_right_panel_hide,
            R.string.pref_menu_right_panel_hide_desc
        )
        val menuHideOrientation: PrefList = MenuHideOrientationPreference(
            R.string.pref_menu_hide_orientation,
            R.string.pref_menu_hide_orientation_desc
        )
        /**
         * Both key and default are string resources here, and the default timeout is read as a
         * string rather than converted from an integer.
         */
        val menuHidingTimeout: PrefText = MenuHidingTimeoutPref(
            R.string.pref_menu_hiding_timeout,
            R.string.pref_menu_hiding_timeout_desc,
            ResourceUtils.getString(R.string.KEY_S_MAP_PANEL_HIDE_TIMEOUT),
            ResourceUtils.getString(R.string.DEFAULT_MAP_PANEL_HIDE_TIMEOUT)
        )
        /**
         * Only title and description are passed; key and default belong to PoiGroupingPreference.
         */
        val poiGrouping: PrefBoolean = PoiGroupingPreference(
            R.string.pref_poi_grouping,
            R.string.pref_poi_grouping_desc
        )
        val mapPointLabels: MapPointLabelsPref = MapPointLabelsPref()
        /**
         * Shares its description resource with tapTracksAction further down.
         */
        val tapPointAction: PrefList = PopupTapActionPreference(
            R.string.pref_tap_point_action,
            R.string.pref_tap_point_track_action_desc
        )

        /**
         * Offset settings take only a key and a default, so they carry no title or description.
         * Both offsets start at 0.0f and both enable flags start off.
         */
        val mapOffsetEast: PrefFloat = PrefFloat("KEY_F_MAP_OFFSET_EAST", 0.0f)
        val mapOffsetEnable: PrefBoolean = PrefBoolean("KEY_B_MAP_OFFSET_ENABLE", false)
        val mapOffsetNorth: PrefFloat = PrefFloat("KEY_F_MAP_OFFSET_NORTH", 0.0f)
        val mapOffsetOverlayEast: PrefFloat = PrefFloat("KEY_F_MAP_OFFSET_OVERLAY_EAST", 0.0f)
        val mapOffsetOverlayEnable: PrefBoolean = PrefBoolean("KEY_B_MAP_OFFSET_OVERLAY_ENABLE", false)
        val mapOffsetOverlayNorth: PrefFloat = PrefFloat("KEY_F_MAP_OFFSET_OVERLAY_NORTH", 0.0f)

        val mapQuickMeasurement: PrefBoolean = PrefBoolean(
            R.string.pref_two_finger_measurement,
            R.string.pref_two_finger_measurement_desc,
            ResourceUtils.getString(R.string.KEY_B_MAP_QUICK_MEASUREMENT),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_QUICK_MEASUREMENT)
        )
        val mapRasterScaleByDpi: PrefBoolean = RasterScaleByDpiPref(
            R.string.pref_maps_raster_scale_by_dpi,
            R.string.pref_maps_raster_scale_by_dpi_desc,
            ResourceUtils.getString(R.string.KEY_B_MAP_RASTER_SCALE_BY_DPI),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_RASTER_SCALE_BY_DPI)
        )
        val mapRotation: MapRotationPreference = MapRotationPreference()
        /** Settings of the maps, as the map controller and the camera read them. */
        val mapPrefs: MapPrefs
            get() = MapPrefs

        /** Folder of the vector maps (its "_themes" folder holds the map themes). */
        fun vectorMapsFolder(): MapPrefs.FolderPref = mapPrefs.vectorMapsFolder()

        /** Folders of the online, personal and vector maps (see [MapPrefs]). */
        val onlineFolder: MapPrefs.FolderPref
            get() = mapPrefs.onlineMapsFolder()
        /**
         * These folder getters have no backing field, so every read calls mapPrefs again and gets
         * whatever it yields at that moment.
         */
        val personalFolder: MapPrefs.FolderPref
            get() = mapPrefs.personalMapsFolder()
        /**
         * Goes through the same mapPrefs.vectorMapsFolder() call as vectorMapsFolder() above, so
         * both stay in step.
         */
        val vectorFolder: MapPrefs.FolderPref
            get() = mapPrefs.vectorMapsFolder()

        /** Selected theme of the Mapsforge V3 maps. */
        fun vectorThemeV3(): MapPrefs.ThemePref = mapPrefs.themeV3()

        /** Selected theme of the Mapsforge V4 maps. */
        fun vectorThemeV4(): MapPrefs.ThemePref = mapPrefs.themeV4()

        /** Setting of the theme of the Mapsforge V3 maps, with its styles (the one [MapThemeManager]). */
        fun themeManager(): MapThemeManager = MapThemeManager.instance

        /** Scale of the vector maps in percent (100 = as the theme draws it). */
        fun mapScale(): PrefInt = mapTextScale

        /** This registry (its companion), as Java callers reach it. */
        @JvmField
        val INSTANCE: Companion = this

        /** Settings of the popups of items on the map. */
        fun getPopupPrefs(): PopupPrefs = PopupPrefs

        /** Settings of what the map screen displays (scale, colour mode). */
        val prefs: DisplayPrefs
            get() = DisplayPrefs

        /** Settings of what the map draws at the location (line to the center, course and heading lines). */
        val featureFlags: MapOverlayPrefs
            get() = MapOverlayPrefs

        /** This registry, as the GPS source reaches its settings. */
        val appHolder: Companion
            get() = this

        /** The store all settings are kept in. */
        fun store(): AppSettings = AppSettings

        /** Settings of the GPS's automatic turning off (the GPS auto-off setting, as stored now). */
        fun gpsSettings(): PrefGpsAutoOff = PrefGpsAutoOff()

        /** This registry, for callers that reach it as an instance. */
        val instance: Companion
            get() = this

        /** The user's online login to the app maker's server, `null` when not signed in. */
        fun connectionInfo(): app.ConnectionInfo? = app.ConnectionInfo.current()

        /** Filter of the received GPS coordinates (none, light, medium, heavy). */
        fun gpsFilter(): PrefList = gpsLocationFilter

        /** When the GPS turns on at the start of the app. */
        fun gpsStartMode(): PrefList = gpsTurnOnDuringStart

        /** The GPS turns off while the app is hidden. */
        fun disableGps(): PrefBoolean = gpsDisableWhenHide

        /** The keep-screen-on setting, applied again to the current screen by update(). */
        fun activity(): PrefAlwaysScreenOn = keepScreenOn

        val mapScreenMode: MapScreenModePref = MapScreenModePref()
        /**
         * Only title and description are passed; the key and default live in
         * MapShiftCenterPreference.
         */
        val mapShiftCursor: PrefBoolean = MapShiftCenterPreference(
            R.string.pref_shift_map_cursor,
            R.string.pref_shift_map_cursor_desc
        )
        /**
         * Key and default are read from resources when the companion initializes.
         */
        val mapShowAccuracyCircle: PrefBoolean = PrefBoolean(
            R.string.pref_gps_accuracy_circle,
            R.string.pref_gps_accuracy_circle_desc,
            ResourceUtils.getString(R.string.KEY_B_MAP_SHOW_ACCURACY_CIRCLE),
            ResourceUtils.getBoolean(R.bool.DEFAULT_MAP_SHOW_ACCURACY_CIRCLE)
        )
        val mapCourseBearingLine: PrefBoolean = PrefBoolean(
            R.string.pref_course_line,
            R.string.pref_course_line_desc,
            "KEY_B_MAP_COURSE_BEARING_LINE", false
        )
        /**
         * The distance circles and their labels are separate settings. The labels setting is lazy,
         * while this one is built eagerly.
         */
        val mapDistanceCircles: PrefBoolean = ShowDistanceRingsPreference(
            R.string.pref_map_distance_circles,
            R.string.pref_map_distance_circles_desc
        )
        val mapDistanceCirclesLabels: PrefBoolean by lazy { MapDistanceCirclesLabelsPref() }
        val mapHeadingLine: PrefBoolean = PrefBoolean(
            R.string.pref_heading_line,
            R.string.pref_heading_line_desc,
            "KEY_B_MAP_HEADING_LINE", false
        ).apply {
            // The enabled state is decided once, at companion init, from whether the device can
            // provide a heading. On devices that cannot, the setting stays disabled.
            setEnabled(DeviceFeatures.isHeadingAvailable())
        }
        val mapLineToGps: PrefBoolean = PrefBoolean(
            R.string.pref_cursor_to_position_line,
            R.string.pref_cursor_to_position_line_desc,
            "KEY_B_MAP_LINE_TO_GPS", false
        )
        /**
         * The route-planner magnifier below is a separate plain flag that defaults to off.
         */
        val mapShowMagnifier: PrefBoolean = ShowMagnifierPreference(
            R.string.show_magnifier,
            R.string._empty
        )
        val mapShowMagnifierRoutePlanner: PrefBoolean = PrefBoolean(
            R.string.show_magnifier_route_planner,
            R.string._empty,
            "KEY_B_MAP_SHOW_MAGNIFIER_MAP_SELECTION", false
        )
        val mapShowScale: PrefBoolean = PrefBoolean(
            R.string.pref_map_scale,
            R.string._empty,
            "KEY_B_MAP_SHOW_SCALE", true
        )
        /**
         * Time circles have their own class and key, separate from the distance circles above.
         */
        val mapTimeCircles: PrefBoolean = ShowTimeRingsPreference(
            R.string.pref_map_time_circles,
            R.string.pref_map_time_circles_desc
        )
        val mapShowView: PrefBoolean = ShowViewPreference(
            R.string.show_view,
            R.string._empty
        )
        /**
         * The integer resource default becomes text, as list values are strings.
         */
        val mapTrackIcons: PrefList = TrackIconsPref(
            R.string.pref_tracks_icons,
            R.string._empty,
            ResourceUtils.getString(R.string.KEY_S_MAP_TRACK_ICONS),
            ResourceUtils.getInteger(R.integer.DEFAULT_MAP_TRACK_ICONS).toString()
        )
        val mapTrackLabels: PrefBoolean by lazy { MapTrackLabelsPref() }
        val mapTrackStyle: MapTrackStylePref = MapTrackStylePref()
        /**
         * Shares its description resource with tapPointAction.
         */
        val tapTracksAction: PrefList = MapTracksTapActionPreference(
            R.string.pref_tap_tracks_action,
            R.string.pref_tap_point_track_action_desc
        )
        /**
         * Shares its title and description with mapAutoLoad but stores its own flag under a
         * separate key, with default true.
         */
        val mapAutoLoadEnabled: PrefBoolean = MapAutoLoadEnabledPref(
            R.string.pref_map_auto_load,
            R.string.pref_map_auto_load_desc
        )
        /**
         * Text scale of the vector maps. mapScale() returns this object, while textScale() returns
         * mapItemsTextScale instead.
         */
        val mapTextScale: PrefInt = MapVectorTextScalePreference(
            R.string.text_size,
            R.string.pref_map_text_scale_desc
        )
        /**
         * The theme, zoom controls and menu layout are lazy, so their objects are built on first
         * read rather than with the companion.
         */
        val mapTheme: MapThemePref by lazy { MapThemePref() }
        val mapZoomControls: MapZoomControlsPref by lazy { MapZoomControlsPref() }
        val menuLayout: PrefList by lazy { MenuLayoutPref() }

        /**
         * Off by default, so exports do not overwrite existing files unless the user turns it on.
         */
        val miscExportOverwrite: PrefBoolean = PrefBoolean(
            R.string.pref_data_export_overwrite,
            R.string.pref_data_export_overwrite_desc,
            "KEY_B_MISC_EXPORT_OVERWRITE", false
        )
        val miscNotifications: MiscNotificationsPref = MiscNotificationsPref()
        /**
         * Only title and description are passed; key and default belong to
         * PeriodicUpdatesPreference.
         */
        val miscPeriodicUpdates: PrefBoolean = PeriodicUpdatesPreference(
            R.string.pref_misc_periodic_updates,
            R.string.pref_misc_periodic_updates_desc
        )
        val miscStartScreen: PrefList by lazy { MiscStartScreenPref() }
        /**
         * On by default.
         */
        val miscUploadOverWifiOnly: PrefBoolean = PrefBoolean(
            R.string.upload_content_over_wifi_only,
            R.string.upload_content_over_wifi_only_desc,
            "KEY_B_MISC_UPLOAD_OVER_WIFI_ONLY", true
        )

        /**
         * A separate class from guidancePointAlerts and guidanceWaypointAlerts, each holding its
         * own notification settings.
         */
        val navigationAlerts: PrefNotifyNavigateTooFar = PrefNotifyNavigateTooFar()
        val navigationEndUponDest: PrefBoolean = PrefBoolean(
            R.string.pref_navigation_end_upon_dest,
            R.string._empty,
            "KEY_B_NAVIGATION_END_UPON_DEST", false
        )
        /**
         * Only title and description are passed; key and default belong to
         * NavigationInvalidDistancePreference.
         */
        val navigationInvalidDistance: PrefText = NavigationInvalidDistancePreference(
            R.string.pref_navigation_invalid_distance,
            R.string.pref_navigation_invalid_distance_desc
        )
        val navigationMode: NavigationModePref by lazy { NavigationModePref() }
        val navigationNotifySecondCommand: PrefBoolean = PrefBoolean(
            R.string.pref_navigation_notify_second_command,
            R.string.pref_navigation_notify_second_command_desc,
            "KEY_B_NAVIGATION_NOTIFY_SECOND_COMMAND", true
        )
        val navigationNotifyDistance: NavigationNotifyDistancePref = NavigationNotifyDistancePref()
        /**
         * The key is resolved from a name string at companion init, not read from a resource id.
         * The default is the ordinal of Level.MEDIUM as text, which entryValues() in
         * NavigationNumOfCommandsPref lists among its values.
         */
        private val navigationNumOfCommands: PrefList = NavigationNumOfCommandsPref(
            R.string.pref_navigation_num_of_commands,
            R.string.pref_navigation_num_of_commands_desc,
            ResourceUtils.resolveString("KEY_S_NAVIGATION_TRACK_NUM_OF_COMMANDS2"),
            TurnRouteBuilder.Level.MEDIUM.ordinal.toString()
        )
        val navigationRecalculation: PrefNavigationRecalculate = PrefNavigationRecalculate()
        val navigationRouteStrict: PrefBoolean = PrefBoolean(
            R.string.pref_navigation_route_strict,
            R.string.pref_navigation_route_strict_desc,
            "KEY_B_NAVIGATION_ROUTE_STRICT", false
        )
        val navigationShowPanel: PrefBoolean by lazy { NavigationShowPanelPref() }
        /**
         * Default true. useNavLocation() returns this very object, so both names read and write
         * the same setting.
         */
        val navigationSnapToTrack: PrefBoolean = PrefBoolean(
            R.string.pref_navigation_snap_to_track,
            R.string.pref_navigation_snap_to_track_desc,
            "KEY_B_NAVIGATION_SNAP_TO_TRACK", true
        )
        /**
         * Navigation hands its position on the route to the other location listeners
         * ([navigationSnapToTrack]).
         */
        fun useNavLocation(): PrefBoolean = navigationSnapToTrack
        val navigationVoice: PrefNavigationChooseVoice by lazy { PrefNavigationChooseVoice() }
        /**
         * No title or description; default false, so voice prompts are not muted.
         */
        val navigationVoiceMute: PrefBoolean = PrefBoolean("KEY_B_NAVIGATION_VOICE_MUTE", false)

        val pointDefaultLocation: PrefList = PointDefaultLocationPreference(
            R.string.pref_point_default_location,
            R.string.pref_point_default_location_desc
        )
        /**
         * Typed as ClearableTextPreference, unlike the other point defaults.
         */
        val pointDefaultIcon: ClearableTextPreference = PointDefaultIconProvider()
        val pointDefaultStyle: PointDefaultStylePref by lazy { PointDefaultStylePref() }
        /**
         * Key and default are read from resources when the companion initializes.
         */
        val runAsService: PrefBoolean = RunAsServicePref(
            R.string.pref_run_as_service,
            R.string.pref_run_as_service_desc,
            ResourceUtils.getString(R.string.KEY_B_GLOBAL_RUN_AS_SERVICE),
            ResourceUtils.getBoolean(R.bool.DEFAULT_GLOBAL_RUN_AS_SERVICE)
        )
        val screenOrientation: PrefOrientationLock = PrefOrientationLock()
        /**
         * Default true.
         */
        val sensorsBearingTrue: PrefBoolean = PrefBoolean(
            R.string.pref_bearing_true,
            R.string.pref_bearing_true_desc,
            "KEY_B_SENSORS_BEARING_TRUE", true
        )
        val sensorOrientationCompatMode: PrefBoolean = SensorOrientationCompatModePref(
            R.string.sensor_orientation_compat_mode,
            R.string.sensor_orientation_compat_mode_desc
        )
        val sensorsOrientationFilter: SensorsOrientationFilterPref = SensorsOrientationFilterPref()
        val showStatusBar: PrefBoolean by lazy { ShowStatusBarPref() }

        /**
         * The default line style is built once at companion init: its colour is parsed from a hex
         * string, and its width is set to 6.0f.
         */
        val trackDefaultLineStyle: PrefLineStyle = TrackLineStylePreference(
            R.string.pref_def_line_style,
            R.string.pref_def_line_style_desc,
            LineStyle().apply {
                setColor(ColorParser.parse("#b30000ff"))
                setWidth(6.0f)
            }
        )
        val trackRecordActiveProfile: PrefList = TrackRecordingProfilePreference(
            R.string.track_record_active_profile,
            R.string._empty
        )

        /**
         * The default altitude unit is taken from UnitsManager at companion init. The init block
         * below then applies the stored choice back to UnitsManager.
         */
        val unitsAltitude: PrefList = UnitsAltitudePreference(
            R.string.pref_units_altitude,
            R.string._empty,
            UnitsManager.getDefaultAltitudeUnit()
        )
        val unitsAngle: PrefList = TrackUnitsAngleFactory(
            R.string.pref_units_angle,
            R.string._empty
        )
        /**
         * The area default goes through toString(), while the altitude, length and speed defaults
         * are passed exactly as UnitsManager returns them.
         */
        val unitsArea: PrefList = UnitsAreaPreference(
            R.string.pref_units_area,
            R.string._empty,
            UnitsManager.getDefaultAreaUnit().toString()
        )
        /**
         * The default is the value ResourceUtils.resolveString returns for that key name.
         */
        val unitsCooLatLon: PrefList = UnitsCooLatLonPref(
            R.string.pref_units_coo_latlon,
            R.string._empty,
            ResourceUtils.resolveString("KEY_S_UNITS_COO_WGS")
        )
        /**
         * A PrefInt, not a PrefList, even though it is a unit choice; the init block below does
         * not push it to UnitsManager.
         */
        val unitsCooType: PrefInt = CoordinateSystemPreference(
            R.string.pref_units_coo_type,
            R.string._empty
        )
        val unitsLength: PrefList = UnitsLengthPreference(
            R.string.pref_units_length,
            R.string._empty,
            UnitsManager.getDefaultLengthUnit()
        )
        /**
         * Energy, slope and weight are private and are read only by the init block below, which
         * sets their units in UnitsManager.
         */
        private val unitsEnergy: PrefList = EnergyUnitsPreference(
            R.string.pref_units_energy,
            R.string._empty
        )
        private val unitsSlope: PrefList = UnitsSlopePreference(
            R.string.pref_units_slope,
            R.string._empty
        )
        val unitsSpeed: PrefList = SpeedUnitsPreference(
            R.string.pref_units_speed,
            R.string._empty,
            UnitsManager.getDefaultSpeedUnit()
        )
        val unitsTemperature: PrefList = TemperatureUnitsPreference(
            R.string.pref_units_temperature,
            R.string._empty
        )
        private val unitsWeight: PrefList = WeightUnitsPreference(
            R.string.pref_units_weight,
            R.string._empty
        )
        /**
         * Built eagerly; key and default live in the nested VolumeButtonsPref class.
         */
        val volumeButtons: VolumeButtonsPref = VolumeButtonsPref()

        /**
         * Action settings run code when tapped instead of holding a value. Their onClick returns
         * true or false, as the nested action classes below show.
         */
        val altitudeManager: PrefAction = AltitudeManagerPreference(
            R.string.altitude_manager,
            R.string.altitude_manager_desc
        )
        val gpsResetAgpsData: PrefAction = ResetAgpsDataPref(
            R.string.pref_gps_reset_agps_data,
            R.string.pref_gps_reset_agps_data_desc
        )
        val miscPrefReset: PrefAction = ResetPreferencesClickPreference(
            R.string.pref_misc_pref_reset,
            R.string.pref_misc_pref_reset_desc
        )
        /**
         * The clear and backup-create actions are private and lazy, built only on first read.
         */
        private val backupCreate by lazy { BackupCreatePref() }
        val backupRestore: PrefAction by lazy { BackupRestorePref() }
        private val clearCache by lazy { ClearCachePref() }
        private val clearHistory by lazy { ClearHistoryPref() }
        val settingsTts: PrefAction = TtsSettingsClickPreference(
            R.string.settings_tts,
            R.string.settings_tts_desc
        )

        /**
         * Runs after every eager field declared above it. Moving any field it reads below this
         * block would leave that field null when the block runs.
         */
        init {
            // Applies the stored keep-screen-on choice as soon as settings load. activity() later
            // hands out this same object.
            keepScreenOn.refresh()
            // Each unit reads its stored list value as an int. The length setting is applied
            // twice: here to the length unit, and below to the distance unit.
            UnitsManager.getLengthUnit().applyUnit(unitsLength.getIntValue())
            UnitsManager.getAltitudeUnit().setUnit(unitsAltitude.getIntValue())
            UnitsManager.getAngleUnit().selectUnit(unitsAngle.getIntValue())
            UnitsManager.getAreaUnit().setUnit(unitsArea.getIntValue())
            // The distance unit follows the length setting; there is no separate distance setting.
            UnitsManager.getDistanceUnit().applyUnit(unitsLength.getIntValue())
            UnitsManager.getEnergyUnit().selectUnit(unitsEnergy.getIntValue())
            UnitsManager.getSlopeUnit().selectUnit(unitsSlope.getIntValue())
            UnitsManager.getSpeedUnit().setUnit(unitsSpeed.getIntValue())
            // Must run after the speed unit is set on the line above, because it reads that unit
            // to choose the derived one.
            updateSpeedDerivedUnit()
            UnitsManager.getTemperatureUnit().setUnit(unitsTemperature.getIntValue())
            UnitsManager.getWeightUnit().setUnit(unitsWeight.getIntValue())

            // preferences should be loaded only after the application finished its init
            if (!MainApplication.getInstance().getInitializer().isFinished()) {
                // The exception is never thrown. It only records the stack of whoever touched the
                // registry too early, and initialization still carries on to completion.
                val e: Throwable = Exception()
                val logConfig = LogCategory.default
                // Logs only when the default category's minimum priority is at or below ERROR. A
                // category limited to higher priorities drops the message.
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        e,
                        LogFormatter.format(logConfig, null),
                        "INIT finished (init too early!)"
                    )
                }
            }
            // Reached even when the early-init warning was logged, because that branch does not
            // stop initialization.
            AppLog.getInstance().log("AppSettings, INIT finished")
        }

        /**
         * Default hardware control mode based on the older setting or on installed controller apps.
         */
        internal fun getDefaultHardwareControl(): String {
            // Checks run in a fixed order and the first match wins. A stored legacy flag beats
            // installed controller apps. For example, a legacy flag stored as false yields the
            // disabled value even when a controller app is installed.
            return when {
                // contains() is checked before reading so that a missing legacy key falls through
                // to the app checks, rather than being read as false and yielding the disabled
                // value.
                AppSettings.getInstance().contains("KEY_B_USE_HARDWARE_BUTTONS") -> {
                    if (AppSettings.getInstance().get("KEY_B_USE_HARDWARE_BUTTONS", false)) {
                        ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM)
                    } else {
                        ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_DISABLED)
                    }
                }
                // When both controller packages are enabled, the one checked first decides the
                // value.
                IntentHelper.isPackageEnabled("eu.printed_circuit.cidriver") -> {
                    ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CARPTEITER)
                }
                IntentHelper.isPackageEnabled("com.blackboxembedded.WunderLINQ") -> {
                    ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_WUNDERLINQ)
                }
                else -> {
                    // Reached only when there is no legacy key and neither package is enabled.
                    ResourceUtils.getString(R.string.DEFAULT_HARDWARE_CONTROL)
                }
            }
        }

        // true if any of the main panels is set to hide
        fun isAnyPanelHidden(): Boolean =
            menuTopPanelHide.getValue() || menuBottomPanelHide.getValue() || menuRightPanelHide.getValue()

        /**
         * Called from the settings screen with any preference that belongs to it; that
         * preference's manager is used to find the dependent entries.
         */
        fun updatePanelPrefs(preference: Preference) {
            // isAnyPanelHidden() is evaluated separately for each call. Both dependent entries are
            // enabled only while at least one panel is set to hide.
            updatePreference(preference, menuHideOrientation, isAnyPanelHidden())
            updatePreference(preference, menuHidingTimeout, isAnyPanelHidden())
            // Reloads the main screen's panels so the new hide settings take effect. When
            // panelHelper is null, nothing is reloaded.
            val helper: PanelHelper? = MainActivityProvider.getMainActivity().panelHelper
            helper?.reloadPanels()
        }

        /**
         * Finds the preference bound to [pref] and applies [enabled] on it.
         */
        fun updatePreference(preference: Preference, pref: PrefBase<*>, enabled: Boolean) {
            // findPreference returns null when no preference with that key is on the current
            // screen, and the safe call then skips setEnabled. Absent entries are silently left
            // alone.
            preference.preferenceManager
                .findPreference<Preference>(pref.key)
                ?.setEnabled(enabled)
        }

        // derived unit follows the selected speed unit
        fun updateSpeedDerivedUnit() {
            // Speed units 1 and 2 map to the same derived number. Every other value, including 0
            // or anything out of range, sets 0. For example, a speed unit of 3 gives a derived
            // unit of 0.
            when (UnitsManager.getSpeedUnit().getUnit()) {
                1 -> {
                    UnitsManager.getSpeedDerivedUnit().setUnit(1)
                }
                2 -> {
                    UnitsManager.getSpeedDerivedUnit().setUnit(2)
                }
                else -> {
                    UnitsManager.getSpeedDerivedUnit().setUnit(0)
                }
            }
        }

        /**
         * Value shown above/below the guidance line.
         */
        private class GuidanceValueListPref(name: Int, desc: Int, key: String, def: String) :
            PrefList(name, desc, key, def) {

            /**
             * Entries pair with entryValues() by index. Both arrays must keep the same length
             * and order, or labels and stored values come apart.
             */
            override fun entries(): Array<CharSequence> {
                // The order of labels here is the order shown in the list; each label's position
                // picks its stored value from entryValues().
                return arrayOf<CharSequence>(
                    ResourceUtils.getString(R.string.nothing_to_display),
                    ResourceUtils.getString(R.string.distance),
                    ResourceUtils.getString(R.string.bearing),
                    ResourceUtils.getString(R.string.time_to_target),
                    ResourceUtils.getString(R.string.elevation),
                    ResourceUtils.getString(R.string.eta_time_to_target)
                )
            }

            override fun entryValues(): Array<CharSequence> {
                // Stored values are not positions. Time to target at index 3 stores "5", and
                // elevation at index 4 stores "4", so existing stored values depend on this exact
                // table. No entry stores "3".
                return arrayOf<CharSequence>("0", "1", "2", "5", "4", "6")
            }
        }

        /*
         * Settings of this registry that have their own class (keys, titles and defaults).
         */

        private class AutoBackupEnabledPref : PrefBoolean(
            R.string.automatic_backup, R.string.pref_auto_backup_desc, "KEY_B_BACKUP_AUTO_ENABLED", false
        )

        private class BackupOnExitPref : PrefBoolean(
            R.string.pref_backup_on_exit, R.string.pref_backup_on_exit_desc, "KEY_B_BACKUP_ON_EXIT", false
        )

        /**
         * On by default, unlike the other two backup flags.
         */
        private class BackupReminderPref : PrefBoolean(
            R.string.pref_backup_reminder, R.string.pref_backup_reminder_desc, "KEY_B_BACKUP_REMINDER", true
        )

        /**
         * Off by default.
         */
        private class BatterySaverPref : PrefBoolean(
            R.string.pref_battery_saver, R.string.pref_battery_saver_desc, "KEY_B_BATTERY_SAVER", false
        )

        /**
         * Default smoothing of 5; the meaning of the number is left to whoever reads the setting.
         */
        private class CompassSmoothingPref : PrefInt(
            R.string.pref_compass_smoothing, R.string.pref_compass_smoothing_desc, "KEY_I_COMPASS_SMOOTHING", 5
        )

        /**
         * Starts at 0.0f with no description.
         */
        private class CompassCalibrationPref : PrefFloat(
            R.string.pref_compass_calibration, R.string._empty, "KEY_F_COMPASS_CALIBRATION", 0.0f
        )

        /** The dashboard on the main screen, under the key its selection dialog writes. */
        private class DashboardEnabledPref : PrefBoolean(
            R.string.dashboard, R.string.dashboard_desc, "KEY_B_MAP_SCREEN_SHOW_DASHBOARD", false
        )

        /**
         * Default transparency of 0.
         */
        private class DashboardTransparencyPref : PrefInt(
            R.string.pref_dashboard_transparency, R.string._empty, "KEY_I_DASHBOARD_TRANSPARENCY", 0
        )

        /** Brightness of the screen, 0 to 1; below 0 the system's brightness is used. */
        private class DisplayBrightnessPref : PrefFloat(
            R.string.pref_display_brightness, R.string._empty, "KEY_F_DISPLAY_BRIGHTNESS", -1.0f
        )

        /**
         * Default contrast of 1.0f.
         */
        private class DisplayContrastPref : PrefFloat(
            R.string.pref_display_contrast, R.string._empty, "KEY_F_DISPLAY_CONTRAST", 1.0f
        )

        /** Orientation of the screen, an ActivityInfo.SCREEN_ORIENTATION_* value. */
        private class DisplayOrientationPref : PrefInt(
            R.string.pref_lock_orientation, R.string.pref_lock_orientation_desc, "KEY_I_DISPLAY_ORIENTATION", -1
        )

        /** Seconds until the screen turns off; 0 leaves it to the system. */
        private class DisplayTimeoutPref : PrefInt(
            R.string.pref_display_timeout, R.string._empty, "KEY_I_DISPLAY_TIMEOUT", 0
        )

        /** Root folder of the app's data; the other folders default to folders in it. */
        class DirRootPref : PrefDirectory(R.string.pref_folder_root, R.string.pref_folder_desc, "KEY_S_DEFAULT_FOLDER_ROOT")

        /**
         * A text setting rather than a list, so any string can be stored; the default is "gpx".
         */
        private class ExportFormatPref : PrefText(
            R.string.pref_export_format, R.string._empty, "KEY_S_EXPORT_FORMAT", "gpx"
        )

        /** Number of caches loaded by one download. */
        class GcDownloadLimitPref : PrefInt(
            R.string.pref_gc_download_limit, R.string.pref_gc_download_limit_desc, "KEY_I_GC_DOWNLOAD_LIMIT", 50
        )

        /** Distance in metres the position must change before a new location is taken. */
        class GpsMinDistancePref : PrefInt(
            R.string.pref_gps_min_distance, R.string.pref_gps_min_distance_desc, "KEY_I_GPS_MIN_DISTANCE", 0
        )

        /** When NMEA messages of the receiver are recorded: never, during track recording, always. */
        class GpsNmeaRecordingPref : NmeaRecordModePreference(
            R.string.pref_gps_nmea_recording, R.string.pref_gps_nmea_recording_desc, "KEY_S_GPS_RECORD_NMEA",
            ResourceUtils.getInteger(R.integer.VALUE_GPS_RECORD_NMEA_NEVER).toString()
        )

        /** Source of locations: the device's own receiver (0) or an external one (1). */
        private class GpsSourcePref : PrefList(
            R.string.pref_gps_source, R.string._empty, "KEY_S_GPS_SOURCE", "0"
        ) {
            // Labels and values pair by index, so "0" is the internal source and "1" the external
            // one. Both arrays must keep the same length and order.
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_gps_source_internal),
                ResourceUtils.getString(R.string.pref_gps_source_external)
            )

            // Matches the stored default "0", the internal source.
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Voice of the guidance: name of the voice's folder, empty for none. */
        class GuidanceVoicePref : PrefText(
            R.string.choose_voice, R.string.choose_voice_desc, "KEY_S_GUIDANCE_VOICE", ""
        )

        /** Head-up display: off (0), on (1), mirrored for a windscreen (2). */
        private class HudModePref : PrefList(R.string.pref_hud_mode, R.string._empty, "KEY_S_HUD_MODE", "0") {
            /**
             * Three labels pair by index with the three values below.
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.disabled),
                ResourceUtils.getString(R.string.enabled),
                ResourceUtils.getString(R.string.pref_hud_mode_mirrored)
            )

            /**
             * Default "0", matching the first label.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1", "2")
        }

        /** Colour drawn where no map covers the screen. */
        class MapBackgroundColorPref : PrefColor(
            R.string.pref_map_background_color, R.string._empty, "KEY_I_MAP_BACKGROUND_COLOR", Color.rgb(238, 238, 238)
        )

        /** Where the map centre lies on the screen: the middle (0) or lower, at a third of the height (1). */
        class MapCenterPositionPref : PrefList(
            R.string.pref_map_center_position, R.string._empty, "KEY_S_MAP_CENTER_POSITION", "0"
        ) {
            /**
             * Labels pair by index with the values below, middle first.
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_map_center_position_middle),
                ResourceUtils.getString(R.string.pref_map_center_position_lower)
            )

            /**
             * Default "0", the middle position.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Style of the map cursor: cross (0), dot (1). */
        class MapCursorStylePref : PrefList(
            R.string.pref_map_cursor_style, R.string._empty, "KEY_S_MAP_CURSOR_STYLE", "0"
        ) {
            /**
             * Cross first, then dot, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_map_cursor_style_cross),
                ResourceUtils.getString(R.string.dot)
            )

            /**
             * Default "0", the cross.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Font of the texts drawn over the map: normal (0), bold (1). */
        class MapFontStylePref : PrefList(
            R.string.pref_map_font_style, R.string._empty, "KEY_S_MAP_FONT_STYLE", "0"
        ) {
            /**
             * Normal first, then bold, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_map_font_style_normal),
                ResourceUtils.getString(R.string.pref_map_font_style_bold)
            )

            /**
             * Default "0", normal.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Items of the map may overlap; off, overlapping ones are left out. */
        class MapItemsOverlapPref : PrefBoolean(
            R.string.pref_map_items_overlap, R.string._empty, "KEY_B_MAP_ITEMS_OVERLAP", true
        )

        /**
         * On by default.
         */
        private class MapItemsTextOutlinePref : PrefBoolean(
            R.string.pref_map_items_text_outline, R.string._empty, "KEY_B_MAP_ITEMS_TEXT_OUTLINE", true
        )

        /**
         * On by default.
         */
        private class MapLabelsPref : PrefBoolean(
            R.string.pref_map_labels, R.string._empty, "KEY_B_MAP_LABELS", true
        )

        /** Labels of the points on the map. */
        class MapPointLabelsPref : PrefBoolean(
            R.string.pref_map_point_labels, R.string._empty, "KEY_B_MAP_POINT_LABELS", true
        )

        /** How the map screen fills the display: normal (0), full screen (1). */
        class MapScreenModePref : PrefList(
            R.string.pref_map_screen_mode, R.string._empty, "KEY_S_MAP_SCREEN_MODE", "0"
        ) {
            /**
             * Normal first, then full screen, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_map_screen_mode_normal),
                ResourceUtils.getString(R.string.pref_map_screen_mode_full)
            )

            /**
             * Default "0", normal.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /**
         * On by default; read lazily through mapDistanceCirclesLabels.
         */
        private class MapDistanceCirclesLabelsPref : PrefBoolean(
            R.string.pref_map_distance_circles_labels, R.string._empty, "KEY_B_MAP_DISTANCE_CIRCLES_LABELS", true
        )

        /**
         * Off by default, unlike the point labels.
         */
        private class MapTrackLabelsPref : PrefBoolean(
            R.string.pref_map_track_labels, R.string._empty, "KEY_B_MAP_TRACK_LABELS", false
        )

        /** How tracks are drawn: by their own style (0) or by the style of their folder (1). */
        class MapTrackStylePref : PrefList(
            R.string.pref_map_track_style, R.string._empty, "KEY_S_MAP_TRACK_STYLE", "0"
        ) {
            /**
             * Own style first, then folder style, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_map_track_style_own),
                ResourceUtils.getString(R.string.pref_map_track_style_folder)
            )

            /**
             * Default "0", each track's own style.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Theme of the map: day (0), night (1), by the system (2). */
        class MapThemePref : PrefList(R.string.choose_theme, R.string._empty, "KEY_S_MAP_THEME", "0") {
            /**
             * Three labels pair by index with the three values below.
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_dark_theme_no),
                ResourceUtils.getString(R.string.pref_dark_theme_yes),
                ResourceUtils.getString(R.string.pref_dark_theme_system)
            )

            /**
             * Default "0", the first label.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1", "2")
        }

        /** Zoom buttons on the map screen. */
        class MapZoomControlsPref : PrefBoolean(
            R.string.pref_map_zoom_controls, R.string._empty, "KEY_B_MAP_ZOOM_CONTROLS", true
        )

        /** Layout of the main menu: list (0), grid (1). */
        private class MenuLayoutPref : PrefList(R.string.pref_menu_layout, R.string._empty, "KEY_S_MENU_LAYOUT", "0") {
            /**
             * List first, then grid, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_menu_layout_list),
                ResourceUtils.getString(R.string.pref_menu_layout_grid)
            )

            /**
             * Default "0", list.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Notifications of the app in the system's notification area. */
        class MiscNotificationsPref : PrefBoolean(
            R.string.notification, R.string.notification_settings, "KEY_B_MISC_NOTIFICATIONS", true
        )

        /** Screen shown at start: the map (0), the last screen (1). */
        private class MiscStartScreenPref : PrefList(
            R.string.pref_misc_start_screen, R.string._empty, "KEY_S_MISC_START_SCREEN", "0"
        ) {
            /**
             * Map first, then the last screen, matching "0" and "1".
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_misc_start_screen_map),
                ResourceUtils.getString(R.string.pref_misc_start_screen_last)
            )

            /**
             * Default "0", the map.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1")
        }

        /** Mode of the navigation: car (0), bicycle (1), foot (2). */
        class NavigationModePref : PrefList(
            R.string.pref_navigation_mode, R.string._empty, "KEY_S_NAVIGATION_MODE", "0"
        ) {
            /**
             * Three labels pair by index with "0", "1" and "2" below.
             */
            override fun entries(): Array<CharSequence> = arrayOf(
                ResourceUtils.getString(R.string.pref_navigation_mode_car),
                ResourceUtils.getString(R.string.pref_navigation_mode_bike),
                ResourceUtils.getString(R.string.pref_navigation_mode_foot)
            )

            /**
             * Default "0", the first mode.
             */
            override fun entryValues(): Array<CharSequence> = arrayOf("0", "1", "2")
        }

        /** Distance in metres from the route that counts as leaving it, under the key of its notification. */
        class NavigationNotifyDistancePref : PrefFloat(
            R.string.pref_navigation_notify_distance, R.string._empty, "KEY_F_NAVIGATION_NOTIFY_DISTANCE", 200.0f
        )

        /** Number of commands the navigation announces ahead, by level (see TurnRouteBuilder.Level). */
        private class NavigationNumOfCommandsPref(name: Int, desc: Int, key: String, def: String) :
            PrefList(name, desc, key, def) {

            /**
             * Labels are the enum constant names in lower case, so MEDIUM is shown as "medium".
             * Their order follows the enum declaration.
             */
            override fun entries(): Array<CharSequence> =
                TurnRouteBuilder.Level.values().map { it.name.lowercase() as CharSequence }.toTypedArray()

            /**
             * Each stored value is the constant's ordinal as text. Reordering or inserting enum
             * constants changes what existing stored values mean, including the MEDIUM and NONE
             * defaults above.
             */
            override fun entryValues(): Array<CharSequence> =
                TurnRouteBuilder.Level.values().map { it.ordinal.toString() as CharSequence }.toTypedArray()
        }

        /**
         * On by default; read lazily through navigationShowPanel.
         */
        private class NavigationShowPanelPref : PrefBoolean(
            R.string.pref_navigation_show_panel, R.string._empty, "KEY_B_NAVIGATION_SHOW_PANEL", true
        )

        /** Style of new points: name of the style, empty for the default one. */
        class PointDefaultStylePref : PrefText(
            R.string.pref_point_default_style, R.string._empty, "KEY_S_POINT_DEFAULT_STYLE", ""
        )

        /** Filter of the orientation sensor's values: none, light, medium, heavy. */
        class SensorsOrientationFilterPref : SensorsOrientFilterPreference(
            R.string.pref_sensors_orient_filter, R.string._empty, "KEY_S_SENSORS_ORIENT_FILTER",
            ResourceUtils.getInteger(R.integer.VALUE_GPS_LOCATION_FILTER_LIGHT).toString()
        )

        /**
         * On by default; read lazily through showStatusBar.
         */
        private class ShowStatusBarPref : PrefBoolean(
            R.string.pref_show_status_bar, R.string._empty, "KEY_B_SHOW_STATUS_BAR", true
        )

        /** The volume buttons zoom the map. */
        class VolumeButtonsPref : PrefBoolean(
            R.string.pref_volume_buttons, R.string.pref_volume_buttons_desc, "KEY_B_VOLUME_BUTTONS_ZOOM", false
        )

        /** Automatic loading of maps on the map screen, on or off. */
        private class MapAutoLoadEnabledPref(name: Int, desc: Int) :
            PrefBoolean(name, desc, "KEY_B_MAP_AUTO_LOAD_ENABLED", true)

        /** Writes the app's settings to a file in the backup folder. */
        private class BackupCreatePref : PrefAction(
            R.string.pref_backup_create, R.string.pref_backup_create_desc, "KEY_A_BACKUP_CREATE"
        ) {
            /**
             * Returns false and writes nothing when the backup data is null. Otherwise the file
             * goes into the folder resolved from dirBackup, under the fixed name below. Any
             * existing file there is replaced.
             */
            override fun onClick(activity: BaseActivity, preference: Preference): Boolean {
                val data = PreferencesBackup.backup(activity) ?: return false
                val file = java.io.File(FolderPaths.dirOf(dirBackup), SETTINGS_BACKUP_FILE)
                // Creates the backup folder when it is missing. mkdirs' result is not checked, so
                // a failed write surfaces from writeBytes as an exception.
                file.parentFile?.mkdirs()
                file.writeBytes(data)
                return true
            }
        }

        /** Reads the app's settings back from the file [BackupCreatePref] wrote. */
        private class BackupRestorePref : PrefAction(
            R.string.restore, R.string.pref_backup_restore_desc, "KEY_A_BACKUP_RESTORE"
        ) {
            override fun onClick(activity: BaseActivity, preference: Preference): Boolean {
                // Uses the same folder and file name as BackupCreatePref, so it reads exactly the
                // file that action writes.
                val file = java.io.File(FolderPaths.dirOf(dirBackup), SETTINGS_BACKUP_FILE)
                if (!file.exists()) {
                    return false
                }
                // Returns true once the bytes are handed over; whatever PreferencesBackup.restore
                // does with them is not checked here.
                PreferencesBackup.restore(file.readBytes())
                return true
            }
        }

        /** Deletes the files of the app's cache folder. */
        private class ClearCachePref : PrefAction(
            R.string.pref_clear_cache, R.string.pref_clear_cache_desc, "KEY_A_CLEAR_CACHE"
        ) {
            override fun onClick(activity: BaseActivity, preference: Preference): Boolean {
                // listFiles() returns null when the folder cannot be listed, and then nothing is
                // deleted. Each child is deleted recursively, but the cache folder itself is kept.
                // deleteRecursively's results are ignored, so the action reports true either way.
                activity.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                return true
            }
        }

        /** Forgets the texts entered in the app's search fields. */
        private class ClearHistoryPref : PrefAction(
            R.string.pref_clear_history, R.string.pref_clear_history_desc, "KEY_A_CLEAR_HISTORY"
        ) {
            override fun onClick(activity: BaseActivity, preference: Preference): Boolean {
                // Clears every entry in the private search-history store. apply() writes in the
                // background, and the action returns true without waiting for the write.
                activity.getSharedPreferences(SEARCH_HISTORY_PREFS, android.content.Context.MODE_PRIVATE)
                    .edit().clear().apply()
                return true
            }
        }

        // file of the settings' backup in the backup folder
        private const val SETTINGS_BACKUP_FILE = "settings.bak"

        // storage of the texts entered in search fields
        private const val SEARCH_HISTORY_PREFS = "search_history"

        /** Scale of the map items' texts in percent (100 = normal). */
        fun textScale(): PrefInt = mapItemsTextScale

        /** Default line style of the tracks. */
        fun trackLineStyle(): PrefLineStyle = trackDefaultLineStyle

        /** How geocache pages load their images (GUESS: the auto load images setting; 2 keeps them offline). */
        fun getCacheLoadMode(): PrefList = gcAutoLoadImages
    }
}
