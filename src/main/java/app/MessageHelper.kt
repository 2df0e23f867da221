package app
import o.show
import o.AppSettings

import o.BaseActivity

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.widget.Toast
import com.dradenia.locus.core.R
import kotlin.jvm.internal.Ref

object MessageHelper {
	
	/**
	 * Shows a message with a stop action. Given runnable runs once the message duration
	 * passes, unless the stop action was used before.
	 */
	fun showCancelableProgress(text: CharSequence, duration: ToastManager.Duration, runnable: Runnable) {
        // Shared by the timer and the stop action; once set, onFinish skips the runnable.
        val cancelFlag = Ref.BooleanRef()
        // The timer runs for the same duration as the message, so the runnable fires as the
        // message ends.
        val progressTimer = CancelTimer(cancelFlag, runnable, duration.duration)
		progressTimer.start()
		
        val builder = ToastManager.Builder(ToastManager.Style.BOTTOM_BG_COLOR, duration).apply {
            setTitle(text)
			setDuration(duration.duration)
            setIcon(IconBuilder.of(R.drawable.ic_stop)
				.setTint(AppColors.stopIconTint())
				.build())
			setAction(Runnable {
                cancelTimer(cancelFlag, progressTimer)
			})
        }
		builder.show()
	}
	
	/**
	 * Cancel given timer
	 * @param cancelFlag flag which will be set for cancellation
     * @param progressTimer associated timer object
	 */
    private fun cancelTimer(cancelFlag: Ref.BooleanRef, progressTimer: CancelTimer) {
        // The flag is set first, so onFinish skips the runnable whether or not cancel() stops the
        // timer.
        cancelFlag.element = true
		progressTimer.cancel()
	}
	
	/**
	 * Timer that runs given action when it finishes, unless the flag was set
	 */
    class CancelTimer(private val flag: Ref.BooleanRef, private val finalRun: Runnable, time: Long) : CountDownTimer(time, 500) {
        override fun onTick(millisUntilFinished: Long) {

		}

		override fun onFinish() {
            if (!this.flag.element) {
                finalRun.run()
			}
		}
	}
	
	/**
	 * Show warning message, its action opens the web services screen
	 * @param activity parent activity
	 * @param text message to show
	 */
	fun showMessage(activity: Activity, text: CharSequence) {
        val builder = ToastManager.Builder(ToastManager.Style.WARNING, ToastManager.Duration.LONG).apply {
            setTitle(text)
            setIcon(IconBuilder.of(R.drawable.ic_gps_on)
				.setTint(AppColors.warningIconTint())
				.build())
            setAction(Runnable {
                openWebService(activity)
            })
        }
		builder.show()
	}
	
	/**
	 * Open web services screen
	 * @param activity parent activity
	 */
    private fun openWebService(activity: Activity) {
        ScreenLauncher.show(10023L, activity as BaseActivity, null, ButtonType.WEB_SERVICES)
	}
	
    /**
     * Time in ms of the last keep-alive toast; 0 lets the first call through.
     */
    private var lastToastTime = 0L

	/**
	 * Shows a blank transparent toast, at most once per five seconds.
	 */
	fun showKeepAliveToast(context: Context?) {
		if (context == null) {
			return
		}
		
		// Shown only when the preference is off and keep-alive is enabled.
		if (!AppSettings.keepAliveToastPref().get() && Dimensions.keepAliveEnabled) {
            // check for "interval" time without calling toast
            val now = System.currentTimeMillis()
            // E.g. last toast at 10000 ms and now 13000 ms gives 3000, under 5000, so this call is
            // skipped.
            if (now - lastToastTime < 5000) {
                // skipping this toast notification, even if requested
                LogUtils.w("notifyKeepAliveToast($context), calling too early")
                return
            }
            // Updated before posting, so calls made while the toast waits for the UI thread are
            // also throttled.
            lastToastTime = now

			UiRunner.show {
                val toast = Toast.makeText(context, " ", Toast.LENGTH_LONG)

				// make the toast background transparent and set the view back to the toast
                val view = toast.view
				view?.setBackgroundColor(0x00000000)
                toast.view = view
				
				// display toast
				ToastManager.showToast(toast)
			}
		}
	}
}
