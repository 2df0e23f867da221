package internal;

import android.widget.Toast;

import com.dradenia.locus.core.R;

import o.AppContext;

/** Tells the user that an action failed (the cause is logged by the caller). */
public final class ErrorHandler {

    public static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {
    }

    public void handle() {
        Toast.makeText(AppContext.get(), R.string.problem_whoops, Toast.LENGTH_SHORT).show();
    }
}
