package o;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Task that loads GCVote values for the selected points and stores them.
 */
class VotesLoadTask extends ProgressTask {

    /**
     * Owner screen.
     */
    final PointsFolderDetail owner;
    /**
     * Storage of data.
     */
    final PointsDatabase store;
    /**
     * Selected items.
     */
    private final List<Waypoint> mediaItems;
    /**
     * Layer loaded from the store for the owner's folder.
     */
    final ClusterOverlay layer;

    /**
     * Counters of found, missing and updated points.
     */
    int found = 0, missing = 0, updated = 0;

    /**
     * Counters start at zero, so each task instance should run once; found plus missing ends equal
     * to the item count.
     */
    VotesLoadTask(PointsFolderDetail owner, List<Waypoint> selGe) {
        this.store = PointsDatabase.Companion.getInstance();
        this.owner = owner;
        this.mediaItems = selGe;

        // get default layer
        this.layer = store.loadLayer(owner.folderId, true);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public CharSequence getMessage() {
        return PointsFolderDetail.contextOf(owner).getString(
                com.dradenia.locus.core.R.string.loading);
    }

    @Override
    public void doInBackground(ProgressListener pti) {
        // All vote writes share one transaction; an exception skips setTransactionSuccessful, so
        // the changes are not marked successful.
        store.beginTransaction();
        try {
            // collect cache codes of the selected points
            List<Waypoint> listSel = new ArrayList<>();
            List<String> listCodes = new ArrayList<>();
            Waypoint geo;
            int cnt = mediaItems.size();
            for (int i = 0; i < cnt; i++) {
                geo = mediaItems.get(i);

                // check available cache details
                if (!TextUtils.isEmpty(geo.getGcData().cacheCode)) {
                    listSel.add(geo);
                    listCodes.add(geo.getGcData().cacheCode);
                    found++;

                    // try to find cache detail from database
                } else {
                    CacheDetails cd = store.getCacheDetails(geo.id);
                    if (cd != null && !TextUtils.isEmpty(cd.getCacheCode())) {
                        listSel.add(geo);
                        listCodes.add(cd.getCacheCode());

                        // update cache detail on waypoint
                        geo.getGcData().cacheCode = cd.getCacheCode();
                        found++;

                        // no cache code available
                    } else {
                        missing++;
                    }
                }

                // if we already collected 100 entries, call data download
                if (listSel.size() == 100) {
                    submitBatch(listSel, listCodes);
                    // Counts every point processed so far, coded or not, e.g. 100 found plus 7
                    // missing reports 107.
                    pti.setProgress(found + missing);
                }
            }

            // if there are some points left, after collecting
            submitBatch(listSel, listCodes);

            // mark changes as successful
            store.setTransactionSuccessful();

        } catch (java.lang.Exception e) {
            Logger4.e(e, "PointsFolderDetail", "loadGCVotesValues() - doInBackground");
            // the transaction is rolled back, so no point was stored
            updated = 0;

        } finally {
            store.endTransaction();
        }
    }

    @Override
    public void onFinished() {
        // Reports only points that actually got a vote, not found ones.
        new Notice(owner.activity,
                Notice.Type.INFO)
                .setText(ResourceUtils.format(com.dradenia.locus.core.R.string.successfully_updated_X_points, updated))
                .show();

        // clear reference on the owner
        PointsFolderDetail.access$1900(
                owner, null);

        // update values
        PointsFolderDetail.refreshValues(owner);
    }

    @Override
    public boolean isCancelable() {
        // Not cancelable, so the transaction always runs to its end.
        return false;
    }

    /**
     * Loads GCVote values for the pending batch of points and clears the batch.
     *
     * @param listSel   list of selected points for update
     * @param listCodes cache codes of the selected points
     */
    private void submitBatch(List<Waypoint> listSel, List<String> listCodes) {
        // Skips the load for an empty batch, so the final call is harmless when the count is a
        // multiple of 100.
        if (listSel.size() > 0) {
            GcVoteLoader.load(null, null, listCodes, new ItemMatchWriter(this, listSel));
        }
        listSel.clear();
        listCodes.clear();
    }
}
