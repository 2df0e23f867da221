package o

import com.dradenia.locus.core.R
import app.BooleanPreference
import app.Logger4

/**
 * Wrapper providing access to all preferences relating to expert mode.
 */
object HardwareButtonPrefs {

    /** The GNSS screen shows once the hint of its button that chooses the location source. */
    object showSourceHint {
        val value: Boolean
            get() = AppSettings.get("KEY_B_HINT_GNSS_SOURCE", true)
    }

    /**
     * Each preference is created on first access rather than when the object loads. Kotlin's
     * default lazy is synchronized, so concurrent first reads still yield a single instance per
     * property. Only the preferences read in the init block are created eagerly with the object.
     */
    val chartColorAltitude by lazy { altitudeColorPref() }
    val autoOnScreenOff by lazy { autoOnScreenOffPref() }
    val cacheVectorTiles by lazy { CacheVectorTilesPreference() }
    val chartColorCadence by lazy { cadenceColorPref() }
    val doubleTapZoomOnly by lazy { DoubleTapZoomOnlyPreference() }
    val trackCustomizeElevationThreshold by lazy { elevationThresholdPref() }
    val trackImportGeneratePreview by lazy { generatePreviewPref() }
    val guideEnableGpsAtStart by lazy { gpsAtStartPref() }
    val chartColorSlope by lazy { gradientColorPref() }
    val hardwareButtonsScreenLock by lazy { HardwareButtonsScreenLockPreference() }
    val hardwareButtonsScrollToZoom by lazy { ScrollToZoomPreference() }
    val chartColorHeartRate by lazy { hrColorPref() }
    val immersiveMode by lazy { ImmersiveModePreference() }
    val panelVisibilityPref by lazy { MainScreenPanelsPreference() }
    val mapMovementFluent by lazy { MapMovementFluentProvider() }
    val chartColorPower by lazy { powerColorPref() }
    val recordSensors by lazy { sensorsRecordDataPref() }
    val chartColorSpeed by lazy { speedColorPref() }
    val chartColorSpeedSensor by lazy { speedSensorColorPref() }
    val unitsAngleHighPrecision by lazy { AngleHighPrecisionProvider() }
    val unitsCooHighPrecision by lazy { highPrecisionPref() }
    val altPressureEnabled by lazy { AltPressureEnabledItem() }
    val mapCentering by lazy { CenterMapFactory() }
    val confirmOnExit by lazy { ConfirmOnExitProvider() }
    val expertMode by lazy { ExperimentalModeProvider() }
    val gpsNotifyIfDisabledAtStart by lazy { GpsNotifyIfDisabledProvider() }
    val gpsWakeLock by lazy { GpsWakeLockProvider() }
    val mapHardwareAcceleration by lazy { HardwareAccelerationProvider() }
    val mapTilesAnimateLoad by lazy { MapTilesAnimateLoadProvider() }
    val mapTilesReuseForZoom by lazy { MapTilesReuseForZoomProvider() }
    val mapDrawTileBounds by lazy { DrawTileBoundsSettingFactory() }

    /** Offline maps are drawn also while the map is not in front (passive rendering). */
    val mapPrefs by lazy { BooleanSetting(key = "KEY_B_MAP_OFFLINE_BACKGROUND_RENDER", default = true) }

    /** Tracks whose layer shows its marks are drawn in contrast colours (the track painter). */
    val enabled by lazy { BooleanSetting(key = "KEY_B_TRACK_MARKS_CONTRAST_COLORS", default = true) }

    /** Missing tiles of offline maps are downloaded in the background. */
    val downloadPrefs by lazy { BooleanSetting(key = "KEY_B_MAP_OFFLINE_BACKGROUND_DOWNLOAD", default = false) }

    /** Loaded tiles fade in (same as [mapTilesAnimateLoad]). */
    fun fadeTiles() = mapTilesAnimateLoad

    /** Tiles are drawn with their borders and indexes (same as [mapDrawTileBounds]). */
    fun debugTiles() = mapDrawTileBounds

    val routeInterpolationSave by lazy { RouteInterpolationSaveProvider() }
    val screenOffAlt by lazy { ScreenOffAltProvider() }
    val sidePanelOpenByDragging by lazy { SidePanelOpenByDraggingProvider() }
    val exportDescPhotoWidth by lazy { mapPixelsPref() }
    val altPressureP0Manual by lazy { AltPressureP0ManualItem() }
    val altPressureP0Altitude by lazy { AltitudePressureFactory() }
    val dataSortBy by lazy { DataSortProvider() }
    val hardwareButtonsActionDisplay by lazy { displayActionPref() }
    val hardwareButtonsActionGps by lazy { HardwareButtonsGpsProvider() }
    val hardwareButtonsActionMapCenter by lazy { MapCenterActionPreference() }
    val hardwareButtonsActionMapRotate by lazy { mapRotateActionPref() }
    val hardwareButtonsActionMapZoomIn by lazy { zoomInActionPref() }
    val hardwareButtonsActionMapZoomOut by lazy { zoomOutActionPref() }
    val hardwareButtonsActionScreenLockToggle by lazy { ScreenLockTogglePreference() }

    /**
     * Initialization block, applies stored flags to the label formatter.
     */
    init {
        // Runs once, on first access to this object. It forces creation of boolPref30 and
        // boolPref31 and copies their current values into LABEL_FORMATTER. Later changes to those
        // preferences are not pushed to the formatter by this block.
        unitsAngleHighPrecision.onChanged()
        val logConfig = LogCategory.default
        // The debug tag and message are built only when the configured minimum level's priority is
        // at or below DEBUG's. This skips that work when debug output is filtered out anyway.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            // The null first argument means no throwable is attached to this message.
            Logger4.d(null,
                    LogFormatter.format(logConfig, "PrefsExpert"), "init finished")
        }
    }


    /* PREFERENCE HELPERS */

    /**
     * Full preference container for whole hardware button action preference.
     */
    private fun keyPrefix(keyId: Int, suffix: String, keyPair: ActionValues): ValuePref = HardwareButtonActionPref(
            keyId,
            R.string.pref_hardware_buttons_action_desc,
            "KEY_S_HARDWARE_BUTTONS_ACTION_" + suffix,
            keyPair.key()
    )

    /** This object, under the name some callers use. */
    @JvmField
    val instance: HardwareButtonPrefs = this

    /** Smooth map movement between two received locations ([mapMovementFluent]). */
    fun smoothMovement(): BooleanPreferenceBase = mapMovementFluent

    /** Keys bound to an action of the hardware buttons, under the names the action settings use. */
    fun action(titleRes: Int, keyRes: String, action: ActionValues): ValuePref = keyPrefix(titleRes, keyRes, action)

    fun createActionPreference(titleRes: Int, suffix: String, values: ActionValues): ValuePref =
            keyPrefix(titleRes, suffix, values)

    fun createButtonPreference(titleRes: Int, suffix: String, values: ActionValues): ValuePref =
            keyPrefix(titleRes, suffix, values)

    /* Keys bound to each action, as the key handler reads them. */
    fun centerToggle(): ValuePref = hardwareButtonsActionMapCenter
    fun screenOnOffToggle(): ValuePref = hardwareButtonsActionDisplay
    fun gpsOnOffToggle(): ValuePref = hardwareButtonsActionGps
    fun rotateToggle(): ValuePref = hardwareButtonsActionMapRotate
    fun zoomIn(): ValuePref = hardwareButtonsActionMapZoomIn
    fun zoomOut(): ValuePref = hardwareButtonsActionMapZoomOut
    fun screenLockToggle(): ValuePref = hardwareButtonsActionScreenLockToggle

    /** Immersive mode (full screen) of the main screen, as its activity reads it. */
    fun prefs(): ImmersiveMode = ImmersiveMode

    object ImmersiveMode {
        val isEnabled: Boolean
            get() = immersiveMode.resolveValue()
    }

    /**
     * Colour level of the text the tile paints draw (0 low, 1 medium, 2 high, see
     * ThemeColors.colorForLevel); read once when the paints are made.
     */
    val colorPref by lazy { IntSetting(key = "KEY_I_MAP_TILE_TEXT_COLOR", def = 0) }

    /** Type given to a new point that is added by hand (see [CoursePointUtils.setType]). */
    val pointType by lazy { IntSetting(key = "KEY_I_NEW_POINT_TYPE", def = 0) }

    fun getPrefs(): HardwareButtonPrefs = this

    /**
     * Smallest size of the map's view in px at which its item layers clip their items to the
     * screen (MapItemLayer.isLargeEnough).
     */
    val minPixelSizePref by lazy { IntSetting(key = "KEY_I_MAP_ITEMS_MIN_PIXEL_SIZE", def = 0) }

    fun getMinPixelSize(): Int = minPixelSizePref.get()

    /** Coordinates shown with more decimals ([unitsCooHighPrecision]). */
    fun preciseCoordinates(): BooleanPreference = unitsCooHighPrecision

    /* Colours and text sizes of what the map draws about the location ([MapStyles]). */

    private val courseLineFg by lazy { CourseBearingLineColorFgPreference() }
    private val courseLineBg by lazy { CourseBearingLineColorBgPreference() }
    private val headingLineFg by lazy { HeadingLineColorFgProvider() }
    private val headingLineBg by lazy { HeadingLineColorBgProvider() }
    private val distanceRingsFg by lazy { DistanceRingsColorFgPreference() }
    private val distanceRingsBg by lazy { DistanceRingsColorBgPreference() }
    private val distanceRingsNoGpsFg by lazy { DistanceRingsColorNoGpsFgPreference() }
    private val distanceRingsNoGpsBg by lazy { DistanceRingsColorNoGpsBgPreference() }
    private val distanceRingsTextSize by lazy { DistanceRingsTextSizePreference() }
    private val elevationFg by lazy { IntSetting(key = "KEY_I_MAP_DYNAMIC_ELEVATION_COLOR_FG", def = android.graphics.Color.BLACK) }
    private val elevationBg by lazy { IntSetting(key = "KEY_I_MAP_DYNAMIC_ELEVATION_COLOR_BG", def = android.graphics.Color.WHITE) }
    private val elevationTextSize by lazy { StringSetting(key = "KEY_S_DYNAMIC_ELEVATION_TEXT_SIZE", defaultValue = "14.0") }
    private val timeRingsFg by lazy { TimeRingsColorFgProvider() }
    private val timeRingsBg by lazy { TimeRingsColorBgProvider() }
    private val timeRingsTextSize by lazy { TimeRingsTextSizeProvider() }
    private val accuracyCircleColor by lazy { MapAccuracyCircleColorPreference() }
    private val labelsText by lazy { LabelsColorTextSettingFactory() }
    private val labelsBgNormal by lazy { LabelsColorBgNormalSettingFactory() }
    private val labelsBorderNormal by lazy { LabelsColorBorderNormalSettingFactory() }
    private val labelsBgHighlight by lazy { LabelsColorBgHighlightSettingFactory() }
    private val labelsBorderHighlight by lazy { LabelsColorBorderHighlightSettingFactory() }

    /** Line of the course (bearing): line and outline colour. */
    fun trackColor(): IntSetting = courseLineFg
    fun trackColorAlt(): IntSetting = courseLineBg

    /** Distance rings while the GPS is on (A line/text, B outline), while it is off, text size. */
    fun activeColorA(): IntSetting = distanceRingsFg
    fun activeColorB(): IntSetting = distanceRingsBg
    fun inactiveColorA(): IntSetting = distanceRingsNoGpsFg
    fun inactiveColorB(): IntSetting = distanceRingsNoGpsBg
    fun labelSize(): StringSetting = distanceRingsTextSize

    /** Texts of the dynamic elevation: text and outline colour, text size. */
    fun centerColorA(): IntSetting = elevationFg
    fun centerColorB(): IntSetting = elevationBg
    fun centerSize(): StringSetting = elevationTextSize

    /** Heading line: line and outline colour. */
    fun bottomColorA(): IntSetting = headingLineFg
    fun bottomColorB(): IntSetting = headingLineBg

    /** Time rings: line/text and outline colour, text size. */
    fun outlineColorA(): IntSetting = timeRingsFg
    fun outlineColorB(): IntSetting = timeRingsBg
    fun outlineSize(): StringSetting = timeRingsTextSize

    /** Circle of the location's accuracy. */
    fun overlayColor(): IntSetting = accuracyCircleColor

    /** Labels of the map items: text, background and border, normal and highlighted. */
    fun textColor(): IntSetting = labelsText
    fun bgFillColor(): IntSetting = labelsBgNormal
    fun bgStrokeColor(): IntSetting = labelsBorderNormal
    fun bgFillAltColor(): IntSetting = labelsBgHighlight
    fun bgStrokeAltColor(): IntSetting = labelsBorderHighlight

    /** Labels of the map items are drawn from this zoom level on. */
    private val labelsDrawSinceZoom by lazy { DrawSinceZoomPreferenceFactory() }
    fun labelsMinZoom(): StringSetting = labelsDrawSinceZoom
}
