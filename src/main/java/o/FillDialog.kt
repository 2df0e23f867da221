package o

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dradenia.locus.core.R

/**
 * Dialog shown when elevation files are missing for points whose altitude should be filled: it
 * names the missing areas and lets the user fill the altitudes from the data there is, or cancel.
 */
class FillDialog : BaseDialogFragment() {

    private var fillTag: String? = null
    private var fillHelper: ElevationCache? = null
    private var points: List<TrackPoint> = emptyList()
    private var callback: AltitudeFiller.Callback? = null

    /** Sets what the dialog works on; call before it is shown. */
    fun write(tag: String?, fillHelper: ElevationCache, points: List<TrackPoint>, callback: AltitudeFiller.Callback) {
        this.fillTag = tag
        this.fillHelper = fillHelper
        this.points = points
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val helper = fillHelper
        val cb = callback
        val ctx = requireContext()
        // The data is not kept over a re-creation of the dialog: nothing left to fill.
        if (helper == null || cb == null) {
            showsDialog = false
            dismissAllowingStateLoss()
            return super.onCreateDialog(savedInstanceState)
        }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.elevation)
            .setMessage(ctx.getString(R.string.missing_file) + " " + helper.fileName() + "\n\n" +
                    ctx.getString(R.string.fill_altitude_missing_desc))
            .setPositiveButton(R.string.fill_altitude_without_data) { _, _ ->
                val host = activity as? DialogHost
                if (host != null) {
                    AltitudeFiller.write(host, fillTag, helper, cb)
                } else {
                    cb.write(helper.write(null))
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> cb.write(false) }
            .create()
    }
}
