package app

import o.AppPreferences
import android.content.Context
import android.text.format.DateUtils
import com.dradenia.locus.core.R
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Utils class dedicated to track recording module.
 */
object TrackRecordUtils {

    /**
     * Initialize track recording module right after application start.
     */
    fun initializeAfterStart(context: Context) {
        // Set only when a recording is running or was resumed, so the untrackable action is
        // registered below. Offering a stored session does not set it.
        var add = false

        // check if recorder or service is running
        if (TrackRecorder.serviceRunning) {
            add = true
            startRecordingService()
        } else {
            // A resumed interrupted recording takes precedence. The stored session is offered only
            // when nothing was resumed.
            if (startTrackRecordIfInterrupted(context)) {
                add = true
            } else {
                val rs = RecordingSessionStore.load()
                if (rs != null) {
                    // offer automatic start of the stored recording after a short delay
                    MainThread.postDelayed(DateUtils.SECOND_IN_MILLIS) {
                        // check if import wizard not visible
                        val actLoc = ActivityHolder.activity()
                        // A null activity also passes this check, so the auto-start toast is shown
                        // unless the import dialog is actually found.
                        if (actLoc?.findDialog("DIALOG_TAG_DATA_IMPORT") == null) {
                            Toasts.show("${StringResources.get(R.string.track_record)} - ${StringResources.get(R.string.pref_track_rec_auto_start)}",
                                    UserMessages.Duration.LONG) {
                                attachRecordingSession(rs)
                            }
                        } else {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null),
                                        "initializeAfterStart($context), visible import, auto-start canceled")
                            }
                        }
                    }
                }
            }
        }

        // Registration needs an activity; without one it is skipped even when add is set.
        if (add && currentActivity() != null) {
            Untrackables.register(10008L, currentActivity()!!, null, UiAction.UNTRACKABLE)
        }
    }

    /**
     * Check if recording was somehow interrupted previously. This can happen in case that
     * some problem exists in application and finished without saving track. In such a
     * case - resume track recording.
     *
     * @param context given context
     * @return `true` if recording was resumed by this method
     */
    fun startTrackRecordIfInterrupted(context: Context): Boolean {
        // Without a valid root no recording files can be checked, so no resume is attempted.
        if (!StorageUtils.isValidDir(rootDirectory().path())) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "startTrackRecordIfInterrupted($context), ROOT directory not yet correctly set")
            }
            return false
        }

        // no need to look for, while recorder or service is running
        return if (TrackRecorder.serviceRunning || !existsTrackOnCard()) {
            false
        } else {
            val last = AppPreferences.data().get("KEY_L_TRACK_REC_LAST_STORED_LOCATION", 0L).toLong()
            // A last stored location under 10 minutes old (600000 ms) opens the starter dialog. An
            // older one, or none stored (default 0), shows a message and starts the recorder with
            // recording off. For example, a location stored 4 minutes ago gives 240000 ms, which
            // is under the limit.
            if (System.currentTimeMillis() - last < DateUtils.MINUTE_IN_MILLIS * 10) {
                TrackRecordStarter.show(context, UiAction.AUTO_START)
            } else {
                UserMessages.show(R.string.unfisnished_track_record_exist, UserMessages.Duration.LONG)
                TrackRecordStarter.start(context,
                        isRecording = false,
                        mode = UiAction.AUTO_START)
            }
            // Both branches count as resumed, so initializeAfterStart registers the untrackable
            // action.
            true
        }
    }

    /**
     * Check if new track is recording on given card.
     *
     * @return `true` if there is opened track file
     */
    fun existsTrackOnCard(): Boolean {
        // initial check for card root
        val rootDir = StorageRoot.rootFor(ActivityHolder.context())
        if (rootDir == null || !rootDir.exists()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "existsTrackOnCard(), problem with ROOT directory")
            }
            return false
        }

        // check if some file exists
        val fTrack = trackFile()
        val fWpts = waypointsFile()
        // Either non-empty file counts as an open recording. File.length() returns 0 for a missing
        // file, so absent files read as empty. The breaks file is not checked.
        return if (fTrack.length() > 0 || fWpts.length() > 0) {
            true
        } else false
    }

    /**
     * Get track primary file.
     *
     * @return file to track with data
     */
    fun trackFile(): File {
        // The name carries the app version value, so files written under another version value are
        // not found here or by existsTrackOnCard.
        return File(recordingFolder(),
                "track_" + AppVersionType.current().version() + ".lb")
    }

    /**
     * Get track associated waypoints list.
     *
     * @return waypoints file
     */
    fun waypointsFile(): File {
        return File(recordingFolder(),
                "track_wpts_" + AppVersionType.current().version() + ".lb")
    }

    /**
     * Get track breaks file.
     * @return breaks file
     */
    fun breaksFile(): File {
        return File(recordingFolder(),
                "track_breaks_" + AppVersionType.current().version() + ".lb")
    }

    /**
     * Get TrackRecord folder.
     *
     * @return TrackRecord folder
     */
    fun recordingFolder(): File {
        // Every call creates the folder if it is missing, so all the file getters share this side
        // effect.
        return FolderPaths.folderFor(FolderPaths.Kind.TRACK_REC).also { StorageUtils.ensureDir(it) }
    }

    /**
     * Attach map layer that shows the track of the running recording service.
     */
    fun startRecordingService() {
        // create map layer for track for showing track on the fly
        val manager = mapManager()
        val layer = TrackMarksLayer(TrackCatalogHolder.catalog, StyleFactory.create(TrackCatalogHolder.catalog), null)
        layer.setVisible(false)
        manager.addLayer("TrackRecordingService", layer, 12)
    }

    /**
     * Store time of the last stored location.
     */
    fun storeLastLocation() {
        // Milliseconds since epoch. startTrackRecordIfInterrupted compares it against a 10 minute
        // window.
        AppPreferences.data().put("KEY_L_TRACK_REC_LAST_STORED_LOCATION",
                System.currentTimeMillis())
    }

    /**
     * Resolve folder id for the recorded track.
     *
     * @return defined folder id or last defined by user, if not present
     */
    fun resolveFolderId(): Long {
        // check recorder or service folder
        val reposFolders = FolderRepository.get()
        // The session folder wins unless it is invalid or the root folder, in which case
        // lastFolderId decides.
        var id = TrackRecorder.session().folderId

        // check for valid id in last folder if provided value is not set
        if (!reposFolders.isValidFolder(id) || reposFolders.isRoot(id)) {
            // no valid offered id, ensure that last saved value is valid
            id = lastFolderId
        }

        return id
    }

    /**
     * @return Last defined folder id for a new preloaded data.
     */
    private val lastFolderId: Long
        get() {
            // load last folder id
            val reposFolders = FolderRepository.get()
            // If the stored id is invalid or root, the first repository folder is used instead.
            // With no folders, the stored id, possibly 0, is returned unchecked.
            var id: Long = AppPreferences.settings().get("KEY_L_TRACK_REC_LAST_FOLDER", 0L)

            // check for valid id in last folder
            if (!reposFolders.isValidFolder(id) || reposFolders.isRoot(id)) {
                // no valid id, return first possible folder in output list
                val folders = reposFolders.getItems()
                if (!folders.isEmpty()) {
                    id = folders[0].id
                }
            }

            return id
        }

    /**
     * Start track recorder and prepare fields with it.
     *
     * @param recordingState   parameters for recording
     */
    private fun attachRecordingSession(recordingState: RecordingSession) {
        // The toast action can run long after it was posted. Without a live, non-finishing
        // activity the session is dropped and nothing starts.
        if (currentActivity() != null && !currentActivity()!!.isFinishing) {
            // safely store recording state
            TrackRecorder.setSession(recordingState)
            // start recording task
            TrackRecordStarter.show(ActivityHolder.context(), UiAction.AUTO_START)
        }
    }
}
