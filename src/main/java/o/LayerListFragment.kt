package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import java.util.ArrayList
import o.ErrorLogger as UserNotifier

/**
 * Fragment with list of all layers inside application.
 */
class LayerListFragment : BaseFragment() {

    // main components
    private lateinit var dialog: BuilderDialog
    private lateinit var adapter: LayerRowAdapter
    private lateinit var recyclerView: RecyclerView

    // currently installed layers
    private lateinit var layers: List<MapLayer>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // create main view
        val bw = LayerListBuilder(requireActivity()) {
            it.mode = LayerListBuilder.Mode.BASE
            it.header = true
            it.layout = LayerListBuilder.Layout.RECYCLER_VIEW
        }.inflate()

        // create dialog
        dialog = bw.createDialog()!!.apply {
            // setup title for dialog
            setTitle(R.string.choose_theme)

            // show dialog
            show()
        }

        // load necessary components
        adapter = bw.adapter!!
        // The builder was set to `Layout.RECYCLER_VIEW` above. The cast throws if the view is
        // anything else.
        recyclerView = bw.recyclerView!! as RecyclerView
        // `layers` must be set before `showLayerErrors`, which reads it.
        layers = LocalThemeManager.layersOf(AppContext.getMapContent())

        // find possible errors
        showLayerErrors()

        return bw.root
    }

    /**
     * Scan layers for all possible errors and show them to user.
     */
    private fun showLayerErrors() {
        // check at least two themes
        if (layers.size < 2) {
            // With fewer than two layers only this message is shown and no error sheet is
            // attached.
            adapter.update(AdapterUpdate.Message("T:Should not happen"))
            return
        }

        // check all available layers
        val errors = ArrayList<ItemError>()
        layers.forEach {
            addLayerErrors(errors, it)
        }

        // show all found errors
        CustomErrorSheet(requireContext()) { c ->
            c.addErrors(errors)
            c.setResultListener(object : ResultPort.LayerItemResultListener {
                override fun onResult(rp: ResultPort, error: ItemError, index: Int) {
                    if (error.payload is MapLayer) {
                        // Only errors whose payload is a MapLayer trigger a layer update. Any
                        // other error just shows its message under code 11217. `activity!!` throws
                        // if the fragment is no longer attached.
                        LocalThemeManager.updateLayer(activity!! as TaskActivity, layer = error.payload!! as MapLayer)
                    } else {
                        val msg = ResourceUtils.getString(R.string.problem_with_X, error.message)
                        UserNotifier.showCode(11217, msg)
                    }
                }
            })
            c.show()
        }.attachTo(recyclerView)

        // update adapter and inform appearance
        adapter.refresh()
    }

    private fun addLayerErrors(output: MutableList<ItemError>, layer: MapLayer) {
        // position of the header for this layer
        val headerIndex = output.size

        // add all layer errors
        val error = LocalThemeManager.checkLayer(layer, LocalThemeManager.CheckType.STYLE_AND_LAYER)
        if (error != null) {
            output.add(error)
        }

        // add header for base map or overlay
        val name = if (layer.isBaseMap) {
            ResourceUtils.getString(R.string.base_map)
        } else {
            ResourceUtils.getString(R.string.overlay)
        }
        // The header goes in at the index taken before this layer's error was added, so it sits in
        // front of that error. With 2 items already present, the error lands at 2, then the header
        // is inserted at 2 and the error moves to 3. A layer without an error still gets its
        // header.
        output.add(headerIndex, ItemError.create(name))
    }
}
