package o

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import app.Logger4
import com.dradenia.android.library.core.gui.DialogFragmentEx
import common.CustomDialog

/**
 * Page (a dialog fragment) that edits the values of one setting ([Collector]). [bind] must run before the
 * page is shown; otherwise (also when it is recreated after a restart) the page closes at once.
 * Each change the page reports by [refreshViews] is stored and applied, and the summary of the
 * bound preference is updated.
 */
abstract class SettingsPage<T : BasePreference> : DialogFragmentEx() {

    private var collector: T? = null

    /** Preference that shows the summary of the collector, if any. */
    private var preference: Preference? = null

    /** Bind this page to [collector] and to the [pref] that shows its summary. */
    @Suppress("UNCHECKED_CAST")
    fun bind(collector: BasePreference, pref: Preference?) {
        this.collector = collector as T
        this.preference = pref
    }

    /** Collector this page edits. */
    fun collector(): T = checkNotNull(collector) { "Page not bound" }

    /** Context to build the content of the page with. */
    fun contentContext(): Context = requireContext()

    /** Activity the page is shown in. */
    fun hostActivity(): Activity = requireActivity()

    /** The values of the collector were changed in the page: store and apply them. */
    fun refreshViews() {
        val current = collector ?: return
        current.storeValue()
        preference?.summary = current.getDescription()
    }

    /** Content of the page for [collector]. */
    abstract fun createView(state: Bundle?, collector: T): CustomDialog

    override fun createDialog2(savedInstanceState: Bundle?): Dialog? {
        val current = collector
        if (current == null) {
            // Without a dialog the fragment dismisses itself.
            Logger4.w("SettingsPage", "createDialog2($savedInstanceState), collector not bound")
            return null
        }
        return createView(savedInstanceState, current)
    }

    override fun isAutoDisplayEnabled() = false
}

/** Page that shows a setting, as the settings screens know it. */
typealias PreferenceHost<T> = SettingsPage<T>

/** Activity a settings page is created for. */
typealias PageHost = BaseActivity

/** Store of the values of the settings: the application's settings. */
typealias PrefsStore = AppSettings
