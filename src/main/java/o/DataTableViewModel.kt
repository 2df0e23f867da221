/*
 * Backs a paged data table screen. loadFromIntent must run first, because every other call reads
 * the lateinit project, layer, items and dataTable. load fetches a page on the IO dispatcher and
 * appends it on the main thread to the shared rows list, which rowsLiveData publishes. The loading
 * flag keeps fetches from overlapping, and hasMore ends paging after a short page. EventBus data
 * change events refetch the loaded rows; the registration lasts from construction to onCleared.
 */
package o

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

class DataTableViewModel : ViewModel() {

    private companion object {}

    enum class LoadState { LOADING, NO_MORE_DATA_AVAILABLE }

    lateinit var project: Project
        private set
    lateinit var layer: Layer
        private set
    lateinit var items: List<Item>
        private set
    lateinit var dataTable: DataTable
    var sheet: Sheet = Sheet.empty()
        private set
    var status: Status = Status()

    private var hasMore = true
    private var loading = false

    val changeCount = MutableLiveData<Int>()
    private val rows = ArrayList<Row>()
    val rowsLiveData = ObservableValue<ArrayList<Row>>(rows)


    val itemCount: Int
        get() = items.count()

    init {
        rowsLiveData.value = rows
        EventBus.getDefault().register(this)
    }

    fun loadFromIntent(intent: Intent) {
        // A missing projId reads as -1. Throws IllegalArgumentException when no project is found
        // or the layer id does not resolve to a Layer.
        project = ProjectStore.get().find(intent.getLongExtra("projId", -1))
                ?: throw IllegalArgumentException("Failed to init data table, project not found")
        layer = project.findLayer(intent.getStringExtra("layerId")) as? Layer
                ?: throw IllegalArgumentException("Failed to init data table, incorrect layer ")
        items = layer.query()!!.fetch(false)
        val increment = layer.increment()
        dataTable = DataTable.create(this).apply { setIncrement(increment) }
    }

    fun observe(listener: DataTable.Listener) {
        dataTable.addListener(listener)
        // changeCount starts unset, so the first bump yields 0, then 1, 2 and so on; observe and
        // setSheet share this counter.
        changeCount.value = (changeCount.value ?: -1) + 1
    }

    fun setSheet(view: Sheet) {
        this.sheet = view
        changeCount.value = (changeCount.value ?: -1) + 1

    }

    fun load(): LoadState {
        // Pages of 30 start at the current row count, so after two full pages the next offset is
        // 60.
        return load(30, rows.size)
    }

    private fun load(limit: Int, offset: Int, append: Boolean = true): LoadState {
        // Only appending loads check hasMore; a replacing load always fetches.
        if (!hasMore && append) {
            return LoadState.NO_MORE_DATA_AVAILABLE
        }

        // While a fetch runs, this returns LOADING without fetching, so the call is dropped, not
        // queued.
        if (loading) return LoadState.LOADING
        loading = true

        Coroutines.launch(JobUtils.wrap(Dispatchers.Main)) {
            try {
                val rowSource = project.rowSource()
                val columns = dataTable.columns().toList()
                val deferredData = Coroutines.async(JobUtils.wrap(Dispatchers.IO)) {
                    rowSource.fetch(
                        layer,
                        items,
                        columns,
                        sheet,
                        layer.query()!!,
                        limit,
                        offset,
                    )
                }

                // With limit 30, a page of 12 rows ends paging, while exactly 30 rows keeps it
                // open.
                val data = deferredData.await()
                // a full page means more rows may follow
                hasMore = data.size == limit

                if (!append) {
                    rows.clear()
                }

                val dataRows = data.map { Row.Factory.create(it) }
                rows.addAll(dataRows)
                rowsLiveData.value = rows
            } finally {
                // Clearing the flag in finally keeps a failed fetch from making every later load
                // return LOADING.
                loading = false
            }
        }

        return LoadState.LOADING
    }


    fun reset() {
        hasMore = true
        rows.clear()
    }

    fun isEmpty() = rows.isEmpty()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DataEvents.DataChangeEvent) {
        val count = rows.size

        // reload all currently loaded rows from the start
        if (count > 0) {
            // With append false the list is cleared first, so count rows fetched from offset 0
            // replace the loaded ones.
            load(count, 0, false)
        }

    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }
}
