/*
 * Static wrappers that pass pause, resume and pause-listener registration straight to an Animator,
 * which offers these methods from API level 19.
 */
package o;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorHelper
{
	
	static void pause(Animator animator) {
		animator.pause();
	}
	static void resume(Animator animator) {
		animator.resume();
	}
	static void addPauseListener(Animator animator,AnimatorListenerAdapter listener) {
		animator.addPauseListener(listener);
	}

}
