package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import o.AppSettings
import o.Distance
import o.DistanceTip
import o.HelperConfig
import o.PrefDialogUi
import o.SettingPref
import o.Validation
import o.ResourceUtils

class PrefNotifyNavigateTooFar : PrefDialogUi(
    nameResId = R.string.notify_out_of_track,
    descResId = R.string.notify_out_of_track_desc,
    id = "KEY_B_NAVIGATION_NOTIFY_TOO_FAR_ENABLED",
    defaultValue = true) {

    init {
        // Load stored values as soon as the preference is created.
        loadSettings(AppSettings.get())
    }

    /**
     * Period (seconds) how often notification will be repeated
     */
    var repeatSec = 0
        private set

    /**
     * Distance for notification
     */
    var distance = 0f
        private set

    // OVERRIDDEN METHODS

    override fun createPref(settingsEx: AppSettings): SettingPref<*, *, *> =
        SettingPref(settingsEx, "NAVIGATION_TOO_FAR")

    override fun readSettings(settingsEx: AppSettings, isDefault: Boolean) {
        super.readSettings(settingsEx, isDefault)
        // Keys must match writeSettings exactly. With no stored value the repeat period is 0 and
        // the distance 200.
        repeatSec = settingsEx.get("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", 0)
        distance = settingsEx.get("KEY_F_NAVIGATION_NOTIFY_DISTANCE", 200f)
    }

    /**
     * super runs first so the base enabled flag is saved together with these two values.
     */
    override fun writeSettings(settingsEx: AppSettings) {
        super.writeSettings(settingsEx)
        settingsEx.put("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", repeatSec)
        settingsEx.put("KEY_F_NAVIGATION_NOTIFY_DISTANCE", distance)
    }

    override fun createDialog(): ASoundVibrateNotifyDialog<*> = SoundVibrateNotifyDialog()

    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyNavigateTooFar>() {
        // dialog features
        private val title: String = ResourceUtils.getS(R.string.notify_out_of_track)
        override fun getTitle(): CharSequence = refreshViewDescription()
        override val iconRes = R.drawable.ic_notify_sounds_nav

        // helper
        private var repeatViews: Array<View?>? = null
        private lateinit var tipDist: DistanceTip

        // OVERRIDDEN METHODS

        protected fun refreshViewDescription(): String = title

        override fun createView(inflater: LayoutInflater, llContent: LinearLayout, pref: PrefNotifyNavigateTooFar) =
            inflateView(inflater, llContent, pref)

        // Always accepts here; the real distance check happens in storeValues, whose false result
        // rejects the input.
        override val helperConfig: HelperConfig.Validator = object : HelperConfig.Validator() {
            override val isValid: Boolean
                get() = true
        }

        override fun applyPref(pref: PrefNotifyNavigateTooFar) = storeValues(pref)

        /**
         * Create view
         *
         * @return created view
         */
        protected fun inflateView(inflater: LayoutInflater, llContent: LinearLayout,
                                  pref: PrefNotifyNavigateTooFar): View {
            // Not attached here (attachToRoot false); the dialog adds the returned view itself.
            val view = inflater.inflate(R.layout.pref_notify_guiding_track_too_far,
                llContent, false)
            repeatViews = bindRepeatViews(view, pref.repeatSec)
            tipDist = bindDistanceField(view,
                    pref.distance)

            return view
        }

        /**
         * Store values back
         *
         * @return `false` if some values are not valid and cannot
         * be stored
         */
        protected fun storeValues(pref: PrefNotifyNavigateTooFar): Boolean {

            // retrieve distance
            val distF = Distance.convert(
                    tipDist.value,
                    Distance.unit
                ) { d -> d > 0 }.toFloat()
            // Checked before any field is assigned, so a rejected distance leaves both repeatSec
            // and distance unchanged.
            if (!Validation.isValid(distF)) {
                return false
            }

            // store values
            pref.repeatSec = readRepeatSeconds(repeatViews)
            pref.distance = distF

            return true
        }
    }

    companion object
}
