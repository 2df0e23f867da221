package com.dradenia.android.library.core.settings.custom

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.dradenia.android.library.core.R
import o.ResourceUtils
import o.StringUtils
import org.greenrobot.eventbus.EventBus

/**
 * Wrapper for [Preference], mainly for set correct layout.
 *
 * @param context
 *        current context
 */
open class PreferenceEx @JvmOverloads constructor(
        context: Context,
        private val registerEventBus: Boolean = false) : Preference(context) {

    private var rawSummary: CharSequence = ""

    init {
        layoutResource = R.layout.layout_settings_core
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
    }

    override fun onAttached() {
        super.onAttached()

        // register for events if requested
        if (registerEventBus) {
            // Registered on attach and unregistered in onDetached under the same flag; the two
            // calls must stay paired.
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetached() {
        super.onDetached()
        if (registerEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun setSummary(summaryResId: Int) {
        // Goes through the CharSequence overload so rawSummary is kept for refreshSummary().
        setSummary(ResourceUtils.getString(summaryResId))
    }

    override fun setSummary(summary: CharSequence?) {
        // Null is stored as empty text.
        this.rawSummary = summary ?: ""
        refreshSummary()
    }

    /**
     * Refresh preference summary. This must be called when any data changes,
     * to refresh summary (visible) view.
     */
    /** Runs [listener] on a click on this preference; it gives true if it handled the click. */
    fun setClickListener(listener: (Preference) -> Boolean) {
        setOnPreferenceClickListener { listener(it) }
    }

    /** Runs [listener] when the user asks for the picker of this preference (a click on it). */
    fun setOnPickerRequestedListener(listener: (Preference) -> Boolean) = setClickListener(listener)

    fun refreshSummary() {
        // fetch overriding summary
        val otherSummary = summaryFor(rawSummary).takeIf { !StringUtils.isEmpty(it) }

        // if summary exists, we must inform layout
        var changed = false
        if (otherSummary != null) {
            // set a temporary summary first, then the real one
            super.setSummary(" ")
            super.setSummary(otherSummary)
            changed = true
        }
        if (!changed) {
            super.setSummary(rawSummary)
        }
    }

    /**
     * Get formatted summary for current class. This method can be used as a bridge for extending
     * current item and set summary in a dynamic way.
     * @param initialSummary initial summary for a preference
     * @return return summary for current preference item
     */
    protected open fun summaryFor(initialSummary: CharSequence): CharSequence {
        // Empty means there is no override, and the raw summary is shown.
        return ""
    }

    /** Run [action] when the preference is clicked; it returns true if it handled the click. */
    fun setOnClick(action: () -> Boolean) {
        onPreferenceClickListener = OnPreferenceClickListener { action() }
    }
}
