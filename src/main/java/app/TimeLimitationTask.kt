/*
 * Checks the current time against the configured validity date during initialization and reports
 * the outcome. While that date is still ahead and less than a year away, it stores a valid flag
 * and, for a test build, shows a panel with the expiry date and version name. Once the date has
 * passed, it stores an invalid flag. An expired non-test build gets a result with code 11555
 * carrying an expiry message and an optional store link, while an expired test build has its
 * version type reset and sees a warning panel. Whether the build is a test build is read
 * reflectively at runtime.
 */
package app

import o.show
import o.ResourceUtils
import o.ClassResolver
import o.AppSettings

import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dradenia.locus.core.R
import java.util.Calendar
import java.util.concurrent.TimeUnit

class TimeLimitationTask : InitTask() {

    private val taskName = "InitTaskTimeLimitation"

    override fun getRequestCode(): Int {
        return 30
    }

    override fun getTitleRes(): Int {
        return R.string.init_check_time_limitations
    }

    override fun check(process: InitProcess.Step): TaskResult {
        // get current calendar
        val curTime: Calendar = Calendar.getInstance()

        // compare with global limitation
        val globalCal: Calendar = AppConfig.get().getLimits().getValidUntil()
        // This branch needs the limit not yet passed and less than 365 days away. A limit that is
        // a year or more ahead matches neither branch: for example, a limit 400 days ahead falls
        // through to the final result without touching the stored flags.
        if (!curTime.after(globalCal) && globalCal.timeInMillis - curTime.timeInMillis < TimeUnit.DAYS.toMillis(365)) {
            // set valid test flag
            AppSettings.getStorage()
                    .put("KEY_B_GLOBAL_TIME_VALID", true)

            // check if it's a test version
            val classIndex = 14 - TextUtils.getOffsetBefore("", 0)
            val classKey = KeyEvent.normalizeMetaState(0).toChar()
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            // A static field value is read from a reflectively resolved class. Invoking a method
            // on it gives versionInfo, and invoking a method on versionInfo gives the Boolean
            // testVersion.
            val holder = (ClassResolver.resolve(classIndex, classKey,
                    36 - elapsedCpuTime.compareTo(0L)) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val versionInfo = try {
                (ClassResolver.resolve((ViewConfiguration.getDoubleTapTimeout() shr 16) + 14,
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        -16777181 - Color.rgb(0, 0, 0)) as Class<*>)
                        .getMethod("IconCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                // A method called by reflection has its thrown exception wrapped, so the cause is
                // rethrown to surface the real exception, falling back to the caught one when
                // there is no cause.
                throw e.cause ?: e
            }
            val testVersion = try {
                (ClassResolver.resolve(12 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 53181).toChar(),
                        9 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(versionInfo) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // show info about validity of the test version
            if (testVersion) {
                // Only test builds see this panel; other builds with a valid date return without
                // showing anything.
                val cardData: InfoPanel.Builder = InfoPanel.Builder(
                        InfoPanel.Type.BOTTOM_BG_COLOR,
                        InfoPanel.Duration.MEDIUM)
                cardData.setText(ResourceUtils.format(R.string.test_version_valid_till,
                        LabelFormatter.formatDate(globalCal.timeInMillis))
                        + " (" + AppInfo.getVersionName() + ")")
                cardData.setIcon(IconLoader.from(R.drawable.ic_warning).build())

                // show panel
                cardData.show()
            }

            // This uses the same code as the fall-through result, so a valid date and a limit that
            // is too far ahead both report 10600.
            return TaskResult(10600, taskName)

        } else if (curTime.after(globalCal)) {
            // set invalid test flag
            AppSettings.getStorage()
                    .put("KEY_B_GLOBAL_TIME_VALID", false)

            // check version type - if it's test version or standard version
            val holder = (ClassResolver.resolve(14 - Color.blue(0),
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    TextUtils.indexOf("", '0', 0) + 36) as Class<*>)
                    .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // This repeats the reflective chain from the valid branch to decide the build type
            // once the limit has passed.
            val versionInfo = try {
                val classIndex = 14 - (KeyEvent.getMaxKeyCode() shr 16)
                val length = PointF.length(0.0f, 0.0f)
                (ClassResolver.resolve(classIndex,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                        35 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>)
                        .getMethod("IconCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val testVersion = try {
                (ClassResolver.resolve(60 - AndroidCharacter.getMirror('0').code,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 53182).toChar(),
                        9 - KeyEvent.getDeadChar(0, 0)) as Class<*>)
                        .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(versionInfo) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // show warning about expired application
            if (!testVersion) {

                // prepare panel
                val result = TaskResult(11555, taskName)

                // set general text
                result.setMessage(ResourceUtils.get(R.string.version_expired1))

                // set additional text
                val sImportant = TextStyler.emphasize(
                        ResourceUtils.format(R.string.version_expired3_X, AppInfo.getAppName()))
                result.setDetail(sImportant)

                // set link to Google play store
                val url = ResourceUtils.get(R.string.param_google_play_purchase_app)
                // The action text and click handler are attached only when the store URL resource
                // is non-blank; otherwise the result carries just the message and the detail.
                if (!url.isBlank()) {
                    result.setActionText(ResourceUtils.get(R.string.more_info))
                    result.setOnClick {
                        // The non-null assertion throws if no current activity is set at the
                        // moment the action is tapped.
                        val activity = AppState.getCurrentActivity()!!
                        LinkOpener.openUrl(activity, url)
                        // After the link is opened, the init controller is finished with the same
                        // activity.
                        AppState.getInitManager().getController().finish(activity)
                    }
                }

                return result

            } else {
                // reset version type
                AppSettings.getStorage()
                        .put("KEY_I_GLOBAL_VERSION_TYPE", 0)

                // An expired test build stores version type 0 before this long-duration warning is
                // shown. It then falls through to the 10600 result instead of returning an expiry
                // result.
                val cardData: InfoPanel.Builder = InfoPanel.Builder(
                        InfoPanel.Type.BOTTOM_BG_COLOR,
                        InfoPanel.Duration.LONG)
                cardData.setText(
                        ResourceUtils.get(R.string.test_version_expired))
                cardData.setIcon(IconLoader.from(R.drawable.ic_warning).build())
                cardData.show()
            }
        }

        // This is reached by an expired test build and by a limit that is a year or more in the
        // future.
        return TaskResult(10600, taskName)
    }
}
