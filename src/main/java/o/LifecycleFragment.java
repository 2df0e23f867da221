/*
 * Base for objects tied to an activity's lifecycle. Each holds a LifecycleDelegate and gets empty
 * callback hooks for subclasses to override. The static getFragment chooses the delegate by
 * activity kind: support activities first, then plain activities, and anything else is rejected
 * with an IllegalArgumentException.
 */
package o;

import android.app.Activity;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LifecycleFragment {

	protected final LifecycleDelegate delegate;

	public static LifecycleDelegate getFragment(Activity activity) {
		// Wraps the activity in an ActivityHolder so the same kind checks serve both entry points.
		return getFragment(new ActivityHolder(activity));
	}

	public Activity getActivity() {
		Activity activity = delegate.getActivity();
		// The delegate's activity goes through Preconditions.checkNotNull before it is returned.
		Preconditions.checkNotNull(activity);
    	return activity;
	}

	protected static LifecycleDelegate getFragment(ActivityHolder holder) {
		if (holder.isSupportActivity()) {
			return SupportFragmentHelper.getFragment(holder.getSupportActivity());
		}
		else {
			if (!holder.isActivity()) {
				throw new java.lang.IllegalArgumentException("Can't get fragment for unexpected activity.");
			}
			else {
				return FragmentHelper.getFragment(holder.getActivity());
			}
		}
	}

	protected LifecycleFragment(LifecycleDelegate delegate) {
		this.delegate = delegate;
	}

	public void onCreate() {}

	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {}

	public void onStart() {}

	public void onCreate(android.os.Bundle savedInstanceState) {}

	public void onStop() {}

	public void onSaveInstanceState(Bundle outState) {}

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}

    public void onDestroy() {}

}
