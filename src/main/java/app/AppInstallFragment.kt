/*
 * Shows an embedded dialog about an external app's working directory, picking one of three
 * messages. onCreateView builds a DialogScreen in embedded mode, configureDialog fills its builder
 * from ExternalApp data and sets a host status, and the screen's view is returned. A blank
 * directory and an installed app with a working directory each set a status code and clear
 * onPanelClosed; any other directory gets a dialog that offers to open it.
 */
package app

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import java.io.File
import o.BaseFragment

/**
 * Fragment used for information about working directory of alternative app.
 */
class AppInstallFragment : BaseFragment() {
    /**
     * `false` once a problem with the alternative app is displayed.
     */
    var onPanelClosed = true
        /**
         * Only configureDialog writes it, setting it false in the first two branches.
         */
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen: DialogScreen = DialogScreenFactory.Builder(requireHostActivity()) {
            it.setEmbedded(true)
        }.build()
        configureDialog(screen)
        return screen.view()
    }

    private fun configureDialog(screen: DialogScreen) {
        // get alternative app name and directory
        val appName: String = ExternalApp.instance.appName()
        val appDir: String = ExternalApp.instance.appDir()

        // decode icon
        var altIcon: Int? = Strings.parseInt(Strings.getString(R.string.param_A11_alternative_app_icon))
        // A parsed value of zero or less counts as no icon, so for example 0 falls back to
        // ill_warning below.
        if (altIcon != null && altIcon <= 0) altIcon = null
        val icon = altIcon ?: com.dradenia.locus.core.R.drawable.ill_warning

        // configure correct dialog
        val alertDialogBuilder = screen.builder!!
        // isBlank also catches an empty or whitespace-only path; the dialog then offers only
        // Cancel, which goes back.
        if (appDir.isBlank()) {
            requireHostActivity().statusView().setStatus(AppStatus.StatusCode.C01)
            onPanelClosed = false
            alertDialogBuilder.show(
                com.dradenia.locus.core.R.drawable.ill_warning,
                MessageSpec.Text("T:No $appName"),
                MessageSpec.Text("T:No valid $appName installation found or problem with obtain of it's working directory"),
            )
            alertDialogBuilder.create().setButton(DialogInterface.BUTTON_NEGATIVE, com.dradenia.locus.core.R.string.cancel) { requireHostActivity().onBackPressed(); true }
        } else if (AppDir(File(appDir)).let { it.isInstalled() && it.hasWorkingDir() }) {
            // Installed with a working directory: status C02 and a single button that goes back.
            requireHostActivity().statusView().setStatus(AppStatus.StatusCode.C02)
            onPanelClosed = false
            alertDialogBuilder.show(
                icon,
                MessageSpec.Resource(R.string.file_manager_alt_app_detected_no_X, MessageSpec.Arg.Text(appName)),
                MessageSpec.Resource(R.string.file_manager_alt_app_detected_no_desc_X, MessageSpec.Arg.Text(ExternalApp.instance.workingDirName())),
            )
            alertDialogBuilder.create().setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.ive_got_it)) { requireHostActivity().onBackPressed(); true }
        } else {
            alertDialogBuilder.show(
                icon,
                MessageSpec.Resource(R.string.file_manager_alt_app_detected_X, MessageSpec.Arg.Text(appName)),
                MessageSpec.Resource(R.string.file_manager_alt_app_detected_desc_X, MessageSpec.Arg.Text(ExternalApp.instance.workingDirName())),
            )
            // Continue opens appDir through FileOpener and its handler returns false, unlike the
            // back-pressing handlers, which return true.
            alertDialogBuilder.create().setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.continu)) { FileOpener.instance.open(requireHostActivity(), appDir, true, true); false }
            alertDialogBuilder.create().setButton(DialogInterface.BUTTON_NEGATIVE, Strings.getString(R.string.cancel)) { requireHostActivity().onBackPressed(); true }
        }
    }
}
