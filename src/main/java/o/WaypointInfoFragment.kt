package o

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dradenia.locus.core.R
import app.CustomSnackbar.Notify as Toaster

/**
 * Main page of the point screen ([WaypointActivity], page 1): the point's name and coordinates;
 * in edit mode its name is edited.
 */
class WaypointInfoFragment : WaypointActivity.WaypointFragment() {

    // icon key of the point when the page was built (parameter 33, as the point edit dialog keeps it)
    private var originalIcon: String = ""

    private fun screen(): WaypointActivity = requireActivity() as WaypointActivity

    private fun point(): ProfileRecord? = (getActivity() as? WaypointActivity)?.waypoint

    override fun getLayoutResId(): Int = R.layout.point_screen_main_core

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        originalIcon = point()?.getParameter(33) ?: ""
        refreshContent()
        applyMode(screen().mode)
    }

    override fun restoreValues(savedInstanceState: Bundle) {
        // the name being edited is kept by its EditText
    }

    override fun applyMode(mode: WaypointScreen.WPT_MODE): Boolean {
        val root = view ?: return false
        val edit = mode == WaypointScreen.WPT_MODE.EDIT
        root.findViewById<View>(R.id.edit_text_name).visibility = if (edit) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.text_view_title).visibility = if (edit) View.GONE else View.VISIBLE
        return true
    }

    override fun storeValues(forceUpdate: Boolean): Boolean {
        val point = point() ?: return false
        if (view == null) {
            return true
        }
        val name = getNameText().trim()
        if (name.isEmpty()) {
            if (forceUpdate) {
                Toaster.showInfo(getString(R.string.invalid_value))
            }
            return false
        }
        point.name = name
        return true
    }

    /** Name as entered. */
    fun getNameText(): String =
        view?.findViewById<EditText>(R.id.edit_text_name)?.text?.toString() ?: point()?.name ?: ""

    /** Icon key chosen for the point (the point's icon; this page does not change it). */
    fun getNote(): String = point()?.getParameter(33) ?: ""

    /** Icon key of the point when the page was built. */
    fun getOriginalName(): String = originalIcon

    /** Folder of the point in the points database, -1 when it is in none. */
    fun getParentId(): Long = point()?.let { WaypointStore.instance.getFolderId(it.id) } ?: -1L

    /** Shows [name] as the point's name. */
    fun setName(name: String) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.text_view_title).text = name
        root.findViewById<EditText>(R.id.edit_text_name).setText(name)
    }

    /** Fills the page from the point. */
    fun refreshContent() {
        val point = point() ?: return
        val root = view ?: return
        setName(point.name)
        root.findViewById<TextView>(R.id.text_view_coordinates).text =
            CoordinateFormatter2.formatLatLon(point.location.latitude, point.location.longitude, false)
    }

    /** The point was saved: the page shows its stored values. */
    fun save() {
        refreshContent()
    }
}
