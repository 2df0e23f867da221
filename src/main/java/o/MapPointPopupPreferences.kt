/*
 * Keeps the settings for the map point popup: a label mode index plus on/off flags for basic
 * content, context actions and geocaching items, stored in AppSettings under fixed keys. The init
 * block attaches AppSettings.instance as the store. load and save then move every field from and
 * to that store, and load uses each field's current value as the default for a missing key.
 * PopupPrefsView builds the page from a layout and seeds its checkboxes and spinner from the
 * fields. It writes each user change straight back into the same preferences object, then asks for
 * a relayout.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Spinner
import com.dradenia.locus.core.R

class MapPointPopupPreferences : PreferencePage(
        R.string.pref_point_label_content, R.string.pref_point_label_content_desc,
        "PREF_MAP_POINT_POPUP") {

    companion object

    /**
     * Index into the three-entry spinner built in buildView, whose items are the never, on_hower
     * and always strings in that order, so valid values are 0 to 2. The starting value comes from
     * an integer resource.
     */
    var labelsMode = ResourceUtils.getInt(R.integer.DEFAULT_MAP_POINT_POPUP_SMALL_LABELS)
        private set
    /**
     * These initial values act as defaults: load passes each one to store.get, so a value is
     * replaced only when its key is present.
     */
    var showAltitude = true
        private set
    var details = true
        private set
    var navigateTo = true
        private set
    var guideTo = true
        private set
    var compass = true
        private set
    var edit = false
        private set
    var hide = true
        private set
    var delete = false
        private set

    // geocaching
    var gcParentCache = true
        private set
    var gcHint = true
        private set
    var gcLoadWpts = false
        private set
    var gcLogVisit = true
        private set

    /**
     * Attaches the shared AppSettings instance as this page's store as soon as the object is
     * built.
     */
    init {
        setStore(AppSettings.instance)
    }

    /**
     * Each read falls back to the field's current value, so on a fresh object with no stored keys
     * the declared defaults remain, e.g. edit stays false and hide stays true. Only the labels key
     * comes from a string resource; the flags use literal keys that must match those in save.
     */
    override fun load(store: AppSettings) {
        // labels mode
        labelsMode = store.get(ResourceUtils.getString(R.string.KEY_I_MAP_POINT_POPUP_SMALL_LABELS), labelsMode)

        // basic content
        showAltitude = store.get("KEY_B_MAP_POINT_POPUP_SHOW_ALTITUDE", showAltitude)
        details = store.get("KEY_B_MAP_POINT_POPUP_DETAILS", details)
        navigateTo = store.get("KEY_B_MAP_POINT_POPUP_NAVIGATE_TO", navigateTo)
        guideTo = store.get("KEY_B_MAP_POINT_POPUP_GUIDE_TO", guideTo)
        compass = store.get("KEY_B_MAP_POINT_POPUP_COMPASS", compass)
        edit = store.get("KEY_B_MAP_POINT_POPUP_EDIT", edit)
        hide = store.get("KEY_B_MAP_POINT_POPUP_HIDE", hide)
        delete = store.get("KEY_B_MAP_POINT_POPUP_DELETE", delete)

        // geocaching
        gcParentCache = store.get("KEY_B_MAP_POINT_POPUP_GC_PARENT_CACHE", gcParentCache)
        gcHint = store.get("KEY_B_MAP_POINT_POPUP_GC_HINT2", gcHint)
        gcLoadWpts = store.get("KEY_B_MAP_POINT_POPUP_GC_LOAD_WPTS", gcLoadWpts)
        gcLogVisit = store.get("KEY_B_MAP_POINT_POPUP_GC_LOG_VISIT", gcLogVisit)
    }

    /**
     * Writes every field unconditionally, mirroring load key for key; renaming a key in only one
     * of the two methods would leave the stored value unreachable.
     */
    override fun save(store: AppSettings) {
        // labels mode
        store.put(ResourceUtils.getString(R.string.KEY_I_MAP_POINT_POPUP_SMALL_LABELS), labelsMode)

        // basic content
        store.put("KEY_B_MAP_POINT_POPUP_SHOW_ALTITUDE", showAltitude)
        store.put("KEY_B_MAP_POINT_POPUP_DETAILS", details)
        store.put("KEY_B_MAP_POINT_POPUP_NAVIGATE_TO", navigateTo)
        store.put("KEY_B_MAP_POINT_POPUP_GUIDE_TO", guideTo)
        store.put("KEY_B_MAP_POINT_POPUP_COMPASS", compass)
        store.put("KEY_B_MAP_POINT_POPUP_EDIT", edit)
        store.put("KEY_B_MAP_POINT_POPUP_HIDE", hide)
        store.put("KEY_B_MAP_POINT_POPUP_DELETE", delete)

        // geocaching
        store.put("KEY_B_MAP_POINT_POPUP_GC_PARENT_CACHE", gcParentCache)
        store.put("KEY_B_MAP_POINT_POPUP_GC_HINT2", gcHint)
        store.put("KEY_B_MAP_POINT_POPUP_GC_LOAD_WPTS", gcLoadWpts)
        store.put("KEY_B_MAP_POINT_POPUP_GC_LOG_VISIT", gcLogVisit)
    }

    /**
     * Returns a new holder on each call; the holder reaches this object later through page.
     */
    override fun createViewHolder(context: ViewContext): PageViewHolder<*> {
        return PopupPrefsView()
    }

    /**
     * This holder is the single listener for every checkbox, and onCheckedChanged tells the boxes
     * apart by reference.
     */
    class PopupPrefsView : PageViewHolder<Any>(), CompoundButton.OnCheckedChangeListener {

        // view variables
        private lateinit var v: View
        /**
         * Assigned in buildView; reading any of these before createView has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var cbShowAltitude: CheckBox
        private lateinit var cbDetails: CheckBox
        private lateinit var cbNavigateTo: CheckBox
        private lateinit var cbGuideTo: CheckBox
        private lateinit var cbCompass: CheckBox
        private lateinit var cbEdit: CheckBox
        private lateinit var cbHide: CheckBox
        private lateinit var cbDelete: CheckBox

        // geocaching
        private lateinit var cbgcParentCache: CheckBox
        private lateinit var cbgcHint: CheckBox
        private lateinit var cbgcLoadWpts: CheckBox
        private lateinit var cbgcLogVisit: CheckBox

        override fun createView(context: Bundle?, page: PreferencePage?): PageLayout {
            // The cast throws ClassCastException if the holder is given any other page type.
            return buildView(context, page as MapPointPopupPreferences)
        }

        protected fun buildView(context: Bundle?, prefs: MapPointPopupPreferences): PageLayout {
            // inflate layout
            val layoutId = R.layout.pref_map_point_popup
            // Inflated without a parent; it is handed to PageLayout.Builder through setContent at
            // the end.
            v = View.inflate(getContext(), layoutId, null)

            val spinner: Spinner = v.findViewById(R.id.spinner_labels_mode)

            // basic settings
            cbShowAltitude = v.findViewById(R.id.checkbox_show_altitude)
            // Altitude has no icon row, so it is bound by hand rather than through bindRow,
            // keeping the same order: value first, then listener.
            cbShowAltitude.isChecked = prefs.showAltitude
            cbShowAltitude.setOnCheckedChangeListener(this)
            cbDetails = bindRow(R.id.image_view_details, R.id.checkbox_details,
                    R.drawable.ic_info, prefs.details)
            cbNavigateTo = bindRow(R.id.image_view_navigate_to, R.id.checkbox_navigate_to,
                    R.drawable.ic_directions, prefs.navigateTo)
            cbGuideTo = bindRow(R.id.image_view_guide_to, R.id.checkbox_guide_to,
                    R.drawable.ic_guide_on, prefs.guideTo)
            cbCompass = bindRow(R.id.image_view_compass, R.id.checkbox_compass,
                    R.drawable.ic_compass, prefs.compass)
            cbEdit = bindRow(R.id.image_view_edit, R.id.checkbox_edit,
                    R.drawable.ic_edit, prefs.edit)
            cbHide = bindRow(R.id.image_view_hide, R.id.checkbox_hide,
                    R.drawable.ic_hide, prefs.hide)
            cbDelete = bindRow(R.id.image_view_delete, R.id.checkbox_delete,
                    R.drawable.ic_delete, prefs.delete)
            cbgcParentCache = bindRow(R.id.image_view_gc_parent_cache, R.id.checkbox_gc_parent_cache,
                    R.drawable.ic_gc, prefs.gcParentCache)
            cbgcHint = bindRow(R.id.image_view_gc_hint, R.id.checkbox_gc_hint,
                    R.drawable.ic_hint, prefs.gcHint)
            cbgcLoadWpts = bindRow(R.id.image_view_gc_load_wpts, R.id.checkbox_gc_load_wpts,
                    R.drawable.ic_gc_waypoints, prefs.gcLoadWpts)
            cbgcLogVisit = bindRow(R.id.image_view_gc_log_visit, R.id.checkbox_gc_log_visit,
                    R.drawable.ic_field_notes, prefs.gcLogVisit)

            // set mode labels
            val itemNever = ResourceUtils.getString(R.string.never)
            val itemMouse = ResourceUtils.getString(R.string.on_hower)
            val itemAlways = ResourceUtils.getString(R.string.always)
            val items: Array<CharSequence> = arrayOf(itemNever, itemMouse, itemAlways)
            // items[prefs.labelsMode] picks the initial selection, so a stored mode of 1
            // preselects the on_hower entry, and a value outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            SpinnerHelper.setItems(spinner, items, items[prefs.labelsMode],
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // The spinner position is used directly as the mode value because the
                            // items array is ordered to match the mode numbering.
                            prefs.labelsMode = position
                            // refresh preference view layout
                            relayout()
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })

            // hide headers and context menu
            if (!ResourceUtils.getBoolean(R.bool.point_popup_setup_content)) {
                FabHelper.hide(v.findViewById(R.id.header_basic_settings))
                FabHelper.hide(v.findViewById(R.id.header_context_menu))
                FabHelper.hide(v.findViewById(R.id.view_group_context_menu))
            }

            // finally build complete content
            val builder = PageLayout.Builder(getContext(), true)
                    .setHeader(R.string.pref_point_label_content, R.drawable.ic_settings_map)
            return builder.setContent(v, true).build()
        }

        /**
         * Sets the row's icon, checks the box to the stored value, and only then attaches the
         * listener, so seeding the initial state does not call onCheckedChanged or relayout.
         */
        private fun bindRow(ivId: Int, cbId: Int, icon: Int, value: Boolean): CheckBox {
            val iv = v.findViewById<ImageView>(ivId)
            iv.setImageResource(icon)

            val out = v.findViewById<CheckBox>(cbId)
            out.isChecked = value
            out.setOnCheckedChangeListener(this)
            return out
        }

        override fun onCheckedChanged(cb: CompoundButton, isChecked: Boolean) {
            // Reads the owning page when the event fires instead of keeping the prefs passed to
            // buildView. Changes update the preferences object in memory only; nothing in this
            // holder calls save.
            val prefs = page as MapPointPopupPreferences
            // when compares each branch with equals, which for views is identity. A CompoundButton
            // that matches no branch changes no field, but relayout still runs below.
            when (cb) {
                cbShowAltitude -> prefs.showAltitude = isChecked
                cbDetails -> prefs.details = isChecked
                cbNavigateTo -> prefs.navigateTo = isChecked
                cbGuideTo -> prefs.guideTo = isChecked
                cbCompass -> prefs.compass = isChecked
                cbEdit -> prefs.edit = isChecked
                cbHide -> prefs.hide = isChecked
                cbDelete -> prefs.delete= isChecked

                // geocaching
                cbgcParentCache -> prefs.gcParentCache = isChecked
                cbgcHint -> prefs.gcHint = isChecked
                cbgcLoadWpts -> prefs.gcLoadWpts = isChecked
                cbgcLogVisit -> prefs.gcLogVisit = isChecked
            }

            // refresh layout of the view
            relayout()
        }
    }
}
