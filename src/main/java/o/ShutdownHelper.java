/*
 * Schedules process exit when a finishing final activity pauses. onActivityPause cancels any
 * pending exit timer and asks shouldFinish whether the app is ending. It logs that decision when a
 * flag read by reflection is set. If finishing, it shuts down the scheduler's executor and starts
 * a 1500 ms Timer whose task posts runDestroyFinal to a Handler. destroyFinal exits the process
 * only if no activity is current and AppState is DESTROYING or DESTROYED. The static timer field
 * is shared between the pause path and the timer thread.
 */
package o;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.android.library.core.features.startScreen.StartScreen;

import java.util.Timer;
import java.util.TimerTask;
import app.Logger4;

/**
 * Helper for delayed application shutdown after a finishing activity is paused.
 */
public class ShutdownHelper {

    /** Timer of the delayed exit. */
    private static Timer timer;

    /**
     * Info if we are in destroying process or not.
     * @return true if the application is in the destroying state
     */
    public static boolean isDestroying() {
        return ActivityTracker.instance.isResumed() &&
                AppState.current.get().getState() == AppState.DESTROYING;
    }

    /**
     * Finish destroying process, realize clean up.
     */
    static void runDestroyFinal() {
        destroyFinal();
    }

    /**
     * Start delayed exit from the running application if the activity
     * is finishing.
     *
     * @param activity       activity being paused
     */
    public static void onActivityPause(
            final o.BaseActivity activity) {
        try {
            // reset timer
            if (timer != null) {
                // Cancelling first discards an earlier scheduled exit, so a later pause that does
                // not finish keeps the app alive.
                timer.cancel();
            }
            timer = null;

            boolean finishing = shouldFinish(activity);

            // flag resolved by reflection, enables logging of the finishing state
            java.lang.Object instance = ((java.lang.Class) ClassResolver.resolve(Color.rgb(0,
                    0, 0) + 16777230, (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                    (ViewConfiguration.getTapTimeout() >> 16) + 35))
                    .getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
            java.lang.Object result;
            // A class obtained from ClassResolver.resolve supplies a no-argument method invoked on
            // the field value; its result is then asked for the boolean logging flag.
            try {
                int i = Color.argb(0, 0, 0, 0) + 14;
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                result = ((java.lang.Class) ClassResolver.resolve(i,
                        (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                        Drawable.resolveOpacity(0, 0) + 35)).getMethod("RemoteActionCompatParcelizer", null)
                        .invoke(instance, null);
            } catch (Throwable e) {
                // Method.invoke wraps the target's exception in InvocationTargetException, so the
                // cause is rethrown to surface the original failure; any other throwable is
                // rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean logFinishing;
            try {
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                int i = 12 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                char c = (char) (KeyEvent.normalizeMetaState(0) + 53181);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                // Unboxing the returned Boolean means a null result would throw
                // NullPointerException here.
                logFinishing = (Boolean) ((java.lang.Class) ClassResolver.resolve(i, c,
                        (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 10))
                        .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(result, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (logFinishing) {
                Logger4.d("onActivityPause(), finishing:" + finishing);
            }

            // finishing final activity, start delayed destroying
            if (finishing) {
                // stop all background processes
                ActivityTracker.instance.getScheduler().getExecutor().shutdown();

                // realise delayed exit
                final Timer exitTimer = new Timer();
                // Written under the same lock the task uses, so the task clears the field only if
                // it still holds this timer.
                synchronized (ShutdownHelper.class) {
                    timer = exitTimer;
                }
                // A Handler created with no arguments binds to the calling thread's Looper, so
                // runDestroyFinal runs on that thread rather than on the Timer thread.
                final Handler handler = new Handler();
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                runDestroyFinal();
                            }
                        });
                        synchronized (ShutdownHelper.class) {
                            // A newer pause may have replaced the field, and the identity check
                            // keeps this task from clearing that newer timer.
                            if (timer == exitTimer) {
                                timer = null;
                            }
                        }
                    }
                }, 1500);
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions from the reflective calls escape a method that
            // declares none; it never returns, so the throw only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    private static void destroyFinal(){
        // check if activity is still running
        if (ActivityTracker.instance.getCurrentActivity() != null) {
            Logger4.w("onDestroyFinal(), activity exists: " +
                    ActivityTracker.instance.getCurrentActivity());
            return;
        }

        // check app state
        if (AppState.current.get().getState() != AppState.DESTROYING &&
                AppState.current.get().getState() != AppState.DESTROYED) {
            Logger4.w("onDestroyFinal(), invalid app state: "
                    + String.valueOf(AppState.current.get().getState()));
            return;
        }

        // close executor
        ActivityTracker.instance.getScheduler().getExecutor().close();

        // create report
        MemoryReporter.instance.report("onDestroyFinal()");

        // finaly close application
        Runtime.getRuntime().exit(0);
    }

    /**
     * Check if application should be destroyed or not.
     *
     * @param activity caller activity
     * @return information if application should finish
     */
    private static boolean shouldFinish(
            final o.BaseActivity activity) {
		// When AppContext has an activity, only its finishing state counts and the paused activity
		// is ignored; the StartScreen branch applies only when AppContext has none. Both branches
		// also require ExitDialogFragment.shouldExit.
		if (AppContext.getActivity() != null) {
			if (AppContext.getActivity().isFinishing()) {
				if (o.ExitDialogFragment.shouldExit()) {
					Logger4.d("isFinishing(), finishing from MainActivity");
					return true;
				}
			}
			return false;
		} else if (activity instanceof StartScreen) {
            if (activity.isFinishing()) {
                if (o.ExitDialogFragment.shouldExit()) {
                    Logger4.d("isFinishing(), finishing from StartScreen");
                    return true;
                }
            }
        }
        return false;
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
