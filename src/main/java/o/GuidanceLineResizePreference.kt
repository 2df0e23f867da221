/*
 * Edits a guidance line scale factor, stored as text defaulting to "1.0" and shown as a percent.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference
import org.greenrobot.eventbus.EventBus

class GuidanceLineResizePreference(
        titleId: Int,
        descId: Int
) : EditTextSettingBase(
        titleId,
        descId,
        "KEY_F_GUIDANCE_LINE_RESIZE",
        "1.0"
) {

    override fun configure(p: EditTextPreference) {
        // declare values
        p.setDisplayFormatter(EditTextPreference.DISPLAY_FORMATTER.PERCENT)
        // Input is bounded to 0.1–10.0.
        p.setMinValue(0.1)
        p.setMaxValue(10.0)
    }

    override fun onAttached() {
        // Posted on the default bus so any StyleChanged subscriber learns of the new value.
        EventBus.getDefault().post(GuidanceEvents.StyleChanged())
    }
}
