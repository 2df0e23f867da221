/*
 * Enumerates the built-in sample projects, each with its title and description resources, file
 * name and preference key. `offered` reads the stored flag, and `resetOffer` clears it. `zipName`
 * turns the file name into a download address on the current store, and `createItem` turns an
 * entry into a `ProjectBuilder`.
 */
package o

import com.dradenia.locus.core.gis.R

enum class SampleProject(private val id: Long, val titleRes: Int, val descRes: Int, val fileName: String, private val prefKey: String, private val prefDefault: Boolean) {
    SAMPLE_01(1L, R.string.project_sample_01_title, R.string.project_sample_01_desc, "power_network", "PREF_B_PROJ_SAMPLE_01_OFFER_2", ParamReader.getBoolean(R.bool.param_proj_sample_01_offer)), SAMPLE_02(2L, R.string.project_sample_02_title, R.string.project_sample_02_desc, "tree_monitoring", "PREF_B_PROJ_SAMPLE_02_OFFER_2", ParamReader.getBoolean(R.bool.param_proj_sample_02_offer));

    /**
     * Falls back to the resource default only while nothing is stored, so once `resetOffer` writes
     * false the entry stays unoffered.
     */
    val offered: Boolean
        get() = AppSettings.instance.store().getBoolean(this.prefKey, this.prefDefault)

    fun resetOffer() {
        AppSettings.instance.store().putBoolean(this.prefKey, false)
    }

    /**
     * No separator is added, so the base URL must end with one. For example, "power_network"
     * becomes baseUrl + "power_network.zip".
     */
    val zipName: String
        get() = StoreConfig.instance.current().baseUrl() + this.fileName + ".zip"

    fun createItem(): ProjectBuilder {
        return ProjectBuilder(this.id) { f ->
            f.title(this.titleRes)
            f.description(this.descRes)
            f.icon(R.drawable.ic_www)
            f.source(this)
        }
    }
}
