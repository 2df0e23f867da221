/*
 * Shows store routes through the base class's content view. onAttach gets the routes model before
 * onCreateView runs. onCreateView builds a content view whose full-span rule depends on the paging
 * overlay of the held routes.
 */
package com.dradenia.locus.features.store.gui.routes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.features.store.gui.StoreFragmentBase
import app.StoreSection as RoutesData
import o.StoreRoutesModel
import androidx.lifecycle.ViewModelProvider

class StoreRoutesFragment : StoreFragmentBase() {

    private lateinit var contentFactory: StoreFragmentBase.ContentView

    private var routes: RoutesData? = null

    private lateinit var routesModel: StoreRoutesModel


    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The model comes from a provider scoped to this fragment, so it exists before
        // onCreateView builds the content view.
        routesModel = ViewModelProvider(this).get(StoreRoutesModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentFactory = object : StoreFragmentBase.ContentView(inflater, container) {
            override fun isFullSpanItem(position: Int): Boolean {
                val routes = this@StoreRoutesFragment.routes
                if (routes != null) {
                    val paging = routes.overlay
                    // position right after the last loaded item
                    if (paging != null && position == paging.startIndex + paging.count) {
                        // Selecting the routes is a side effect of this span query, so it runs
                        // each time that position is checked.
                        act.storeController.select(this@StoreRoutesFragment.routes!!)
                        return true
                    }
                }
                // With no routes or no overlay, every position keeps the normal span.
                return false
            }
        }
        return contentFactory.rootView
    }
}
