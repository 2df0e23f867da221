package app

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import o.AppContext

/**
 * Refreshes the home-screen widgets of the application.
 */
object WidgetManager {

    /**
     * Send an update to every widget provider of the application.
     */
    fun refresh() {
        val ctx = AppContext.context
        val awm = AppWidgetManager.getInstance(ctx) ?: return
        awm.installedProviders
                .filter { it.provider.packageName == ctx.packageName }
                .forEach { info ->
                    val ids = awm.getAppWidgetIds(ComponentName(ctx, info.provider.className))
                    if (ids.isNotEmpty()) {
                        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                                .setComponent(info.provider)
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
                    }
                }
    }
}
