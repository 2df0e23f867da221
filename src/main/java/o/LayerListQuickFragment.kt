/*
 * Shows one project's layer list in the drawer, with a title and a layers button. onCreate looks
 * up the project from the "proj_id" argument, and onCreateView builds the view only when that
 * project passes isValid(false); otherwise it reports and logs an error, closes the drawer and
 * returns no view. createView creates the presenter that pause and stop are later forwarded to,
 * and the nested presenter routes each project event to a display call by its type.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradenia.locus.core.gis.R
import app.Logger4
import o.MenuRegistry as ActionLauncher
import com.dradenia.locus.gis.gui.projects.instance

class LayerListQuickFragment: BaseFragment() {

    private lateinit var activity: BaseActivity

    private var presenter: ProjectLayerPresenter? = null

    private var project: Project? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a BaseActivity; onAttach runs before onCreate and
        // onCreateView, so the field is set before they use it.
        this.activity = context as BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        this.arguments?.let { bundle ->
            val id = bundle.getLong("proj_id")
            this.project = ProjectManager.instance.getProject(id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        this.project?.let { project ->
            if (project.isValid(false)) {
                return createView(
                    project = project,
                    layoutInflater = inflater,
                    container = container
                )
            }
        }

        // close view
        ErrorReporter.write(-1, "", Exception())
        Logger4.e(Exception(), "onCreate($savedInstanceState), Project cannot be empty or closed:${this.project}")
        // No view is returned on this path, so the drawer is closed instead of staying open empty.
        activity.closeDrawer()

        return null
    }

    override fun onPause() {
        super.onPause()

        // The presenter is null when the view was never built, so pause is then skipped.
        this.presenter?.pause()
    }

    override fun onStop2() {
        super.onStop2()

        this.presenter?.stop()
    }

    private fun createView(
        project: Project,
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        val v = layoutInflater.inflate(R.layout.view_layer_list_quick_fragment, container, false) as FrameLayout
        // The presenter is bound to the freshly inflated root and uses the drawer menu type.
        this.presenter = ProjectLayerPresenterImpl(
            project = project,
            rootView = v,
            host = activity,
            type = ProjectLayerPresenter.Type.DRAWER_MENU
        )

        // init title and buttons
        ButtonBuilder(requireContext(), v).apply {

            // set title
            setTitle(project.name())
            build()

            // add buttons
            addButton(1, icon = R.drawable.ic_layers_triple) { view ->
                ActionLauncher.show(
                    10303L,
                    this@LayerListQuickFragment.activity,
                    view,
                    ClickOrigin.INNER_BUTTON
                )
            }
        }


        return v
    }

    class ProjectLayerPresenterImpl(
        project: Project,
        rootView: FrameLayout,
        host: BaseActivity,
        type: ProjectLayerPresenter.Type
    ): ProjectLayerPresenter(host, project, type, rootView) {
        override fun write(view: View?, e: ProjectEvent?) {
            // handle event
            when (e?.type()) {
                // The database case passes the view as it is, possibly null, while the two cases
                // below force it non-null and throw if it is null.
                EventType.DATABASE -> showDatabase(view, e as DatabaseItem, false)
                EventType.FILE_DATA -> showFileData(e as FileDataItem, view!!, false)
                EventType.MAP_BASIC -> showMapBasic(e as MapBasicItem, view!!, false)

                else -> ErrorReporter.read()
            }
        }
    }

}
