/*
 * Keeps the integer id of the navigation source used to compute routes, stored as a string under
 * one settings key, and shows it as a preference row. Loading reads the stored id and falls back
 * to the default id when that source reports it is not available for the current activity. The
 * row's icon button opens the chosen source's own settings, or shows a message when the source has
 * none. The summary shows the source's tinted icon and name, and the dialog lists every source,
 * marks the current one and writes a clicked, available id back to the owning preference.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.text.SpannableStringBuilder
import com.dradenia.android.library.core.settings.custom.IconButtonPreference
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityProvider
import o.AppContext
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import common.DrawableProvider as DrawableLoader
import o.ErrorLogger
import app.IconLoader
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.ResourceUtils
import o.Spans as SpanHelper
import o.SpinnerItem
import o.DrawableUtils as TintHelper
import o.ThemeColors

class PrefNavigationSource : BasePreference(R.string.pref_navigation_compute_source, R.string.pref_navigation_compute_source_desc, "PREF_NAVIGATION_SOURCE") {

    /**
     * Id of the chosen source; it is written only by load and by the nested dialog, which can
     * reach the private setter.
     */
    var computeSource: Int
        private set

    /**
     * The default is set first so that load has a value to fall back on when the key is missing.
     */
    init {
        // initial values
        computeSource = ResourceUtils.getInt(R.integer.param_navigation_router_default)

        // load data
        loadSettings(AppSettings.get())
    }

    override fun load(settingsEx: AppSettings) {
        // The current value, as a string, is the default for the lookup, so a missing key keeps
        // the resource default.
        computeSource = NumberParser.parseInt(settingsEx["KEY_S_NAVIGATION_COMPUTE_SOURCE", computeSource.toString()])

        // check if source is availble, if not, revert to default
        val nav = AppContext.getInstance().navigationManager.getSource(computeSource)
        // A current activity is required here, because the `!!` throws when there is none.
        if (!nav.isAvailable(ActivityProvider.current()!!, false)) {
            computeSource = ResourceUtils.getInt(R.integer.param_navigation_router_default)
        }
    }

    override fun save(settingsEx: AppSettings) {
        settingsEx["KEY_S_NAVIGATION_COMPUTE_SOURCE"] = computeSource.toString()
    }

    override fun createPreference(act: ActivityBase): PreferenceEx {
        // create preference
        val preference = IconButtonPreference(act)
        // The click reads computeSource when it happens, so it acts on the latest choice, not on
        // the choice when the row was built.
        preference.setIcon(IconLoader.from(R.drawable.ic_bt_config)
                .build()) {
            val nav = AppContext.getInstance().navigationManager.getSource(computeSource)
            if (nav.hasSettings()) {
                nav.openSettings(act)
            } else {
                val msg = ResourceUtils.getString(R.string.service_X_has_no_settings, nav.name)
                ErrorLogger.show(msg)
            }
        }

        return preference
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence {
        val nav = AppContext.getInstance().navigationManager.getSpinnerItem(computeSource)

        // show value
        val sb = SpannableStringBuilder()
        // Sources without an icon show only their name, with no leading space.
        if (nav.icon != null) {
            SpanHelper.appendImage(sb, TintHelper.tint(DrawableLoader.getDrawable(nav.icon)!!, ThemeColors.iconTint())!!)
            sb.append(" ")
        }
        sb.append(nav.name)

        return sb
    }

    /**
     * Navigation source dialog.
     */
    class PrefDialog : PrefDialogUi<PrefNavigationSource>() {

        /**
         * Declared before the menu so the click listener can capture it; it is assigned only after
         * the view is built, hence the null-safe dismiss.
         */
        override fun createContent(bundle: Bundle?, factory: PrefNavigationSource): CustomDialog {
            var dia: CustomDialog? = null

            // get all possible navigation sources
            val list = AppContext.getInstance().navigationManager.getSpinnerItems()

            // prepare custom menu adapter
            val menuView = MenuListBuilder(requireActivity()) {
                // apply data
                addItems(list.toMutableList())
                addDefaults()
                finish()

                setItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter, spinnerItem: SpinnerItem, position: Int) {
                        // The id comes from the original list at the clicked position and is
                        // parsed to an int.
                        val navId = NumberParser.toInt(list[position].id)

                        // update internal settings
                        val nav = AppContext.getInstance().navigationManager.getSource(navId)
                        // An unavailable source leaves the stored id unchanged and keeps the
                        // dialog open.
                        if (nav.isAvailable(activity!!, true)) {

                            // Writes straight into the owning preference, which then gives the new
                            // summary and saved value.
                            factory.computeSource = navId

                            // refresh value and close dialog
                            logState()
                            dia?.dismiss()
                        }
                    }
                })
            }.createView()

            // mark correct item
            for (item in list) {
                // check id
                if (NumberParser.toInt(item.id) == factory.computeSource) {
                    // Only the first item whose id matches is marked; if none match, nothing is
                    // selected.
                    item.isSelected = true
                    break
                }
            }

            // create dialog
            dia = CustomDialog.Builder(requireContext(), true)
                    .setTitle(R.string.choose_source, R.drawable.ic_directions)
                    .setView(menuView, false)
                    .create(CustomDialog.Position.MIDDLE)
            return dia!!
        }
    }
}
