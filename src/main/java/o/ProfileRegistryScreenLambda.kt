/*
 * A view-click handler that adds the given profile as an item in the category and ignores the
 * clicked view itself.
 */
package o

import android.view.View
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen

internal class ProfileRegistryScreenLambda(
    private val context: ToastUtils,
    private val screen: PreferenceScreen,
    private val formatter: SettingsFormatter,
    private val category: PreferenceCategory,
    private val enabled: Profile,
) : Function1<View, Unit> {
    override operator fun invoke(view: View) {
        ProfileRegistry.addItem(context, screen, formatter, category, enabled)
    }
}
