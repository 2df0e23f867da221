package o;

import android.app.Activity;
import android.view.View;

import com.dradenia.locus.core.R;

import app.Logger4;

/**
 * Actions on a track shown on the map: its detail screen and its item menu (its detail, the
 * guidance along it).
 */
public final class TrackItemActions {

    private static final TrackItemActions INSTANCE = new TrackItemActions();

    private final ItemMenu itemMenu = new ItemMenu();

    private TrackItemActions() {
    }

    /**
     * @return the actions on tracks
     */
    public static TrackItemActions getInstance() {
        return INSTANCE;
    }

    /**
     * Open the detail (the track screen) of <code>track</code>.
     */
    public void showDetail(Activity activity, TrackRecord track) {
        if (activity == null || track == null) {
            Logger4.d("showDetail(" + activity + ", " + track + "), invalid parameters");
            return;
        }
        TrackActivity.show(activity, track, null, -1L);
    }

    /**
     * @return menu of a track's popup
     */
    public ItemMenu getItemMenu() {
        return itemMenu;
    }

    /**
     * Menu of a track opened from its popup on the map.
     */
    public final class ItemMenu {

        /**
         * Open the menu of <code>track</code> at <code>anchor</code>, for the popup
         * <code>label</code>.
         */
        public void show(MapLabel<?> label, View anchor, TrackRecord track) {
            if (!hasItems(track)) {
                return;
            }
            ActionPopup menu = new ActionPopup(anchor.getContext(), anchor);
            menu.addItem(1356L, R.string.info, R.drawable.ic_info);
            menu.addItem(1346L, R.string.guidance, R.drawable.ic_guide_on);
            menu.setOnItemClickListener(item -> {
                if (item.getId() == 1356L) {
                    showDetail(ActivityProvider.getCurrentActivity(), track);
                    return true;
                }
                if (item.getId() == 1346L) {
                    // guidance along the whole track, as the selection converts a track to it
                    return MapSession.getMain().getSelection().changeToNavPoint(
                            TrackNavigation.createPoint(track, -1), TurnType.UNDEFINED);
                }
                return false;
            });
            menu.show();
        }

        /**
         * @return <code>true</code> if the menu of <code>track</code> has items: any track
         * has its detail
         */
        public boolean hasItems(TrackRecord track) {
            return track != null;
        }
    }
}
