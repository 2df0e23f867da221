/*
 * Provides the shared setup for the layer fragments. onAttach stores the hosting activity as act,
 * onCreate turns on the options menu, onCreateView inflates the subclass's layoutResource into
 * baseView, and onViewCreated then calls setupViews. Subclasses can rely on act and baseView being
 * set before setupViews runs.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.FragmentEx
import app.LayerImportActivity as LayerDbActivity
import app.LayerViewModel

abstract class BaseFragment : FragmentEx() {

    protected lateinit var baseView: View
    /**
     * Assigned in onAttach. The cast throws ClassCastException if the fragment is attached to any
     * other activity type.
     */
    protected lateinit var act: LayerDbActivity

    /**
     * Base ViewModel object. Obtained from the parent activity, so other
     * fragments share the same instance.
     */
    val viewModel: LayerViewModel by lazy {
        // Because this is lazy, reading viewModel before onAttach would touch the uninitialized
        // act and throw.
        ViewModelProvider(act).get(LayerViewModel::class.java)
    }

    abstract fun setupViews(bundle: Bundle?)

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        act = ctx as LayerDbActivity
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        baseView = inflater.inflate(layoutResource, container, false)
        return baseView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupViews(bundle)
    }

    /**
     * Get layout resource of child view.
     */
    abstract val layoutResource: Int
}
