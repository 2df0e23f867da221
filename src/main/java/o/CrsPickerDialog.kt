/*
 * Shows a dialog that cannot be cancelled, where the user picks a coordinate reference system from
 * the registry. A text filter narrows the list, and recently picked systems are listed first. show
 * puts a request code and an instance id into the arguments, and onAttach reads them back.
 * onCreateDialog builds the view and calls applyFilter, which rebuilds the whole list each time
 * the filter changes. Picking a row saves its id to the recent list in app settings, posts the id
 * and the instance id to the event bus under the request code, and closes the dialog.
 */
package o

import org.greenrobot.eventbus.EventBus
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
import java.util.ArrayList

class CrsPickerDialog : BaseDialogFragment() {

    companion object {
        private const val MAX_RECENT = 5

        /**
         * The default instanceId is the current time in milliseconds, so each opening gets its own
         * id, and that id comes back with the result.
         */
        fun show(activity: BaseActivity, requestCode: Int, instanceId: Long = System.currentTimeMillis()) {
            CrsPickerDialog().also {
                val args = Bundle().apply {
                    putInt("requestCode", requestCode)
                    putLong("instanceId", instanceId)
                }
                it.arguments = args
                DialogHelper.show(it, activity, "DIALOG_TAG_CRS_PICKER")
            }
        }
    }

    /**
     * Both values stay at -1 when the arguments do not contain them, and they are sent back
     * unchanged with the result event.
     */
    private var requestCode = -1
    private var instanceId = -1L

    /**
     * Holds the last filter applied. It is null until the first applyFilter call, so the first
     * call with an empty string still builds the list.
     */
    private var filterWord: String? = null

    private var filterEditText: EditText? = null
    private var recyclerView: RecyclerView? = null

    override fun isCancelable(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        requestCode = arguments?.getInt("requestCode", requestCode) ?: requestCode
        instanceId = arguments?.getLong("instanceId", instanceId) ?: instanceId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = CustomDialog.Builder(requireContext(), true)
            .setTitleAndIcon(com.dradenia.locus.core.gis.R.string.coordinate_reference_system, com.dradenia.locus.core.gis.R.drawable.ic_coordinates)

        // initialize view
        val v = View.inflate(requireContext(), com.dradenia.locus.core.gis.R.layout.crs_picker_dialog, null)
        builder.setView(v, true)
        filterEditText = v.findViewById(com.dradenia.locus.core.gis.R.id.edit_text_filter)
        // Every edit calls applyFilter again with the full text.
        filterEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                applyFilter(s.toString())
            }
        })
        recyclerView = v.findViewById(com.dradenia.locus.core.gis.R.id.recycler_view)

        // apply filtering
        if (savedInstanceState == null) {
            applyFilter("")
        } else {
            savedInstanceState.getString("EXTRA_S_FILTER_WORD", "").also {
                applyFilter(it)
            }
        }

        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save current state
        outState.putString("EXTRA_S_FILTER_WORD", filterEditText!!.text.toString())
    }

    private fun applyFilter(filterWord: String) {
        val orig = CrsHelper.instance.get().crsRegistry.crsList

        // skip if the filter word did not change
        if (filterWord == this.filterWord) {
            return
        }
        // save filter word
        this.filterWord = filterWord

        // construct array
        val result = arrayListOf<CrsItem>()
        val recentCrs = arrayListOf<CrsItem>()
        val recentlyUsed = readRecentIds()
        val filter = filterWord.lowercase()
        for (i in orig.indices) {
            // check if it's possible to add object to list
            val crs = orig[i]
            if (filter.isNotEmpty()) {
                val name = crs.name.toString()
                // The name is matched ignoring case, while the description is checked against the
                // lowercased word.
                val contains = name.contains(filter, ignoreCase = true)
                        || StringUtils.contains(crs.description.orEmpty(), filter)
                if (!contains) {
                    continue
                }
            }

            // CrsItem keeps the index into the registry list, not the index into result.
            val item = CrsItem(i).apply {
                this.crs = crs
                result.add(this)
            }
            // Recent items are the same objects as those in result, so they appear twice in the
            // final list.
            if (recentlyUsed.contains(crs.id)) {
                recentCrs.add(item)
            }
        }

        // sort recently used
        if (recentCrs.size > 1) {
            // Recent entries are sorted by ascending id, not by how recently they were used.
            recentCrs.sortWith(CrsIdComparator())
        }

        // add headers
        result.add(0, CrsItem.createHeader(ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.coordinate_reference_system)))

        // Example: registry ids 10, 20, 30, recent ids 30 and 10, and no filter give this list:
        // recently-used header, 10, 30, reference-system header, 10, 20, 30. With no recent
        // matches, only the second header and the filtered items remain.
        if (recentCrs.isNotEmpty()) {
            result.addAll(0, recentCrs)
            result.add(0, CrsItem.createHeader(ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.recently_used)))
        }

        // initialize listener view
        RecyclerListBuilder(requireActivity()) {

            // set converter
            converter = object : RecordConverter(requireActivity(), result) {
                override fun convert(holder: ListItemHolder, item: CrsItem, i: Int) {
                    CrsFormatter.format(item.crs!! as Crs, holder)
                }
            }

            // prepare data
            prepareRecords()
            applyChanges()

            // set event listener
            listener = object : RecordConverter.Listener {
                // The id is stored as most recent before the result is posted, so the next opening
                // lists it in the recent section.
                override fun onRecord(sender: RecordConverter, item: CrsItem, index: Int) {
                    (item.crs!! as Crs).also { crs ->
                        addRecent(crs.id)
                        Intent().apply {
                            putExtra("result", crs.id)
                            putExtra("instanceId", instanceId)
                            EventBus.getDefault().post(DialogEvents.Result(requestCode, Activity.RESULT_OK, this))
                        }
                    }
                    dismiss()
                }
            }
        }.attachTo(recyclerView!!)
    }

    private fun readRecentIds(): IntArrayList {
        val result = IntArrayList()
        // NumberParser turns each stored string back into an int.
        AppSettings.instance.get().getStringList("KEY_A_CRS_RECENTLY_USED").forEach {
            result.add(NumberParser.parse(it))
        }

        return result
    }

    private fun persistRecent(recentIds: IntArrayList) {
        val result = ArrayList<String>()
        for (i in 0 until recentIds.size) {
            result.add(recentIds.get(i).toString())
        }
        AppSettings.instance.get().setStringList("KEY_A_CRS_RECENTLY_USED", result)
    }

    /**
     * Moves id to the front of the stored list, and removes any earlier copy first so the id does
     * not appear twice.
     */
    fun addRecent(id: Int) {
        // remove if already exists
        val recentIds = readRecentIds()
        if (recentIds.contains(id)) {
            recentIds.remove(id)
        }

        // add to the first position
        recentIds.add(0, id)

        // remove if too long
        if (recentIds.size > MAX_RECENT) {
            recentIds.removeRange(MAX_RECENT, recentIds.size - MAX_RECENT)
        }

        // store to prefs
        persistRecent(recentIds)
    }

    /**
     * Orders items by ascending CRS id. Both items must have crs set.
     */
    class CrsIdComparator : Comparator<CrsItem> {
        override fun compare(o1: CrsItem, o2: CrsItem): Int {
            return (o1.crs!! as Crs).id.compareTo((o2.crs!! as Crs).id)
        }
    }
}
