package o

import android.content.Context
import android.content.Intent
import app.ActivityTracker
import app.ControlActions
import app.Logger4
import common.AppHolder
import com.dradenia.locus.features.mainActivity.components.MacScreenLock
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import java.util.Hashtable
import java.util.Locale
import o.HeartRateReceiver as ShortTransform

/**
 * Handles broadcasts and tasks sent to the application by other applications.
 */
object NodeWriter {

    private val heartRates = Hashtable<String, DataValue>()

    const val RESULT_CODE = 8

    /**
     * Main method of concrete class, which will process incoming intent and
     * create appropriate result.
     *
     * @param context application context
     * @param intent intent received from intent listener
     */
    @Throws(InvalidOperationException::class)
    fun handleBroadcast(context: Context, intent: Intent) {
        // check intent and action
        val action = intent.action
        if (action == null) {
            logW { "handleBroadcast($context, $intent), " +
                    "incorrect intent or action" }
            return
        }

        // close system dialogs if requested
        if (intent.getBooleanExtra(
            "INTENT_EXTRA_CLOSE_SYSTEM_DIALOGS", false)) {
            if (!AppState.isClosing) {
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
        }

        // process intent/action
        logD { "handleBroadcast($context, $intent), action: ${intent.action}" }
        IntentLogger.log(intent)
        when (action) {
        // tasks
            "com.dradenia.locus.ACTION_TASK" ->
                with(intent.getStringExtra("tasks")) {
                    val tasks = JsonParser.read(this)
                    if (tasks != null && !tasks.isEmpty()) {
                        handleTasks(context, tasks)
                    } else {
                        logE { "handleBroadcast($context, $intent), no tasks defined" }
                    }
                }

            "com.dradenia.locus.DATA_TASK" ->
                with(intent.getStringExtra("tasks")) {
                    val tasks = JsonParser.read(this)
                    if (tasks != null && !tasks.isEmpty()) {
                        handleTasksData(tasks)
                    } else {
                        logE { "handleBroadcast($context, $intent), no data defined" }
                    }
                }

            "com.dradenia.locus.ACTION_REFRESH_PERIODIC_UPDATE_LISTENERS" ->
                CapabilityEnqueuer.refreshListeners.refresh(
                        PeriodicUpdateHolder.params as CapabilityParams)

        // tasks for 'track record'
            "locus.api.android.ACTION_TRACK_RECORD_START" -> {
                val profile = intent.getStringExtra(
                    "INTENT_EXTRA_TRACK_REC_PROFILE")
                ControlActions.start(context, profile)
            }
            "locus.api.android.ACTION_TRACK_RECORD_PAUSE" ->
                ControlActions.pause(context)

            "locus.api.android.ACTION_TRACK_RECORD_STOP" ->
                ControlActions.stop(context, IntentExtras.getBoolean(intent,
                        "INTENT_EXTRA_TRACK_REC_AUTO_SAVE", false))

            "locus.api.android.ACTION_TRACK_RECORD_ADD_WPT" -> ControlActions.addWaypoint(context,
                    intent.getStringExtra("INTENT_EXTRA_NAME"),
                    IntentExtras.getBoolean(intent,
                            "INTENT_EXTRA_TRACK_REC_AUTO_SAVE", false),
                    intent.getStringExtra("INTENT_EXTRA_TRACK_REC_ACTION_AFTER")
            )

        // custom handler for 'get track as file'
            "com.dradenia.locus.api.GET_TRACK_AS_FILE_BR" -> {
                val resultHandlerId = (intent.getStringExtra(
                    "resultHandler")) ?: ""
                when (val result = IntentResultBuilder.build(intent, resultHandlerId)) {
                    is ResultWrapper.Success -> {
                        val rIntent = result.value
                        rIntent.putExtra("resultExtra",
                            (intent.getStringExtra("resultExtra")) ?: "")
                        IntentResultBuilder.send(context, rIntent,
                                ReplyTargets.get(resultHandlerId))
                    }
                    is ResultWrapper.Failure -> {
                        val rIntent = Intent()
                        rIntent.putExtra("resultExtra",
                            (intent.getStringExtra("resultExtra")) ?: "")
                        rIntent.putExtra("INTENT_EXTRA_ERROR", result.error.message)
                        IntentResultBuilder.send(context, rIntent,
                                ReplyTargets.get(resultHandlerId))
                    }
                }
            }
            else -> if (!AppContext.externalHandler().handle(context, intent)) {
                runInBackground(action, intent)
            }
        }
    }

    /**
     * Starts method [handleBroadcastInBackground] to be handled from
     * background thread.
     *
     * @param action action that was obtained from <code>intent</code>
     * @param intent received intent
     */
    private fun runInBackground(action: String, intent: Intent) {
        Thread { handleBroadcastInBackground(action, intent) }.start()
    }

    /**
     * Handle incoming intent or data silently.
     *
     * @param action action that was obtained from <code>intent</code>
     * @param intent received intent
     */
    private fun handleBroadcastInBackground(action: String, intent: Intent) {
        try {
            // check if application is running
            val activity = ActivityTracker.currentActivity()
            if (!ActivityTracker.isRunning() || activity == null) {
                logW { "onReceive(), request '$action', but app is not running" }
                return
            }

            // display or remove data
            when (action) {
                "locus.api.android.ACTION_DISPLAY_DATA_SILENTLY" -> {
                    IntentHandler.handlePoints(activity as? HostActivity, intent, true)
                    IntentHandler.handleTracks(activity as? HostActivity, intent, true)
                    addCircles(intent)
                }
                "locus.api.android.ACTION_REMOVE_DATA_SILENTLY" -> removeCircles(intent)
            }

            // update state of measurements
            AppContext.measureState().onNewIntent()
        } catch (ex: Exception) {
            logE(ex) { "handleBroadcastBgThread($action, $intent)" }
        }
    }

    /**
     * Read all tasks and use matching task handlers to apply them.
     *
     * @param tasks [ValueMap] with tasks
     */
    fun handleTasks(context: Context, tasks: ValueMap) {
        logD { "handleTasksAction($context, $tasks)" }
        for (task in tasks.keys) {
            // check if we got correct task
            val taskMap = tasks.getMap(task)
            if (taskMap == null) {
                logE { "handleTasksAction($context, $tasks), invalid task" }
                continue
            } else {
                // handle specific task
                handleTask(context, task, taskMap)
            }
        }
    }

    /**
     * Make handle method for some specific task.
     *
     * @param params [ValueMap] with defined task
     */
    fun handleTask(context: Context, task: String, params: ValueMap) {
        logD { "handleTaskAction($context, $task, $params), handle task `$task`" }

        when (task) {

        // TASK: Move and zoom map
            "map_move_zoom" -> {
                // get key attributes
                val xm2 = readMoveAmount(params, "move_by_x", "move_by_x_unit", true)
                val ym2 = readMoveAmount(params, "move_by_y", "move_by_y_unit", false)
                val lon = params.getDouble("move_to_lon", 0.0)
                val lat = params.getDouble("move_to_lat", 0.0)
                val zoom = params.getInt("zoom", -1)
                val animate = params.getBoolean("animate", true)
                val keepCentering = params.getBoolean("keep_centering", false)

                // apply to measurements
                AppContext.measureState().run(
                    CameraAnimator { ms ->
                        // check movement
                        if (xm2 != 0 || ym2 != 0) {
                            ms.setOffset(xm2.toFloat(), ym2.toFloat())
                        } else if (lon != 0.0 && lat != 0.0) {
                            ms.setLocation(TrackPoint(lat, lon))
                        }

                        // check zoom
                        if (zoom >= 0) {
                            ms.setZoom(ZoomValue.of(zoom + 8))
                        }

                        // check animation
                        if (animate) {
                            ms.setDuration(CameraAnimator.Duration.MEDIUM)
                        }

                        // disable centering is needed
                        if (!keepCentering) {
                            ms.mode = Measurement.CenteringMode.DISABLE_CENTERING
                        }
                    }
                )
            }

        // TASK: Track recording
            "track_record" -> when (val action = params.getString("action")) {
                "toggle" -> {
                    // check if we need to start or stop recording
                    if (!RecordState.isRunning && !params.getBoolean("allow_start")) {
                        logD { "handleTaskAction($task, $action), " +
                                "'track record' not running" }
                        return
                    }

                    // toggle recording
                    if (!RecordState.isRunning || RecordState.isPaused) {
                        RecordingController.start(context, ButtonType.INTENT)
                    } else {
                        RecordingController.pause(context, false, source = ButtonType.INTENT)
                    }
                }
                "stop" -> {
                    // check if recording is running
                    if (!RecordState.isRunning) {
                        logD { "handleTaskAction($task, $action), " +
                                "'track record' not running" }
                        return
                    }

                    // check definition of record profile
                    val profile = params.getString("name", "").takeUnless { it.isBlank() }
                    if (profile != null && !RecordState.profiles.isActive(profile)) {
                        Contact.toastWarning("Recording profile $profile not active, STOP ignored.")
                        return
                    }

                    // check definition of auto save
                    val mode = if (params.containsKey("auto_save")) {
                        if (params.getBoolean("auto_save", false)) {
                            RecordingController.SaveMode.ENABLED
                        } else {
                            RecordingController.SaveMode.DISABLED
                        }
                    } else {
                        RecordingController.SaveMode.PROFILE
                    }

                    // stop track recording
                    RecordingController.stop(context, mode, ButtonType.INTENT)
                }
                "pause" -> {
                    // check if recording is running and not paused
                    if (!RecordState.isRunning || RecordState.isPaused) {
                        logD { "handleTaskAction($task, $action), " +
                                "'track record' not running or paused" }
                        return
                    }

                    // check definition of record profile
                    val profile = params.getString("name", "").takeUnless { it.isBlank() }
                    if (profile != null && !RecordState.profiles.isActive(profile)) {
                        Contact.toastWarning("Recording profile $profile not active, PAUSE ignored.")
                        return
                    }

                    // pause track recording
                    RecordingController.pause(context, false, source = ButtonType.INTENT)
                }
                "start" -> {
                    // check definition of record profile
                    val profile = params.getString("name", "").takeUnless { it.isBlank() }
                    if (profile != null && !RecordState.profiles.exists(profile)) {
                        Contact.toast("T:Recording profile $profile does not exists.")
                        return
                    }

                    // check if recording already runs
                    if (RecordState.isRunning && !RecordState.isPaused) {
                        logD { "handleTaskAction($task, $action), " +
                                "'track record' already runs" }
                        return
                    }

                    // start track recording, with the named profile
                    if (profile != null) {
                        TrackRecording.setActiveProfile(ProfileRegistry.loadProfiles().first { it.name == profile }.profileId)
                    }
                    RecordingController.start(context, ButtonType.INTENT)
                }
                "discard" -> {
                    // check if recording is running
                    if (!RecordState.isRunning) {
                        logD { "handleTaskAction($task, $action), " +
                                "'track record' not running" }
                        return
                    }

                    // check definition of record profile
                    val profile = params.getString("name", "").takeUnless { it.isBlank() }
                    if (profile != null && !RecordState.profiles.isActive(profile)) {
                        Contact.toastWarning("Recording profile $profile not active, DISCARD ignored.")
                        return
                    }

                    // dialog displayed
                    val confirm = params.getBoolean("confirm", true)
                    val activity = ActivityTracker.currentActivity()
                    if (confirm && activity != null && activity.isActivityVisible()) {
                        RecordingController.discard(activity)
                    } else {
                        RecordingController.discardSilently(context)
                    }
                }
                "add_wpt" -> {
                    // get waypoint information
                    val name = params.getString("name")
                    val desc = params.getString("description")
                    val autoSave = params.getBoolean("auto_save", false)
                    val afterAdd = params.getString("action_after")

                    // add waypoint
                    if (autoSave) {
                        RecordingController.addWaypointAutoSave(name, desc)
                    } else {
                        RecordingController.startAction(
                            context,
                            name,
                            desc,
                            when (afterAdd) {
                                "photo" -> "edit_photo_add"
                                "video" -> "edit_video_add"
                                "audio" -> "edit_audio_add"
                                else -> "edit"
                            })
                    }
                }
            }

        // TASK: Reload map theme
            "map_reload_theme" -> {
                AppHolder.instance.mapTheme.reset()
                AppHolder.instance.mapRenderer.reload()
            }

        // Navigate to position.
            "navigate_to" -> {
                // get name and position
                val name = params.getString("name", "")
                val lon = params.getDouble("lon", 0.0)
                val lat = params.getDouble("lat", 0.0)

                // navigate to
                val item = ItemFactory.create(51, name, TrackPoint(lat, lon))
                item.show()
                MapNotifier.instance.post(ActivityTracker.currentActivity()!!,
                        10108, item.title, item.id)
            }

        // Guide to position
            "guide_to" -> {
                // get name and position
                val name = params.getString("name", "")
                val lon = params.getDouble("lon", 0.0)
                val lat = params.getDouble("lat", 0.0)

                // guide to
                val item = ItemFactory.create(51, name, TrackPoint(lat, lon))
                FeatureInfo.navigateTo(item, null, false)
            }

        // TASK: Open menu
        // { "action": "menu" }
            "open" -> when (params.getString("action")) {
                "menu" -> AppContext.mainHost().openDrawer()
            }

        // TASK: Map Move Action
        // { "value": 25, "unit": "%" } or { "value": 50, "unit": "dp" }
            "map_move_x", "map_move_y" -> {
                val isX = task == "map_move_x"
                val move = readMoveAmount(params, "value", "unit", isX)
                val keepCentering = params.getBoolean("keep_centering", false)
                AppContext.measureState().mapController().scrollBy(
                        if (isX) move.toFloat() else 0f,
                        if (isX) 0f else move.toFloat(), true, !keepCentering)
                AppContext.measureState().onNewIntent()
            }

        // TASK: Zoom Action
        // {"action": "+"}, {"action": "-"} or {"action": "value", "value": ...}
            "map_zoom" -> when (params.getString("action")) {
                "+" -> AppContext.measureState().mapController().zoomIn()
                "-" -> AppContext.measureState().mapController().zoomOut()
                "value" -> {
                    val zoom = params.getInt("value", -1)
                    if (zoom >= 0) {
                        AppContext.measureState().mapController().zoomToLevel(zoom + 8)
                    } else {
                        logUnsupportedTask(task, params)
                    }
                }
            }

        // TASK: Rotate Action
        // {"action": "on"}, {"action": "off"} or {"action": "toggle"}
            "map_rotate" -> when (params.getString("action")) {
                "off" -> AppHolder.instance.mapRotation.setValue(false)
                "on" -> AppHolder.instance.mapRotation.setValue(true)
                "toggle" -> AppHolder.instance.mapRotation.setValue(
                        !AppHolder.instance.mapRotation.resolveValue())
            }

        // TASK: Centering Action
        // {"action": "on"}, {"action": "off"} or {"action": "toggle"}
            "map_center" -> when (params.getString("action")) {
                "off" -> AppContext.measureState().centering
                        .setEnabled(false)
                "on" -> AppContext.measureState().centering
                        .setEnabled(true)
                "toggle" -> AppContext.measureState().centering
                        .setEnabled(!AppContext.measureState().centering.isEnabled())
            }

        // TASK: GPS Action
        // GPS on/off
            "gps_on_off" -> when (params.getString("action")) {
                "off" -> JobManager.stopGps(context)
                "on" -> JobManager.startGps(context)
                "toggle" -> {
                    if (JobManager.isGpsRunning()) {
                        JobManager.stopGps(context)
                    } else {
                        JobManager.startGps(context)
                    }
                }
                else -> logUnsupportedTask(task, params)
            }

        // TASK: Screen on/off
        // Turn on/off device screen.
        // { "action": "on" /  "off" / "toggle" }
            "screen_on_off" -> {
                val act = ActivityTracker.currentActivity()
                val action = params.getString("action")
                when {
                    action == "on" -> DeviceScreenController.screen()
                            .keepOn(act, DeviceScreenController.Trigger.KEY_EVENT)
                    action == "off" && act != null ->
                        DeviceScreenController.screen().release(act)
                    action == "toggle" && act != null ->
                        DeviceScreenController.screen().toggle(act)
                    else -> logUnsupportedTask(task, params)
                }
            }

        // TASK: Screen lock
        // Lock Macro screen.
            "screen_lock" -> when (params.getString("action")) {
                "off" -> AppContext.mainHost().components[MacScreenLock::class.java]?.setLocked(false)
                "on" -> AppContext.mainHost().components[MacScreenLock::class.java]?.setLocked(true)
                "toggle" -> AppContext.mainHost().components[MacScreenLock::class.java]?.run { setLocked(!isLocked()) }
                else -> logUnsupportedTask(task, params)
            }

        // TASK: Map layer - Base
            "map_layer_base" -> when (params.getString("action")) {
                "toggle_last" -> MapController.toggleLast()
            }

        // TASK: Start specific action
        // {"value": "<action id>" }
            "function" -> {
                val actionId = params.getString("value", "")
                val action = MenuRegistry.find(actionId)
                if (null != action) {
                    logD { "handleTaskAction($context, $task, $params), start action `$action`" }
                    val activity = ActivityTracker.currentActivity()
                    if (activity != null) {
                        action.execute(activity, null, ButtonType.API_EVENT)
                    } else {
                        logW { "handleTaskAction($context, $task, $params), no current activity" }
                    }
                } else {
                    Contact.toast("Action `$actionId` does not exists")
                }
            }

        // TASK: Navigate action.
            "navigation" -> {
                // check if navigation is available
                if (!FeatureInfo.isNavigationAvailable()) {
                    Contact.toast("Navigation not active, task navigation cannot be done!")
                    return
                }

                // process task
                val navigation = AppContext.navHolder().navigation()
                when (params.getString("action")) {
                    "recalculate" -> navigation.navigator.recalculate(true, AppHolder.instance.routeSettings.getRouteType())
                    "stop" -> AppContext.navHolder().stopNavigation()
                }
            }

            else -> AppContext.externalHandler()?.handleTask(context, task, params)
        }
    }

    /**
     * Reports unsupported task.
     */
    private fun logUnsupportedTask(task: String, params: ValueMap) {
        logW { "handleTaskAction(), unsupported task `$task`, params `$params`" }
    }

    private fun handleTasksData(tasks: ValueMap) {
        for (task in tasks.keys) {
            // check if we got correct task
            val taskMap = tasks.getMap(task)
            if (taskMap == null) {
                logE { "handleTasksData($tasks), invalid task" }
                continue
            }

            // handle specific task
            handleTaskData(task, taskMap)
        }
    }

    /**
     * Handle data for some specific task.
     *
     * @param params [ValueMap] with defined task
     */
    private fun handleTaskData(task: String, params: ValueMap) {
        logD { "handleTaskData($task, $params)" }

        when (task) {
            "heart_rate" -> {
                // parse data
                val hrm = params.getDouble("data", Double.NaN)
                if (hrm.isNaN()) {
                    logW { "handleTaskData($task, $params), invalid data parameter" }
                    return
                }

                // save HRM
                heartRates["heart_rate"] = DataValue(hrm, 10000)
            }
            "log" -> {
                // parse data
                val type = params.getString("type").lowercase(Locale.ROOT)
                val tag = params.getString("tag", LogFormatter.format(LogCategory.default, null))
                val text = params.getString("value")
                if (!text.isBlank()) {
                    when (type) {
                        "e" -> logE(null, tag) { text }
                        "w" -> logW(null, tag) { text }
                        "i" -> logI(tag) { text }
                        else -> logD(null, tag) { text }
                    }
                }
            }
        }
    }

    /**
     * Read most recent heart rate beat.
     * @param transform transform to send read HRM
     */
    fun readHeartRate(transform: ShortTransform) {
        heartRates["heart_rate"]?.let {
            if (it.isFresh() && HeartRateLimits.isValid(it.value.toInt())) {
                transform.read(it.value.toInt())
            }
        }
    }

    /**
     * Resolve amount of map movement (x or y).
     *
     * @param params current call holder
     * @param keyValue key for read numeric property
     * @param keyUnit key for read unit property
     * @param isX <code>true</code> for X axis movement, <code>false</code> for Y axis
     * @return amount of movement for X or Y axis
     */
    private fun readMoveAmount(params: ValueMap, keyValue: String, keyUnit: String, isX: Boolean): Int {
        // read raw data
        var move = params.getInt(keyValue, 0)

        // get unit identification
        when (params.getStringOrNull(keyUnit)) {
            "%" -> {
                val total = when {
                    isX -> ScreenSize.width
                    else -> ScreenSize.height
                }
                move = (total / 100f * move).toInt()
            }

            "dp" -> {
                // convert raw data to px
                move = ScreenSize.dpToPx(move.toFloat()).toInt()
            }
        }

        // return result
        return move
    }

    /**
     * Read list of all circles added by Task Manager and add them to the map.
     *
     * @param intent received intent
     */
    private fun addCircles(intent: Intent?) {
        synchronized(this) {

            // try to add circles
            if (intent?.hasExtra("INTENT_EXTRA_CIRCLES_MULTI") == true) {
                // get content of intent
                val buffer = intent.getByteArrayExtra(
                    "INTENT_EXTRA_CIRCLES_MULTI")

                val circles = SerializableBase.read(
                    TrackSegmentBuilder::class.java, buffer!!)
                if (circles.isEmpty()) return
                for (e in circles) {
                    if (e.id == 0L) e.id = IdGenerator.create(e.center.lat,
                            e.center.lon, e.radius)

                    // add new circle
                    val circle = PathPainter(e)
                    MapItemRegistry.put("CIRCLE_MAP_ITEM_${e.id}", circle)
                }

                // redraw items on map
                AppContext.measureState().onNewIntent()
            }
        }
    }

    /**
     * Remove all circles with id's from passed intent.
     *
     * @param intent received intent
     */
    private fun removeCircles(intent: Intent) {
        synchronized(this) {

            // try to remove circles
            if (intent.hasExtra("INTENT_EXTRA_CIRCLES_MULTI")) {
                // get content of intent
                val ids = intent.getLongArrayExtra(
                    "INTENT_EXTRA_CIRCLES_MULTI")
                if (null == ids || ids.isEmpty()) return

                // remove all required circles
                for (id in ids) {
                    MapItemRegistry.remove("CIRCLE_MAP_ITEM_$id")
                }
            }
        }
    }

    data class DataValue(
            val value: Double,
            private val maxAge: Long
    ) {
        private val created = System.currentTimeMillis()

        fun isFresh(): Boolean {
            return System.currentTimeMillis() - created < maxAge
        }
    }
}

// Log lines of this file: the message is built only when the level is logged.
private inline fun logD(e: Throwable? = null, tag: String? = null, message: () -> String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(e, tag ?: LogFormatter.format(l, null), message())
    }
}

private inline fun logI(tag: String? = null, message: () -> String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.INFO.priority) {
        Logger4.i(tag ?: LogFormatter.format(l, null), message())
    }
}

private inline fun logW(e: Throwable? = null, tag: String? = null, message: () -> String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(e, tag ?: LogFormatter.format(l, null), message())
    }
}

private inline fun logE(e: Throwable? = null, tag: String? = null, message: () -> String) {
    val l = LogCategory.default
    if (l.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, tag ?: LogFormatter.format(l, null), message())
    }
}
