package com.dradenia.locus.gis.features.cooPicker

import common.CustomDialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.gis.R
import o.AppSettings
import o.CrsHelper
import o.CrsEntity
import o.CrsViewBinder
import org.greenrobot.eventbus.EventBus
import o.EventBusEvents
import o.FragmentUtils
import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.ProjFactory
import o.RecentCrsList
import o.SpinnerItem
import o.ResourceUtils
import java.util.ArrayList
import java.util.Locale

/**
 * Implements a dialog where user can choose desired coordinate reference system.
 */
class CrsPickerDialog : DialogFragmentEx() {

    companion object {

        /**
         * Show dialog on top of given activity.
         *
         * @param act current activity to which a fragment should be attached
         * @param requestCode request code which should be used when sending result
         * @param instanceId instance ID, for case when multiple instances of this dialog are shown
         */
        fun show(act: Activity?, requestCode: Int, instanceId: Long = System.currentTimeMillis()) {
            val dialog = CrsPickerDialog()
            val extras = Bundle().apply {
                putInt("requestCode", requestCode)
                // The instance ID is echoed back in the result so a caller can tell which picker
                // answered.
                putLong("instanceId", instanceId)
            }
            dialog.arguments = extras
            FragmentUtils.show(dialog, act, "DIALOG_TAG_CRS_PICKER")
        }
    }

    // code returned with result event
    private var requestCode = -1

    // instance ID. It's needed to distinguish between multiple instances of this dialog
    private var instanceId: Long = -1L

    // view elements
    private var filterEdit: EditText? = null
    private var recyclerView: RecyclerView? = null

    // cached values
    private var lastFilter: String? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Without arguments, requestCode stays -1 and instanceId stays -1.
        requestCode = arguments?.getInt("requestCode", requestCode) ?: requestCode
        instanceId = arguments?.getLong("instanceId", instanceId) ?: instanceId
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // create builder object
        val b = CustomDialog.Builder(requireActivity(), true)
            .setTitle(R.string.coordinate_reference_system, R.drawable.ic_coordinates)

        // prepare content view
        val v = View.inflate(activity, R.layout.crs_picker_dialog, null)
        b.setView(v, true)
        filterEdit = v.findViewById(R.id.edit_text_filter)
        filterEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                applyFilter(s.toString())
            }
        })
        // The list is rebuilt into this view on every filter change.
        recyclerView = v.findViewById(com.dradenia.locus.core.R.id.recycler_view)

        // update data
        if (savedInstanceState == null) {
            // lastFilter starts as null, so this first call with "" always builds the list.
            applyFilter("")
        } else {
            // Restores the filter word stored by onSaveInstanceState.
            applyFilter(savedInstanceState.getString("EXTRA_S_FILTER_WORD", ""))
        }

        return b.create()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putString("EXTRA_S_FILTER_WORD", filterEdit!!.text.toString())
    }

    /**
     * Load list of "recently" used coordinate systems.
     */
    private fun loadRecent(): RecentCrsList {
        val entities = RecentCrsList()
        for (item in AppSettings.instance.settings.getStringList("KEY_A_CRS_RECENTLY_USED")) {
            // Entries are kept in stored order, most recent first, as addRecent writes them.
            entities.add(NumberParser.parseInt(item))
        }
        return entities
    }

    /**
     * Apply new filter word to currently shown data.
     *
     * @param filter filter word to apply to data
     */
    private fun applyFilter(filter: String) {
        val factory = CrsHelper.crsManager
        val dataList = factory.repository?.all ?: emptyList()

        // check if equal
        if (filter == lastFilter) {
            // Skips rebuilding when the text is unchanged, e.g. after a watcher call that does not
            // alter the filter.
            return
        }
        lastFilter = filter

        // apply filter
        val items = ArrayList<SpinnerItem>()
        val recentItems = ArrayList<SpinnerItem>()
        val recentCrs = loadRecent()
        // Lower-cased with Locale.ROOT so case folding does not depend on the device language;
        // the name is lower-cased the same way before it is compared.
        val cleanFilter = filter.lowercase(Locale.ROOT)

        dataList.forEachIndexed { i, coo ->
            // check if correspond with filter
            if (cleanFilter.isNotEmpty()
                    && !coo.srid.toString().contains(cleanFilter)
                    && !coo.name.lowercase(Locale.ROOT).startsWith(cleanFilter)) {
                return@forEachIndexed
            }

            // add item to list
            val item = SpinnerItem(i).also {
                it.setRecord(coo)
            }
            items += item

            // add recently used into specific list
            if (recentCrs.contains(coo.srid)) {
                // A recent CRS is added to both lists, so it appears in the recent section and
                // again in the full list.
                recentItems += item
            }
        }

        // apply sorting
        if (recentItems.size > 1) {
            // Recent items are shown by ascending code, not by how recently they were used.
            recentItems.sortBy { (it.record as CrsEntity).srid }
        }

        // apply list of recent items to the main list
        items.add(0, SpinnerItem.createHeader(ResourceUtils.getS(R.string.coordinate_reference_system)))
        if (recentItems.isNotEmpty()) {
            items.addAll(0, recentItems)
            items.add(0, SpinnerItem.createHeader(ResourceUtils.getS(R.string.recently_used)))
        }

        // refresh content
        MenuListBuilder(requireActivity()) {
            setAdapter(object : MenuAdapter(requireActivity(), items) {
                override fun bindItem(view: MapThemeListView, item: SpinnerItem, position: Int) {
                    // header rows show their title only
                    val coo = item.record as? CrsEntity ?: return
                    CrsViewBinder.bind(coo, view)
                }
            })
            setup()
            setupDivider()
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    val coo = item.record as? CrsEntity ?: return
                    // The chosen code is saved as most recent before the result is sent.
                    addRecent(coo.srid)

                    // return selected coordinate
                    EventBusEvents.ActivityResultEvent(requestCode, Activity.RESULT_OK, Intent().apply {
                        putExtra("result", coo.srid)
                        putExtra("instanceId", instanceId)
                    }).let {
                        // The result goes out as an event bus ActivityResultEvent with the CRS
                        // code under "result", not through setResult.
                        EventBus.getDefault().post(it)
                    }

                    // dismiss a dialog
                    dismiss()
                }
            })
        }.attachTo(recyclerView!!)
    }

    /**
     * Auto display disabled.
     */
    override fun isAutoDisplayEnabled(): Boolean {
        return false
    }

    /**
     * Add given CRS code to the list of "recently" used.
     */
    fun addRecent(code: Int) {
        // remove old value
        val entities = loadRecent()
        // Removing an existing entry before inserting at the front moves it to the top without
        // duplicating it.
        if (entities.contains(code)) {
            entities.remove(code)
        }

        // insert new value
        entities.add(0, code)

        // check list size - max. 5 elements here
        if (entities.size() > 5) {
            entities.removeRange(5, entities.size() - 5)
        }

        // save updated list
        saveRecent(entities)
    }

    /**
     * Save given list of "recently" used coordinate systems.
     */
    private fun saveRecent(entities: RecentCrsList) {
        val items = ArrayList<String>()
        for (i in 0 until entities.size()) {
            items += entities[i].toString()
        }
        // Codes are stored as strings in list order and parsed back as integers by loadRecent.
        AppSettings.instance.settings.setStringList("KEY_A_CRS_RECENTLY_USED", items)
    }
}
