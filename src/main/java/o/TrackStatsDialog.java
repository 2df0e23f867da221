/*
 * Shows a dialog that sums up the statistics of a set of track records whose IDs travel through
 * the fragment arguments. show() packs the IDs into a Bundle, and onAttach reads them back.
 * onCreateDialog builds a StatsAdapter whose item views come from createView and are kept in
 * statViews. onStart loads the tracks in a background task, and writeStats then merges each
 * track's statistics into one RideSummary and binds it to those stored views.
 */
package o;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in lifecycle order: activity and trackIds in onAttach, statViews and
 * loadingSwitcher in onCreateDialog, and tracks only once the background load delivers a result.
 */
public class TrackStatsDialog extends BaseDialogFragment {

    // parent activity
    private BaseActivity activity;
    // list of tracks RecIDs
    private LongArrayList trackIds;
    // loaded tracks
    private List<TrackRecord> tracks;
    // views of statistics items, by item ID
    private LruTileMap<StatView<?>> statViews;
    // information layout
    private LoadingSwitcher loadingSwitcher;

    /**
     * Public method for opening this dialog.
     *
     * @param act activity to link
     * @param records list of records to show
     */
    public static void show(BaseActivity act,
                            LongArrayList records) {
        TrackStatsDialog dialog = new TrackStatsDialog();
        Bundle arg = new Bundle();
        // The IDs are stored as a primitive long array under the key "tracks", the same key
        // onAttach reads, so they live in the arguments Bundle rather than in a field.
        arg.putLongArray("tracks", records.toArray());
        dialog.setArguments(arg);
        act.showDialogFragment(dialog, "DIALOG_TAG_TRACK_STATS");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context is cast directly, so a host that is not a BaseActivity fails here with
        // a ClassCastException.
        activity = (BaseActivity) context;
        // Reads back the array that show() put into the arguments.
        trackIds = new LongArrayList(requireArguments().getLongArray("tracks"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The whole build is wrapped so that any Throwable rethrown by the reflective calls below
        // escapes through sneakyThrow without a checked-exception declaration.
        try {
            // get root layout
            View v = View.inflate(activity, R.layout.view_loading_switcher_linear_layout_in_sv, null);
            // The switcher toggles the container between loading, info and content states; onStart
            // and writeStats drive it later.
            loadingSwitcher = new LoadingSwitcher(v, R.id.linear_layout_container);
            LinearLayout vLayout = v.findViewById(R.id.linear_layout_container);

            // prepare map of item views
            statViews = new LruTileMap<>();

            // size of the items, converted by a helper looked up by name
            float itemSize;
            try {
                java.lang.Object[] args = {64.0F};
                itemSize = (java.lang.Float) java.lang.Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable throwable) {
                // Method.invoke wraps a failure of the target in InvocationTargetException, so its
                // cause is rethrown to surface the original error; otherwise the throwable itself
                // is rethrown.
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }

            // prepare item list
            StatsAdapter dragButtonsPanel = new StatsAdapter(activity, (int) itemSize, 2, false) {
                @SuppressWarnings("unchecked")
                @Override
                public List<StatsItem> getItems() {
                    // List order is display order; item 1202 marked as header comes first.
                    List<StatsItem> items = new ArrayList<>();
                    items.add(new StatsItem(1202L, "").setHeader(true));
                    items.add(new StatsItem(1210L, ""));
                    items.add(new StatsItem(1211L, ""));
                    // Entries with this ID carry a section title (speed, elevation, heart rate,
                    // cadence, interesting stats) instead of an empty label, grouping the stat
                    // entries that follow each one.
                    items.add(new StatsItem(-9223372036854775807L, ResourceHelper.getString(R.string.speed)));
                    items.add(new StatsItem(1212L, ""));
                    items.add(new StatsItem(1213L, ""));
                    items.add(new StatsItem(-9223372036854775807L, ResourceHelper.getString(R.string.elevation)));
                    items.add(new StatsItem(1207L, ""));
                    items.add(new StatsItem(1208L, ""));
                    items.add(new StatsItem(1203L, ""));
                    items.add(new StatsItem(1204L, ""));
                    items.add(new StatsItem(-9223372036854775807L, ResourceHelper.getString(R.string.heart_rate)));
                    // The two heart-rate entries take their IDs from the primary and secondary
                    // sensor objects rather than fixed constants.
                    items.add(new StatsItem(HeartRateHelper.instance.getPrimarySensor().getId(), ""));
                    items.add(new StatsItem(HeartRateHelper.instance.getSecondarySensor().getId(), ""));
                    items.add(new StatsItem(-9223372036854775807L, ResourceHelper.getString(R.string.cadence)));
                    items.add(new StatsItem(1220L, ""));
                    items.add(new StatsItem(1221L, ""));
                    items.add(new StatsItem(-9223372036854775807L, ResourceHelper.getString(R.string.interesting_stats)));
                    items.add(new StatsItem(1205L, ""));
                    items.add(new StatsItem(1206L, ""));
                    items.add(new StatsItem(1214L, ""));
                    items.add(new StatsItem(1219L, ""));
                    items.add(new StatsItem(1216L, ""));
                    items.add(new StatsItem(1222L, ""));
                    try {
                        // A class is resolved through ClassResolver and a static field read from
                        // it; "write" is then called on that value, and a boolean-returning method
                        // on the result, and item 1215 is appended last only when that boolean is
                        // false.
                        java.lang.Object holder = ((java.lang.Class<java.lang.Object>) ClassResolver.resolve(14 - KeyEvent.getDeadChar(0, 0), (char) (ViewConfiguration.getLongPressTimeout() >> 16), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 35)).getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
                        java.lang.Object settings = null;
                        try {
                            int index = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 14;
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            settings = ((java.lang.Class<java.lang.Object>) ClassResolver.resolve(index, (char) (1 - (cpuTime < 0 ? -1 : (cpuTime == 0 ? 0 : 1))), 35 - Color.red(0))).getMethod("write").invoke(holder);
                        } catch (Throwable throwable) {
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            } else {
                                throw throwable;
                            }
                        }
                        boolean flag = false;
                        try {
                            int index2 = Color.argb(0, 0, 0, 0) + 12;
                            int key = 53181 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            flag = (Boolean) ((java.lang.Class<java.lang.Object>) ClassResolver.resolve(index2, (char) key, (byte) KeyEvent.getModifierMetaStateMask() + 10)).getMethod("MediaBrowserCompat$CustomActionResultReceiver").invoke(settings);
                        } catch (Throwable throwable) {
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            } else {
                                throw throwable;
                            }
                        }
                        if (!flag) {
                            items.add(new StatsItem(1215L, ""));
                        }
                    } catch (Throwable throwable) {
                        // Any failure in the block is rethrown unchecked, so getItems fails
                        // instead of returning a partial list.
                        throw sneakyThrow(throwable);
                    }

                    return items;
                }

                @Override
                public void onItemsLoaded(List<StatsItem> items) {

                }

                @Override
                public View onCreateView(StatsItem item, LinearLayout panel) {
                    // The long item ID is cast to int, and createView also registers the view in
                    // statViews under that int key, which is how writeStats later reaches it.
                    return createView((int) item.id);
                }

                @Override
                public void onItemBound(View v, StatsItem item) {

                }

                @Override
                public void onBind() {
                    // values are written once the tracks are loaded (writeStats)
                }
            };

            float itemPadding;
            try {
                java.lang.Object[] args = {2.0F};
                itemPadding = (java.lang.Float) java.lang.Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
            // The padding value is truncated to int before use as the item margin.
            dragButtonsPanel.setMargin((int) itemPadding);

            // add to layout
            dragButtonsPanel.attach(vLayout, vLayout);

            // create final dialog
            common.CustomDialog.Builder builder = new common.CustomDialog.Builder(activity, true);
            builder.setTitle(R.string.statistics, R.drawable.ic_tracks);
            builder.setView(v, true);
            return builder.create();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Create specified item.
     *
     * @param id item ID to build
     * @return View view for specified item
     */
    private StatView createView(int id) {
        // create view
        StatView gc = StatViewFactory.INSTANCE.createView(activity, id, 18.0F);
        // Stat views are display-only, so clicks on them are disabled.
        gc.setClickable(false);

        // add view to global list
        statViews.put(id, gc);

        return gc;
    }

    @Override
    public void onStart() {
        super.onStart();

        // check if there are any tracks to analyze
        if (trackIds == null || trackIds.size() == 0) {
            // With no IDs, an info message is shown and no task starts, so tracks stays null and
            // writeStats never runs.
            loadingSwitcher.showInfo(0, ResourceHelper.getString(R.string.select_at_least_one_object));
            return;
        }

        // process data
        loadingSwitcher.showLoading();
        // The callback keeps its own loaded list, which is handed to the fragment only in
        // onPostExecute.
        TaskCallback loader = new TaskCallback() {
            private List<TrackRecord> loaded;
            @Override
            public void doInBackground(TaskRunner loader) {
                // The current activity is captured before loading so it can be compared once
                // loading ends.
                BaseActivity token = ActivityProvider.getCurrentActivity();
                List<TrackRecord> tmpList = new ArrayList<>();

                // load tracks
                for (int i = 0, size = trackIds.size(); i < size; i++) {
                    // Records that are not found come back null and are skipped, so the loaded
                    // list can be shorter than trackIds, or empty.
                    TrackRecord iti = TrackDatabases.DATABASE.getRecorder().find(
                            trackIds.get(i), false);
                    if (iti != null) {
                        tmpList.add(iti);
                    }
                }

                // if token is same
                if (ActivityProvider.getCurrentActivity() == token) {
                    // The result is kept only if the current activity is unchanged after loading;
                    // otherwise loaded stays null and onPostExecute does nothing, leaving the
                    // loading state shown.
                    this.loaded = tmpList;
                }
            }

            @Override
            public void onPostExecute() {
                // load values
                if (loaded != null) {
                    tracks = loaded;
                    writeStats();
                }
            }
        };

        // The task is started on every onStart, so showing the dialog again reloads the tracks.
        TaskRunner taskLoader = new TaskRunner(loader, null);
        taskLoader.execute();
    }

    /**
     * Write statistics to graph layouts.
     */
    private void writeStats() {
        // get data
        RideSummary sData = new RideSummary();
        // Each track's statistics are merged into the one summary; for two tracks, merge runs
        // twice, and with an empty list the summary stays as newly constructed.
        for (int i = 0, size = tracks.size(); i < size; i++) {
            TrackRecord item = tracks.get(i);
            sData.merge(item.getStatistics());
        }

        // Values reach only the views stored in statViews, so an item the adapter never created is
        // not written.
        StatsBinder.INSTANCE.bind(sData, statViews);
        // Content is revealed only after binding, so the loading state covers the whole load and
        // merge.
        loadingSwitcher.showContent();
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown without being
        // declared; the RuntimeException return type lets callers write throw sneakyThrow(...) so
        // the compiler sees that path end.
        throw (T) thrown;
    }
}
