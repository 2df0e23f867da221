package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dradenia.locus.core.R
import app.Logger4
import org.greenrobot.eventbus.EventBus

object TrackRecordControl {

    /**
     * Holder for last available location.
     */
    private var trackPoint: TrackPoint? = null

    /**
     * Start recording.
     * @param context calling context
     * @param button source of action
     */
    fun actionStart(context: Context, button: ButtonType) {
        // The Exception is only a carrier for the caller's stack in the debug log. The message
        // string is built only when DEBUG passes the configured minimum level.
        val e = Exception()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(e, LogFormatter.format(logConfig, null),
                    "actionStart($context, $button), recording: ${TrackRecordState.isRunning}")
        }

        // service is already running, only send intent with disabled pause
        if (TrackRecordState.isRunning) {
            // When recording already runs, a start request becomes a resume: EXTRA_PAUSE false is
            // sent and the method returns before the start analytics and service launch below.
            launchPauseIntent(context, button)
            return
        }

        // start service
        AnalyticsTracker.onStartAction(button)
        // There are three outcomes. A running service gets the start intent directly, a required
        // battery check shows its helper, and otherwise the record screen is launched with request
        // id 10008.
        if (AppContext.isServiceRunning) {
            val intent = Intent(context, TrackRecordService::class.java)
            // `recording` is always true on this path, because isRunning was false above.
            AppContext.startOnForeground(context, intent, recording)
        } else if (BatteryOptimizationCheck.isRequired()) {
            BatteryOptimizationHelper.launchForSmartphones(context)
        } else {
            AppLauncher.launchTrackRecord(context, requestId = 10008L)
        }
    }

    /**
     * Send intent with disabled pause flag to the record service.
     * @param context calling context
     * @param origin caller type
     */
    private fun launchPauseIntent(context: Context, origin: ButtonType) {
        // The unpause is reported through the pause analytics event, tagged with the caller's
        // button.
        AnalyticsTracker.onPauseAction(origin)
        val intent = Intent(context, TrackRecordService::class.java)
        // EXTRA_ALSO_DESTROY is sent as false, so a resume never carries the finish flag.
        intent.putExtra("EXTRA_PAUSE", false)
        intent.putExtra("EXTRA_ALSO_DESTROY", false)
        AppContext.startOnForeground(context, intent, recording)
    }

    /**
     * Perform action to pause recording.
     * @param context calling context
     * @param finish if action finish dialog
     * @param message a message that should be displayed to user
     * @param origin source of action
     */
    fun actionPause(context: Context,
            finish: Boolean,
            message: String? = null,
            origin: ButtonType) {
        val e = Exception()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(e, LogFormatter.format(logConfig, null),
                    "actionPause($context, $finish, $message)")
        }
        AnalyticsTracker.onPauseAction(origin)

        // pause recording via separate intent
        val intent = Intent(context, TrackRecordService::class.java)
        // `finish` maps directly to EXTRA_ALSO_DESTROY.
        intent.putExtra("EXTRA_PAUSE", true)
        intent.putExtra("EXTRA_ALSO_DESTROY", finish)
        // The notify text extra is omitted when no message is given.
        if (message != null) {
            intent.putExtra("EXTRA_PAUSE_NOTIFY_TEXT", message)
        }
        AppContext.startOnForeground(context, intent, recording)
    }

    /**
     * Perform action to finish recording.
     * @param context calling context
     * @param stopMode stop mode, used for decision what to do with profile
     * @param origin source of action
     */
    fun actionStop(context: Context, stopMode: StopMode = StopMode.PROFILE, origin: ButtonType) {
        val e = Exception()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(e, LogFormatter.format(logConfig, null),
                    "actionStop($context, $stopMode, $origin)")
        }
        AnalyticsTracker.onStopAction(origin)
        // finish track record
        if (TrackRecordService.trackRecord != null) {

            // decide by stop mode, if recorded track should be finished directly
            if (TrackRecordService.trackRecord.getTrackPoints().size > 1) {
                // ENABLED keeps this default of true. PROFILE defers to the profile's auto-stop
                // setting, and DISABLED forces false.
                var stopRecording = true
                when (stopMode) {
                    StopMode.PROFILE -> {
                        stopRecording = TrackRecordState.getProfile().isAutoStopEnabled()
                    }
                    StopMode.ENABLED -> {
                    }
                    StopMode.DISABLED -> {
                        stopRecording = false
                    }
                }
                if (stopRecording) {
                    val finishLogConfig = LogCategory.default
                    if (finishLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(finishLogConfig, null),
                                "actionStop($context, $stopMode, $origin), call finish")
                    }

                    // simply call finish method on valid track
                    val trackRecord = TrackRecordService.trackRecord
                    // This finishes with save and autoSave on. The current time goes in as the
                    // "extra" value, and the name comes from the profile's formatter.
                    actionFinish(context,
                            getDefaultTrackName(trackRecord),
                            tags = TimeProvider.currentTime().toString(),
                            icon = TrackRecordState.getProfile().getActivityType(),
                            useFolderStyle = true,
                            style = TrackStyleDefaults.getDefaultStyle(),
                            save = true,
                            autoSave = true)
                    // Returning here keeps finishRecording below from sending a second, unsaved
                    // finish.
                    return
                }

                // pause recording
                if (!TrackRecordState.isPaused) {
                    actionPause(context, false,
                            AppUtils.getString(R.string.stopped), origin)
                }
                AppComponents.getInstance().getFeatures().getTrackRecord()
                        .onStateChanged(context)
                // Returning leaves the track paused rather than finished.
                return
            }
        }

        // finish recording
        finishRecording(context)
    }

    /**
     * Calls finish action of [TrackRecordService] with defined variables.
     *
     * @param context       calling activity
     * @param title         name of track
     * @param desc          description of track
     * @param tags          extra value for the track
     * @param icon          activity type of the track
     * @param useFolderStyle flag if folder style should be used for file
     * @param style         specified default style
     * @param save          flag for if track should be saved
     * @param autoSave      flag if track should be autoSaved
     */
    fun actionFinish(context: Context,
            title: String,
            desc: String = "",
            tags: String,
            icon: Int,
            useFolderStyle: Boolean,
            style: PolylineStyle?,
            save: Boolean,
            autoSave: Boolean) {
        val e = Exception()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(e, LogFormatter.format(logConfig, null), "actionFinish(" +
                    "$context, $title, $desc, $tags, $icon, " +
                    "$useFolderStyle, $style, $save, $autoSave)")
        }

        // create intent and add data
        val intent = Intent(context, TrackRecordService::class.java)
        // These keys and value types are what the record service reads on finish. Renaming one
        // here drops that value.
        intent.putExtra("EXTRA_FINISH", true)
        intent.putExtra("name", title)
        intent.putExtra("desc", desc)
        intent.putExtra("extra", tags)
        intent.putExtra("activity_type", icon)
        intent.putExtra("useFolderStyle", useFolderStyle)
        // Without a style the "style" extra is absent, not empty.
        if (style != null) {
            intent.putExtra("style", style.getAsBytes())
        }
        intent.putExtra("save", save)
        intent.putExtra("autoSave", autoSave)

        // send intent
        AppContext.startOnForeground(context, intent, recording)
    }

    /**
     * Show dialog that confirms finishing of the recorded track.
     */
    fun showTrackDialog(context: AppActivity) {
        // create basic dialog
        val dlg = ConfirmDialog(context, ConfirmDialog.Type.DELETE)
        val track = TrackRecordService.trackRecord
        // confirming finishes the recording
        dlg.setMessage(getDefaultTrackName(track))
                .setOnConfirm { _, _, _ ->
                    finishRecording(context)
                    true
                }
                .show()
    }

    /**
     * Finish specified recording of given context.
     */
    fun finishRecording(context: Context) {
        // Empty title, icon 0 and save=false end the recording without keeping it.
        TrackRecordControl.actionFinish(context, "", "",
                "", 0, useFolderStyle = true,
                style = null, save = false, autoSave = false)
        // Only a TrackActivity is closed; other contexts stay open.
        if (context is TrackActivity) {
            context.finish()
        }
    }

    /**
     * Prepare default track name that should be used when recording is
     * saved, etc.
     */
    fun getDefaultTrackName(track: Track2): String {
        return TrackRecordState.getProfile().getNameFormatter().format(track)
    }

    /**
     * Action used for display dialog for general editing / adding information to
     * currently recorded track.
     * @param context calling context
     * @param desc name of the new point, generated if empty
     * @param tags tags for display
     * @param requestTag request tag
     */
    fun actionEdit(context: Context, desc: String = "", tags: String = "",
            requestTag: String = "edit") {
        if (TrackRecordState.isRunning && TrackRecordService.trackRecord != null) {
            // Stored so a later addWaypoint call, including from the name dialog result, uses this
            // position.
            trackPoint = LocationProvider.getCurrentLocation()

            // create name for the field
            val name = desc.ifEmpty {
                "${AppUtils.getString(R.string.point)} ${TrackRecordService.trackRecord.getWaypoints().size + 1}"
            }

            // display waypoint dialog over the current activity
            val activity = ActivityTracker.getCurrentActivity()
            // The full edit screen needs a visible main activity that is not finishing. Otherwise
            // only a name is asked for, without cancel.
            if (ActivityTracker.isMainActivityVisible() && activity != null
                && !activity.isFinishing) {

                // add current position
                sendCurrentLocation(activity)
                // prepare base data
                val wpt = Track(name, trackPoint!!)
                if (tags.isNotBlank()) {
                    IconNames.setTags(wpt, tags)
                }
                IconNames.setSource(wpt, 52.toByte())
                wpt.setParent(TrackRecordService.trackRecord)

                // recognize icon for waypoint request
                val icon = when (requestTag) {
                    "edit_audio_add" -> "media-audio.png"
                    "edit_video_add" -> "media-video.png"
                    "edit_photo_add" -> "media-photo.png"
                    else -> IconNames.getIcon(wpt)
                }
                IconNames.setIcon(wpt, icon)
                // create and fill data holder
                val rdh = PointDataHolder(wpt)
                rdh.setEditable(true)

                // display dialog
                AppComponents.getPointScreens().showEdit(
                        activity,
                        rdh,
                        12330,
                        requestTag)
            } else {
                // add current position and ask for name in a separate dialog
                sendCurrentLocation(context)
                val builder = TextInputDialog.Builder(12331)
                        .setTitle(AppUtils.getString(R.string.name))
                        .setText(name)
                        .setCancelable(false)
                TextInputDialog.show(context, builder)
            }

        } else {
            UserMessages.show(R.string.track_record_is_not_active)
        }
    }

    /**
     * Add new auto-save waypoint (from icons) to actual track.
     * @param name name of waypoint
     * @param tags assigned tags
     */
    fun addWaypointAutoSave(name: String?, tags: String) {
        val track = TrackRecordService.trackRecord
        // With no track, a warning is logged and trackPoint is left unchanged.
        if (track == null) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                        "addWaypointAutoSave($name, $tags), track not available")
            }
            return
        }

        // get current track position
        trackPoint = LocationProvider.getCurrentLocation()

        // store points
        val updName = if (name.isNullOrEmpty()) {
            // get count of all available points
            val pointCount = TrackRecordService.trackRecord.getWaypoints().size + 1
            "${AppUtils.getString(R.string.point)} ${pointCount}"
        } else {
            name
        }

        // add waypoint
        addWaypoint(updName, tags)
    }

    /**
     * Add waypoint to currently recorded track.
     * @param name name of waypoint
     * @param tags waypoint tags
     */
    fun addWaypoint(name: String, tags: String = "") {
        // create waypoint on last known location
        val wpt = WaypointFactory.create(name = name, location = trackPoint!!)
        if (tags.isNotBlank()) {
            IconNames.setTags(wpt, tags)
        }
        sendWaypoint(wpt)
    }

    /**
     * Send waypoint to caller.
     * @param wpt waypoint to send
     */
    fun sendWaypoint(wpt: Track) {
        // add packed data
        val intent = Intent()
        IntentHelper.putStorable(intent, "wpt", wpt)

        // sent to caller
        val parcelable = ActivityResultEvents.Result(12330, Activity.RESULT_OK, intent)
        // The result goes out on the event bus with request 12330 and RESULT_OK, not through an
        // activity result.
        EventBus.getDefault().post(parcelable)
    }

    /**
     * Send current location to the record service.
     * @param context calling context
     * @return returns recorded point
     */
    fun sendCurrentLocation(context: Context): TrackPoint {
        // get current location
        val currPoint = LocationProvider.getCurrentLocation()
        // generate intent with coordinates
        val intent = Intent(context, TrackRecordService::class.java)
        intent.putExtra("EXTRA_ADD_CURRENT_LOCATION", true)
        intent.putExtra("EXTRA_LOCATION", currPoint.getAsBytes())
        // send to service
        AppContext.startOnForeground(context, intent, recording)
        // The point returned is the same one whose bytes were sent to the service.
        return currPoint
    }

    /**
     * True if the record service is not running yet.
     */
    private val recording: Boolean
        get() = !TrackRecordState.isRunning

    /**
     * Possible stop modes.
     */
    enum class StopMode {

        /**
         * Use current profile to decide if track recording will be ended.
         */
        PROFILE,
        /**
         * Force to stop track recording.
         */
        ENABLED,

        /**
         * Force not to stop track recording.
         */
        DISABLED
    }
}
