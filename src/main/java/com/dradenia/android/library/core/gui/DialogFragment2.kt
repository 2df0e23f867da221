package com.dradenia.android.library.core.gui

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import o.ContentBuilder
import o.ContentHolder
import o.ContentToolbar
import app.DisplayUtils
import o.NumberParser
import o.StringUtils.isEmptyText
import app.Logger4

/**
 * Extension of [DialogFragmentEx] that builds its content via [ContentBuilder].
 */
abstract class DialogFragment2 : DialogFragmentEx() {

    // content holder
    lateinit var content: ContentHolder
        private set

    /**
     * Title displayed in the toolbar of this fragment.
     */
    open fun getLogTag(): CharSequence? = title
    private val title: CharSequence = ""

    /**
     * Resource ID passed to the toolbar in default display style.
     */
    open fun logState(): Int = titleResId
    private var titleResId: Int = 0 // 0 means title resource does not exist

    /**
     * createInlineView runs first because it assigns `content`, which createDialog reads right
     * after. Otherwise the lateinit property would still be unset here.
     */
    final override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // create inline holder
        createInlineView(savedInstanceState)

        // create dialog content
        return createDialog(content)
    }

    /**
     * Create dialog for given content holder.
     */
    open fun createDialog(content: ContentHolder): Dialog {
        return CustomDialog.Builder(requireContext(), true) {
            val display = getDisplayStyle()
            setFullscreen(display == DisplayStyle.FULLSCREEN)
            // no listener is set here: the fragment already gets the dialog's cancel and dismiss
            setContentView(content.getView(), false)
        }.build()
    }

    /**
     * Only the INLINE style gets a fragment view. Other styles return null, so the content lives
     * only in the dialog built by createDialog2.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // fill as inline view only if it was required
        return if (getDisplayStyle() == DisplayStyle.INLINE) {
            createInlineView(savedInstanceState)
        } else {
            null
        }
    }

    /**
     * Final method that build and fill inline view with appropriate content holder.
     */
    private fun createInlineView(savedInstanceState: Bundle?): View {
        // create base content for all sheet types
        val ctxBuilder = ContentBuilder(requireContext()) {
            val display = getDisplayStyle()
            style = ContentBuilder.Style.BASE

            // set screen size for fullscreen dialogs
            if (display == DisplayStyle.FULLSCREEN) {
                // The wide layout needs both a tablet and a wide screen. Non-fullscreen styles
                // never set screenSize and keep the builder's default.
                screenSize = if (NumberParser.isTablet() && DisplayUtils.isWideScreen()) {
                    ContentBuilder.ScreenSize.SCREEN_WIDE
                } else {
                    ContentBuilder.ScreenSize.SCREEN_NORMAL
                }
            }
        }

        // This replaces `content` on every call, and the toolbar setup below reads the new holder.
        content = createContent(ctxBuilder, savedInstanceState)

        // setup toolbar, if content has any
        content.getToolbar()?.let { setupToolbar2(it) }
        return content.getView()
    }

    /**
     * Create content holder for given [ContentBuilder].
     */
    abstract fun createContent(ctxBuilder: ContentBuilder,
            savedInstanceState: Bundle?): ContentHolder

    /**
     * Setup toolbar of the content.
     */
    open fun setupToolbar2(toolbar: ContentToolbar) {
        // do not show toolbar if title is empty or not set
        if (isEmptyText(getLogTag())) {
            // The default getLogTag() returns an empty title, so the toolbar stays hidden unless a
            // subclass provides text.
            Logger4.d("setupToolbar($toolbar), no `title` defined => no toolbar visible")
            toolbar.setVisibility(View.GONE)
            return
        }

        // set title dynamically for whole dialog
        toolbar.setTitle(getLogTag())

        // check display style to show proper icon
        when (getDisplayStyle()) {
            DisplayStyle.DEFAULT -> {
                // A value of 0 means there is no title resource. A real id is applied after the
                // text title set above.
                if (logState() != 0) {
                    toolbar.setTitleRes(logState())
                }

                toolbar.setDefaultAction {
                    // Once the dialog is dismissed, further taps do not call ǃ() again.
                    if (isDialogActive()) {
                        dismiss()
                    }
                }
            }
            DisplayStyle.FULLSCREEN -> {
                toolbar.setAction {
                    if (isDialogActive()) {
                        dismiss()
                    }
                }
            }
            DisplayStyle.INLINE -> {
                toolbar.setAction {
                    // Inline content has no dialog of its own, so the tap goes to the back
                    // handler. If there is none, it does nothing.
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        }
    }
}
