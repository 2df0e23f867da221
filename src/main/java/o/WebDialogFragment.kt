package o

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment (dialog) used to display web content dialog.
 */
abstract class WebDialogFragment : DialogFragmentBase() {

    /**
     * Web content reference.
     */
    lateinit var webContent: WebContent
        /**
         * Only setupWebView assigns this. Reading it before onCreateDialog or onCreateView throws.
         */
        private set

    /**
     * Toolbar content layout resource ID. Can be redefined.
     */
    open val layoutRes: Int = 0

    /**
     * Title bar text.
     */
    open val titleText: CharSequence = ""

    /**
     * Create specific web content.
     */
    abstract fun createWebContent(
        client: WebClient,
        savedInstanceState: Bundle?
    ): WebContent

    /**
     * Final so the web view always exists before createDialog runs; subclasses customise the
     * dialog through createDialog instead.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // prepare dialog view content
        setupWebView(savedInstanceState)

        // pass to final method
        return createDialog(webContent)
    }

    open fun createDialog(content: WebContent): Dialog {
        return CustomDialog.Builder(requireContext(), true) {
            // The dialog is fullscreen only in FULLSCREEN display mode.
            it.isFullscreen = displayMode == DisplayMode.FULLSCREEN
            it.owner = this
            it.view = content.view
        }.build()
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initialization is available only when dialog is in layout mode
        return when (displayMode == DisplayMode.INLINE) {
            // Only INLINE mode returns a view here. Other modes return null and show their content
            // through the dialog built in onCreateDialog.
            true -> setupWebView(savedInstanceState)
            else -> null
        }
    }

    private fun setupWebView(savedInstanceState: Bundle?): View {
        // create web content
        webContent = createWebContent(
            WebClient(requireContext()) {
                it.type = WebClient.Type.BASE

                // set screen mode for full screen display
                if (displayMode == DisplayMode.FULLSCREEN) {
                    // Fullscreen dialogs force the normal screen mode on the client.
                    it.screenMode = WebClient.ScreenMode.SCREEN_NORMAL
                }
            },
            savedInstanceState
        )
        // With no client, no toolbar setup happens at all.
        webContent.client?.let {
            setupToolbar(it)
        }
        return webContent.view
    }

    /*
     * TOOLBAR
     */

    /**
     * Setup default toolbar settings.
     *
     * @param toolbarManager    toolbar manager for extension set
     */
    open fun setupToolbar(toolbarManager: ToolbarManager) {
        // first check if it should be visible at all
        if (titleText.isBlank()) {
            LogUtils.Debug.log("setupToolbar($toolbarManager), no `title` defined => no toolbar visible")
            // A blank title hides the toolbar. The layout and listeners below are then never
            // applied.
            toolbarManager.setVisibility(View.GONE)
            return
        }

        // basic setup of content
        toolbarManager.setTitle(titleText)

        // specific setup based on display mode
        when (displayMode) {
            DisplayMode.DEFAULT -> {
                // A layoutRes of 0 keeps the default toolbar content.
                if (layoutRes != 0) {
                    toolbarManager.setContentLayout(layoutRes)
                }
                toolbarManager.setOnCloseListener {
                    if (isDismissable) {
                        dismissDialog()
                    }
                }
            }

            DisplayMode.FULLSCREEN -> {
                toolbarManager.setOnBackListener {
                    if (isDismissable) {
                        dismissDialog()
                    }
                }
            }

            DisplayMode.INLINE -> {
                toolbarManager.setOnBackListener {
                    // Back is passed to the toolbar host. Nothing happens if no host is found.
                    findToolbarHost()?.onBackPressed()
                }
            }

            else -> {}
        }
    }
}
