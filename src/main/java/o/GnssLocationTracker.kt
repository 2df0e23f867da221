package o

import app.DialogBuilder

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.Strings
import o.AppInfo as TagLogger
import o.TaskRunner.Companion as UiTasks
import android.provider.Settings
import com.dradenia.locus.core.R
import app.Logger4

/**
 * Location source based on GNSS tracker, which also handles required location permissions.
 */
class GnssLocationTracker: LocationTrackerBase() {

    // base internal callback
    private var tracker2: GpsTrackerBase? = null

    /**
     * Returns false when permissions are missing, so tracking does not start.
     */
    override fun onStart(context: Context): Boolean {
        // try to check permissions
        if (!checkPermissions(context)) {
            // Stopped without notifying, because the permission prompt or notice shown in
            // checkPermissions already informs the user.
            GpsSourceManager.current.requestStop(notify = false)
            return false
        }

        // get proper tracker
        tracker2 = GpsTrackerBase
            .create(context, this)
            .apply { initialize() }

        // check GPS state
        UiTasks.runDelayed(5000L) {
            // The delayed check prefers the current activity so a notice can be shown. Without
            // one, the settings screen is opened from the given context.
            val activity = AppContext.currentActivity()
            showLocationSettings((activity ?: context))
        }

        // as default, set at least last known location
        LocationTracker.lastKnownLocation()?.apply {
            // The stored last known position is labelled a network fix, without bearing or speed,
            // because it is not live GNSS data. forceUpdate lets it through even within 15 s of a
            // GPS fix.
            setProvider(LocationManager.NETWORK_PROVIDER)
            removeBearing()
            removeSpeed()
            onNewLocationReceived(this, true)
        }

        return true
    }

    override fun onStop() {
        // The base class cancels the GPS lost timer before the tracker is stopped.
        super.onStop()

        // stop used tracker
        tracker2?.destroy()
        tracker2 = null
    }

    override fun onResume() {
        tracker2?.resume()
    }

    override fun onPause() {
        tracker2?.pause()
    }

    override fun onGpsLost() {
        tracker2?.gpsLost()
    }

    override fun onStartPassive() {
        // Restarting runs checkPermissions again, and that is where a missing background location
        // permission gets requested.
        if (isTrackingEnabled() && tracker2 != null && Sdk.hasBackgroundLocation
            && !hasBackgroundPermission(AppContext.app)) {
            // restart tracking, so missing background location permission gets requested
            stopTracking()
            startTracking(AppContext.app)
        }
    }

    override fun onLocationAccepted(loc: Location): Boolean {
        // Without a running tracker2 every location is rejected.
        return tracker2?.accepts(loc) ?: false
    }

    /**
     * Show info explaining that getting location is disabled. Its action opens location
     * settings screen. Without an activity, settings screen is opened directly.
     */
    private fun showLocationSettings(context: Context) {
        // When the user turned this prompt off, nothing is shown or opened.
        if (!AppSettings.hasLocationPermissionPrompt().value()) {
            return
        }

        // check if dialog can be displayed
        if (DialogBlocker.isBlocked(context)) {
            return
        }

        // check if GPS location is available
        if (tracker2 != null && !PointUtils.isGpsLocation(getLocation(false))) {

            // check if we can still show
            if (permissionDialogShown > 0) {
                // The counter lives in the companion object, so this notice appears at most once
                // per process, across all instances.
                return
            }
            permissionDialogShown++

            // check if we can display dialog
            if (context !is Activity) {
                // With no activity to host the notice, the settings screen is opened directly as a
                // new task.
                ActivityLauncher.start(
                    context = context,
                    intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    newTask = true
                )
                return
            }

            // dialog is possible to display, so create it...
            InfoBar.Builder(InfoBar.Style.SPECIAL, InfoBar.Duration.LONG).apply {
                setText(Strings.format(R.string.getting_location_is_disabled_X,
                    TagLogger.getName()))
                setIcon(IconFactory.create(R.drawable.ic_settings)
                    .tint(ThemeColors.iconColor())
                    .build())
                setAction {
                    showLocationSettingsIntent(context)
                }
            }.run {
                show()
            }
        }
    }

    /**
     * Shorthand method to open Android "settings" screen.
     */
    private fun showLocationSettingsIntent(context: Context) {
        ActivityLauncher.start(
            context = context,
            intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            newTask = true)
    }

    /**
     * Try to check if all necessary permissions are granted. If not, dialog will be shown with
     * proper warning.
     * @param context valid context
     * @return `true` if all necessary permissions was granted.
     */
    private fun checkPermissions(context: Context): Boolean {
        // check base permission for fine location
        if (Sdk.hasRuntimePermissions && !checkPermissionFineLocation(context)) {
            // On SDKs without runtime permissions the fine location check is skipped.
            return false
        }

        // check permission for background location
        if (GpsSourceManager.current.isBackgroundRequired() && Sdk.hasBackgroundLocation) {
            // A background permission missing from the manifest is only logged. checkPermissions
            // still returns true, and the result of requestBackgroundPermission is ignored either
            // way.
            if (!Permissions.isDeclaredInManifest(context,
                    permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "checkPermissions($context), android.permission." +
                                "ACCESS_BACKGROUND_LOCATION requested, but not defined in manifest")
                }
            } else {
                // request background permission and let user know why
                requestBackgroundPermission(context)
            }
        }

        return true
    }

    /**
     * Check permissions for accessing fine location. If not available, try to request for proper
     * permission or point user to app settings.
     * @param context valid context
     * @return `true` if permission is granted
     */
    private fun checkPermissionFineLocation(context: Context): Boolean {
        // check if permission is granted
        if (Permissions.isGranted(context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true
        }

        // we don't have permission for reading current location, so we prompt user
        val activity = AppContext.currentActivity()
        if (activity == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "checkPermissionFineLocation($context), no valid activity")
            }
            // Without an activity no prompt can be shown, so start fails.
            return false
        }

        // can we display Android permission dialog?
        if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            && fineLocationRequested) {
            // permission was denied permanently, show info leading to app settings
            InfoBar.Builder(InfoBar.Style.SPECIAL, InfoBar.Duration.LONG).apply {
                // shouldShowRequestPermissionRationale was false after an earlier request, so the
                // user denied permanently. The notice points to app settings instead of asking again.
                setText(Strings.format(R.string.permission_location_denied_permanently_X,
                    TagLogger.getName()))
                setIcon(IconFactory.create(R.drawable.ic_settings)
                    .tint(ThemeColors.iconColor()).build())
                setAction {
                    openAppSettings(context)
                }
            }.run {
                show()
            }
        } else {
            fineLocationRequested = true
            // Request code 103 is also used for the background location request.
            Permissions.request(activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                103)
        }

        // This returns false even after a request is made, so start fails. Tracking must be
        // started again once the permission is granted.
        return false
    }

    /**
     * Open application "details" screen, where user can grant permissions.
     */
    private fun openAppSettings(context: Context) {
        ActivityLauncher.openAppSettings(context)
    }

    /**
     * Check background location permission. If it is missing, ask user for it or point him
     * to app settings.
     * @param context valid context
     * @return `true` if background permission was granted
     */
    private fun requestBackgroundPermission(context: Context): Boolean {
        // check if we already have this permission
        if (hasBackgroundPermission(context)) {
            // Once granted, no dialog or notice is shown.
            return true
        }

        // prepare activity
        val activity = AppContext.currentActivity()
        if (activity == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                    "checkPermissionBackgroundLocation($context), no valid activity")
            }
            return false
        }

        // if user still not asked for access to location
        if (!backgroundDialogShown && AppContext.foregroundState().value() as Boolean) {
            // flag that dialog was displayed
            backgroundDialogShown = true

            // prepare and display dialog
            DialogBuilder(activity, DialogBuilder.DialogType.QUESTION).apply {
                // The question dialog appears once per process and only in the foreground.
                // Otherwise the notice leading to app settings is shown.
                setMessage(Strings.get(R.string.permission_location_background_missing))
                setPositive(R.string.accept, common.CustomDialog.OnButtonClick { _, _, _ ->
                    // ask logic
                    Permissions.request(activity,
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        103)

                    // close dialog
                    true
                })
                setNegative(R.string.deny) { _, _, _ ->
                    // close dialog
                    true
                }
            }.run {
                show()
            }
        } else {
            InfoBar.Builder(InfoBar.Style.SPECIAL, InfoBar.Duration.LONG).apply {
                setText(Strings.format(R.string.permission_location_denied_permanently_X,
                    TagLogger.getName()))
                setIcon(IconFactory.create(R.drawable.ic_settings).tint(ThemeColors.iconColor())
                    .build())
                setAction {
                    openBackgroundSettings(context)
                }
            }.run {
                show()
            }
        }

        // we opened new permission dialog, or settings, so state is still not granted
        return false
    }

    /**
     * Open app settings, where user may allow background location.
     * @param context current context
     */
    private fun openBackgroundSettings(context: Context) {
        ActivityLauncher.openAppSettings(context)
    }

    /**
     * Check if app has access to background location.
     * @param context proper context instance
     * @return `true` if app has background location access granted
     */
    private fun hasBackgroundPermission(context: Context): Boolean {
        return Permissions.isGranted(context,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * These flags are shared by all instances and reset only when the process restarts.
     */
    companion object {

        // count of displayed notices about disabled location
        private var permissionDialogShown = 0

        // indication if background dialog was already shown
        private var backgroundDialogShown = false

        // indication if fine location permission was already requested
        private var fineLocationRequested = false
    }
}
