/*
 * Edits one nogo place's settings: which travel modes (car, bike, foot) it applies to, an optional
 * expiry date and a radius picked from a fixed list. The dialog receives only the nogo id, and
 * onAttach looks up the settings object through EventBusHolder before onCreateView reads it. A
 * radius change is written and committed as soon as it is picked. Mode and date changes are
 * compared and written back only in onDialogClose. The shared settingsChanged flag gathers both
 * paths, and saveDecor uses it to decide whether to commit and post a NogoChanged event.
 */
package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class NogoSettingsDialog : BaseDialogFragment() {

    companion object {

        /**
         * Only the id is stored in the arguments, so the dialog always looks up the current
         * settings object again when it attaches instead of holding a passed reference.
         */
        fun showNogoDialog(host: ActivityHost, settings: NogoSettings) {
            val fragment = NogoSettingsDialog()
            fragment.arguments = Bundle().apply {
                putLong("id", settings.id)
            }
            DialogHelper.show(fragment, host, "DIALOG_TAG_NOGO")
        }

        /**
         * Spinner positions map one to one onto this array, so index i selects RADIUS_VALUES[i];
         * the order here is the order shown to the user.
         */
        private val RADIUS_VALUES = floatArrayOf(25f, 50f, 100f, 250f, 500f, 1000f)

        const val MAX_ITEMS = 8
    }

    private lateinit var settings: NogoSettings
    private var carButton: UsageButton? = null
    private var bikeButton: UsageButton? = null
    private var footButton: UsageButton? = null
    private var dateCheckBox: CheckBox? = null
    private var dateEditor: DateTimeEditor? = null
    private lateinit var radiusSpinner: Spinner

    /**
     * Set by the radius listener or by the close-time comparisons, and cleared by saveDecor after
     * it commits.
     */
    private var settingsChanged = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // try to load nogo instance
        arguments?.let {
             if (it.containsKey("id")) {
                 EventBusHolder.getInstance().getById(it.getLong("id"))?.let { settings = it }
             }
        }
        // Throws IllegalStateException when there are no arguments, no "id" key, or the lookup
        // returns null.
        check(::settings.isInitialized) {
            "Unable to start dialog without defined nogo"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.nogo_settings_dialog, null, false)

        carButton = rootView.findViewById<UsageButton>(R.id.ib_usage_car).apply {
            setImageDrawable(getIcon(R.drawable.ic_type_car))
            setCheckedColor(0)
            setChecked(settings.isCarEnabled())
        }

        bikeButton = rootView.findViewById<UsageButton>(R.id.ib_usage_bike).apply {
            setImageDrawable(getIcon(R.drawable.ic_type_cycle))
            setCheckedColor(0)
            setChecked(settings.isBikeEnabled())
        }

        footButton = rootView.findViewById<UsageButton>(R.id.ib_usage_foot).apply {
            setImageDrawable(getIcon(R.drawable.ic_type_walking))
            setCheckedColor(0)
            setChecked(settings.isFootEnabled())
        }

        // find UI references
        radiusSpinner = rootView.findViewById(R.id.spinner_radius)

        // nogo date
        val editor = DateTimeEditor(rootView.context, rootView, false)
        editor.setShowTime(false)
        // A validUntil of 0 means the nogo never expires; the editor then defaults to now plus 7
        // days (604800000 ms) so that ticking the box gives a usable date.
        if (settings.getValidUntil() == 0L) {
            editor.setTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7))
        } else {
            editor.setTime(settings.getValidUntil())
        }
        dateEditor = editor

        // add date picker event
        val checkBox = rootView.findViewById<CheckBox>(R.id.checkbox_toggle_date)
        checkBox.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            dateEditor!!.setEnabled(checked)
        }
        // The box is first set to the opposite of the wanted state and then toggled by
        // performClick, which runs the listener and syncs the editor. With validUntil 0 it goes
        // checked, then unchecked, and the editor is disabled; with a date it goes unchecked, then
        // checked, and the editor is enabled.
        checkBox.setChecked(settings.getValidUntil() == 0L)
        checkBox.performClick()

        dateCheckBox = checkBox

        // setup header
        val topHeader = rootView.findViewById<DialogHeaderView>(R.id.top_header)
        topHeader.setTextPrim("Nogo place")
        topHeader.setIcon(R.drawable.ic_add_nogo_place)

        // add menu action
        topHeader.setMenuItem(R.drawable.ic_more_ver) { anchor ->
            // open new menu
            ActionPopupMenu(requireActivity(), anchor).apply {
                setButton(1, R.string.delete, R.drawable.ic_delete)
                AppContext3.getInstance().getHelp().show(this, 14)
                setOnResult {
                    when (it.getItemId()) {

                        // delete event
                        1L -> ConfirmDialogs.showConfirm(requireActivity(), anchor) {
                            EventBusHolder.getInstance()
                                    .deleteSettings(settings)
                                    .commit(MeasureState.defaultState())
                            dismissDialog()
                        }

                        // Shows the help message for the same help id that was passed to show()
                        // above.
                        1367L -> AppContext3.getInstance().getHelp().showMessage(topHeader.context, 14)
                    }
                    true
                }

                // show this menu
                show()
            }
        }

        setupRadiusSpinner()

        return rootView
    }

    /**
     * Builds one checkable drawable per travel mode from two variants of the type icon: one
     * composed with an ok icon on the positive colour, and one with a cancel icon on the negative
     * colour.
     */
    private fun getIcon(resId: Int): Drawable {
        // prepare basic icons
        val iconActive = IconBuilder.fromResource(resId)
                .setStyle(IconStyle.DEFAULT)
                .toBitmap()
        val iconOk = IconBuilder.fromResource(R.drawable.ic_ok)
                .setColor(AppColors.getIconColor())
                .toBitmap()
                .let { BitmapComposer(it).apply { setBackgroundColor(AppColors.getPositiveColor()) } }
                .compose(iconActive)
        val iconCancel = IconBuilder.fromResource(R.drawable.ic_cancel)
                .setColor(AppColors.getIconColor())
                .toBitmap()
                .let { BitmapComposer(it).apply { setBackgroundColor(AppColors.getNegativeColor()) } }
                .compose(iconActive)

        return StateDrawables.checkable(iconOk.asDrawable(), iconCancel.asDrawable())
    }

    override fun setupDialog(dialog: DialogLayout, style: DialogStyle) {
        super.setupDialog(dialog, style)
        updateDialog()
    }

    override fun onDialogClose() {
        super.onDialogClose()

        // ensure we have all data
        if (!::settings.isInitialized) return
        if (dateCheckBox == null) return
        if (dateEditor == null) return

        // check car usage
        if (settings.isCarEnabled() != carButton!!.isChecked()) {
            settings.setCarEnabled(carButton!!.isChecked())
            settingsChanged = true
        }

        // check bike usage
        if (settings.isBikeEnabled() != bikeButton!!.isChecked()) {
            settings.setBikeEnabled(bikeButton!!.isChecked())
            settingsChanged = true
        }

        // check foot usage
        if (settings.isFootEnabled() != footButton!!.isChecked()) {
            settings.setFootEnabled(footButton!!.isChecked())
            settingsChanged = true
        }

        // check date validity
        val date = settings.getValidUntil()
        if (dateCheckBox!!.isChecked()) {
            settings.setValidUntil(dateEditor!!.getTime())
        } else {
            settings.setValidUntil(0L)
        }
        if (settingsChanged || settings.getValidUntil() != date) {
            settingsChanged = true
        }

        // save changed settings
        saveDecor()
    }

    private fun setupRadiusSpinner() {
        // prepare radius spinner and find previous used value
        val radii = ArrayList<CharSequence>()
        for (value in RADIUS_VALUES) {
            radii.add(UnitsFormat.getDistanceFormatter().formatDistance(value))
        }
        // The current radius is preselected by its formatted text, so the formatting used for the
        // list and for the preselection must match.
        SpinnerHelper.setup(radiusSpinner, radii.toTypedArray(),
                UnitsFormat.getDistanceFormatter().formatDistance(settings.getRadius()),
                object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // Returns without committing when the reported value already equals the stored
                // radius, as with the initial selection callback.
                if (RADIUS_VALUES[i] == settings.getRadius()) {
                    return
                }

                // apply new radius
                settings.setRadius(RADIUS_VALUES[i])
                // The radius is committed at once, unlike the other fields. The flag is still set
                // so that closing the dialog posts NogoChanged.
                EventBusHolder.getInstance().commit(MeasureState.defaultState())
                settingsChanged = true
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        })
    }

    /**
     * The flag is cleared before the commit and the event, so a second call without new changes
     * posts nothing.
     */
    private fun saveDecor() {
        if (settingsChanged) {
            settingsChanged = false
            EventBusHolder.getInstance().commit(MeasureState.defaultState())
            EventBus.getDefault().post(GuidanceEvents.NogoChanged(settings))
        }
    }
}
