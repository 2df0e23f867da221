/*
 * Settings entry for the default CRS of a project, stored as an int under its key with a default
 * taken from resources. Its summary shows the display name of the CRS list entry at the current
 * index. A click starts an activity for a result with request code 14578. The matching
 * activity-result event, handled on the main thread, stores the returned value and refreshes the
 * entry.
 */
package o

import android.app.Activity
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.gis.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectDefaultCrsPreference : Conversion<Int>(R.string.project_default_crs, R.string.project_default_crs_desc, AppSettings.getString(R.string.KEY_I_PROJECT_DEFAULT_CRS), AppSettings.getInt(R.integer.DEFAULT_PROJECT_DEFAULT_CRS)) {

    companion object {
        fun bindPreference(pref: ProjectDefaultCrsPreference, preference: Preference, group: PreferenceGroup) {
            pref.attachPreference(preference, group)
        }
    }

    override val summary: CharSequence
        get() {
            val index = currentIndex
            // An index with no entry gives an empty summary.
            return CrsHelper.getInstance().crsList().entryAt(index)?.displayName ?: ""
        }

    override fun createPreference(host: HostContext, group: PreferenceGroup): Preference {
        return object : PreferenceEx(host, true) {
            init {
                ProjectDefaultCrsPreference.bindPreference(this@ProjectDefaultCrsPreference, this, group)
                super.setChangeListener(ChangeListener { preference ->
                    onClick(host, preference)
                })
            }

            private fun onClick(host: HostContext, preference: Preference):Boolean {
                IntentDispatch.startForResult(host, 14578)
                return true
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onEvent(event: EventBusEvents.ActivityResultEvent) {
                // Must match the request code passed to startForResult; results for other codes
                // are ignored.
                if (event.requestCode == 14578) {
                    if (event.resultCode == Activity.RESULT_OK) {
                        val intent = event.data
                        // A result without the "result" extra stores -1.
                        this@ProjectDefaultCrsPreference.setValue(intent?.getIntExtra("result", -1)!!)
                    }

                    // Runs on cancel as well, so the entry always shows the stored value.
                    refresh(this@ProjectDefaultCrsPreference.readValue())
                }
            }
        }
    }
}
