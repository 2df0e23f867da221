/*
 * Edits one waypoint record that reaches the dialog as serialized bytes in the fragment arguments.
 * onAttach restores the record and the flags, and buildView fills the icon, name, coordinate and
 * description views from it and wires three buttons to the host callback. collectWaypoint writes
 * the view values back into that same record. A location picked on the map comes back as an
 * activity-result event over EventBus, and onEvent routes it into the coordinates panel.
 * collectWaypoint and onEvent need buildView to have run with a non-null waypoint, or the lateinit
 * views throw on access.
 */
package o

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dradenia.locus.core.R
import o.ResourceUtils.getS
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Dialog content for adding or editing a waypoint.
 */
class WaypointEditDialog : BaseDialogFragment() {

    private lateinit var callback: WaypointEditCallback


    private var waypoint: ProfileRecord? = null
    /**
     * A positive value is a picker request that buildView opens at once; REQUEST_LOCATION_NO (0)
     * means no picker.
     */
    private var pendingLocation = REQUEST_LOCATION_NO


    /**
     * Picks the title only: "edit" when true, "add new waypoint" when false.
     */
    private var isEdit = false

    private lateinit var iconButton: ImageButton
    private lateinit var nameEdit: EditText
    private lateinit var coordinatesPanel: CoordinatesPanel
    private lateinit var descriptionEdit: EditText

    override val title: CharSequence
        get() = if (isEdit) {
            getS(R.string.edit)
        } else {
            getS(R.string.add_new_waypoint)
        }

    override val style: BaseDialogFragment.DisplayMode
        get() = BaseDialogFragment.DisplayMode.INLINE

    /**
     * The host activity must implement WaypointEditCallback, or this cast throws. The EventBus
     * registration made here, and renewed in buildView, is paired with unregister in onDestroyView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // set values from arguments
        callback = context as WaypointEditCallback
        // With no arguments the waypoint stays null and buildView shows the warning state instead
        // of the form.
        arguments?.let { args ->
            waypoint = args.getByteArray(ARG_GC_WPT)?.let { data ->
                ProfileRecord().also { it.fromBytes(data) }
            }
            // Passing the current value as the default keeps 0 and false when a key is absent.
            pendingLocation = args.getInt(WaypointEditDialog.ARG_REQUEST_LOCATION, pendingLocation)
            isEdit = args.getBoolean(ARG_IS_EDIT, isEdit)
        }
        EventBus.getDefault().register(this)
    }

    override fun buildView(mgr: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        // EventBus rejects a second registration of the same subscriber, so the check is needed. A
        // view rebuilt after onDestroyView has unregistered must register again, since onAttach
        // does not run a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // set params
        mgr.setContainerType(ContentBuilder.ContainerType.FRAME_LAYOUT)
        mgr.setUseNarrowContainer(true)

        // add layout
        val view = mgr.inflate(R.layout.point_screen_menu_add_wpt)

        // add view
        if (waypoint == null) {
            val logger = LogCategory.default
            // The message is formatted only when the default category lets warnings through.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getDrawerContentAddWpt(), invalid container")
            }
            val statusView = view.loadingSwitcher!!
            statusView.showInfo(R.drawable.ic_warning, "T:Unable to prepare waypoint")

            // This early return leaves every lateinit view field unset.
            return view
        }

        val container = waypoint!!
        iconButton = view.findViewById<ImageButton>(R.id.image_button_icon)
        iconButton.setOnClickListener { onIconClick(it) }
        // Parameter 33 holds the icon path, the same slot collectWaypoint writes. A missing value
        // loads as an empty path.
        IconHelper.loadIcon(container.getParameter(33)
                ?: "", iconButton)

        // set name and coordinates presets
        nameEdit = view.findViewById<EditText>(R.id.edit_text_name)
        nameEdit.setText(container.name)
        // The host must also be a BaseActivity, or this cast throws.
        coordinatesPanel = CoordinatesPanel(callback as BaseActivity, null, view.getRoot(), false).also {
            // REQUEST_LOCATION_MAP is the request code that onEvent accepts when the map result
            // returns.
            it.setPoint(TrackPoint(container.location), 10103,
                    REQUEST_LOCATION_MAP)

            // set passed location
            if (pendingLocation > 0) {
                it.showPicker(pendingLocation)
            }
        }

        // set description
        descriptionEdit = view.findViewById<EditText>(R.id.edit_text_description)
        // Parameter 30 holds the description, matching what collectWaypoint stores back.
        descriptionEdit.setText(container.getParameter(30) ?: "")

        // set additional data

        // predefined notes
        WaypointEditCallback.bindSection(callback.controller.eventData!!
                .notes, view.findViewById<SubheaderView>(R.id.subheader_notes) as TextView, view.findViewById<TextView>(R.id.text_view_notes_text))

        // clipboard
        WaypointEditCallback.bindSection("", view.findViewById<SubheaderView>(R.id.subheader_clipboard) as TextView, view.findViewById<TextView>(R.id.text_view_clipboard))

        // set buttons
        val buttons = view.findViewById<ButtonsBar>(R.id.buttons_bar)
        // Button ids 0, 1 and 2 match the branches of onClick below.
        buttons.createButton(0, R.drawable.ic_guide_on,
                ButtonsBar.ButtonParams.fromWeight(1F))
        buttons.createButton(1, R.drawable.ic_cancel)
        buttons.createButton(2, R.drawable.ic_ok)
        buttons.setButtonsClickListener(object : ButtonsBar.ButtonsClickListener {
            override fun onLongClick(id: Long, button: ImageButton) {}

            override fun onClick(id: Long, button: ImageButton) {
                when (id.toInt()) {
                    0 -> {  // save, guide on
                        // collectWaypoint can return null when a check fails, and that null is
                        // handed to onSave unchanged.
                        callback.onSave(collectWaypoint(true), true)
                    }

                    1 -> {  // cancel
                        callback.onCancel()
                    }

                    2 -> {  // save
                        callback.onSave(collectWaypoint(true), false)
                    }
                }
            }
        })

        return view
    }

    private fun onIconClick(v: View) {
        IconHelper.showIconChooser(callback as BaseActivity, object : IconSelectListener {
            override fun onIconSelected(icon: SelectedIcon) {
                IconHelper.loadIcon(icon.path, iconButton)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The record is changed in place and the same instance is returned. With checkData true, an
     * empty name or invalid coordinates returns null, and the record may then be left untouched.
     * It also returns null when no waypoint was loaded.
     */
    fun collectWaypoint(checkData: Boolean): ProfileRecord? {
        // collect data
        val iconKey = IconHelper.getIconPath(iconButton)
        val name = (if (checkData) {
            InputUtils.nonEmptyText(nameEdit)
        } else {
            nameEdit.getText().toString()
        }) ?: return null
        // With checkData set, getPoint can yield null, and that aborts the whole collect before
        // the record is changed.
        val loc = coordinatesPanel.getPoint(checkData) ?: return null
        val desc = descriptionEdit.getText().toString()

        // fill waypoint
        return waypoint?.let {
            it.setParameter(33, iconKey)
            it.name = name
            // copyFrom overwrites the existing location object instead of replacing it.
            it.location.copyFrom(loc)
            it.setParameter(30, desc)
            // This runs after parameter 33 is set, so the style matches the stored icon key.
            PointStyles.applyIcon(it, iconKey)
            it
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Results for any other request code are ignored, as are cancelled or failed results
        // below.
        if (event.requestCode != REQUEST_LOCATION_MAP) {
            return
        }
        if (event.resultCode != Activity.RESULT_OK) {
            return
        }

        // set new location
        coordinatesPanel.onActivityResult(event.requestCode, event.resultCode,
                event.data)
        // Only an empty description is filled in, so text the user typed is kept. It takes the
        // name of the track AddressPicker reads from the result, or stays empty.
        if (descriptionEdit.getText().toString().length == 0) {
            val description = AddressPicker.getTrack(event.resultCode, event.data)?.let {
                it.name
            } ?: ""
            descriptionEdit.setText(description)
        }
    }

    companion object {

        const val CONTENT_ID = 8

        private const val REQUEST_LOCATION_NO = 0
        private const val REQUEST_LOCATION_MAP = 20220

        const val ARG_GC_WPT = "gcWpt"
        private val ARG_REQUEST_LOCATION = "requestLocation"
        private val ARG_IS_EDIT = "isEdit"

        /**
         * Create fragment arguments.
         */
        fun create(waypoint: ProfileRecord, requestLocation: Int): Bundle = createArguments(waypoint, requestLocation)

        /**
         * The record is stored with getAsBytes and restored with fromBytes in onAttach. isEdit
         * defaults to false, so create always builds arguments for add mode.
         */
        fun createArguments(waypoint: ProfileRecord, requestLocation: Int, isEdit: Boolean = false): Bundle {
            return Bundle().also {
                it.putByteArray(ARG_GC_WPT, waypoint.getAsBytes())
                it.putInt(ARG_REQUEST_LOCATION, requestLocation)
                it.putBoolean(ARG_IS_EDIT, isEdit)
            }
        }
    }
}
