/*
 * Responds to the access-token-changed broadcast by saving TokenManager's current token, but only
 * after TokenSettings is initialized; other actions are ignored.
 */
package o

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AccessTokenChangeReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED" == intent.action) {
            if (TokenSettings.isInitialized()) {
                TokenManager.instance.current().save()
            }
        }
    }
}
