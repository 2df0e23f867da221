package o;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import common.CustomDialog;
import kotlin.Unit;

/**
 * Helper class that shows a single dialog asking whether to overwrite, merge or ignore
 * an item that already exists during an import.
 */
public abstract class DuplicateResolver {

    static DuplicateResolver getInstance() {
        return current;
    }

    /**
     * These statics are shared by every resolver. They point at the resolver and track whose
     * dialog is open, and are set and cleared inside resolve under lock.
     */
    private static DuplicateResolver current;
    private static final Object lock = new Object();
    private static Track pendingTrack;
    private final int type;
    // 1 = overwrite, 2 = merge, 0 = ignore, -1 = not decided yet
    private int result;
    private int defaultAction;
    /**
     * Once true, resolve shows no dialog and reuses the stored result for every later item.
     */
    private boolean autoDecide = false;

    /**
     * Returns its argument so the call can sit inside an expression.
     */
    static boolean setAutoDecide(DuplicateResolver gen, boolean autoDecide) {
        gen.autoDecide = autoDecide;
        return autoDecide;
    }

    /**
     * Constructor
     *
     * @param doAutoCheck     set to true to skip the dialog and automatically overwrite
     * @param dataType        int code for type
     * @param defaultPosition string resource for the label of the neutral button
     */
    protected DuplicateResolver(boolean doAutoCheck, int dataType, int defaultPosition) {
        this.type = dataType;
        this.defaultAction = defaultPosition;
        // Automatic mode fixes the result to overwrite (1) from the start.
        if (doAutoCheck) {
            autoDecide = true;
            result = 1;
        }

    }

    /**
     * Setter for the label of the neutral button
     *
     * @param defaultAction string resource for the label
     */
    void setDefaultAction(int defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Main call: Let the DuplicateResolver decide what to do with this item and call handling (overwrite/merge/ignore) accordingly
     *
     * @param host the DialogHost calling this (used to show dialog)
     * @param b    the item to check
     * @param name name passed on to the selected handling
     * @return result of the selected handling, false if none was selected
     */
    public boolean resolve(DialogHost host, Track b, String name) {
        boolean result = false;
        if (autoDecide) {
            return applyResult(this.result, b, name);
        } else {
            synchronized (lock) {
                //Set instance variables for dialog
                DuplicateResolver.this.result = -1;
                current = this;
                pendingTrack = b;
                //Run dialog on main thread
                MainThread.POSTER.post(() -> {
                    new OverwriteDialog().show(
                            host.getSupportFragmentManager(),
                            "DIALOG_TAG_CONFIRMATION"
                    );
                    return Unit.INSTANCE;
                });
                //wait until a dialog button notifies the lock
                try {
                    // lock is held from before the post until this wait, and the buttons
                    // synchronize on lock. A notify therefore cannot arrive before the wait
                    // starts. wait releases lock while blocked.
                    while (DuplicateResolver.this.result == -1) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                //clear instance variables again
                AnalyticsTracker.INSTANCE.logParam("UpdateDbPointTest", "dismiss");
                // Cleared so the dialog statics stop referring to a finished item.
                current = null;
                pendingTrack = null;
                //run the selected handling and return result
                result = applyResult(DuplicateResolver.this.result, b, name);
            }
        }
        return result;
    }


    //Choose what method to call with result int
    private boolean applyResult(int result, Track b, String name) {
        // 1 overwrite, 2 merge, 0 ignore. Any other value, including -1, handles nothing and
        // returns false.
        if (result == 1) {
            return applyOverwrite(b, name);
        } else if (result == 2) {
            return applyMerge(b, name);
        } else if (result == 0){
            return applyIgnore(b, name);
        } else {
            return false;
        }
    }

    /**
     * Negative handling, called when ignore is selected
     *
     * @param b    the item to handle
     * @param name name of the item
     * @return result of the handling
     */
    public abstract boolean applyIgnore(Track b, String name);

    /**
     * Positive handling, called when overwrite is selected
     *
     * @param b    the item to handle
     * @param name name of the item
     * @return result of the handling
     */
    public abstract boolean applyOverwrite(Track b, String name);

    /**
     * Neutral handling, called when the neutral button is selected
     *
     * @param b    the item to handle
     * @param name name of the item
     * @return result of the handling
     */
    public abstract boolean applyMerge(Track b, String name);

    /**
     * The dialog to ask for handling of duplicate points
     */
    public static class OverwriteDialog extends BaseDialogFragment {

        /**
         * Stores the checkbox state so the box opens pre-checked next time.
         */
        private final BooleanSetting applyToAllSetting = new BooleanSetting("KEY_B_UPDATE_DB_POINT_CONFIRM_APPLY_TO_ALL", false);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            //Create the view
            CustomDialog.Builder builder;
            View v = View.inflate(
                    getContext(),
                    R.layout.data_import_duplicate,
                    null
            );

            //Set title text
            TextView mTxtTitle = v.findViewById(R.id.text_view_title);
            // pendingTrack is set by resolve before the dialog is posted, and it is null again
            // once resolve returns.
            mTxtTitle.setText(pendingTrack.getName());

            //set info text
            TextView mTxtInfo = v.findViewById(R.id.text_view_info);
            final String overwritePoiText = ResourceUtils.getString(R.string.point_already_in_database_overwrite);
            // The merge hint is added only when the merge setting is on. Beyond that, the type
            // must not be 1, or the track must contain geocaches.
            mTxtInfo.setText(
                    PrefsRegistry.INSTANCE.getGcKeepUserDataDuringImport().getValue()
                            && (getInstance().type != 1 || TrackHelper.hasGeocaches(pendingTrack))
                            ? overwritePoiText + " ("
                            + ResourceUtils.getString(R.string.import_data_hint_merge_geocaches) + ")"
                            : overwritePoiText
            );

            //configure checkbox, hidden for type 1
            CheckBox mCheckBoxApplyAll = v.findViewById(R.id.checkbox_apply_to_all);
            // For type 1 the checkbox is hidden, so apply-to-all cannot be chosen there.
            if (getInstance().type == 1) {
                mCheckBoxApplyAll.setVisibility(View.GONE);
            } else {
                mCheckBoxApplyAll.setChecked(applyToAllSetting.getValue());
            }

            //Create dialog
            builder = new CustomDialog.Builder(getContext(), false);
            builder.setView(v, false);

            //Add positive (overwrite)
            builder.setPositiveButton(
                    R.string.overwrite,
                    (dialog, view, position) -> {
                        return overwriteClicked(mCheckBoxApplyAll, dialog, view, position);
                    }
            );
            //Add neutral (merge)
            builder.setNeutralButton(
                    getInstance().defaultAction,
                    (dialog, view, position) -> {
                        // Auto mode is switched on before the result is stored, so the next
                        // resolve call reuses this choice without a dialog.
                        if (mCheckBoxApplyAll.isChecked()) {
                            setAutoDecide(DuplicateResolver.getInstance(), true);
                            applyToAllSetting.setValue(true);
                        } else if (mCheckBoxApplyAll.getVisibility() == View.VISIBLE) {
                            applyToAllSetting.setValue(false);
                        }
                        getInstance().result = 2;
                        // notify must be called while holding lock. It wakes the thread blocked in
                        // resolve.
                        synchronized (lock) {
                            lock.notify();
                        }
                        return true;
                    }
            );
            //Add negative (ignore)
            builder.setNegativeButton(
                    R.string.ignore,
                    (dialog, view, position) -> {
                        if (mCheckBoxApplyAll.isChecked()) {
                            setAutoDecide(DuplicateResolver.getInstance(), true);
                            applyToAllSetting.setValue(true);
                        } else if (mCheckBoxApplyAll.getVisibility() == View.VISIBLE) {
                            applyToAllSetting.setValue(false);
                        }
                        getInstance().result = 0;
                        synchronized (lock) {
                            lock.notify();
                        }
                        return true;
                    }
            );
            return builder.build();
        }

        /**
         * Same pattern as the other buttons, with result 1 (overwrite).
         */
        boolean overwriteClicked(CheckBox mCheckBoxApplyAll, CustomDialog dialog, View view, int position) {
            if (mCheckBoxApplyAll.isChecked()) {
                setAutoDecide(DuplicateResolver.getInstance(), true);
                applyToAllSetting.setValue(true);
            } else if (mCheckBoxApplyAll.getVisibility() == View.VISIBLE) {
                applyToAllSetting.setValue(false);
            }
            getInstance().result = 1;
            synchronized (lock) {
                lock.notify();
            }
            return true;
        }
    }
}
