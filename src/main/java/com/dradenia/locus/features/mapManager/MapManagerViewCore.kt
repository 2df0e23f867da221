/*
 * Abstract base for map manager views. On attach it stores the hosting activity, and on create it
 * takes MapManagerModel from that activity's scope, so every view shares one model. Its
 * MapListener callbacks forward each event to the activity's matching handler.
 */
package com.dradenia.locus.features.mapManager

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import o.DbFileInfo
import o.MapHandler
import o.MapListener
import o.MapManagerActivity
import o.MapManagerModel
import o.OnlineMap
import o.SpinnerItem
import o.WmsMapArgs

abstract class MapManagerViewCore: FragmentEx(), MapListener {

    /**
     * Main activity of map manager
     */
    lateinit var act: MapManagerActivity

    /**
     * MapManager core model
     */
    lateinit var model: MapManagerModel

    override fun onAttach9(ctx: Context) {
        super.onAttach9(ctx)

        // save activity
        act = ctx as MapManagerActivity
    }

    override fun onCreate5(savedInstanceState: Bundle?) {
        super.onCreate5(savedInstanceState)

        // bound model
        model = ViewModelProvider(act).get(MapManagerModel::class.java)
    }

    override fun onItemSelected(item: SpinnerItem) {
        act.selectItem(item)
    }

    override fun onMapClicked(v: View, map: OnlineMap, onMapHandled: MapHandler.Callback) {
        act.onlineMapHandler.handle(v, map, onMapHandled)
    }

    override fun onMapInfoClicked(v: View, mapInfo: DbFileInfo, onMapHandled: MapHandler.Callback) {
        act.mapInfoHandler.handle(v, mapInfo, onMapHandled)
    }

    override fun onOnlineMapClicked(v: View, map: WmsMapArgs, onMapHandled: MapHandler.Callback) {
        act.wmsHandler.handle(v, map, onMapHandled)
    }
}
