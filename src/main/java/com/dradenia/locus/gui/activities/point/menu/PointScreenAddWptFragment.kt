/*
 * Lets the user edit a Waypoint that arrives as bytes in the fragment arguments: its icon, name,
 * coordinates and description, with the activity's cache notes shown alongside. onAttach decodes
 * the arguments and registers on the EventBus, and onDestroy unregisters. createContent fills the
 * views from the waypoint and wires a three-button bar. The two apply buttons call buildWaypoint,
 * which writes the edited fields back into the same waypoint and hands it to the activity.
 * Activity results with request code 20220 update the coordinate panel and can fill an empty
 * description.
 */
package com.dradenia.locus.gui.activities.point.menu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.activities.point.PointScreen
import o.ActivityBase
import o.BundleUtils
import o.ButtonsBar
import o.BytesReader
import o.ContentBuilder
import o.ContentHolder
import o.CoordinatesViewEdit
import org.greenrobot.eventbus.EventBus
import o.EventBusEvents
import o.IconHelper
import o.IconInfo
import o.IconPicker
import o.InfoTextView
import o.OnIconSelectedListener
import o.PointResultHelper
import org.greenrobot.eventbus.Subscribe
import o.StringUtils
import o.ResourceUtils
import o.Waypoint
import o.WaypointDialogs
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Fragment where user can add a new waypoint or edit an existing one.
 */
class PointScreenAddWptFragment : DialogFragment2() {

    companion object {
        /**
         * The three keys written here are the ones onAttach reads back, so a rename must change
         * both places; the waypoint travels as its asBytes form and is rebuilt with BytesReader.
         */
        fun createArguments(gcWpt: Waypoint, requestLocation: Int, isEdit: Boolean = false): Bundle {
            val b = Bundle()
            BundleUtils.put(b, "gcWpt", gcWpt.asBytes)
            BundleUtils.put(b, "requestLocation", requestLocation)
            BundleUtils.put(b, "isEdit", isEdit)
            return b
        }
    }

    // main container
    private lateinit var act: PointScreen
    private lateinit var ibPointIcon: ImageButton

    // data container
    private var isEdit = false
    /**
     * Stays null if the arguments carry no "gcWpt" bytes, and createContent then shows only an
     * error text.
     */
    private var gcWpt: Waypoint? = null
    /**
     * A value above 0 makes createContent start a location request on the coordinate panel with
     * this code; the default 0 starts none.
     */
    private var requestLocation = 0

    // editable fields
    private lateinit var etName: EditText
    private lateinit var etAddWptDescription: EditText
    private lateinit var panelAddWptCooViewEdit: CoordinatesViewEdit

    /**
     * The title depends on isEdit, which is only read from the arguments in onAttach.
     */
    override fun getLogTag(): CharSequence {
        // define title
        return if (isEdit) {
            ResourceUtils.getS(R.string.edit)
        } else {
            ResourceUtils.getS(R.string.add_new_waypoint)
        }
    }

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle {
        return DialogFragmentEx.DisplayStyle.INLINE
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // assign reference to activity
        act = ctx as PointScreen

        // load arguments
        arguments?.let {
            gcWpt = it.getByteArray("gcWpt")?.let { wrap ->
                BytesReader(wrap).readObject(Waypoint::class.java) as Waypoint
            }
            // When a key is missing, the current field value is kept, which is 0 or false.
            requestLocation = it.getInt("requestLocation", requestLocation)
            isEdit = it.getBoolean("isEdit", isEdit)
        }

        // register event bus
        EventBus.getDefault().register(this)
    }

    override fun createContent(gen: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        // force frame layout
        gen.setScrollType(ContentBuilder.ScrollType.FRAME_LAYOUT)
        gen.setFillHeight(true)

        // load main view
        val rh = gen.inflate(R.layout.point_screen_menu_add_wpt)

        // check if waypoint exists
        val waypoint = gcWpt
        // Returning here leaves ibPointIcon, etName, the coordinate panel and the description
        // field uninitialized, so buildWaypoint and onEvent can only run after a successful pass
        // below.
        if (waypoint == null) {
            Logger4.e(null, "getDrawerContentAddWpt(),invalid container")
            val tv = rh.textView!!
            tv.setTextContent("T:Unable to prepare waypoint")
            return rh
        }

        // prepare icon button
        ibPointIcon = rh.findView(R.id.image_button_icon) as ImageButton
        // The picker only changes the button's image; buildWaypoint later reads the chosen name
        // back from the button with getIconName.
        ibPointIcon.setOnClickListener {
            IconPicker.show(act, object : OnIconSelectedListener {
                override fun onIconSelected(icon: IconInfo) {
                    IconHelper.setIcon(icon.name, ibPointIcon)
                }
            })
        }
        // parameter 33 holds the icon name
        IconHelper.setIcon(waypoint.getParameter(33) ?: "", ibPointIcon)

        // prepare name
        etName = rh.findView(R.id.edit_text_name) as EditText
        etName.setText(waypoint.name)

        // create coordinate panel
        panelAddWptCooViewEdit = CoordinatesViewEdit(act as ActivityBase, null, rh.contentView, false)
        // 20220 is the request code onEvent waits for when coordinates come back from another
        // screen.
        panelAddWptCooViewEdit.setLocation(waypoint.location, 10103, 20220)
        if (requestLocation > 0) {
            panelAddWptCooViewEdit.startLocationRequest(requestLocation)
        }

        // prepare description (parameter 30)
        etAddWptDescription = rh.findView(R.id.edit_text_description) as EditText
        etAddWptDescription.setText(waypoint.getParameter(30) ?: "")

        // prepare notes
        run {
            val subheaderNotes = rh.findView(R.id.subheader_notes) as InfoTextView
            val textViewNotes = rh.findView(R.id.text_view_notes_text) as TextView
            // The notes come from the activity's own waypoint, not from gcWpt, and the !! throws
            // if it has no gcData.
            val cache = act.getWaypoint().gcData!!
            PointScreen.setTextOrHide(cache.notes, subheaderNotes, textViewNotes)

            // clipboard content
            val sbClpTitle = rh.findView(R.id.subheader_clipboard) as InfoTextView
            val tvClpContent = rh.findView(R.id.text_view_clipboard) as TextView
            val clpContent = ""
            PointScreen.setTextOrHide(clpContent, sbClpTitle, tvClpContent)
        }

        // prepare buttons bar
        val buttons = rh.findView(R.id.buttons_bar) as ButtonsBar
        // The ids 0, 1 and 2 given here are the values matched in onButtonClicked after toInt().
        buttons.insertButton(0L, R.drawable.ic_guide_on, ButtonsBar.ButtonParams.create())
        buttons.addButton(1L, R.drawable.ic_cancel)
        buttons.addButton(2L, R.drawable.ic_ok)
        buttons.setButtonsClickListener(object : ButtonsBar.OnButtonsClickListener {
            override fun onButtonLongClicked(id: Long, view: ImageButton) {}

            override fun onButtonClicked(id: Long, view: ImageButton) {
                // Both apply buttons build in strict mode and differ only in the second argument;
                // buildWaypoint can return null, and that null is passed on to applyGcWaypoint.
                when (id.toInt()) {
                // apply waypoint with guidance
                    0 -> act.applyGcWaypoint(buildWaypoint(true), true)
                // go back to main menu
                    1 -> act.showMainMenu()
                // apply waypoint
                    2 -> act.applyGcWaypoint(buildWaypoint(true), false)
                }
            }
        })

        return rh
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregister event bus
        EventBus.getDefault().unregister(this)
    }

    // build under-editing waypoint data
    fun buildWaypoint(useStrict: Boolean): Waypoint? {
        // prepare default data
        val wptName = if (useStrict) {
            // The elvis operator applies to the whole if expression, so only a null from
            // getNonEmptyText in strict mode aborts; the raw text of the non-strict branch is
            // never null.
            StringUtils.getNonEmptyText(etName)
        } else {
            etName.text.toString()
        } ?: return null
        val wptDescription = etAddWptDescription.text.toString()
        val iconName = IconHelper.getIconName(ibPointIcon)

        // prepare location
        val wptLocation = panelAddWptCooViewEdit.getValidLocation(useStrict) ?: return null

        // update local waypoint
        return gcWpt?.apply {
            // The waypoint is changed in place and the same instance is returned, or null when
            // gcWpt is null. The icon name is stored as parameter 33 and also applied through
            // WaypointDialogs.applyIcon.
            this.addParameter(33, iconName)
            this.name = wptName
            this.location.set(wptLocation)
            this.addParameter(30, wptDescription)
            WaypointDialogs.applyIcon(this, iconName)
        }
    }

    /**
     * Delivered on the main thread, which the EditText and panel updates below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Other request codes and any result other than RESULT_OK are ignored.
        if (event.requestCode == 20220 && event.resultCode == Activity.RESULT_OK) {
            // add new coordinates
            panelAddWptCooViewEdit.onActivityResult(event.requestCode, event.resultCode, event.data)

            // try to get description
            if (etAddWptDescription.text.toString().isNullOrEmpty()) {
                // When no waypoint can be read from the result, the empty string is set.
                val gs = PointResultHelper.getWaypointFromResult(event.resultCode, event.data)
                val desc = gs?.let {
                    it.description
                } ?: ""
                etAddWptDescription.setText(desc)
            }
        }
    }
}
