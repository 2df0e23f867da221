/*
 * Device-admin receiver whose four overridden callbacks only write their name, context and intent
 * to DeviceLogger.
 */
package com.dradenia.locus.utils

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import o.DeviceLogger

/**
 * Handler used for security stuff.
 */
class DeviceAdminHandler : DeviceAdminReceiver() {

    override fun onEnabled(context: Context, intent: Intent) {
        DeviceLogger.write("onEnabled($context, $intent)")
    }

    override fun onDisableRequested(context: Context,
                                    intent: Intent): CharSequence {
        DeviceLogger.write("onDisableRequested($context, $intent)")
        // The returned text is the message the platform shows the user when disabling is
        // requested; an empty string supplies no message text.
        return ""
    }

    override fun onDisabled(context: Context, intent: Intent) {
        DeviceLogger.write("onDisabled($context, $intent)")
    }

    override fun onPasswordChanged(context: Context, intent: Intent) {
        DeviceLogger.write("onPasswordChanged($context, $intent)")
    }
}
