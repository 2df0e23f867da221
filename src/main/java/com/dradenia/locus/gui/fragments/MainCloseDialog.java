package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import o.ActivityBase;
import o.AnimationType;
import o.AppActions;
import o.AppContext;
import o.ContextHolder;
import app.DialogBuilder;
import o.DialogLayout;
import o.ErrorLogger;
import o.IntentHelper;
import o.InfoTextView;
import o.KeyboardHelper;
import o.Preferences;
import o.ResourceUtils;
import o.ServiceStarter;
import o.SystemInfo;
import app.Logger4;
import kotlin.Unit;

/**
 * Custom dialog used on application exit when some processes needs to be released first - as closing
 * cleanly recording, tracking, download and more.
 */
public class MainCloseDialog extends DialogFragmentEx {

    /**
     * Created in onAttach on the attaching thread; CloseTimerTask posts its refreshes here so view
     * updates leave the Timer thread.
     */
    Handler handler;

    // attached activity
    private ActivityBase activity;

    /**
     * Kept after creation so updateButtons can relabel the buttons on each refresh.
     */
    private CustomDialog alertDialog;
    private List<CloseItem> items;
    /**
     * Snapshot taken once in onCreateDialog. When it is true and every row has since been hidden,
     * updateButtons dismisses the dialog by itself.
     */
    private boolean hasActiveProcesses;
    private Timer timer;

    // general UI
    private TextView activeProcessesInfoView;
    private InfoTextView activeProcessesHeader;
    private View separatorView;

    // type of requested finish
    private int finishType = 0;
    // flag if application is closing
    private static boolean closing = false;

    // last close request
    private static long lastCloseTime;
    /**
     * With lastCloseTime, remembers the previous close request across calls, so two type-2
     * requests within 2500 ms turn into a type-3 exit.
     */
    private static int lastCloseType;


    /**
     * Initialize dialog.
     */
    public MainCloseDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context fails this cast with
        // ClassCastException.
        this.activity = (ActivityBase) context;
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key falls back to 0, which takes the same path as 1.
            finishType = getArguments().getInt("finishType", 0);
        }
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // inflate view
        View v = View.inflate(getContext(), R.layout.main_close_dialog, null);

        // prepare all items
        activeProcessesHeader = v.findViewById(R.id.list_header_active_processes);

        // Fresh item instances with their own views. The static helpers build separate, unattached
        // lists.
        items = createItems();
        LinearLayout llContainer = v.findViewById(R.id.linear_layout_container);
        for (CloseItem item : items) {
            // attachTo adds each row hidden; the first timer tick shows the rows whose process is
            // active.
            item.attachTo(this, llContainer);
        }

        // control active processes
        hasActiveProcesses = countActiveProcesses() > 0;

        // prepare UI items
        separatorView = v.findViewById(R.id.view_separator);
        TextView tvMessage = v.findViewById(R.id.text_view_message);
        activeProcessesInfoView = (TextView) v.findViewById(R.id.text_view_active_processes_info);

        // This string ends up as the dialog message, not as a button label.
        String negativeButtonText = "";
        String positiveButtonText = "";
        boolean hasNeutralButton = true;

        // Any other value, such as 3 or 5, leaves the message and positive label empty and keeps
        // the minimize button.
        switch (finishType) {
            // application close
            case 0:
            case 1:
                negativeButtonText = ResourceUtils.getString(R.string.do_you_really_want_to_exit);
                positiveButtonText = ResourceUtils.getString(R.string.exit);

                break;

            // application close - no way to back
            case 2:
                negativeButtonText = ResourceUtils.getString(R.string.you_have_to_exit_app_force);
                // Types 2 and 4 get neither a cancel listener nor a minimize button, so the
                // positive button is the only way out.
                hasNeutralButton = false;

                positiveButtonText = ResourceUtils.getString(R.string.exit);

                break;

            // warning without any possibility to back (restart)
            case 4:
                negativeButtonText = ResourceUtils.getString(R.string.you_have_to_restart_app_force);
                hasNeutralButton = false;

                positiveButtonText = ResourceUtils.getString(R.string.restart);

                break;

            // regular request for restart
            case 6:
                negativeButtonText = ResourceUtils.getString(R.string.you_have_to_restart_app_recommended);

                positiveButtonText = ResourceUtils.getString(R.string.restart);

                break;
        }

        tvMessage.setText(negativeButtonText);

        // build dialog
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, hasNeutralButton);
        // Cancelling goes through dismissDialog, which also clears the static closing flag.
        if (hasNeutralButton) {
            builder.setOnCancelListener(dialog ->
                    MainCloseDialog.onDismissedStatic(MainCloseDialog.this, dialog));
        }
        builder.setView(v, false);
        // The positive button always runs finishByType with this dialog's finishType.
        builder.setPositiveButton(positiveButtonText, (dialog, view, which) ->
                MainCloseDialog.onBackClickStatic(MainCloseDialog.this, dialog, view, which));
        if (hasNeutralButton) {
            // Minimize moves the app to the background while any row is visible; otherwise it only
            // closes the dialog.
            builder.setNegativeButton(R.string.minimize, (dialog, view, which) ->
                    MainCloseDialog.onMoreClickStatic(MainCloseDialog.this, dialog, view, which));
        }

        alertDialog = builder.create();
        return alertDialog;
    }

    private void onDismissed(DialogInterface dialog) {
        dismissDialog();
    }

    private boolean onBackClick(CustomDialog dialog, View view, int which) {
        finishByType((ActivityBase) activity, finishType);
        return true;
    }

    private boolean onMoreClick(CustomDialog dialog, View view, int which) {
        if (hasVisibleItem()) {
            exitApp();
        } else {
            dismissDialog();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // task refreshing current items
        CloseTimerTask task = new CloseTimerTask(this);

        // run task
        timer = new Timer();
        // The first run is immediate (new Date()), then every 500 ms on the Timer's own thread.
        timer.schedule(task, new Date(), 500);
    }

    @Override
    public void onPause() {
        super.onPause();

        // destroy timer
        if (timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so onResume always builds a
            // new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called from CloseTimerTask through the handler. It relies on onCreateDialog having already
     * filled items and alertDialog.
     */
    final void refreshItems() {
        // update all items states
        for (CloseItem item : items) {
            item.updateIcon();
        }

        // update buttons
        updateButtons();
    }

    // check if any item is visible
    private boolean hasVisibleItem() {
        for (CloseItem item : items) {
            if (item.isViewVisible()) {
                return true;
            }
        }
        return false;
    }

    // check if any process is active now
    private boolean hasActiveProcesses() {
        return countActiveProcesses() > 0;
    }

    // update buttons on dialog base on active processes
    private void updateButtons() {
        // Both branches below recheck row visibility; a row hidden by a stop click counts as gone
        // at once.
        DialogLayout alert = alertDialog.getLayout();

        // switch UI base on active processes
        if (hasVisibleItem()) {
            activeProcessesHeader.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            activeProcessesInfoView.setVisibility(View.VISIBLE);

            if (hasActiveProcesses()) {
                alert.setButtonText(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.minimize));
                alert.setButtonText(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString(R.string.stop_and_exit));
            }
        } else {
            // all processes were stopped, close dialog
            if (hasActiveProcesses) {
                // Everything that was active at creation has ended, so there is nothing left to
                // ask about.
                dismissDialog();
                return;
            }
            // Reached only when nothing was active at creation, so the process section stays
            // hidden.
            activeProcessesHeader.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            activeProcessesInfoView.setVisibility(View.GONE);

            if (!hasActiveProcesses() && (finishType == 0 || finishType == 1)) {
                alert.setButtonText(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.cancel));
                alert.setButtonText(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString(R.string.exit));
            }
        }
    }

    // finish dialog
    private void dismissDialog() {
        // The app keeps running, so the closing flag must not stay set.
        setClosing(false);
        dismiss();
    }

    private void exitApp() {
        // Type 5 clears the closing flag and moves the task to the background; running processes
        // are not stopped.
        finishByType(activity, 5);
        dismiss();
    }

    /**
     * @return <code>true</code> if application is closing
     */

    public static boolean getLogTag() {
        // Returns the static closing flag.
        return closing;
    }

    /**
     * Set new value of closing flag.
     *
     * @param closing <code>true</code> if application is closing
     */
    public static void setClosing(boolean closing) {
        MainCloseDialog.closing = closing;
    }


    // show close dialog in UI thread
    public static void showDialogFinish2(final ActivityBase activity, final int finishType) {
        // -1 is rejected here so no dialog opens without a valid type.
        if (activity == null || finishType == -1) {
            Logger4.d("showDialogFinish(" + activity + ", " +
                    finishType + "), unable to display 'close dialog'");
            return;
        }

        // Safe to call from any thread; the fragment is shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(finishType, activity);
            }
        });
    }

    /**
     * Show close dialog of the given type.
     *
     * @param activity   activity to show the dialog in
     * @param finishType type of finish, see {@link #finishByType(ActivityBase, int)}
     */
    public static void show(ActivityBase activity, int finishType) {
        showDialogFinish2(activity, finishType);
    }

    // show dialog
    private static void showDialog(int finishType, ActivityBase activity) {
        // init dialog
        MainCloseDialog dialog = new MainCloseDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("finishType", finishType);
        // Passed as an argument so a recreated fragment reads the same type in onCreate.
        dialog.setArguments(bundle);

        // show dialog
        activity.showDialogFragment(dialog, "DIALOG_TAG_MAIN_CLOSE");
    }

    /**
     * Handle close request for application.
     *
     * @param activity main activity instance
     * @return <code>true</code>, request is always handled
     */

    public static boolean handleCloseRequest(ActivityBase activity) {
        return handleCloseAction(activity, getDefaultCloseType());
    }

    /**
     * closeType: 1 asks first, 2 shows a press-back hint, 3 exits at once, 4 asks and then exits;
     * any other value takes the default branch. The closing flag is reset before each request.
     */
    public static boolean handleCloseAction(ActivityBase activity, int closeType) {
        // reset closing flag
        setClosing(false);

        // control if this is close request type double-click.
        // If it should be, then change close request type
        if (MainCloseDialog.lastCloseType == 2
                && closeType == 2
                && (System.currentTimeMillis() - MainCloseDialog.lastCloseTime) < 2500L) {
            // Example: a type-2 request at t=0 shows the hint, a second at t=1800 ms exits; a
            // second at t=3000 ms shows the hint again.
            closeType = 3;
        }
        // Stored for every type, so any other request in between breaks a double press.
        MainCloseDialog.lastCloseType = closeType;
        MainCloseDialog.lastCloseTime = System.currentTimeMillis();

        // handle close request.
        switch (closeType) {
            // close application with asking a user for permission
            case 1:
                setClosing(true);
                showDialogFinish2(activity, 0);
                return true;

            // simply inform user to press back in order to exit application
            case 2:
                setClosing(false);
                ErrorLogger.INSTANCE.show(R.string.press_back_to_exit);
                return true;

            // close application without asking
            case 3:
                setClosing(true);
                finishByType((ActivityBase) activity, 0);
                return true;

            // exit after dialog and then restart application
            case 4:
                setClosing(true);
                showDialogFinish2(activity, 1);
                return true;

            // finish activity if app is closing, otherwise move it to background
            default:
                if (MainCloseDialog.getLogTag()) {
                    activity.finish();
                    return true;
                }
                activity.moveTaskToBack(true);
                return true;
        }
    }

    /**
     * Running processes take priority: type 4 is returned whatever the confirm-exit preference
     * says.
     */
    private static int getDefaultCloseType() {
        // control if some action running in background. If yes, we do not
        // have another choice than ask user and after that restart app
        int count = countActiveProcesses();
        if (count > 0) {
            return 4;
        }

        // now we have two options. We can ask user with dialog
        // or exit only after double press of back.
        if (Preferences.INSTANCE.getValues().getConfirmExit()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Exit this activity (or restart application).
     *
     * @param activity calling activity
     * @param finishType type of finish. Several values can occur:<br>
     *            0, 1, 2 ~ close application<br>
     *            4 ~ forced restart of application<br>
     *            5 ~ move application to background<br>
     *            6 ~ recommended restart of application<br>
     *            other ~ stop all running processes
     */

    public static void finishByType(ActivityBase activity, int finishType) {
        // The closing flag is set for every type except 5, which clears it.
        switch (finishType) {
            // simple exit of application
            case 0:
            case 1:
            case 2:
                closeApp(activity);
                break;

            // we need to minimize application to background
            case 5:
                setClosing(false);
                activity.moveTaskToBack(true);
                break;

            // forced restart of application
            case 4:
                // The alarm is set before closing so it already exists when the activity finishes.
                scheduleRestart(activity);
                closeApp(activity);
                break;

            // recommended restart of app
            case 6:
                scheduleRestart(activity);
                closeApp(activity);
                break;

            // other types
            default:
                // stop all running processes
                setClosing(true);
                // Stops the processes and marks the app as closing, but finishes no activity.
                notifyItemsClosed(activity);
                break;
        }
    }

    /**
     * Schedule restart of application after 5 seconds.
     *
     * @param activity activity instance, requesting app restart
     */

    private static void scheduleRestart(ActivityBase activity) {
        // specify restart time
        final long restartTime = 5000;

        // schedule restart with alarm manager
        AlarmManager mgr = (AlarmManager) ContextHolder.context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = IntentHelper.getIntentMain(ContextHolder.context.getPackageName());
        // The alarm fires outside any activity, so NEW_TASK is needed; CLEAR_TASK makes the
        // relaunch start a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Fires 5000 ms from now. FLAG_CANCEL_CURRENT drops any earlier pending intent with
        // request code 12345, so only the latest one can launch.
        ServiceStarter.INSTANCE.setExact(mgr, System.currentTimeMillis() + restartTime,
                PendingIntent.getActivity(activity, 12345, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        // prepare notification text
        // automatic restart for %time% secs
        String notificationText;
        // Both variants show the delay in seconds: 5000 / 1000 = 5.
        if (SystemInfo.isAndroid10) {
            notificationText = ResourceUtils.getStringFormatted(
                    R.string.automatic_restart_for_X_sec_A10, String.valueOf(restartTime / 1000));
        } else {
            notificationText = ResourceUtils.getStringFormatted(
                    R.string.automatic_restart_for_X_sec, String.valueOf(restartTime / 1000));
        }

        // notify user about restart
        ErrorLogger.Notification lm = new ErrorLogger.Notification(ErrorLogger.Type.SPECIAL,
                ErrorLogger.Priority.MEDIUM);
        lm.setText(notificationText);
        // The notification lasts as long as the restart delay.
        lm.setTimeout(restartTime);
        lm.show();
    }

    /**
     * Close whole application.
     *
     * @param activity calling activity
     */

    static void closeApp(ActivityBase activity) {
        // The flag is set before the items stop, so code checking it during shutdown already sees
        // true.
        setClosing(true);
        notifyItemsClosed(activity);

        // When called from another activity while the main one exists, inner activities are
        // finished first and the main one after 500 ms.
        if (activity == AppContext.getMainActivity()) {
            activity.finish();
        } else if (AppContext.getMainActivity() != null) {
            // in other case only 'inner' application activities
            // should be closed
            AppActions.INSTANCE.finishActivities();

            KeyboardHelper.INSTANCE.runDelayed(500L, () -> MainCloseDialog.finishCurrentActivity());
        } else {
            activity.finish();
        }
    }


    // finish current main activity
    private static Unit finishCurrentActivity() {
        ActivityBase act = AppContext.getMainActivity();
        if (act != null) {
            act.finish();
        }
        return Unit.INSTANCE;
    }

    /**
     * Count currently active processes.
     *
     * @return number of active processes
     */

    public static int countActiveProcesses() {
        // process
        int result = 0;
        // Uses fresh unattached items, so only each item's isActive state counts, never row
        // visibility.
        for (CloseItem item : createItems()) {
            if (item.isActive()) {
                result++;
            }
        }

        // return final value
        return result;
    }

    private static void notifyItemsClosed(ActivityBase activity) {
        for (CloseItem item : createItems()) {
            item.onFinishRequested(activity);
        }
    }

    private static List<CloseItem> createItems() {
        List<CloseItem> items = new ArrayList<>();
        items.add(new TrackRecordCloseItem());
        items.add(new MapDownloadCloseItem());
        items.add(new DataDownloadCloseItem());
        items.add(new NavigationCloseItem());

        // Provider items are appended after the four built-in ones and follow the same contract.
        AppContext.getCloseItemsProvider().addItems(items);
        return items;
    }

    // public access to inner private methods

    public static boolean onMoreClickStatic(MainCloseDialog dialog, CustomDialog dialog1, View view,
                                            int which) {
        return dialog.onMoreClick(dialog1, view, which);
    }

    public static void onDismissedStatic(MainCloseDialog dialog, DialogInterface dialog1) {
        dialog.onDismissed(dialog1);
    }

    public static boolean onBackClickStatic(MainCloseDialog dialog, CustomDialog dialog1, View view, int which) {
        return dialog.onBackClick(dialog1, view, which);
    }

    /**
     * Subclass contract: createView builds one row; isActive is polled every 500 ms on the UI
     * thread; onFinishRequested is called on exit and on stop-all, also on instances that have no
     * view.
     */
    public static abstract class CloseItem {
        protected abstract View createView(ActivityBase activity);

        protected abstract boolean isActive();

        protected abstract void onFinishRequested(ActivityBase activity);

        // class properties
        private MainCloseDialog owner;
        private View view;

        // attach current item to container
        private void attachTo(MainCloseDialog owner, ViewGroup container) {
            // owner is needed by onStopClick. Only attached items have a view with a stop button,
            // so it is set whenever that path runs.
            this.owner = owner;

            // create view and deactivate by default
            view = createView(this.owner.activity);
            // Hidden until the first refresh decides from isActive.
            view.setVisibility(View.GONE);

            // attach view into container
            container.addView(view);
        }

        /**
         * @return view shown in list
         */

        protected View getView() {
            return view;
        }

        /**
         * Update current icon state.
         */

        private void updateIcon() {
            // get item from view
            if (getView() == null) {
                // Items from the static helpers never get a view.
                return;
            }

            // switch visibility
            if ((isActive())) {
                AnimationType.show(getView(), null);
            } else if (!isActive()) {
                AnimationType.hide(getView(), null);
            }
        }

        /**
         * @return <code>true</code> if view is visible
         */

        private boolean isViewVisible() {
            // Checks visibility, not isActive, so a row hidden by a stop click counts as gone even
            // if its process still reports active.
            return (getView() != null && getView().getVisibility() == View.VISIBLE);
        }

        // prepare 'more' button of item.
        protected ImageButton createMoreButton(View mainView, View.OnClickListener listener) {
            // create button
            ImageButton button = mainView.findViewById(R.id.image_button_01);
            // The row layout must contain image_button_01, or this call throws
            // NullPointerException.
            button.setImageResource(R.drawable.ic_more_ver);
            button.setOnClickListener(listener);
            return button;
        }

        // prepare 'perform stop action' button on item.
        protected void createStopButton(View mainView, final View.OnClickListener listener) {
            ImageButton ibStop = mainView.findViewById(R.id.image_button_stop);
            ibStop.setImageResource(R.drawable.ic_text_stop);
            // Wraps the item's listener so a stop click also hides the row and refreshes the
            // buttons.
            ibStop.setOnClickListener(v -> onStopClick(listener, v));
        }

        // method called on stop button click
        private void onStopClick(View.OnClickListener listener, View v) {
            // perform action stop
            listener.onClick(v);

            // update view
            AnimationType.hide(getView(), null);
            // This can dismiss the dialog if this was the last visible row and something was
            // active at creation.
            owner.updateButtons();
        }

        public static void onStopClickStatic(CloseItem dialog, View.OnClickListener listener,
                                             View view) {
            dialog.onStopClick(listener, view);
        }
    }
}
