/*
 * Exposes the navigation router choice as a settings entry, held as an integer router id in
 * routerMode. load reads and validates the stored id and save writes it back under the same key.
 * getSummary shows the current router's icon and name. The icon button opens the current router's
 * own settings, and SourceEditor lets the user pick a different router.
 */
package o

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import com.dradenia.android.library.core.settings.custom.IconButtonPreference
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.R

class NavigationComputeSourcePreference : PreferenceItem (
        R.string.pref_navigation_compute_source,
        R.string.pref_navigation_compute_source_desc,
        "PREF_NAVIGATION_SOURCE") {

    /**
     * Related router mode.
     */
    var routerMode: Int = ResourceUtils.getInteger(R.integer.param_navigation_router_default)
        /**
         * Only this class and its nested SourceEditor can change the value, and SourceEditor does
         * so when the user picks a router.
         */
        private set

    init {
        bindStore(PreferenceStore.getDefault())
    }

    /**
     * The current routerMode, initially the resource default, is passed as the fallback string, so
     * a missing key keeps it. The router for the stored id is then checked with validate and false
     * as second argument, unlike the editor's true; if the check fails, routerMode goes back to
     * the default.
     */
    override fun load(store: PreferenceStore) {
        // load router mode
        routerMode = NumberUtils.parseInt(
                store.getString("KEY_S_NAVIGATION_COMPUTE_SOURCE", routerMode.toString()))

        // check if current source is valid
        if (AppContext3.appState().routing()
                .routerById(routerMode).validate(ActivityTracker.currentActivity() as Activity, false) == false) {
            routerMode = ResourceUtils.getInteger(R.integer.param_navigation_router_default)
        }
    }

    override fun save(store: PreferenceStore) {
        store.putString("KEY_S_NAVIGATION_COMPUTE_SOURCE", routerMode.toString())
    }

    /**
     * The host must be a Context, because the cast throws otherwise.
     */
    override fun createPreference(host: PreferenceHost): PreferenceEx {
        val pref =  IconButtonPreference(host as Context)

        val iconButton = Icon.create(R.drawable.ic_bt_config).build()
        // routerMode is read when the button is tapped, not when the preference is built, so the
        // router attached is whichever one is selected at tap time.
        pref.setIcon(iconButton) {
            AppContext3.appState().routing().routerById(routerMode)
                    .attach(host)
        }

        return pref
    }

    override fun createEditor(host: PreferenceHost): PreferenceEditor<*> {
        return SourceEditor()
    }

    override fun getSummary(): CharSequence {
        val sb = SpannableStringBuilder()

        // get current navigation source
        val router = AppContext3.appState().routing()
                .itemById(routerMode)

        // The icon span and a separating space come before the name only when the router has an
        // icon id; name() must be non-null or !! throws.
        if (router.iconId() != null) {
            val icon = IconLoader.load(router.iconId())
            sb.appendSpan(SpanUtils.imageSpan(icon!!, SpanUtils.DEFAULT_STYLE), flags = 0)
            sb.append(" ")
        }
        sb.append(router.name()!!.label().text())

        return sb
    }

    class SourceEditor : PreferenceEditor<NavigationComputeSourcePreference>() {

        override fun createDialog(savedInstanceState: Bundle?,
                pref: NavigationComputeSourcePreference): SourceDialog? {
            // holder for dialog
            var dialog: SourceDialog? = null

            // get data
            val items = AppContext3.appState().routing().allRouters()
            // The current router gets the checked icon as its label and every other router gets an
            // empty label, so exactly the selected id is marked.
            items.forEach {
                if (NumberUtils.parseInt(it.id()) == pref.routerMode) {
                    it.setLabel(Router.checkedIcon())
                } else {
                    it.setLabel("")
                }
            }

            // prepare content
            val content = ComposeFragment(context)

            // set content
            content.setContent {
                Show {
                    SheetHost {
                        it.ItemListHost(items) {
                            val newValue = NumberUtils.parseInt(it.id())
                            // A pick takes effect only if its router passes validate with true;
                            // otherwise routerMode is unchanged and the dialog stays open.
                            if (AppContext3.appState().routing().routerById(newValue)
                                    .validate(currentActivity as Activity, true)) {
                                pref.routerMode = newValue
                                // On success reload refreshes the entry with the new id before the
                                // dialog is closed.
                                reload()
                                // dialog is assigned only after setContent, but this handler runs
                                // on a later click, when it already holds the built dialog; while
                                // it is still null, ?. just skips the dismiss.
                                dialog?.dismiss()
                            }
                        }
                    }
                }
            }

            // create final builder
            dialog = SourceDialog.Builder(dialogContext, true)
                    .setTitle(R.string.choose_source, R.drawable.ic_directions)
                    .setContentView(content, false)
                    .setGravity(SourceDialog.Gravity.MIDDLE)
                    .build()

            // return dialog
            return dialog
        }
    }
}
