package o;

import java.io.File;
import java.util.Hashtable;
import app.Logger4;

/**
 * Stores imported tracks and Track2 items into their databases and lets the user
 * choose how to handle tracks that already exist.
 */
public class TrackSelectionTask extends BaseTask {

    // selection callback
    private SelectionCallback selectionCallback;

    // reference to track database
    private TrackDatabase trackDb;
    // reference to Track2 database
    private Track2Database track2Db;

    /**
     * Ids of the tracks inserted during this run. onFinish groups them by their database group to
     * send reload notices.
     */
    private IdList selectedIds;

    // id of the existing track found by the last duplicate check
    private long lastResult;

    // default-rule flag from the last duplicate check
    private boolean lastDefaultRule;

    @Override
    public boolean importFile(File file) {
        return importFile(file, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // create new list
        selectedIds = new IdList();

        // open track database if needed
        if (getConfig().getTrackGroupId() >= 0) {
            // A negative track group id means tracks are not stored. trackDb then stays null,
            // which is what onBatchEnd and onFinish check.
            trackDb = TrackDatabase.PROVIDER.getDatabase();
            if (getConfig().isShowTrackGroup()) {
                AppContext.getInstance().showGroup(
                        trackDb.getGroup(getConfig().getTrackGroupId()));
                GroupViewer.open(ActivityProvider.getMainActivity(),
                        trackDb, getConfig().getTrackGroupId(),
                        null, false, true);
            }
        }

        // open Track2 database if needed
        if (getConfig().getTrack2GroupId() >= 0) {
            track2Db = Track2Database.PROVIDER.getDatabase();
            if (getConfig().isShowTrack2Group()) {
                AppContext.getInstance().showGroup(
                        track2Db.getGroup(getConfig().getTrack2GroupId()));
                GroupViewer.open(ActivityProvider.getMainActivity(),
                        track2Db, getConfig().getTrack2GroupId(),
                        null, false, true);
            }
        }
    }

    @Override
    public void onBatchStart(String source) {
        super.onBatchStart(source);

        // open track database and start a transaction if needed
        if (getConfig().getTrackGroupId() >= 0) {
            trackDb = TrackDatabase.PROVIDER.getDatabase();
            // One transaction spans the whole batch and is closed in onBatchEnd. It is opened only
            // when tracks go to a group.
            trackDb.beginTransaction();
        }

        // open Track2 database if needed
        if (getConfig().getTrack2GroupId() >= 0) {
            track2Db = Track2Database.PROVIDER.getDatabase();
        }
    }

    @Override
    public void onBatchEnd(String source) {
        // finish the transaction on the track database
        if (trackDb != null) {
            try {
                trackDb.setTransactionSuccessful();
            } catch (java.lang.Exception e) {
                Logger4.e(e, "closeCurrentDb()");
            } finally {
                // Ending in finally closes the transaction even when marking it successful throws.
                trackDb.endTransaction();
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // reload tracks if needed
        if (shouldDisplay()) {
            if (trackDb != null) {
                // create helper map
                Hashtable<Long, IdList> idsMap = new Hashtable<Long, IdList>();

                // add all ids to correct places
                int size = selectedIds.size();
                // Group ids are read after insertion, so each group gets one RELOAD notice listing
                // all its new ids. For example, ids 5 and 6 in group 2 plus id 7 in group 3 give
                // two notices.
                for (int i = 0; i < size; i++) {
                    // get id
                    long id = selectedIds.get(i);
                    long idStorage = trackDb.getGroupId(id);

                    // get or create new list
                    IdList list = idsMap.get(idStorage);
                    if (list == null) {
                        list = new IdList();
                        idsMap.put(idStorage, list);
                    }

                    // add id to list
                    list.add(id);
                }

                // notify created changes
                for (long idStorage : idsMap.keySet()) {
                    trackDb.notifyChange(
                            idStorage, ItemChange.Type.RELOAD, null, idsMap.get(idStorage));
                }
                MapContent.INSTANCE.getLayer().refresh();
            }
        }

        // clear everything
        trackDb = null;
        track2Db = null;
    }

    @Override
    public void handleTrack(Track track) {
        // check for an already existing track
        final CheckDuplicatesPref.Result result = HardwareButtonPrefs.INSTANCE.getDuplicateChecker().check(
                trackDb, track,
                getConfig().getTrackGroupId(),
                false);

        // store result
        lastResult = result.getExistingId();
        lastDefaultRule = result.isDefaultRule();

        // A non-negative id means an existing track matched. A negative id means no duplicate, so
        // the track is imported directly.
        if (lastResult >= 0) {
            // supply callback
            if (selectionCallback == null) {
                // The callback is built once and reused. It reads lastResult and lastDefaultRule
                // when the user chooses, so a merge uses the outcome of the latest check.
                selectionCallback = new SelectionCallback(getConfig().getSelectionMode(),
                        -1, com.dradenia.locus.core.R.string.skip) {
                    @Override
                    public boolean onSkip(Track primaryTrack, String ruleName) {
                        TrackSelectionTask.this.getStats().incSkipped();
                        return true;
                    }

                    @Override
                    public boolean onMerge(Track primaryTrack, String ruleName) {
                        TrackSelectionTask.this.getStats().incMerged();
                        return TrackSelectionTask.this.importTrack(primaryTrack, lastResult,
                                lastDefaultRule);
                    }

                    @Override
                    public boolean onAddNew(Track primaryTrack, String ruleName) {
                        TrackSelectionTask.this.getStats().incAdded();
                        return TrackSelectionTask.this.importTrack(primaryTrack, -1, false);
                    }
                };
            }

            // we must supply reasonable activity
            BaseActivity activity = ActivityProvider.getCurrentActivity();
            // The dialog needs a live activity. Fall back to the main one when none is current or
            // the current one is finishing.
            if (activity == null || activity.isActivityFinished()) {
                activity = ActivityProvider.getMainActivity();
            }

            // let the user choose how to handle the existing track
            selectionCallback.show(activity, track, null);
        } else {
            importTrack(track, -1, false);
        }
    }

    @Override
    public long processTrack(Track track, long trackStorageId, boolean defaultRule) {
        // check default storage code
        long storageId = getConfig().getTrackGroupId();
        // A non-negative id means merge: the stored track is loaded, removed, merged into the new
        // one and inserted again. With the default rule it goes back to the old track's group.
        if (trackStorageId >= 0) {
            // replace the existing track
            if (defaultRule) {
                storageId = trackDb.getGroupId(trackStorageId);
            }
            // This must be read before removeTrack, or the data to merge would be gone.
            Track dbTrack = trackDb.getTrack(trackStorageId);
            trackDb.removeTrack(trackStorageId, true);

            // combine tracks into new
            TrackMerger.INSTANCE.merge(track, dbTrack, false, false);
            // adjust time
            track.getInfo().setModified(System.currentTimeMillis());
        }
        // add track to db and handle id list
        storageId = trackDb.insertTrack(storageId, track, null);
        // Record the id returned by insertTrack, not the requested group id.
        selectedIds.add(storageId);

        return storageId;
    }

    @Override
    public void handleTrack2(Track2 routeStat) {
        // add to Track2 database
        long routeId = track2Db.insert(getConfig().getTrack2GroupId(),
                routeStat, AppSettings.INSTANCE.getImportSetting().getValue());
        if (shouldDisplay()) {
            // A negative id means the item was not stored, so there is nothing to show.
            if (routeId >= 0) {
                // show the stored item
                Track2Viewer.INSTANCE.show(routeId);
            }
        }
    }

    /**
     * @return <code>true</code> if imported items should be displayed
     */
    private boolean shouldDisplay() {
        return getConfig().getDisplayMode() == ImportSettings.DisplayMode.ONLY_VIEW ||
                getConfig().getDisplayMode() == ImportSettings.DisplayMode.VIEW_AND_CENTER;
    }
}
