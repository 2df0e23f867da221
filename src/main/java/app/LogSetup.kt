/*
 * Configures the logging sink from the logging setting and build type, then runs two chained
 * reflective checks and, unless both report false, activates log categories. The sink is
 * configured before the checks, so an early return still leaves file logging as chosen and only
 * skips category activation. Each reflective step resolves a class through ClassResolver, reads a
 * static field or invokes a method on the previous step's result, and rethrows the underlying
 * cause of any failure.
 */
package app

import android.os.Process
import o.ClassResolver
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.dradenia.android.library.core.R
import java.io.File
import o.LogLevel

/**
 * Configures logging of the application.
 */
object LogSetup {

    fun setup(log: PointGeocachingDataLog) {
        // A null storage directory disables file output even when logging is enabled.
        val logDir = log.storageDir()

        // check if we should enable logging
        val isLoggingEnabled = ClassScanner.settings.loggingEnabled().resolveValue()
        // The mode depends only on the build type, not on whether logging is enabled.
        val logMode = when {
            AppBuild.active.isDebug() -> MethodScanner.PartMap.Mode.DEBUG
            else -> MethodScanner.PartMap.Mode.PRODUCTION
        }

        // enable or disable logger
        if (isLoggingEnabled && logDir != null) {
            MethodScanner.PartMap.sink.configure(logMode, File(logDir, "logs"))
        } else {
            // A null directory is passed both when logging is off and when no storage directory
            // exists.
            MethodScanner.PartMap.sink.configure(logMode, null)
        }

        // read flags of classes resolved at runtime via reflection
        val firstInstance = (ClassResolver.resolve(14 - KeyEvent.keyCodeFromString(""),
            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
            TextUtils.lastIndexOf("", '0', 0) + 36) as Class<*>)
            .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val firstState = try {
            val i = 14 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            (ClassResolver.resolve(i,
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35) as Class<*>)
                .getMethod("RemoteActionCompatParcelizer").invoke(firstInstance)
        } catch (e: Throwable) {
            // Reflective invoke wraps exceptions thrown by the target method; rethrowing the cause
            // surfaces the original exception, falling back to the wrapper itself when it has no
            // cause.
            throw e.cause ?: e
        }
        val firstFlag = try {
            val i = 12 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val c = (Process.getGidForName("") + 53182).toChar()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassResolver.resolve(i, c,
                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 8) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(firstState) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The second chain runs only when the first flag is false; a true first flag goes straight
        // to category activation.
        if (!firstFlag) {
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val secondInstance = (ClassResolver.resolve(
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 14,
                (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                (KeyEvent.getMaxKeyCode() shr 16) + 35) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val secondState = try {
                (ClassResolver.resolve(14 - TextUtils.indexOf("", ""),
                    View.combineMeasuredStates(0, 0).toChar(),
                    35 - View.combineMeasuredStates(0, 0)) as Class<*>)
                    .getMethod("IconCompatParcelizer").invoke(secondInstance)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondFlag = try {
                (ClassResolver.resolve(12 - View.getDefaultSize(0, 0),
                    (53180 - Process.getGidForName("")).toChar(),
                    9 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(secondState) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!secondFlag) {
                // Both flags false: returns before any category is activated.
                return
            }
        }

        // enable channels by logging flags
        LogCategoryRegistry.global.categories().forEach { lf ->
            // enable public categories if allowed
            if (ResourceValues.getBool(R.bool.param_debug_logs_enable_public_categories) && lf.isPublic()) {
                // A public category is activated here regardless of its level, so a verbose public
                // category still becomes active when the resource flag is set.
                MethodType.setActive(lf, true)
            }

            // enable selected categories that are not verbose
            if (MethodType.isSelected(lf) && lf.level() != LogLevel.VERBOSE) {
                // Selected categories at any level except VERBOSE are activated; the two checks
                // are independent, and setActive is only called with true here, so no category is
                // deactivated.
                MethodType.setActive(lf, true)
            }
        }
    }
}
