/*
 * A base fragment that builds a preference screen through the subclass's populate and hosts the
 * resulting list inside a sheet it builds in onCreateView. Subclasses supply the content, the
 * title and the screen mode. A non-blank title gives the sheet a navigation bar that shows that
 * text. setPreferenceScreen records the screen so that onDestroyView can empty it, and
 * onDestroyView also notifies the dismiss listener if one is set.
 */
package o

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen

/**
 * Base representation of preferenceScreen, shown inside a sheet container.
 */
abstract class PreferenceScreenFragment : setStepSize() {

    var sheet: WebAuthnSheet? = null
        private set

    private var screen: PreferenceScreen? = null

    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
        val screen = ScreenBuilder.createScreen(requireContext(), preferenceManager)
        // activity!! throws if the fragment is detached, and the cast requires the host to be a
        // LocusActivity.
        populate(activity!! as LocusActivity, screen)
        // This assignment goes through the setPreferenceScreen override below, which records the
        // screen for cleanup.
        preferenceScreen = screen
    }

    abstract fun populate(activity: LocusActivity, screen: PreferenceScreen)

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = super.onCreateView(inflater, viewGroup, bundle)
        val title = getScreenTitle()
        // remove all decorations of the list
        for (i in listView.itemDecorationCount - 1 downTo 0) {
            listView.removeItemDecorationAt(i)
        }
        this.sheet = SheetBuilder(requireContext()) {
            it.setScreenMode(screenMode)
            // With a blank title the nav mode stays at the builder's default and no client text is
            // set.
            if (title.isNotBlank()) {
                it.setNavMode(SheetBuilder.NavMode.BASE)
            }
            it.setCloseable(true)
            it.setLayout(SheetBuilder.ContentLayout.FRAME_LAYOUT)
        }.build().apply {
            (container()!! as FrameLayout).addView(view, -1, -1)
            if (title.isNotBlank()) {
                client()?.apply {
                    clear()
                    setText(title)
                }
            }
        }
        // The method returns the sheet's root rather than super's view, because the list now lives
        // inside the sheet.
        return sheet?.root
    }

    /**
     * Get screen title that should be shown.
     *
     * @return screen title.
     */
    abstract fun getScreenTitle(): String

    /**
     * Screen mode of the sheet.
     */
    open val screenMode: SheetBuilder.ScreenMode = SheetBuilder.ScreenMode.SCREEN_NORMAL

    override fun onDestroyView() {
        super.onDestroyView()
        dismissListener?.onDismiss(null)
        screen?.also { scr ->
            for (i in scr.preferenceCount - 1 downTo 0) {
                val pref = scr.getPreference(i)
                if (pref is PreferenceGroup) {
                    pref.removeAll()
                }
            }
            scr.removeAll()
        }
    }

    override fun setPreferenceScreen(screen: PreferenceScreen?) {
        this.screen = screen
        if (screen != null) {
            ToastUtils.register(screen)
            super.setPreferenceScreen(screen)
        } else {
            // A null screen is reported and not handed to super, but the recorded screen is still
            // cleared to null.
            ErrorReporter.report("setPreferenceScreen(), incorrectly initialized preferenceScreen object")
        }
    }
}
