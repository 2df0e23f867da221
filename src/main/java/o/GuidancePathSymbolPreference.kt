/*
 * Defines a text preference fixed to key KEY_S_GUIDANCE_PATH_SYMBOL, and clicking it posts
 * GuidanceEvents.StyleChanged on the default EventBus.
 */
package o

import androidx.annotation.StringRes
import org.greenrobot.eventbus.EventBus

class GuidancePathSymbolPreference(
        @StringRes title: Int,
        @StringRes summary: Int,
        defValue: String) :
        TextPreference(
                title,
                summary,
                "KEY_S_GUIDANCE_PATH_SYMBOL",
                defValue) {

    override fun onClick() {
        EventBus.getDefault().post(GuidanceEvents.StyleChanged())
    }

}
