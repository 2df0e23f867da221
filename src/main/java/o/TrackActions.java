package o;

import common.CustomDialog;

import app.DialogBuilder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Hashtable;
import app.Logger4;

/**
 * Deprecated, but still the entry point for the delete dialog and for style linking.
 */
@Deprecated
public class TrackActions {

    /**
     * Shared by all tracks and keyed by style name. Hashtable synchronizes each call, and the
     * shown code never removes entries.
     */
    private static final Hashtable<String, GeoDataStyle> styleCache = new Hashtable<>();

    /**
     * Show default delete dialog
     *
     * @param track      instance of track where action should be processed
     * @param launchable if not null, it is called after removal
     */
    public static void showDeleteDialog(BaseActivity baseActivity, Track track, final View.OnClickListener launchable) {
        CheckBox cbDeleteFromPoints = null;
        LinearLayout root = null;

        // The "delete points" checkbox is offered only when the track's category holds at least
        // one item; otherwise root stays null and the dialog shows only the message.
        if (track.getCategory() != null
                && track.getCategory().getCount() > 0) {
            root = FontResolver.createLayout(baseActivity);
            cbDeleteFromPoints = root.findViewById(com.dradenia.locus.core.R.id.check_box);
        }

        // The lambda needs an effectively final copy of the checkbox reference.
        final CheckBox finalCbDeleteFromPoints = cbDeleteFromPoints;
        CustomDialog.ButtonHandler buttonHandler = (dialog, v, buttonId) -> {
            ViewUtils.INSTANCE.runChecked(baseActivity,
                    () -> onDeleteConfirmed(finalCbDeleteFromPoints, baseActivity, track, launchable));
            return true;
        };

        new DialogBuilder(baseActivity, DialogBuilder.DialogType.DELETE)
                .setMessage(TextFormatter.INSTANCE.format(track.getName()))
                .setView(root)
                .setButtonHandler(buttonHandler)
                .show();
    }

    static kotlin.Unit onDeleteConfirmed(CheckBox finalCbDeleteFromPoints, BaseActivity baseActivity, Track track,
            View.OnClickListener launchable) {
        // A null checkbox (no category items) means points are never deleted.
        deleteTrack(baseActivity, track, (finalCbDeleteFromPoints != null && finalCbDeleteFromPoints.isChecked()),
                launchable);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Delete track from system
     *
     * @param track      instance of track to be deleted
     * @param launchable launchable that should be executed after removal
     */
    public static void deleteTrack(BaseActivity baseActivity, Track track, boolean deletePoints,
                                   final View.OnClickListener launchable) {

        // Detail screens for this id are closed before any removal starts.
        DetailScreens.closeFor(track.getId());

        boolean removeInDb = true;

        // check if track is recorded track
        if (IconNames.getType((EntryBuilder) track) == 52) {
            ExtraData category = (ExtraData) track.getParent();
            Panel item = AppContext3.getPanels().getActive();
            // If the active panel shows this parent, the removal goes through the panel; otherwise
            // it goes straight to the recording store.
            if (item instanceof TrackRecordPanel
                    && item.getContent() == category) {
                ((TrackRecordPanel) item).removeTrack(track);
            } else {
                TrackRecording.removeTrack(category, track);
            }
            removeInDb = false;
        } else {
            // edited copy of a track: apply removal to its origin
            if (TrackEditing.isEditCopy(track)) {
                // An edit copy's parent is its origin. The removal is applied to the origin, the
                // copy's own row is removed, and the origin is saved.
                Track originEditMarks = (Track) track.getParent();
                WaypointHelper.removeFromOrigin(originEditMarks, track);
                TrackDatabase.remove(track.getId());
                // save origin track
                TrackSaver.save(baseActivity, originEditMarks, null, true);
                removeInDb = false;
            }
        }

        if (removeInDb) {
            // Synced tracks are only marked deleted in sync storage; unsynced ones are removed
            // from the database.
            if (SyncManager.INSTANCE.isSynced(track)) {
                SyncManager.INSTANCE.getSyncStorage().setDeleted(track.getId(), true);
            } else {
                TrackDatabase.remove(track.getId());
            }
            // Hidden on the map in both cases.
            MapItems.INSTANCE.setVisible(track.getId(), false);
        }

        // check if should remove all points
        if (deletePoints) {
            CategoryActions.deletePoints(track.getCategory(), true);
        }

        // Notification is queued only after all removals and the optional point deletion.
        TaskRunner.run(() -> notifyDeleted(launchable, track));
    }

    static kotlin.Unit notifyDeleted(View.OnClickListener launchable, Track track) {
        if (launchable != null) {
            // The listener receives a null view.
            launchable.onClick(null);
        }

        MapHost mapHost = MeasureState.INSTANCE.getCurrent().getMapHost();
        // Without a map host this step is skipped, but the refresh below still runs.
        if (mapHost != null) {
            mapHost.onTrackDeleted(track);
        }

        MeasureState.INSTANCE.getCurrent().refresh();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Set style to track. Try to relink track with available style. If hasn't style - track
     * won't have own style.
     *
     * @param track         track in which style should be set
     * @param styleFromFile string identifier of style stored in track file
     */
    public static void setStyle(Track track, String styleFromFile) {
        setStyle(track, styleFromFile, null);
    }

    /**
     * Set style to track. Try to relink track with available style. If hasn't style - track
     * won't have own style.
     *
     * @param track         track in which style should be set
     * @param styleFromFile string identifier of style stored in track file
     * @param extData       extended data for style
     */
    public static void setStyle(Track track, String styleFromFile, byte[] extData) {
        GeoDataStyle currentStyle;
        // Non-empty extended data wins: the stored style name and the current style object are
        // left untouched.
        if (extData != null && extData.length > 0) {
            track.setStyleData(extData);
            return;
        }

        // check validity of unique style identifier
        boolean isUsed = StyleNames.isValid(styleFromFile);

        // if not valid, try style defined by icon
        if (!isUsed && TrackStyles.canUseIconStyle(track, true)) {
            TurnType iconId = IconNames.getIcon(track);

            // retrieve style name for icon provided
            styleFromFile = StyleMapping.INSTANCE.getStyleName(iconId);

            isUsed = StyleNames.isValid(styleFromFile);
        }
        if (isUsed) {
            // store style name in track
            IconNames.setStyleName(track, styleFromFile);

            // check if cache contains requested style
            currentStyle = styleCache.get(styleFromFile);
            // A cache hit skips loading; the highlight style is always reset to null.
            if (currentStyle != null) {
                track.setStyle(currentStyle);
                track.setStyleHighlight((GeoDataStyle) null);
                return;
            }

            // try to load style
            currentStyle = GeoDataStyleFactory.INSTANCE.loadStyle(styleFromFile, false);
            if (currentStyle != null) {
                track.setStyle(currentStyle);
                track.setStyleHighlight((GeoDataStyle) null);
                // Only styles that load successfully are cached, so a failed name is loaded again
                // on every call.
                styleCache.put(styleFromFile, currentStyle);
                return;
            }

            // log problem
            Logger4.e(null, "setStyle(" + track.getName() + ", "
                    + styleFromFile + ", " + extData + "), unable to obtain valid style, ptId: "
                    + track.getId());
        }

        // clear style of track
        track.setStyle((GeoDataStyle) null);
        track.setStyleHighlight((GeoDataStyle) null);
    }

    /**
     * Set style to track. Try to relink track with available style. If hasn't style - track
     * won't have own style.
     *
     * @param track track in which style should be set
     */
    public static void setStyle(Track track) {
        // Re-resolves the style from the name already stored on the track.
        setStyle(track, AttributeUtil.getStyleName(track));
    }

    /**
     * Check if track has valid style.
     *
     * @param track used track instance
     * @return if track has valid styles
     */
    public static boolean hasValidStyle(EntryBuilder track) {
        return StyleNames.isValid(getStyleName(track));
    }

    /**
     * Get string identification id of style in which track is recorded.
     *
     * @param ei input track
     * @return string identification id of style or null
     */
    public static String getStyleName(EntryBuilder ei) {
        // A null entry gives a null name, which hasValidStyle passes to StyleNames.isValid.
        if (ei == null) {
            return null;
        }
        // The style name is read from parameter 14 of the entry.
        return ei.getParameter(14);
    }
}
