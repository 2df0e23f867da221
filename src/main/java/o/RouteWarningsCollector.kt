/*
 * Holds three route warning flags (enabledMap, enabledRp, enabledNav) and shows them as switches
 * in a dialog page. The flags default to true. load and save map each flag to its own fixed
 * preference key, and the constructor hands the default preferences to setPrefs. The page is a
 * Compose view with one switch per flag, placed inside a dialog built by WarningsView.Builder.
 * Each switch writes straight into the collector's fields, so a later save persists the change.
 * onClick refreshes the route warnings manager and the map content.
 */
package o

import app.LicenseScreen as AppTheme
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.dradenia.locus.core.R
import common.CustomDialog as WarningsView
import o.AppSettings as LPRef

class RouteWarningsCollector : Collector(R.string.route_warnings, R.string.route_warnings_desc, "KEY_PREF_ROUTE_WARNINGS") {

    /**
     * All three flags start as true, and load uses the current value as its fallback, so a key
     * that was never saved leaves the flag true.
     */
    var enabledMap = true
        private set
    var enabledRp = true
        private set
    var enabledNav = true
        private set

    init {
        // Runs at construction, so the flags are read from the default preferences rather than
        // from a caller-chosen store.
        setPrefs(LPRef.getDefault())
    }

    override fun load(ref: LPRef) {
        // The fallback is the field's current value, so a missing key leaves that flag unchanged.
        enabledMap = ref.getBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_MAP", enabledMap)
        enabledRp = ref.getBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_RP", enabledRp)
        enabledNav = ref.getBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_NAV", enabledNav)
    }

    override fun save(ref: LPRef) {
        ref.putBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_MAP", enabledMap)
        ref.putBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_RP", enabledRp)
        ref.putBoolean("KEY_B_PREF_ROUTE_WARNINGS_ENABLED_NAV", enabledNav)
    }

    override fun createPage(ctx: PageHost): PreferenceHost<*> {
        return Holder()
    }

    override fun getSummary(): CharSequence {
        // Any single enabled flag is enough for the enabled text. For example, map false, Rp false
        // and nav true still gives enabled, and only all three false gives disabled.
        return ResourceUtils.getString(if (enabledMap || enabledRp || enabledNav) {
            R.string.enabled
        } else {
            R.string.disabled
        })
    }

    override fun onClick() {
        // Passes true to the manager's refresh and then refreshes the shared MapContent instance.
        // Both run on every click of this item.
        getRouteWarningsManager().refresh(true)
        MapContent.instance.refresh()
    }

    class Holder : PreferenceHost<RouteWarningsCollector>() {

        override fun createView(savedInstanceState: Bundle?, item: RouteWarningsCollector): WarningsView {
            // create compose
            val ctx = contentContext()
            // The switches live in a ComposeView, so this Compose content can sit inside the
            // dialog's view-based layout.
            val composeView = ComposeView(ctx)
            composeView.setContent {
                // local states, so the switches redraw after a change
                var enabledMap by remember { mutableStateOf(item.enabledMap) }
                var enabledRp by remember { mutableStateOf(item.enabledRp) }
                var enabledNav by remember { mutableStateOf(item.enabledNav) }
                AppTheme {
                    Column(modifier = Modifier.padding(vertical = 16.dp)) {
                        // Each switch updates the local state for redraw, writes the collector
                        // field that save() persists, then calls refreshViews().
                        SwitchItem(
                            checked = enabledMap,
                            onCheckedChange = {
                                enabledMap = it
                                item.enabledMap = it
                                refreshViews()
                            },
                            title = UiText.Resource(R.string.route_warnings_enabled_map)
                        )
                        SwitchItem(
                            checked = enabledRp,
                            onCheckedChange = {
                                enabledRp = it
                                item.enabledRp = it
                                refreshViews()
                            },
                            title = UiText.Resource(R.string.route_warnings_enabled_rp)
                        )
                        SwitchItem(
                            checked = enabledNav,
                            onCheckedChange = {
                                enabledNav = it
                                item.enabledNav = it
                                refreshViews()
                            },
                            title = UiText.Resource(R.string.route_warnings_enabled_nav)
                        )
                    }
                }
            }

            // create view
            val view = WarningsView.Builder(
                hostActivity(),
                true
            ).apply {
                setTitle(R.string.route_warnings)
                // The Compose view becomes the dialog body under the route warnings title.
                setView(composeView, true)
            }

            // The built dialog view is returned as this page's view.
            return view.build()
        }
    }

    companion object

}
