/*
 * Warning dialog shown when a start-up check fails: type 0 reports an expired version, type 2 a
 * problem accessing a file path. Callers use show or showForPath, which pack type, finish flag and
 * path into the fragment arguments; onCreate reads them back and createDialog2 builds the message
 * from them. The only button, when the finish flag is set, opens the main close dialog with finish
 * type 2, which offers no way back.
 */
package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.AppInfo;
import o.BaseActivity;
import app.DialogBuilder;
import o.FileAccessHelper;
import o.ResourceUtils;
import o.AppStorage;

public class StartTestFailedDialog extends DialogFragmentEx {

    /**
     * type of test failed. Following values are allowed:
     * 0 - expired
     * 2 - problem with file on path
     */
    private int type;
    /** Flag if app should be closed when click to close button happen. */
    private boolean requestFinish;
    /** File path for preparing message for file */
    private String filePath;

    /**
     * Show dialog about failed start test.
     *
     * @param activity parent activity
     * @param type type of dialog to show
     */

    public static void show(ActivityBase activity, int type, boolean requestFinish) {
        // create dialog instance
        StartTestFailedDialog dialog = new StartTestFailedDialog();
        // Values go into arguments so the fragment can read them again after re-creation; no path
        // is put here, so onCreate uses the storage root.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("requestFinish", requestFinish);
        dialog.setArguments(bundle);

        // show dialog
        activity.showDialogFragment(dialog, "DIALOG_TAG_START_TEST_FAILED");
    }

    public static void showForPath(ActivityBase activity, String path) {
        StartTestFailedDialog dialog = new StartTestFailedDialog();
        Bundle bundle = new Bundle();
        // Type 2 selects the file-access message, and requestFinish false keeps the close button
        // from starting app exit.
        bundle.putInt("type", 2);
        bundle.putBoolean("requestFinish", false);
        bundle.putString("path", path);
        dialog.setArguments(bundle);

        // show dialog
        activity.showDialogFragment(dialog, "DIALOG_TAG_START_TEST_FAILED");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the dialog defaults to the expired-version message and to finishing
        // the app on close.
        if (getArguments() == null) {
            type = 0;
            requestFinish = true;
            filePath = "";
        } else {
            type = getArguments().getInt("type");
            requestFinish = getArguments().getBoolean("requestFinish");
            // When no path was passed, as through show, the storage root directory path is used
            // instead.
            filePath = getArguments().getString("path", AppStorage.INSTANCE.getRootDir().getAbsolutePath());
        }
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext(), false);
        builder.setTitle(R.string.warning, R.drawable.ic_warning);

        // adjust message
        if (type == 0) {
            // expired version
            builder.setMessage(Html.fromHtml(ResourceUtils.getString(R.string.version_expired1) + "<br /><br />"
                    + ResourceUtils.getStringFormatted(R.string.version_expired3_X, AppInfo.INSTANCE.versionName())));
        } else if (type == 2) {
            // Any type other than 0 or 2 sets no message, leaving just the title and the close
            // button.
            builder.setMessage(FileAccessHelper.INSTANCE.getMessage(filePath));
        }

        // others
        builder.setNegativeButton(R.string.close, (dialog, view, which) ->
                StartTestFailedDialog.onCloseClickStatic(StartTestFailedDialog.this, dialog, view, which));
        return builder.create();
    }

    private boolean onCloseClick(CustomDialog dialog, View view, int which) {
        // finish activityState
        final BaseActivity activity = (BaseActivity) getContext();
        // Finish type 2 shows the close dialog without the minimize button or cancel listener, so
        // exit is the only choice left.
        if (requestFinish) {
            MainCloseDialog.showDialogFinish2(activity, 2);
        }
        return true;
    }

    /**
     * Static bridge that lets the builder's lambda reach the private click handler of the given
     * dialog instance.
     */
    public static boolean onCloseClickStatic(StartTestFailedDialog dialog, CustomDialog dialog1, View view, int which) {
        return dialog.onCloseClick(dialog1, view, which);
    }
}
