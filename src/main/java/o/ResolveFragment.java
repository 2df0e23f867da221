package o;

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.Logger4;

/**
 * Fragment that reconnects to a stored task fragment and passes its result to the hosting activity.
 */
public class ResolveFragment extends Fragment {

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback for when the task finished successfully.
         */
        void onResult();
    }

    /**
     * Callbacks of the attached activity, or {@link #DUMMY_CALLBACKS} when not attached.
     */
    private Callbacks callbacks = DUMMY_CALLBACKS;
    // reference to fragment manager
    private FragmentManager fragmentManager;
    /**
     * Implementation of the {@link Callbacks} interface that only logs the result.
     */
    private static final ResolveFragment.Callbacks DUMMY_CALLBACKS = () -> Logger4.d("WorkerTaskFragmentMain", "sDummyCallbacks, finished");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // check if context implements required interface
        if (!(context instanceof ResolveFragment.Callbacks)) {
            // Fails fast when the host does not implement Callbacks.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (ResolveFragment.Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Falls back to the logging dummy, so a result arriving afterwards does not reach the
        // previous activity.
        callbacks = DUMMY_CALLBACKS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize fragment manager
        fragmentManager = getParentFragmentManager();
        // check for stored task
        WorkerTaskDialog currentTask = (WorkerTaskDialog) fragmentManager
                .findFragmentByTag("task");
        if (currentTask != null) {
             // Reconnects the stored "task" fragment with request code 0, which onActivityResult
             // checks.
             currentTask.setTargetFragment(this, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is forwarded; anything else is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            callbacks.onResult();
        }
    }
}
