/*
 * Shows a dialog that lists ResolveInfo entries and reports the chosen package and class name
 * through the default EventBus. The companion show stores the request code, title and
 * class-selection flag in the fragment arguments. onCreateDialog builds the list and progress
 * views and starts the first load with showApps true. loadList records the mode in showApps and
 * runs a GroupExtractor. Its read callback fills a shared item list and message, and its write
 * callback hands them to writeList, which fills the RecyclerView or shows the message when nothing
 * was found.
 */
package o

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus

/**
 * Picks an installed app from device
 */
class AppPickerDialog : BaseDialogFragment() {

    private lateinit var progressView: addDocumentStartJavaScript
    private lateinit var recyclerView: RecyclerView
    /**
     * Set in onAttach; the host must be a BaseActivity, or the cast there throws.
     */
    private lateinit var activity: BaseActivity

    /**
     * Current list mode. AppListLoader is given the opposite value, so true here reaches the
     * loader as false.
     */
    private var showApps: Boolean = false
        get() = field


    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as BaseActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        val psv = `WebSettingsBoundaryInterface$WebAuthnSupport`(context) {
            RemoteActionCompatParcelizer(true)
            RemoteActionCompatParcelizer(`WebSettingsBoundaryInterface$WebAuthnSupport`.read.RECYCLER_VIEW)
        }.`MediaBrowserCompat$CustomActionResultReceiver`()
        progressView = psv.RemoteActionCompatParcelizer()!!
        recyclerView = psv.`MediaBrowserCompat$CustomActionResultReceiver`()!! as RecyclerView
        // The first load always uses showApps true; the toggle icon below flips it.
        loadList(true)

        // A missing or blank title falls back to the choose_application string.
        val title = (arguments?.getCharSequence("title") as CharSequence?)?.takeIf { it.isNotBlank() }
            ?: readVariable.`MediaBrowserCompat$SearchResultReceiver`(R.string.choose_application)

        val b = FeatureFlagHolderBoundaryInterface.write(activity, true)
        b.RemoteActionCompatParcelizer(title, R.drawable.ic_panel_functions)
        if (arguments?.getBoolean("allowClassSelection") == true) {
            // Each tap reloads the list in the other mode, switching true to false and back; the
            // handler returns false.
            b.write(R.drawable.ic_invert) { _, _, _ -> loadList(!showApps); false }
        }
        b.write(psv.`MediaBrowserCompat$MediaItem`(), true)
        return b.read()!!
    }

    private fun loadList(showApps: Boolean) {
        this.showApps = showApps
        progressView.`MediaBrowserCompat$CustomActionResultReceiver`()

        GroupExtractor(object : getElements {
            private var message: CharSequence? = null
            private val items = ArrayList<ResolveInfo>()

            override fun read(extractor: GroupExtractor) {
                // Reads the field rather than the loadList parameter, so it sees the mode in force
                // when this callback runs.
                message = AppListLoader.`MediaBrowserCompat$CustomActionResultReceiver`(items, !this@AppPickerDialog.showApps)
            }

            override fun write() = writeList(items, message)

        }, null).IconCompatParcelizer()
    }

    private fun writeList(list: List<ResolveInfo>, message: CharSequence?) {
        if (list.isEmpty()) {
            // On an empty result, the message goes to the progress view, or an empty string when
            // the message is null. The list is not filled.
            progressView.`MediaBrowserCompat$CustomActionResultReceiver`(isAlgorithmicDarkeningAllowed.read(message?.toString() ?: ""))
            return
        }

        val items = ArrayList<EventBusException>()
        for (info in list) {
            items.add(info.`MediaBrowserCompat$CustomActionResultReceiver`())
        }
        val e = DbfFileException(activity)
        val port = e.`MediaBrowserCompat$CustomActionResultReceiver`(items, animate = true)
        if (getAsBytes.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`) {
            val ll = LinearLayout(port.RemoteActionCompatParcelizer())
            ScannerBuilder.write(ll) {
                setTextSec(readVariable.read(R.string.add_link_program_limited, AppInfo.IconCompatParcelizer()))
                // The same 76 is passed both to the check and to the action it guards.
                if (AppContext.MediaMetadataCompat().initViewTreeOwners().IconCompatParcelizer(76))
                    setButton(R.string.read_more) { AppContext.MediaMetadataCompat().initViewTreeOwners().`MediaBrowserCompat$CustomActionResultReceiver`(activity, 76) }
            }
            port.IconCompatParcelizer(ll)
        }
        e.read(object : convertWebMessagePort.IconCompatParcelizer {
            override fun read(dialog: convertWebMessagePort, paramEx: EventBusException, which: Int) {
                // Each item was built from a ResolveInfo above. The cast throws if the payload is
                // anything else, and !! throws if it is null.
                val ri = paramEx.RatingCompat()!! as ResolveInfo
                val intent = readElements.RemoteActionCompatParcelizer(ri, "android.intent.action.MAIN", null)
                // Both names are null when the built intent has no component.
                val packageName = intent.component?.packageName
                val className = intent.component?.className
                // Falls back to -1 when the fragment has no arguments, although show always sets
                // this value.
                val requestId = arguments?.getInt("requestCode") ?: -1
                EventBus.getDefault().post(CompositeInlineList.MediaDescriptionCompat(requestId, Activity.RESULT_OK, Intent().apply {
                    putExtra("packageName", packageName)
                    putExtra("className", className)
                }))
                dismiss()
            }
        })
        e.`MediaBrowserCompat$ItemReceiver`()
        e.`MediaBrowserCompat$MediaItem`()
        AndroidComponentsImpl.read(e.read(recyclerView), true)
        // For example, 12 entries in app mode give loaded_X_apps with 12; otherwise
        // loaded_X_screens is used.
        `ElementUnionParameter$Contact`.write(readVariable.read(if (showApps) R.string.loaded_X_apps else R.string.loaded_X_screens, list.size))
        progressView.write(true)
    }

    companion object {

        fun show(end: DialogHost, requestCode: Int, title: CharSequence = "", allowClassSelection: Boolean = true) {
            val f = AppPickerDialog()
            f.arguments = Bundle().apply {
                putInt("requestCode", requestCode)
                putCharSequence("title", title)
                putBoolean("allowClassSelection", allowClassSelection)
            }
            // The fixed tag identifies this dialog to the host.
            end.showDialog(f, "DIALOG_TAG_PICK_INSTALLED_APP")
        }
    }

}
