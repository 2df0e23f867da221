/*
 * Bottom-sheet editor for one nogo place, which it looks up by id in NoGoTools when it attaches.
 * createContentView fills the three usage toggles, the expiry date picker with its checkbox and
 * the radius spinner from that place, and the header menu offers deletion and help. Radius changes
 * are written to the place as soon as they are picked, while usage flags and expiry are copied
 * back in onPause. The changed flag collects edits from both paths so that dispatchPlaceUpdate
 * notifies NoGoTools and posts one NoGoChanged event per batch of edits.
 */
package com.dradenia.locus.data.directions.nogo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.concurrent.TimeUnit
import o.ActivityBase
import o.AppContext
import common.BadgeDrawer
import o.BottomSheetController
import o.CheckableButton as CheckableIconButton
import o.DateTimeEditor as DateTimePicker
import o.BottomSheetDialogEx
import o.HelpButtons
import o.IconLoader
import o.IconSize
import o.MapEvents
import o.MapThemeListView
import app.NoGoPlace
import app.NoGoTools
import common.StateDrawables
import o.ThemeColors
import app.UiUtils
import o.DisplayFormatter
import o.SpinnerHelper
import o.toDrawable
import org.greenrobot.eventbus.EventBus

class NogoSettingsDialog : BottomSheetDialogFragmentEx() {

    /**
     * Assigned only in onAttach from the id argument, so every later callback can assume it is
     * set.
     */
    private lateinit var noGoPlace: NoGoPlace
    private var footUsage: CheckableIconButton? = null
    private var bikeUsage: CheckableIconButton? = null
    private var carUsage: CheckableIconButton? = null
    private var toggleDateCheckBox: CheckBox? = null
    private var dateTimePicker: DateTimePicker? = null
    private lateinit var spinnerRadius: android.widget.Spinner
    /**
     * Set by the radius listener and by onPause when a value differs, and cleared by
     * dispatchPlaceUpdate after it notifies.
     */
    private var changed: Boolean = false

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // check for ID
        arguments?.let {
            if (it.containsKey("id")) {
                // An id with no matching place leaves noGoPlace unset, which the check below turns
                // into an exception.
                NoGoTools.getInstance().findPlace(it.getLong("id"))?.let { p -> noGoPlace = p }
            }
        }

        // thrown exception if nogo is not set, should never happens
        if (!::noGoPlace.isInitialized) {
            throw IllegalStateException("Unable to start dialog without defined nogo")
        }
    }

    @SuppressLint("RestrictedApi")
    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.nogo_settings_dialog, null, false)

        // set details
        carUsage = view.findViewById<CheckableIconButton>(R.id.ib_usage_car).apply {
            setImageDrawable(createUsageIcon(R.drawable.ic_type_car))
            setCheckedColor(0)
            isChecked = noGoPlace.isCarUsage
        }
        bikeUsage = view.findViewById<CheckableIconButton>(R.id.ib_usage_bike).apply {
            setImageDrawable(createUsageIcon(R.drawable.ic_type_cycle))
            setCheckedColor(0)
            isChecked = noGoPlace.isBikeUsage
        }
        footUsage = view.findViewById<CheckableIconButton>(R.id.ib_usage_foot).apply {
            setImageDrawable(createUsageIcon(R.drawable.ic_type_walking))
            setCheckedColor(0)
            isChecked = noGoPlace.isFootUsage
        }
        spinnerRadius = view.findViewById(R.id.spinner_radius)

        // picker for time
        dateTimePicker = DateTimePicker(view.context, view, false).apply {
            setTimeVisible(false)
            // by default set one week
            if (noGoPlace.time == 0L) {
                timeInMillis = System.currentTimeMillis() +
                        TimeUnit.DAYS.toMillis(7)
            } else {
                timeInMillis = noGoPlace.time
            }

        }
        // The checkbox decides whether onPause saves the picker's time or 0, so 0 means the place
        // has no expiry date.
        toggleDateCheckBox = view.findViewById<CheckBox>(R.id.checkbox_toggle_date)
            .apply {
                // Keeps the picker enabled only while the checkbox is checked; the listener is set
                // before isChecked so it fires during setup.
                setOnCheckedChangeListener { _, isChecked -> dateTimePicker!!.setEnabled(isChecked) }
                isChecked = noGoPlace.time == 0L
                // performClick toggles the box, so it ends up as time != 0. For time 0 it goes
                // true then false, leaving the picker disabled; for a stored time it goes false
                // then true, enabling it.
                performClick()
            }

        // set header
        view.findViewById<MapThemeListView>(R.id.top_header).apply {
            setTextPrim("Nogo place")
            setIcon(R.drawable.ic_add_nogo_place)
            setMenuItem(R.drawable.ic_more_ver,  {
                val popup = PopupMenuEx(requireActivity(), it)
                // add items
                popup.addItem(1L, R.string.delete, R.drawable.ic_delete)

                // add buttons
                HelpButtons.addHelpItem(popup, 14)

                // listen for items
                popup.setFilter { i ->
                    when (i.id) {
                        // Deletion happens only after confirmation; removePlace's result is
                        // notified, then the sheet closes.
                        1L -> {
                            // confirm deletion
                            UiUtils.confirm(requireActivity(), it) {
                                NoGoTools.getInstance().removePlace(noGoPlace).notifyChange()
                                dismiss()
                            }

                        }
                        1365L -> {
                            HelpButtons.showHelp(requireContext(), 14)
                        }

                    }

                    // Every item is reported as handled, including ids matched by neither branch.
                    true
                }

                // show popup
                popup.show()

            })
        }
        setupRadiusSpinner()

        return view
    }

    override fun onDialogCreated(dia: BottomSheetDialogEx, controller: BottomSheetController) {
        super.onDialogCreated(dia, controller)

        // Opens the sheet fully expanded rather than at its peek height.
        controller.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Composes one base icon twice, once with an ok badge in the success color and once with a
     * cancel badge in the error color. Both go to StateDrawables, so each usage button's image
     * follows its checked state.
     */
    private fun createUsageIcon(icon: Int): Drawable {
        // build base icon
        val iconBase = IconLoader.INSTANCE.load(icon).size(IconSize.DEFAULT).get()
        // build icon for positive action
        val iconOk = BadgeDrawer(
                IconLoader.INSTANCE.load(R.drawable.ic_ok).tint(ThemeColors.instance.highlight()).drawable)
            .apply {
                setColor(ThemeColors.instance.success())
            }.compose(iconBase)
        // build icon for negative state
        val iconCancel = BadgeDrawer(
                IconLoader.INSTANCE.load(R.drawable.ic_cancel).tint(ThemeColors.instance.highlight()).drawable)
            .apply {
                setColor(ThemeColors.instance.error())
            }.compose(iconBase)
        // build state drawable
        return StateDrawables.instance.create(iconOk.toDrawable(), iconCancel.toDrawable())
    }

    override fun onPause() {
        super.onPause()
        // save details

        if (::noGoPlace.isInitialized && toggleDateCheckBox != null && dateTimePicker != null) {


            if (noGoPlace.isCarUsage != carUsage!!.isChecked) {
                noGoPlace.isCarUsage = carUsage!!.isChecked
                changed = true
            }

            if (noGoPlace.isBikeUsage != bikeUsage!!.isChecked) {
                noGoPlace.isBikeUsage = bikeUsage!!.isChecked
                changed = true
            }
            if (noGoPlace.isFootUsage != footUsage!!.isChecked) {
                noGoPlace.isFootUsage = footUsage!!.isChecked
                changed = true
            }
            // Kept so that a change of expiry can be detected after it is overwritten.
            var previousTime = noGoPlace.time

            if (toggleDateCheckBox!!.isChecked) {
                noGoPlace.time = dateTimePicker!!.timeInMillis
            } else {
                noGoPlace.time = 0
            }

            // For example, a place with time 0 whose box stays unchecked is written 0 again and
            // adds no change.
            changed = changed || previousTime != noGoPlace.time

            // Usage and expiry edits reach other code only through this call, so they are
            // published each time the dialog pauses.
            dispatchPlaceUpdate()
        }

    }

    private fun setupRadiusSpinner(){
        var radii: MutableList<CharSequence> = mutableListOf()

        for (f in radiusValues) {
            // Labels are built in the same order as radiusValues, so a spinner index maps directly
            // to a radius.
            radii.add(DisplayFormatter.settings.formatDistance(f.toDouble(), true))
        }

        // The initial selection is passed as the formatted label of the current radius, matched
        // against the same formatting used for the list.
        SpinnerHelper.setupSpinner(spinnerRadius, radii.toTypedArray(),
            DisplayFormatter.settings.formatDistance(noGoPlace.radius.toDouble(), true),
            object: android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: android.widget.AdapterView<*>, view: View, index: Int, id: Long) {
                    // Picking the radius already stored does nothing, so only a real change
                    // notifies and marks the place dirty.
                    if (radiusValues[index] != noGoPlace.radius) {
                        noGoPlace.radius = radiusValues[index]
                        // Unlike the other settings, radius is applied and notified immediately;
                        // onPause then publishes it again with the event.
                        NoGoTools.getInstance().notifyChange()
                        changed = true
                    }
                }

                override fun onNothingSelected(adapterView: android.widget.AdapterView<*>) {
                }
            }
        )
    }

    private fun dispatchPlaceUpdate()  {
        // Resetting the flag first means a second pause without new edits sends nothing.
        if (changed) {
            changed = false
            NoGoTools.getInstance().notifyChange()
            EventBus.getDefault().post(MapEvents.NoGoChanged(noGoPlace))
        }
    }

    companion object {
        /**
         * Only the id is passed, so the place must still be registered in NoGoTools when the
         * dialog attaches.
         */
        fun show(act: ActivityBase, nogo: NoGoPlace) {
            val dialog = NogoSettingsDialog().apply {
                arguments = Bundle().apply {
                    putLong("id", nogo.id)
                }
            }
            act.showDialogFragment(dialog, "DIALOG_TAG_NOGO")
        }

        /**
         * The fixed radius choices, in spinner order; a stored radius outside this list has no
         * matching label.
         */
        private val radiusValues = floatArrayOf(25f, 50f, 100f, 500f, 1000f)
    }


}
