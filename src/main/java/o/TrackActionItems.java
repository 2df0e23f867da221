package o;

import android.app.Activity;

import com.dradenia.locus.core.R;
import app.Logger4;

/**
 * Core helper with methods responsible for adding additional specific action items, if provided
 * parameters corresponds with content behind each item.
 */
@Deprecated
public class TrackActionItems {

    /**
     * Method for adding tools for displaying action item parameters.
     *
     * @param track   track for what are actions added.
     * @param holder  activity holder used for calling
     * @param adapter adapter to where are actions added.
     */
    public static void addActionItemTools(TrackRecord track, final BaseActivity holder,
                                          ActionAdapter adapter, final Callback callback) {
        // check parameters
        if (track == null || holder == null) {
            Logger4.d("UtilsTracks", "addActionItemTools(" + track + ", " +
                    holder + ", " + adapter + ", " + callback + "),invalid parameters");
            return;
        }

        // add hide track action
        if (!isNotSessionActivity(holder)) {
            adapter.addAction(1328L,
                    R.string.hide,
                    R.drawable.ic_hide,
                    o -> {
                        TracksManager.INSTANCE.hideTrack(track.getGeocache());
                        return true;
                    });
        }

        // add export action
        adapter.addAction(1323L,
                R.string.export,
                R.drawable.ic_export,
                o -> {
                    if (TrackPointsKt.hasPoints(track)) {
                        TrackExporter.export(holder, track);
                    } else {
                        TracksManager.INSTANCE.loadTrack(track.getGeocache(),
                                ExecutionMode.ASYNC, new ExportCallback(holder, callback));
                    }
                    return true;
                });

        // add delete option
        int type = TrackHelper.INSTANCE.getTrackType(track);
        if (type == 1) {
            adapter.addAction(1330L,
                    R.string.delete,
                    R.drawable.ic_delete,
                    o -> deleteTrack(holder, track, callback, o));
        }
    }


    static Boolean deleteTrack(BaseActivity holder, final TrackRecord track, final Callback callback, ActionItem o) {
        TracksManager.INSTANCE.deleteTrack(holder, track,
                () -> {
                    DataChangeNotifier.INSTANCE.notifyChanged();
                    AppContext.getContentHandler().refreshContent();
                    if (holder instanceof RootActivity) {
                        return;
                    }
                    holder.finish();
                });
        return true;
    }

    public static boolean isNotSessionActivity(Activity activity) {
        return !(activity instanceof SessionCallbacks);
    }

    /**
     * Callback passed to track actions.
     */
    interface Callback {
    }


    public static void addGuideActions(TrackRecord track, BaseActivity holder, ActionAdapter adapter) {
        // check if guide is enabled
        if (GuideUtils.isGuideEnabled(track.getGeocache())) {
            final GuideController cooFormatter = (GuideController) AppContext.getGuideHandler().getGuide();
            // add action for nearest point in guide
            adapter.addAction(1347L,
                    R.string.nearest_point,
                    R.drawable.ic_guide_on,
                    o -> {
                        // select nearest guide point
                        cooFormatter.selectNearestPoint();
                        if (isNotSessionActivity(holder)) {
                            ActivityNavigator.INSTANCE.navigateBack(holder);
                        }
                        return true;
                    });

            // add action for next point in guide
            adapter.addAction(1348L,
                    R.string.next_point,
                    R.drawable.ic_gc_waypoints,
                    o -> {
                        // select next guide point
                        cooFormatter.selectNextPoint();
                        if (isNotSessionActivity(holder)) {
                            ActivityNavigator.INSTANCE.navigateBack(holder);
                        }
                        return true;
                    });

            // add action for disabling guide
            adapter.addAction(1304L,
                    R.string.guide_off,
                    R.drawable.ic_guide_off,
                    o -> {
                        // disable guide
                        AppContext.getGuideHandler().disableGuide();
                        if (isNotSessionActivity(holder)) {
                            ActivityNavigator.INSTANCE.navigateBack(holder);
                        }
                        return true;
                    });
        }
    }

}
