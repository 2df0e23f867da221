package o;

import android.view.View;

import androidx.fragment.app.Fragment;
import app.Logger4;

/**
 * Base class for all action handlers in dialog.
 */
public abstract class ActionHandlerBase {

    /**
     * Set through setDialogState(), so getDialogState() and getTrack() depend on the state being
     * set before any callback runs.
     */
    private DialogState dialogState;
    private ErrorInfo errorInfo;

    /**
     * Get reference to currently shown dialog state.
     * @return current dialog state
     */
    public DialogState getDialogState() {
        return dialogState;
    }

    /**
     * Set reference to currently shown dialog state.
     * @param dialogState current dialog state
     */
    public void setDialogState(DialogState dialogState) {
        this.dialogState = dialogState;
    }

    /**
     * Get reference to currently shown track.
     *
     * @return current track
     */
    public Track getTrack() {
        return getDialogState().getTrack();
    }

    /**
     * Show error content instead standard dialog content.
     * @param errorInfo error info that contains information about error
     */
    public void showError(ErrorInfo errorInfo) {
        // save error link
        this.errorInfo = errorInfo;

        // hide progress
        ViewUtils.INSTANCE.showProgress(getDialogState().contentView, false);

        // show error content
        getDialogState().contentView.setVisibility(View.VISIBLE);
        // The error is stored and the content shown before this check, so a null error or a
        // missing message is only logged, never rejected.
        if  (errorInfo == null || errorInfo.getMessage() == null) {
            Logger4.w("showDialogPrivate(" + errorInfo + "), invalid parameters");
        }
    }

    /**
     * Finish editing of the current track.
     * @param finalWrite if true, dialog state is handed over and the drawer is closed
     */
    private void finish(boolean finalWrite) {
        // Editing is finished before the track is flagged as changed, so the change flag applies
        // to the finished state.
        TrackEditing.finishEditing(getTrack());

        // announce change in track
        getTrack().setChanged(true);

        // Without finalWrite only editing is finished; the dialog state is not handed over and the
        // drawer stays open.
        if (finalWrite) {
            AppLauncher.INSTANCE.onDialogFinished(getDialogState());
            // With no main activity the drawer close is skipped, but the hand-over has already
            // happened.
            if (AppContext3.getMainActivity() != null) {
                AppContext3.getMainActivity().closeDrawer();
            }
        }
    }


    /*
     * DIALOG CALLBACKS
     */

    /**
     * Callback method for user save action
     * @return true to exit dialog
     */
    public boolean onSaveClicked(View v) {
        // validate values in dialog
        if (!getDialogState().validate(DialogState.SaveMode.JUST_SAVE)) {
            // Failed validation keeps the dialog open and skips both finish and the map move.
            return false;
        }

        // finish processing
        finish(true);

        // locate track on map
        AppContext3.getMapContent().getMapControl().showArea(getTrack().getArea());

        //  user left editing dialog
        return true;
    }

    /**
     * Callback to handle action on item at 'level' position in dialog.
     */
    public boolean onItemClick(long level) {
        // Default accepts every click; subclasses override to react per level.
        return true;
    }

    /**
     * Callback to handle action after click on item.
     */
    public boolean onItemClick(ItemList.ItemInfo itemInfo) {
        return true;
    }

    /**
     * Get requested item title for specific level.
     */
    public CharSequence getTitle(long level) {
        // Null means there is no title for this level.
        return null;
    }

    /**
     * Get fragment that must be shown on 'level'.
     */
    public Fragment getFragment(long level) {
        return null;
    }

    /**
     * Check if enable "go back" action on some level.
     *
     * @return true if back action is enabled
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * Check if item might be selected.
     */
    public boolean canSelect(ItemList.ItemInfo root) {
        return true;
    }
}
