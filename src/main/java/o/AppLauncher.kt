package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.TextUtils
import com.dradenia.locus.core.R
import app.Logger4
import app.MainActivity
import org.greenrobot.eventbus.EventBus

class AppLauncher {

    /** Brings the main screen (with the map) to the front from [activity]. */
    fun showMap(activity: Activity) {
        callHome(activity)
    }

    /**
     * Opening of the main screen, under the name the track screen uses.
     */
    object Navigator {
        @JvmStatic
        fun open(activity: Activity) = AppLauncher.callHome(activity)

        /** Starts the screen of [intent] from [ctx] (a new task outside an activity). */
        @JvmStatic
        fun open(ctx: Context, intent: Intent, options: android.os.Bundle?) {
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                ctx.startActivity(intent, options)
            } catch (e: android.content.ActivityNotFoundException) {
                ErrorReporter.report(e, "open($intent)")
            }
        }

        /** Starts the screen of [intent] from [ctx]. */
        @JvmStatic
        fun start(ctx: Context, intent: Intent) = open(ctx, intent, null)
    }

    companion object {
        /** Opens the app's store: the purchase screen of its in-app products. */
        fun openStore() = PurchaseActivity.open(PurchaseActivity.Mode.IN_APP)

        /** Instance for the callers that use one. */
        @JvmField
        val INSTANCE = AppLauncher()

        /**
         * Starts the main activity of the application and brings it to the front.
         * @param curActivity current activity
         * @param intent optional intent to launch
         * @param actionAfterStart this action will be invoked when the application starts
         * @param delayAfterStart initial delay after start of application
         */
        @JvmOverloads
        fun callHome(curActivity: Context? = ActivityProvider.currentActivity(), intent: Intent? = null, actionAfterStart: Long = 0L, delayAfterStart: Long = 500) {
            // first what we need to do is verify that we have valid activity context
            if (curActivity == null || curActivity is Activity && curActivity.isFinishing) {
                // this is bad, we cannot continue
                ErrorReporter.report("callHome($curActivity, $intent, $actionAfterStart, $delayAfterStart), current activity is not valid or finishing")
                // An absent or finishing context cannot start an activity, so the call is reported
                // and nothing is launched.
                return
            }

            // check if specified activity implements ActivityVisibility and verify if it's
            // currently visible
            if (curActivity is ActivityVisibility && curActivity.isActivityVisible()) {
                val logger = LogCategory.default
                // The level is checked before the call so the message string is only built when
                // debug output is enabled.
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "callHome($curActivity, $intent, $actionAfterStart, $delayAfterStart), activity is already visible")
                }
                // A visible activity is left as it is, so its current state and back stack are not
                // disturbed.
                return
            }

            // prepare intent
            val homeIntent: Intent
            if (intent == null) {
                // create new intent
                homeIntent = Intent(curActivity, MainActivity.activityClass)
            } else {
                // modify existing intent
                homeIntent = Intent(intent)
                // The caller's intent is copied and its target is overwritten, so its extras are
                // kept but it always opens the configured home activity.
                homeIntent.setClass(curActivity, MainActivity.activityClass)
            }

            // add flags, depending on current activity
            if (curActivity !is Activity) {
                // we are not in an activity, so intent has to be marked as new task
                homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            } else {
                // in case we have curActivity, we are able to use FLAG_ACTIVITY_CLEAR_TOP flag
                // which will close all other opened activities
                homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // check if we have some delayed action
            if (actionAfterStart > 0 && (delayAfterStart >= 0)) {
                // Extras are added only for a positive action and a non-negative delay; with the
                // defaults (0, 500) the intent carries none.
                homeIntent.putExtra("KEY_L_ACTION_AFTER_START", actionAfterStart)
                homeIntent.putExtra("KEY_L_ACTION_AFTER_START_DELAY", delayAfterStart)
            }

            // finally start activity
            curActivity.startActivity(homeIntent)
        }

        /**
         * Registers listener for actions related to this object
         */
        fun registerEventListener() {
            EventBus.getDefault().register(ActionEvents())
        }

        /**
         * Get all applications installed on a device
         * @param appsList filled list of applications
         * @param isIncludingSystem true if system applications should be included
         * @return exception message in case something went wrong
         */
        fun getInstalledApps(appsList: MutableList<ResolveInfo>, isIncludingSystem: Boolean): CharSequence? {
            try {
                // The list is emptied first, so on an exception it holds only the entries added
                // before the failure.
                appsList.clear()

                // load a complete list of apps
                var appIntent: Intent? = null
                appIntent = Intent(Intent.ACTION_MAIN, null)
                if (!isIncludingSystem) {
                    // The launcher category limits the query to apps with a launcher entry;
                    // without it, every ACTION_MAIN activity is listed.
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                }
                val pkgManager = AppContext.get().getPackageManager()
                val appsRaw = pkgManager.queryIntentActivities(appIntent, 0)

                // loop all apps and check their official name and other stuff
                for (curApp in appsRaw) {
                    // check name
                    val curName = curApp.loadLabel(pkgManager).toString().trim { it <= ' ' }
                    // Labels are trimmed of spaces and control characters (<= ' '), so a label
                    // made only of these is skipped as empty.
                    if (TextUtils.isEmpty(curName)) {
                        continue
                    }

                    // add to list
                    appsList.add(curApp)
                }

                // sort list according to name
                appsList.sortWith(Comparator { resInfo1, resInfo2 -> resInfo1.loadLabel(pkgManager).toString().compareTo(resInfo2.loadLabel(pkgManager).toString()) })
            } catch (rtEx: RuntimeException) {
                ErrorReporter.report(rtEx, "getInstalledApps($isIncludingSystem)")
                // RuntimeException is caught before Exception so it gets its own message; swapping
                // the clauses would route it to the generic one.
                return StringResources.getString(R.string.unable_to_load_list_of_applications)
            } catch (e: Exception) {
                ErrorReporter.report(e, "getInstalledApps($isIncludingSystem)")
                return StringResources.getString(R.string.unexpected_problem)
            }
            // Null means success, and appsList then holds the sorted, named entries.
            return null
        }
    }
}
