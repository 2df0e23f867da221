/*
 * Host operations a LifecycleFragment needs: launching activities for results, reaching the
 * activity, and finding or adding fragments by tag.
 */
package o;

import android.app.Activity;
import android.content.Intent;

public interface LifecycleDelegate {
	public void startActivityForResult(Intent intent, int requestCode);
	public Activity getActivity();
	public <T extends LifecycleFragment> T getOrCreateFragment(String tag, Class<T> fragmentClass);
	public void addFragment(String tag, LifecycleFragment fragment);
}
