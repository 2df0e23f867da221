/*
 * Runs an Android foreground service that records a GPS track and publishes its progress to static
 * listeners, an EventBus and an ongoing notification. onServiceCreate builds the shared
 * currentTrack and its TrackRecorder, then registers for GPS updates and starts a one-second
 * polling thread; both feed locations into the recorder or refresh the static RecordingState
 * counters. Finish, partial save, pause/resume and add-location requests all arrive as intent
 * extras in onStartCommand. Saving runs as a TaskCallback, in a dialog when an activity is showing
 * and on a TaskRunner otherwise, and the service is finished only after a destroying save
 * succeeds.
 */
package app;
import o.TaskRunner;

import o.ResourceUtils;

import o.BaseActivity;

import o.AppContext;

import o.ActivityProvider;
import o.BackgroundTask;
import o.CustomService;
import o.TrackRecord;
import o.CoursePointUtils;
import o.GeoDataStyle;
import o.GnssSatellite;
import o.GpsSourceManager;
import o.Location2;
import o.LocationTracker;
import o.MapContent;
import o.MapContentItemsKt;
import o.MapItemLayer;
import o.Notifications;
import o.NotificationHelper;
import o.PrefsRegistry;
import o.DisplayFormatter;
import o.SerializableBase;
import o.ByteReader;
import o.StorageRoot;
import o.StyleDefaults;
import o.TaskCallback;
import o.ToastHelper;
import o.TrackRecorder;
import o.TrackActivity;
import o.ProfileRecord;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;

import androidx.core.app.NotificationCompat;

import com.dradenia.locus.gui.fragments.StartTestFailedDialog;

import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dradenia.locus.core.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TrackRecordingService extends CustomService implements BackgroundTask {

    /**
     * Static, so listeners outlive any single service instance; entries are added without
     * duplicates and are called in insertion order by notifyListeners.
     */
    private static final List<RecordingState.Listener> listeners = new ArrayList<>();

    /**
     * Shared throttle timestamp for updateState; it starts at 0, so the first unforced call always
     * passes the 15 second check.
     */
    private static long lastNotifyTime = 0L;

    private Handler handler;
    /**
     * True from the moment a save's background work begins until its onPostExecute; onStartCommand
     * uses it to refuse a second finish request.
     */
    private boolean saving;
    private TrackRecorder recorder;
    /**
     * Kept from createNotification so that updateNotification can replace the expanded text of the
     * same style object.
     */
    private NotificationCompat.BigTextStyle textStyle;
    /**
     * Public static so other code can read the live track; it is null before onServiceCreate and
     * after onServiceDestroy, and onStartCommand and finishTrackRecord check for that.
     */
    public static TrackRecord currentTrack;

    /**
     * Polls once a second for as long as RecordingState.running is true, so clearing that flag in
     * onServiceDestroy ends the loop after its current sleep; a Thread can be started only once,
     * which is why onServiceCreate is its single caller.
     */
    private final Thread updateThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (RecordingState.running) {
                try {
                    if (currentTrack != null) {
                        long old = RecordingState.elapsedTime();
                        double oldDist = RecordingState.distance;
                        int oldPts = RecordingState.pointCount;
                        // Elapsed time is the stored duration plus the wall-clock time since the
                        // last point, minus the recorder's paused time. For example, a 60000 ms
                        // duration, a last point 5000 ms ago and 2000 ms paused give 63000 ms.
                        long duration = currentTrack.getStats().getDuration();
                        int n = currentTrack.getPoints().size();
                        if (!RecordingState.paused && n > 0) {
                            duration += System.currentTimeMillis()
                                    - ((Location2) currentTrack.getPoints().get(n - 1)).getTime()
                                    - recorder.getPausedTime();
                        }
                        // Clamped because the subtraction can go negative, for example when the
                        // paused time is larger than the time since the last point.
                        if (duration < 0) duration = 0;
                        RecordingState.setElapsedTime(duration);
                        RecordingState.distance = currentTrack.getStats().getDistance();
                        RecordingState.pointCount = n;
                        // Listeners are notified only when time, distance or point count has
                        // changed, so an idle state triggers no events.
                        if (old != RecordingState.elapsedTime() || oldDist != RecordingState.distance
                                || oldPts != RecordingState.pointCount) {
                            updateState(true, false, "");
                        }
                    }
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    // Any exception is logged and the loop goes on; an exception thrown before the
                    // sleep starts the next pass at once.
                    Logger4.e(ex, "");
                }
            }
        }
    });

    /**
     * Adding a listener that is already registered does nothing.
     */
    public static void addListener(RecordingState.Listener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public static void removeListener(RecordingState.Listener l) {
        if (l != null) listeners.remove(l);
    }

    @Override
    public boolean onServiceCreate() {
        Logger4.d("customOnCreate()");
        RecordingState.setElapsedTime(0);
        RecordingState.distance = 0;
        handler = new Handler();
        saving = false;

        File root = StorageRoot.INSTANCE.getRoot();
        if (root == null || !root.exists()) {
            ToastHelper.INSTANCE.show(R.string.problem_with_storing_data);
            Logger4.e(null, "customOnCreate(), problem with ROOT directory");
            return false;
        }

        try {
            Initializer.INSTANCE.init();
            Prefetcher.INSTANCE.prefetch();
        } catch (Exception e) {
            Logger4.e(e, "customOnCreate()");
        }

        // Track and recorder must exist before running is set and the thread starts, because the
        // polling loop and GPS callbacks use both of them.
        currentTrack = new TrackRecord();
        recorder = new TrackRecorder(currentTrack);

        RecordingState.running = true;
        GpsSourceManager.INSTANCE.addListener(this);
        updateThread.start();
        refreshNotification();

        EventBus.getDefault().register(this);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent) {
        Logger4.d("onStartCommand(" + intent + "), id: " + hashCode());
        // A null intent, as sent when the system restarts a sticky service, or a missing track
        // ends the call without any action.
        if (intent == null || currentTrack == null) return START_STICKY;

        // Finishing while a save is in progress is rejected so that two saves cannot run on the
        // same track.
        if (intent.getBooleanExtra("EXTRA_FINISH", false)) {
            if (saving) {
                Logger4.e(null, "onStartCommand(" + intent
                        + "), track save is currently in progress, another request canceled");
                return START_STICKY;
            }

            // Append last known location
            recorder.addLocation(LocationTracker.INSTANCE.getLastLocation(), true);

            // get parameters and finish recording
            GeoDataStyle style = intent.hasExtra("style")
                    ? RecordWrapper.decode(intent.getByteArrayExtra("style"))
                    : null;
            // The style falls back to the default when the extra is missing or decodes to null.
            if (style == null) style = StyleDefaults.INSTANCE.getDefaultStyle();

            // The defaults are the current activity type, save enabled and auto-save disabled;
            // finishTrackRecord then either discards an empty track or saves it with destroy set.
            finishTrackRecord(
                    intent.getStringExtra("name"),
                    intent.getStringExtra("desc"),
                    intent.getStringExtra("extra"),
                    intent.getIntExtra("activity_type", RecordingState.status().activityType()),
                    intent.getBooleanExtra("useFolderStyle", false),
                    style,
                    intent.getBooleanExtra("save", true),
                    intent.getBooleanExtra("autoSave", false)
            );
        } else if (intent.getBooleanExtra("EXTRA_PARTIAL_SAVE", false)) {
            // partial save of current track
            saveTrack(
                    intent.getStringExtra("name"),
                    intent.getStringExtra("desc"),
                    intent.getStringExtra("extra"),
                    RecordingState.status().activityType(),
                    true,
                    StyleDefaults.INSTANCE.getDefaultStyle(),
                    true,
                    false,
                    false
            );
        } else if (intent.hasExtra("EXTRA_PAUSE")) {
            // Pause and resume requests are ignored once recording has stopped.
            if (!RecordingState.running) return START_STICKY;
            // Append last known location
            recorder.addLocation(LocationTracker.INSTANCE.getLastLocation(), true);

            // pause or resume recording
            String status;
            // The assignment sets the shared paused flag to the extra's value, so
            // EXTRA_PAUSE=false means resume.
            if ((RecordingState.paused = intent.getBooleanExtra("EXTRA_PAUSE", false))) {
                recorder.pause();
                status = intent.hasExtra("EXTRA_PAUSE_NOTIFY_TEXT")
                        ? intent.getStringExtra("EXTRA_PAUSE_NOTIFY_TEXT")
                        : ResourceUtils.get(R.string.paused);
                RecordingHelper.INSTANCE.refresh();
            } else {
                // Resuming registers the GPS listener again; adding the same listener more than
                // once is left to GpsSourceManager.
                GpsSourceManager.INSTANCE.addListener(this);
                status = ResourceUtils.get(R.string.recording);
            }
            // GPS consumers are told about the change 2.5 s later rather than at once.
            handler.postDelayed(GpsSourceManager.INSTANCE::notifyChanged, 2500);

            updateState(false, true, status);

            // Finishing here does not save; any recorded data is left as it is.
            if (intent.getBooleanExtra("EXTRA_ALSO_DESTROY", false)) {
                finishService();
            }
        } else if (intent.getBooleanExtra("EXTRA_ADD_CURRENT_LOCATION", false)) {
            try {
                Location2 loc = new Location2();
                // Parse or add failures are logged and dropped, and the recording goes on.
                loc.parse(intent.getByteArrayExtra("EXTRA_LOCATION"));
                recorder.addLocation(loc, true);
            } catch (Exception e) {
                Logger4.e(e, "onStartCommand(), add current location");
            }
        } else {
            // usual service start
            GpsSourceManager.INSTANCE.addListener(this);
            updateState(false, true, ResourceUtils.get(R.string.recording));
            RecordingHelper.INSTANCE.refresh();
        }

        return START_STICKY;
    }

    @Override
    public void onServiceDestroy() {
        RecordingState.running = false;
        RecordingState.paused = false;
        updateState(false, true, "");

        GpsSourceManager.INSTANCE.removeListener(this);
        MapContentItemsKt.getItemManager(MapContent.Companion.get()).removeLayer("TrackRecordingService");
        // NMEA sentences recorded with a track recording stop with it (TrackRecording.enabled)
        RecordingHelper.INSTANCE.refresh();
        EventBus.getDefault().unregister(this);
        currentTrack = null;
    }

    /**
     * Listeners always run through the handler and the refresh event is always posted.
     * Notification changes are throttled: an unforced call within 15000 ms of the last one returns
     * early; for example, calls at 0 s and 10 s update only once, while a third at 16 s updates
     * again.
     */
    private void updateState(final boolean skipNotification, final boolean force, final String status) {
        handler.post(() -> notifyListeners(skipNotification));

        EventBus.getDefault().post(new LabelTypes.RefreshEvent());

        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 15000L && !force) return;
        lastNotifyTime = now;

        if (skipNotification) {
            stopForegroundNotification();
        } else {
            startForegroundNotification();
        }

        // Only forced calls post a StatusEvent, which carries a snapshot and the status text.
        if (force) {
            EventBus.getDefault().post(new LabelTypes.StatusEvent(RecordingState.snapshot(), status));
        }
    }

    /**
     * Iterates by index over the static list; each listener gets the same skipNotification flag.
     */
    static void notifyListeners(boolean skipNotification) {
        for (int ii = 0; ii < listeners.size(); ii++) {
            RecordingState.Listener l = listeners.get(ii);
            l.onStateChanged(skipNotification);
        }
    }

    private void finishTrackRecord(String name, String desc, String extra, int type, boolean useFolderStyle,
                                   GeoDataStyle style, boolean save, boolean autoSave) {
        // Every error in this path is logged and swallowed, so a failed finish leaves the service
        // running.
        try {
            if (currentTrack == null) {
                EventBus.getDefault().post(new LabelTypes.DiscardEvent());
                finishService();
                return;
            }

            // A track without points is discarded and the service ends with nothing saved.
            if (currentTrack.getPoints().size() == 0) {
                recorder.reset();
                EventBus.getDefault().post(new LabelTypes.DiscardEvent());
                finishService();
            } else {
                saveTrack(name, desc, extra, type, useFolderStyle, style, save, autoSave, true);
            }
            RecordingHelper.INSTANCE.refresh();
        } catch (Exception e) {
            Logger4.e(e, "finishTrackRecord()");
        }
    }

    @Override
    public void onLocationChanged(Location2 loc) {
        // addLocation's boolean result decides whether the map layer keyed by this class's name is
        // made visible; that layer is removed again in onServiceDestroy.
        boolean warnOutside = recorder.addLocation(loc, false);
        if (warnOutside) {
            MapItemLayer layer =
                    MapContentItemsKt.getItemManager(MapContent.Companion.get()).itemByKey("TrackRecordingService");
            if (layer != null) {
                layer.setVisible(true);
            }
        }
    }

    @Override
    public void onSatellites(int used, List<GnssSatellite> satellites) { }

    @Override
    public BackgroundTask.Priority getPriority() {
        return Priority.MEDIUM;
    }

    @Override
    public Mode getMode() {
        // While paused with the keep-GPS-on preference off, the task drops to FOREGROUND mode; in
        // every other state it keeps BACKGROUND_FORCE.
        if (RecordingState.paused
                && !PrefsRegistry.Companion.getGpsKeepOnTrackRecord().getValue()) {
            return Mode.FOREGROUND;
        }
        return BackgroundTask.Mode.BACKGROUND_FORCE;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int serviceId() {
        // The same id is passed to buildSimpleNotification, so it also identifies the
        // notification.
        return 101;
    }

    @Override
    public boolean isForegroundService() {
        return true;
    }

    @Override
    public Notifications.Builder createNotification() {
        // The stop action is always present; the second action is pause while recording and resume
        // while paused, chosen from the flag at build time.
        Notifications.Builder nb = new Notifications.Builder(NotificationHelper.INSTANCE.buildSimpleNotification(this,
                serviceId(), NotificationHelper.INSTANCE.getChannelId(), notificationTitle(),
                notificationText(), "", R.drawable.ic_text_record));
        nb.setStyle((textStyle = new NotificationCompat.BigTextStyle()).bigText(notificationText()));
        RecordingStatus status = RecordingState.status();
        nb.addAction(R.drawable.ic_stop,
                getString(R.string.stop),
                TrackSaver.INSTANCE.stopAction(this, status));

        if (!RecordingState.paused) {
            nb.addAction(R.drawable.ic_pause,
                    getString(R.string.pause),
                    TrackSaver.INSTANCE.pauseAction(this));
        } else {
            nb.addAction(R.drawable.ic_play,
                    getString(R.string.start),
                    TrackSaver.INSTANCE.resumeAction(this));
        }
        return nb;
    }

    @Override
    public void updateNotification(Notifications.Builder builder) {
        // Refreshes the builder in place, so the icon, title and text follow the current paused
        // and counter state without new actions being built.
        builder.setSmallIcon(iconForState());
        builder.setTitle(notificationTitle());
        builder.setContentText(notificationText());
        if (textStyle != null) {
            textStyle.bigText(notificationText());
        }
    }

    private int iconForState() {
        if (RecordingState.paused) return R.drawable.ic_text_pause;
        return R.drawable.ic_text_record;
    }

    /**
     * The title shows the status name, formatted distance and raw duration with an "s" suffix; the
     * recording/paused suffix is added only while running.
     */
    private String notificationTitle() {
        RecordingStatus status = RecordingState.status();
        StringBuilder sb = new StringBuilder();
        sb.append(status.getName());
        sb.append(" (");
        sb.append(DisplayFormatter.INSTANCE.distance().format(status.getDistance(), true));
        sb.append(" | ");
        sb.append(status.getDuration());
        sb.append("s)");
        if (RecordingState.running) {
            sb.append(" - ");
            if (RecordingState.paused) {
                sb.append(ResourceUtils.get(R.string.paused));
            } else {
                sb.append(ResourceUtils.get(R.string.recording));
            }
        }
        return sb.toString();
    }

    /**
     * Shows elapsed time as HH:MM:SS, then distance, then point count, for example "00:01:03 |
     * distance | 42 points".
     */
    private CharSequence notificationText() {
        SpannableStringBuilder builder1 = new SpannableStringBuilder();
        DisplayFormatter.INSTANCE.appendDuration(builder1,
                DisplayFormatter.TimeFormat.HH_MM_SS, RecordingState.elapsedTime());
        builder1.append(" | ");
        builder1.append(DisplayFormatter.INSTANCE.distance().format(RecordingState.distance, true));
        builder1.append(" | ");
        builder1.append(Integer.toString(RecordingState.pointCount)).append(" ").append(ResourceUtils.get(R.string.points));
        return builder1;
    }

    private void saveTrack(final String name, final String desc, final String extra, final int type,
                           final boolean useFolderStyle, final GeoDataStyle style, final boolean save,
                           final boolean autoSave, final boolean destroy) {
        Logger4.d("saveTrack(" + name + ", " + desc + ", " + extra + ", " + type + ", "
                + useFolderStyle + ", " + style + ", " + save + ", " + autoSave + ", " + destroy + ")");

        final TaskCallback l = new TaskCallback() {

            // Set only on a successful save, and read by onPostExecute to open the stored track.
            private TrackRecord savedTrack;
            private boolean result = false;

            @Override
            public void doInBackground(TaskRunner runner) {
                // Set inside the background step, so the flag is already true when the work
                // starts, not when the dialog is created.
                saving = true;
                // A string literal is interned, so this lock is shared with any code that
                // synchronizes on the same literal. The save work runs inside doInBackground(runner),
                // under that lock.
                synchronized ("TrackRecordingService") {
                    result = doInBackground();
                }
            }

            // Returns true after a discard, false when there is no data or the save fails, and
            // otherwise the TrackSaver result; the finally block ends the repository transaction
            // on every path, returns included.
            private boolean doInBackground() {
                try {
                    if (save) {
                        if (!recorder.hasData()) {
                            Logger4.w("doBackgroundTask(), no track data saved");
                            return false;
                        }

                        // With destroy the live track itself is changed and saved; without it a
                        // copy made by a byte round trip is changed, so the ongoing recording
                        // keeps its temporary state and name.
                        TrackRecord trackSave = destroy
                                ? currentTrack
                                : SerializableBase.read(TrackRecord.class, new ByteReader(currentTrack.getAsBytes()));
                        trackSave.setTemporary(false);
                        CoursePointUtils.setType(trackSave, (byte) 70);
                        trackSave.setName(name);
                        if (!TextUtils.isEmpty(desc)) {
                            trackSave.setAttribute(30, desc);
                        }
                        trackSave.setStyle(style);
                        trackSave.setFolderStyle(useFolderStyle);
                        trackSave.setTrackType(type);
                        trackSave.setTimeCreated(System.currentTimeMillis());

                        TrackPointsKt.persistPoints(currentTrack, TrackRepository.INSTANCE.getDao());
                        TrackRepository.INSTANCE.insertTrack(currentTrack);

                        boolean ok = TrackSaver.INSTANCE
                                .save(TrackRecordingService.this,
                                        trackSave, extra, destroy, autoSave);
                        Logger4.d("saveTrack(), save done: " + ok);
                        if (ok) {
                            savedTrack = trackSave;
                            EventBus.getDefault().post(new LabelTypes.SavedEvent(trackSave.getId(), destroy));
                        }
                        return ok;
                    } else {
                        // only discard current track
                        recorder.reset();
                        EventBus.getDefault().post(new LabelTypes.DiscardEvent());
                    }
                } catch (Exception e) {
                    Logger4.e(e, "doInBackground()");
                    // A full database opens a dedicated dialog on the current activity; any other
                    // failure shows a generic warning.
                    if (e instanceof SQLiteFullException) {
                        StartTestFailedDialog.show(ActivityProvider.current(), 2, false);
                    } else {
                        app.CustomSnackbar.Notify.INSTANCE.showWarningRes(R.string.unknown_problem_with_track_save);
                    }
                    return false;
                } finally {
                    TrackRepository.INSTANCE.endTransaction();
                }
                return true;
            }

            @Override
            public void onPostExecute() {
                Logger4.d("onPostExecute(), destroy: " + destroy
                        + ", result: " + result + ", app: " + AppContext.get());
                // Cleanup runs only when a destroying save succeeded; otherwise the service and
                // its track remain, and only the saving flag is cleared.
                if (destroy && result) {
                    recorder.reset();
                    if (ActivityProvider.current() != null) {
                        // When a TrackActivity is showing and a track was stored, it is finished
                        // and the saved track is opened.
                        if (ActivityProvider.current() instanceof TrackActivity
                                && savedTrack != null) {
                            ActivityProvider.current().finish();
                            TrackSaver.INSTANCE
                                    .openTrack(ActivityProvider.current(), savedTrack.getId());
                        }
                        MainMenuPartsKt.closeDrawer(ActivityProvider.current());
                    }
                    finishService();
                }
                saving = false;
            }
        };

        // show dialog if possible
        BaseActivity host = ActivityProvider.current();
        // A dialog is shown only when an activity exists and is not finishing; otherwise the task
        // runs without UI.
        if (host != null && !host.isFinishing()) {
            WorkerTaskDialog td = new WorkerTaskDialog();
            td.setTask(l);
            host.showDialogFragment(td, "DIALOG_TAG_TRACK_RECORD_SAVE");
        } else {
            // execute in background mode
            new TaskRunner(l, null).execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(EventMessages.IntentEvent ev) {
        // Only intent events with code 12330 are handled here; every other code is ignored.
        if (ev.getCode() != 12330) return;
        ev.withIntent(intent -> {
            // A waypoint parsed from the "wpt" extra takes priority; otherwise an id parsed from
            // the intent is converted, and when neither is present nothing is added.
            ProfileRecord wp = WaypointIntents.parseWaypoint(intent, "wpt");
            if (wp != null) {
                recorder.addWaypoint(wp);
                return;
            }

            ParsedId pid = ExtraIds.INSTANCE.parseId(intent);
            if (pid == null) return;

            recorder.addWaypoint(WaypointConverter.INSTANCE.toWaypoint(pid));
        });
    }
}
