/*
 * Lists the available geoid models as choices for altitude correction and stores the chosen
 * model's file name. Labels, source names and values each come from the same name-sorted model
 * list, so they line up by position while the model set is unchanged.
 */
package o

class AltitudeCorrectionModelPreference(
        titleId: Int,
        descId: Int,
        key: String,
        default: String
) : ListSettingBase(
        titleId,
        descId,
        key,
        default
) {

    /**
     * Recomputed on every access rather than cached, so the reload done in onAttached shows up in
     * the next list built.
     */
    private val geoSources: List<GeoidModel>
        get() = GeoidModelManager.getModels().sortedWith(NameComparator())

    override fun entries(): Array<CharSequence> {
        return geoSources.map<GeoidModel, CharSequence> { it.getName() }.toTypedArray()
    }

    fun configureEntries(): Array<CharSequence> {
        return geoSources.map<GeoidModel, CharSequence> { it.getSourceName() }.toTypedArray()
    }

    override fun entryValues(): Array<CharSequence> {
        return geoSources.map<GeoidModel, CharSequence> { it.getFile().getName() }.toTypedArray()
    }

    override fun onAttached() {
        GeoidModelManager.reload()
    }
}
