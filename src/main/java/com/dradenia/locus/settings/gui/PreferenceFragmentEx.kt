/*
 * Provides a base fragment that builds its preference screen through SettingsCatalog and lets each
 * subclass fill it and supply a title. onCreateView wraps the standard preference list in a
 * container from ContentBuilder and exposes that container as dialogHost. When the title is not
 * blank, the title is also copied into the container's search bar. Every screen assigned is first
 * prepared by BaseActivity2 and remembered, so onDestroyView can empty it.
 */
package com.dradenia.locus.settings.gui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import o.ContentBuilder
import o.ContentHolder
import o.CoreActivity
import o.BaseActivity2
import o.SettingsCatalog
import app.Logger4

/**
 * Simple wrapper for [PreferenceFragmentCompat].
 */
abstract class PreferenceFragmentEx : PreferenceFragmentCompat() {

    /**
     * Subclasses override this to change the container's layout mode; SettingsCatFragment uses
     * INNER.
     */
    open val screenMode = ContentBuilder.ScreenMode.SCREEN_WIDE

    /**
     * This stays null until onCreateView runs, so callers reach it through safe calls.
     */
    var dialogHost: ContentHolder? = null
        private set

    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var currentScreen: PreferenceScreen? = null

    abstract fun getTitle(): String

    abstract fun populatePreferences(act: CoreActivity, screen: PreferenceScreen)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The screen is filled before it is assigned, so setPreferenceScreen receives a complete
        // screen; SettingsSearchDialog calls this again on every query change to rebuild
        // everything.
        SettingsCatalog.createScreen(preferenceManager).also { screen ->
            populatePreferences(
                act = activity as CoreActivity,
                screen = screen
            )
            preferenceScreen = screen
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val title = getTitle()

        val holder = with(listView) {
            // remove all item decorations from the list
            for (idx in itemDecorationCount - 1 downTo 0) {
                removeItemDecorationAt(idx)
            }
            ContentBuilder(
                context = requireContext()
            ) {
                screenMode(this@PreferenceFragmentEx.screenMode)
                // takeIf hands the builder on only for a non-blank title, so the BASE decoration
                // is applied only when there is a title to show.
                takeIf { !title.isBlank() }?.decoration(ContentBuilder.Decoration.BASE)
                fullWidth(true)
                layout(ContentBuilder.Layout.FRAME_LAYOUT)
            }.build()
        }
        (holder.contentFrame as FrameLayout).addView(view, -1, -1)
        if (!title.isBlank()) {
            holder.searchBar?.apply {
                clear()
                query = title
            }
        }
        dialogHost = holder

        return holder.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissListener?.onDismiss(null)
        // Nested groups are emptied first, from the last index down, and then the screen itself is
        // cleared.
        currentScreen?.apply {
            for (i in preferenceCount - 1 downTo 0) {
                val prefs = getPreference(i)
                if (prefs is PreferenceGroup) {
                    prefs.removeAll()
                }
            }
            removeAll()
        }
    }

    /**
     * Remember the screen and prepare it before it is attached.
     */
    override fun setPreferenceScreen(screen: PreferenceScreen?) {
        // A null screen is still recorded, which makes onDestroyView skip the cleanup.
        currentScreen = screen
        when {
            screen != null -> {
                BaseActivity2.preparePreferenceScreen(screen)
                super.setPreferenceScreen(screen)
            }
            else -> Logger4.w("setPreferenceScreen(), incorrectly initialized preferenceScreen object")
        }
    }
}
