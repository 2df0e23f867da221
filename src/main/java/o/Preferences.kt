package o

import com.dradenia.locus.core.R

/**
 * Values of the application's preferences.
 */
object Preferences {

    /**
     * The values.
     */
    val values: Values = Values()

    class Values {

        /**
         * `true` if leaving the application asks first, `false` if a second back press leaves.
         */
        val confirmExit: Boolean
            get() = AppSettings.getBoolean(ResourceUtils.getString(R.string.KEY_B_CONFIRM_EXIT),
                    ResourceUtils.getBoolean(R.bool.DEFAULT_CONFIRM_EXIT))
    }

    /** Altitude shown next to distances in the map popups (key KEY_B_SHOW_ALTITUDE_POPUP). */
    val showAltitude: Toggle by lazy {
        Toggle(BooleanSetting(ResourceUtils.getString(R.string.KEY_B_SHOW_ALTITUDE_POPUP), true))
    }

    /** Photos attached to features are stored resized (key KEY_B_ATTACHMENTS_RESIZE_PHOTOS). */
    fun attachmentSetting(): BooleanSetting = BooleanSetting("KEY_B_ATTACHMENTS_RESIZE_PHOTOS", false)

    /** The app's language setting (key KEY_S_APP_LANGUAGE, "default" for the device's language). */
    fun getLanguage(): Language = Language(PrefsRegistry.appLanguage.resolveValue())

    /** A language setting's value ([code]: a language option's value, such as "de" or "default"). */
    class Language(val code: String)

    /** An on/off setting read by its value ([isEnabled]). */
    class Toggle(private val setting: BooleanSetting) {
        fun isEnabled(): Boolean = setting.currentValue()
    }
}
