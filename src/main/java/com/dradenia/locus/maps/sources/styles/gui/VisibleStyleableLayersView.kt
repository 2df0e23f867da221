/*
 * Builds a screen that lists the styleable layers of the app's map content as a tappable menu and
 * opens the style screen of the layer the user picks. onCreateView builds the content holder,
 * takes its toolbar, loading switcher and recycler view, loads the layers from StyleManager, then
 * calls populateLayers. populateLayers turns each layer into a menu item headed by a "base map" or
 * "overlay" title, attaches the adapter to the recycler view and reveals the content.
 */
package com.dradenia.locus.maps.sources.styles.gui

import o.show
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.R
import o.AppContext
import core.ContentBuilder
import o.ErrorLogger
import o.LoadingSwitcher
import core.MainActivity
import core.MapLayer
import o.MenuAdapter
import o.MenuListBuilder
import core.ResourceStrings
import o.SpinnerItem
import o.ResourceUtils

import core.StyleManager
import core.ToolbarEx

class VisibleStyleableLayersView : FragmentEx() {

    /**
     * Main toolbar
     */
    private lateinit var toolbar: ToolbarEx

    /**
     * Loading switcher to handle loading state
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    /**
     * Recycler view with items
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Map layers
     */
    private lateinit var layers: List<MapLayer>

    /**
     * The fields are assigned before populateLayers runs because it reads layers, loadingSwitcher
     * and recyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // init main content
        val contentHolder = ContentBuilder(requireActivity()) {
            type = ContentBuilder.Type.BASE
            showToolbar = true
            scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW
        }.build()

        // prepare toolbar
        toolbar = contentHolder.toolbar!!.apply {
            this.setTitle(R.string.choose_theme)
            this.show()
        }

        // prepare loading switcher
        loadingSwitcher = contentHolder.loadingSwitcher!!

        // prepare content
        recyclerView = contentHolder.contentView as RecyclerView

        // get map layers
        layers = StyleManager.layersOf(AppContext.getMapContentBase())

        // populate layers into list
        populateLayers()

        // return root view for fragment
        return contentHolder.rootView
    }

    private fun populateLayers() {
        // With zero or one layer, a message is shown in the loading switcher instead of the list,
        // and no adapter is built.
        if (layers.size < 2) {
            loadingSwitcher.showMessage("T:Should not happen")
            return
        }

        // add items for each layer
        val items = ArrayList<SpinnerItem>()
        layers.forEach {
            addLayerItem(items, it)
        }
        val adapter = MenuListBuilder(requireContext()) {
            addItems(items)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // Only items tagged with a MapLayer open a style screen; title items and any
                    // other item are logged as an error with the item's name.
                    if (item.tag is MapLayer) {
                        val activity = this@VisibleStyleableLayersView.activity as MainActivity
                        StyleManager.openLayer(activity, item.tag as MapLayer)
                    } else {
                        val str = ResourceUtils.getString(R.string.problem_with_X, item.name)
                        ErrorLogger.logError(11217, str)
                    }
                }
            })
            build()
        }

        adapter.attachTo(recyclerView)
        loadingSwitcher.show()
    }

    private fun addLayerItem(list: MutableList<SpinnerItem>, layer: MapLayer) {
        // try to add item for the layer
        (StyleManager.createItem(layer, StyleManager.ItemType.STYLE_AND_LAYER) ?: return).run {
            list += this
        }
        // add title item before the last item of the list
        val title = if (layer.isBaseMap) {
            ResourceUtils.getString(R.string.base_map)
        } else {
            ResourceUtils.getString(R.string.overlay)
        }
        // The title goes just before the item appended above; e.g. [T1, A] plus B gives [T1, A,
        // B], then the title at index 2 gives [T1, A, T2, B].
        list.add(list.size - 1, SpinnerItem.create(title))
    }
}
