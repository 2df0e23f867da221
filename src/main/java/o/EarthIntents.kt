package o

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import java.io.File
import app.Logger4

/**
 * Class that prepares intents for Google Earth.
 */
class EarthIntents {
    companion object {

        /**
         * Method that adds Google Earth action.
         * @return true if the action was added
         */
        fun addAction(att: ActionMenu, cId: Long): Boolean {
            // check if we can add Google Earth action
            val geIntent = getIntentGoogleEarth() ?: return false
            // True is returned only after the item has been added.
            att.addItem(cId, IntentText.first(geIntent), IntentText.second(geIntent))
            return true
        }

        /**
         * Prepare intent for launching Google Earth.
         * @return prepared intent or null if not available
         */
        private fun getIntentGoogleEarth(): Intent? {
            // check Google Earth current version
            val geVersion = PackageHelper.instance.versionOf(ActivityHolder.instance.appContext(), "com.google.earth")
            // Versions above maxVersion are refused, so no menu item is offered for them.
            if (geVersion > maxVersion) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "getIntentGoogleEarth(), installed version too new")
                }
                return null
            }

            // return launch intent of the app
            return PackageHelper.launchIntent("com.google.earth")
        }

        /**
         * Show dialog for Google Earth caller
         * @param callDialog dialog where events should be received
         * @param records records that should be exported to KML file
         */
        fun showCallDialog(callDialog: DialogHost, records: List<ProfileRecord>) {
            // prepare dialog that exports records in background
            val wp = WaitDialog()
            wp.setWork(object : DialogWork() {

                // Written by doWork and read by onDone; it stays null when the export fails.
                private var kmlPath: String? = null

                override fun doWork(input: ProgressHandle) {
                    // prepare data object
                    try {
                        val kmlWriter = createKml()

                        // add records to writer
                        for (pr in records) {
                            kmlWriter.add(pr)
                        }
                        kmlPath = kmlWriter.finish()
                    } catch (e: Exception) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(logger, null), "addAction()")
                        }
                        // Cleared so onDone only dismisses the dialog and never opens a partially
                        // written file.
                        kmlPath = null
                    }

                }

                override fun onDone() {
                    // open exported file or handle missing result
                    when {
                        // A null or empty path means nothing was exported, so only the dialog is
                        // closed.
                        TextUtils.isEmpty(kmlPath) -> DialogManager.instance.dismiss()
                        else -> startEarth(callDialog, File(kmlPath!!))
                    }
                }
            })

            // The tag identifies this wait dialog to the host.
            callDialog.showDialog(wp, "DIALOG_TAG_CALL_GOOGLE_EARTH")
        }

        // Method that starts Google Earth with the KML file
        private fun startEarth(callDialog: DialogHost, kmlFile: File) {
            // prepare intent
            val intent = FileIntents.createViewIntent("", kmlFile, "application/vnd.google-earth.kml+xml")!!
            // The explicit class targets EarthActivity directly, so no app chooser is shown.
            intent.setClassName("com.google.earth", "com.google.earth.EarthActivity")
            // callDialog must also be a Context, or this cast throws ClassCastException.
            PackageHelper.startActivity(callDialog as Context, intent, reportError = true)
        }

        // Method that creates KML writer for Google Earth
        private fun createKml(): KmlWriter {
            // prepare folder and data format
            val kmlFolder = WorkFolder.from(AppDirs.instance.dir(AppDirs.DirType.TEMP))
            // The millisecond timestamp keeps names distinct between exports, e.g.
            // "ge_<millis>.kml" in the temp folder.
            val kmlName = "ge_" + System.currentTimeMillis() + ".kml"
            return KmlWriter(kmlFolder, kmlName, true, true, true,
                    false, true)
        }

        // newest supported version of Google Earth
        private const val maxVersion = 230101514
    }
}
