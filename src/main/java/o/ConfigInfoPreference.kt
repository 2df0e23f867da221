package o

/**
 * Switch whose summary is filled with current app info.
 */
class ConfigInfoPreference(
        title: Int,
        summary: Int,
        key: String,
        defaultValue: Boolean
) : SwitchPreference(
        title,
        summary,
        key,
        defaultValue) {

    /**
     * Summary text formatted with current app info.
     */
    override fun summaryText(): CharSequence {
        // The summary resource is used as a format string, with the app description as its
        // argument.
        return getString(summaryRes(), AppInfo.describe())
    }

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // The feature is enabled or disabled to match the new switch value.
        if (resolveValue()) {
            FeatureManager.enable(ConfigInfoFeature)
        } else {
            FeatureManager.disable(ConfigInfoFeature)
        }
    }
}
