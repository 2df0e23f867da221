/*
 * Defines a color preference fixed to key KEY_I_GUIDANCE_COLOR_BG, taking its title, summary and
 * default color from the caller.
 */
package o

import androidx.annotation.StringRes
import app.ColorPreference
import org.greenrobot.eventbus.EventBus

class GuidanceColorPreference(
        @StringRes title: Int,
        @StringRes summary: Int,
        defValue: Int) :
        ColorPreference(
                title = title,
                summary = summary,
                key = "KEY_I_GUIDANCE_COLOR_BG",
                defValue = defValue) {

    /**
     * Clicking posts GuidanceEvents.StyleChanged on the default EventBus so subscribers can react.
     */
    override fun onClick() {
        EventBus.getDefault().post(GuidanceEvents.StyleChanged())
    }

}
