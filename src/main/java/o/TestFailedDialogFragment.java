/*
 * Shows a warning dialog with a close button, built from arguments that the two static factories
 * put in a Bundle. onCreate reads those arguments back. onCreateDialog picks the message by type,
 * and its button handler decides whether to finish the host activity.
 */
package o;

import app.DialogBuilder;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

public class TestFailedDialogFragment extends BaseDialogFragment {
    private String path;
    private boolean requestFinish;
    private int type;

    public static void show(DialogHost dialogHost, int i, boolean z) {
        TestFailedDialogFragment fragment = new TestFailedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        bundle.putBoolean("requestFinish", z);
        fragment.setArguments(bundle);
        dialogHost.showDialog(fragment, "DIALOG_TAG_START_TEST_FAILED");
    }

    /**
     * Always type 2 and never finishes the activity. Both factories use the same dialog tag.
     */
    public static void showForPath(DialogHost dialogHost, String str) {
        TestFailedDialogFragment fragment = new TestFailedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putBoolean("requestFinish", false);
        bundle.putString("path", str);
        fragment.setArguments(bundle);
        dialogHost.showDialog(fragment, "DIALOG_TAG_START_TEST_FAILED");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, it falls back to type 0, finishing the activity on close, and an
        // empty path.
        if (getArguments() == null) {
            this.type = 0;
            this.requestFinish = true;
            this.path = "";
            return;
        }
        this.type = getArguments().getInt("type");
        this.requestFinish = getArguments().getBoolean("requestFinish");
        // show() never stores a path, so its dialogs fall back to the default directory's absolute
        // path.
        this.path = getArguments().getString("path", AppPaths.getDefaultDirectory().getAbsolutePath());
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialogs.DialogBuilder messageDialog = new Dialogs.DialogBuilder(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver(), false);
        messageDialog.setTitle(com.dradenia.locus.core.R.string.warning, com.dradenia.locus.core.R.drawable.ic_warning);
        int i = this.type;
        // Type 0 joins two strings with two HTML line breaks, the second filled in with the app's
        // version name. Type 2 describes the stored path. Any other type, such as 1, gets the
        // title but no message.
        if (i == 0) {
            messageDialog.setMessage(Html.fromHtml(Strings.getString(com.dradenia.locus.core.R.string.version_expired1) + "<br /><br />" + Strings.getString(com.dradenia.locus.core.R.string.version_expired3_X, AppInfo.INSTANCE.getVersionName())));
        } else if (i == 2) {
            messageDialog.setMessage(PathMessages.INSTANCE.getMessage(this.path));
        }
        messageDialog.setPositiveButton(com.dradenia.locus.core.R.string.close, (dialog, view, which) -> {
            BaseActivity activity = (BaseActivity) MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver();
            // requestFinish is read when the button is pressed. Only when it is true is the
            // activity passed, with 2, to ActivityUtils.finishActivity.
            if (requestFinish) {
                ActivityUtils.finishActivity(activity, 2);
            }
            return true;
        });
        return messageDialog.create();
    }
}
