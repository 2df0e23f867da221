package o;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Wraps {@link ActivityOptions}; instances are obtained through the static factory methods.
 */
public class ActivityLaunchOptions {

	/**
	 * This is the only subclass that returns a real bundle. The base class has no options.
	 */
	static class ActivityOptionsWrapper extends ActivityLaunchOptions {
		private final ActivityOptions options;

		ActivityOptionsWrapper(ActivityOptions options) {
			this.options = options;
		}

		@Override
		public Bundle toBundle() {
			return this.options.toBundle();
		}
	}

	static class SceneTransition {
		/**
		 * ActivityOptions.makeSceneTransitionAnimation requires API level 21 or later.
		 */
		static ActivityOptions create(Activity activity, View sharedView, String sharedTransitionName) {
			return ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, sharedTransitionName);
		}
	}

	static class CustomAnimation {
		static ActivityOptions create(Context context, int enterResId, int exitResId) {
			return ActivityOptions.makeCustomAnimation(context, enterResId, exitResId);
		}
	}

	/**
	 * Instances come only from the static factories or subclasses.
	 */
	protected ActivityLaunchOptions() {
	}

	/**
	 * Returns the options as a bundle, or null when there are none.
	 */
	public Bundle toBundle() {
		// Passing a null bundle to startActivity launches with default behaviour.
		return null;
	}

	/**
	 * Creates options for a custom enter/exit animation.
	 *
	 * @param context The application's environment.
	 * @param enterResId Animation resource for the incoming activity.
	 * @param exitResId Animation resource for the outgoing activity.
	 */
	public static ActivityLaunchOptions makeCustomAnimation(Context context, int enterResId, int exitResId) {
		return new ActivityOptionsWrapper(CustomAnimation.create(context, enterResId, exitResId));
	}

	/**
	 * Creates options for a scene transition with a single shared element.
	 *
	 * @param activity The Activity that defines the shared element.
	 * @param sharedElement The shared element defined by the launching activity.
	 * @param sharedElementName The transition name of the shared element.
	 */
	public static ActivityLaunchOptions makeSceneTransition(Activity activity, View sharedElement,
			String sharedElementName) {
		// The launched activity must give its matching view the same transition name for the
		// shared element to animate.
		return new ActivityOptionsWrapper(SceneTransition.create(activity, sharedElement, sharedElementName));
	}
}
