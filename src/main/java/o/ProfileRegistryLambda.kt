/*
 * A no-argument action that opens a picker of profile templates. After a pick, it builds a Profile
 * from the count ProfileRegistry gives for that template, adds it to the category, and then
 * refreshes all items so the screen lists it.
 */
package o

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen

internal class ProfileRegistryLambda(
    private val context: ToastUtils,
    private val screen: PreferenceScreen,
    private val formatter: SettingsFormatter,
    private val category: PreferenceCategory,
) : Function0<Unit> {
    override operator fun invoke() {
        // show options
        ProfileTypePicker.show(context, object : ProfileTypePicker.Listener {
            override fun onSelected(template: ProfileTemplate) {
                val enabled = Profile(
                    ProfileRegistry.count(template)
                )
                ProfileRegistry.addItem(context, screen, formatter, category, enabled)

                ProfileRegistry.refreshItems(context, screen, formatter, category)
            }
        })
    }
}
