/*
 * Shows a quick layer list for one project inside a sliding panel, with a toolbar that has the
 * project name and a layers button. onAttach keeps the host activity, onCreate loads the project
 * from the "proj_id" argument, and onCreateView builds the view only if that project exists and
 * passes isUsable(false). Otherwise it logs an error and closes the activity. The MenuController
 * created with the view sends layer taps to type-specific handlers and follows the fragment's
 * pause and resume.
 */
package com.dradenia.locus.gis.gui.fragments.sliding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.project.layers.LayerDb
import com.dradenia.locus.gis.project.layers.LayerFileData
import com.dradenia.locus.gis.project.layers.LayerMap
import o.BaseActivity
import o.ErrorLogger
import common.LayerItem
import common.MenuController
import common.Project
import o.ProjectManager
import common.ScreenOpener
import common.ScreenType
import common.ToolbarBuilder
import app.Logger4

/**
 * Fragment with layers for quick preview.
 */
class LayersListQuickFragment : FragmentEx() {

    private lateinit var act: BaseActivity
    private var project: Project? = null
    private var menuController: MenuController? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // Throws ClassCastException if the host is not a BaseActivity. Later code uses act to
        // close the activity and to open screens.
        act = ctx as BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activate options menu
        setHasOptionsMenu(true)

        // check project
        arguments?.let {
            // If the argument is missing, Bundle.getLong returns 0.
            val projId = it.getLong("proj_id")
            project = ProjectManager.get().getProject(projId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // check  project
        val project = project?.let {
            if (!it.isUsable(false)) {
                null
            } else {
                it
            }
        }
        // A null project or a null view from createView both lead to the error path below.
        if (project != null) {
            val view = createView(project, inflater, container)
            if (view != null) {
                return view
            }
        }

        // in case of error, all of this does not make any sense
        ErrorLogger.logError(-1, "", Exception())
        Logger4.e(Exception(), "onCreate(" + savedInstanceState + "), Project cannot be empty or closed:${this.project}")
        // Closes the host activity and returns no view, because the panel has no use without a
        // project.
        act.closeActivity()
        return null
    }

    private fun createView(
        project: Project,
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        val mainView = inflater.inflate(R.layout.view_layer_list_quick_fragment, container, false) as FrameLayout

        // setup menu
        menuController = object : MenuController(
            act, project,
            MenuController.Type.DRAWER_MENU, mainView
        ) {

            override fun onLayerAction(view: View, layer: LayerItem?) {
                // Casts the layer by its numeric type: 1 to LayerDb, 2 to LayerMap, 4 to
                // LayerFileData. A null layer or any other type is logged as unknown.
                when (layer?.type) {
                    1 -> onLayerDbClick(view, layer as LayerDb)
                    2 -> onLayerMapClick(layer as LayerMap, view)
                    4 -> onLayerFileClick(layer as LayerFileData, view)
                    else -> ErrorLogger.logUnknown()
                }
            }

            override val isEnabled: Boolean
                get() = true
        }

        // construct toolbar
        val tb = ToolbarBuilder(requireContext(), mainView)

        tb.setTitle(project.name)
        tb.build()

        // add layers button
        tb.addButton(1, iconRes = R.drawable.ic_layers_triple) { view ->
            ScreenOpener.open(
                10303L,
                act, view,
                ScreenType.INNER_BUTTON
            )
        }

        return mainView
    }

    override fun onPause() {
        super.onPause()

        // menuController is null when no view was built, so the call is then skipped. The same
        // holds in onResume.
        menuController?.pause()
    }

    override fun onResume() {
        super.onResume()

        menuController?.resume()
    }
}
