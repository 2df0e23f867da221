/*
 * Shows a full-screen dialog for searching maps from three sources: local database files, maps
 * from MapsLoader, and WMS, WMTS and WFS registry entries. Each source is included only while its
 * option in the shared MapManagerModel is on. Every text change or IME search action reruns
 * updateSuggestions, which lists everything when the query is short and filters by name otherwise.
 * Results replace the contents of one list that the adapter reads, and item clicks are forwarded
 * to the hosting ManagerActivity's handlers. buildView relies on act being set by onAttach first,
 * because it uses it to get the model.
 */
package com.dradenia.locus.features.mapManager

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type

import o.AppContext
import common.CustomDialog
import o.DbFileInfo
import o.DbManager
import o.IconLoader
import o.KeyboardHelper
import o.ListItemStyle
import o.LoadingSwitcher
import o.ManagerActivity
import o.MapHandler
import o.MapItem
import o.MapManagerModel
import o.MapsLoader
import o.MenuListBuilder
import o.SpinnerItem
import o.SuggestionAdapter
import o.SuggestionCallbacks
import o.WmsMapArgs
import o.WmsRegistry
import o.toDbFileItem
import o.toMapItem
import o.toWmsItem

class MapManagerViewSearch : DialogFragmentEx(), TextWatcher {

    /**
     * This same list instance is handed to SuggestionAdapter, so showSuggestions changes its
     * contents in place and never reassigns it.
     */
    private val suggestions = ArrayList<SpinnerItem>()
    lateinit var act: ManagerActivity
    lateinit var model: MapManagerModel

    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var etSearch: EditText
    private lateinit var rvSuggestions: RecyclerView

    override fun getDefaultDisplayStyle(): DisplayStyle = DisplayStyle.FULLSCREEN

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The host must be a ManagerActivity, otherwise this cast throws on attach.
        act = ctx as ManagerActivity
    }

    /**
     * Builds its content through buildView, as onCreateView2 does, so the views and fields are set
     * up on either creation path.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val builder = CustomDialog.Builder(activity, true)
        val inflater = LayoutInflater.from(context)
        builder.setView(buildView(inflater, null), true)
        return builder.create(true)
    }

    override fun onCreateView2(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return buildView(inflater, container)
    }

    private fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // The model is scoped to the activity, so the source options read later are the ones
        // shared with the activity's other screens.
        model = ViewModelProvider(act).get(MapManagerModel::class.java)

        val v = inflater.inflate(R.layout.map_manager_search, container, false)
        loadingSwitcher = LoadingSwitcher(v, R.id.recycler_view_suggestions)

        // The list is a field that outlives a rebuilt view, so it is cleared here to keep stale
        // results from a previous build from showing.
        suggestions.clear()
        rvSuggestions = MenuListBuilder(requireContext())
                .apply {
                    setShowIcons(true)
                }.build(v, R.id.recycler_view_suggestions)
                .apply {
                    this.adapter = SuggestionAdapter(
                            act,
                            object : SuggestionCallbacks() {
                                override fun onSpinnerItemClick(item: SpinnerItem) {
                                    act.onSuggestionSelected(item)
                                }

                                override fun onMapClick(
                                    v: View,
                                    map: MapItem,
                                    onMapHandled: MapHandler.Callback
                                ) {
                                    act.mapHandler.handleMap(v, map, onMapHandled)
                                }

                                override fun onFileClick(
                                    v: View,
                                    mapInfo: DbFileInfo,
                                    onMapHandled: MapHandler.Callback
                                ) {
                                    act.fileHandler.handleFile(v, mapInfo, onMapHandled)
                                }

                                override fun onWmsClick(
                                    v: View,
                                    map: WmsMapArgs,
                                    onMapHandled: MapHandler.Callback
                                ) {
                                    act.wmsHandler.handleWms(v, map, onMapHandled)
                                }
                            },
                            suggestions
                    ).apply {
                        itemStyle = ListItemStyle.from(itemStyle)
                    }
                }

        v.findViewById<ImageButton>(R.id.image_button_back).apply {
            IconLoader.load(R.drawable.ic_arrow_complex_left)
                    .into(this)
            setOnClickListener { close() }
        }

        etSearch = v.findViewById<EditText>(R.id.edit_text_search).apply {
            // The fragment is its own TextWatcher, so every edit reaches afterTextChanged and
            // reloads all enabled sources.
            addTextChangedListener(this@MapManagerViewSearch)
            // The search key forces a refresh and consumes the event; any other action returns
            // false and keeps its default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    updateSuggestions()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            KeyboardHelper.setFocusCursor(this, KeyboardHelper.CursorPosition.END_OF_TEXT)
        }

        // Fills the list at once: with empty text the length 0 is below 3, so every enabled entry
        // is shown.
        updateSuggestions()

        return v
    }

    /**
     * The cutoff is three characters: "ab" lists every entry through logState, while "abc" filters
     * through searchMaps.
     */
    private fun updateSuggestions() {
        val item = etSearch.text.toString()
        if (item.length < 3) {
            logState()
        } else {
            searchMaps(item)
        }
    }

    /**
     * Gathers every entry from the enabled sources without filtering, in the order files, loaded
     * maps, then registry types.
     */
    private fun logState() {
        val models = ArrayList<SpinnerItem>()

        if (model.localMapsOption().value) {
            DbManager.loadFiles(AppContext.getInstance().mapSettings.mapsDir).forEach {
                models += it.toDbFileItem()
            }
        }

        if (model.allMapsOption().value) {
            MapsLoader.loadAll(true) {
                models += it.toMapItem()
            }
        }

        if (model.wmsOption().value) {
            // WMS, WMTS and WFS entries all become the same item kind and are appended in that
            // order.
            WmsRegistry.forType(Type.WMS).maps.forEach {
                models += it.toWmsItem()
            }
            WmsRegistry.forType(Type.WMTS).maps.forEach {
                models += it.toWmsItem()
            }
            WmsRegistry.forType(Type.WFS).maps.forEach {
                models += it.toWmsItem()
            }
        }

        // The header goes to index 0 only when there are entries, so an empty result still reaches
        // the empty-message branch of showSuggestions.
        if (models.isNotEmpty()) models.add(0, SpinnerItem.createHeader(R.string.nearest_maps))
        showSuggestions(models)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        updateSuggestions()
    }

    /**
     * Matching ignores case, so "topo" matches "OpenTopoMap". Loaded maps match on name or alias,
     * while files and registry entries match on name only. Unlike logState, no header is added.
     */
    private fun searchMaps(name: String) {
        val models = ArrayList<SpinnerItem>()
        if (model.localMapsOption().value) {
            DbManager.loadFiles(AppContext.getInstance().mapSettings.mapsDir)
                    .filter { it.name.contains(name, true) }
                    .forEach { models += it.toDbFileItem() }
        }

        if (model.allMapsOption().value) {
            MapsLoader.loadAll(true) {
                if (it.name.contains(name, true) ||
                    it.alias.contains(name, true)
                ) {
                    models += it.toMapItem()
                }
            }
        }

        if (model.wmsOption().value) {
            WmsRegistry.forType(Type.WMS).maps
                    .filter { it.name.contains(name, true) }
                    .forEach { models += it.toWmsItem() }
            WmsRegistry.forType(Type.WMTS).maps
                    .filter { it.name.contains(name, true) }
                    .forEach { models += it.toWmsItem() }
            WmsRegistry.forType(Type.WFS).maps
                    .filter { it.name.contains(name, true) }
                    .forEach { models += it.toWmsItem() }
        }

        showSuggestions(models)
    }

    /**
     * Replaces the whole list and asks for a full refresh. With no items, LoadingSwitcher shows
     * its message view with an empty text in place of the list.
     */
    private fun showSuggestions(models: List<SpinnerItem>) {
        suggestions.clear()
        suggestions.addAll(models)
        rvSuggestions.adapter?.notifyDataSetChanged()

        if (models.isNotEmpty()) {
            loadingSwitcher.showContent()
        } else {
            loadingSwitcher.showMessage("")
        }
    }
}
