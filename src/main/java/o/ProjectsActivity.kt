/*
 * Hosts the projects screen, where one frame shows either the projects list or the project
 * settings editor. A ProjectImportController view model is given each launching intent and exposes
 * a state. Every state change, and each onStart not in an error state, goes through updateContent,
 * which shows the list, an overwrite question or an error status. Companion launchers start this
 * activity single-top with an int "mode" extra and, for file modes, a "file_path" extra; a
 * relaunch arrives in onNewIntent, which hands over the intent, empties the frame and redraws.
 * Activity results are re-posted on EventBus for the fragments.
 */
package o

import app.DialogBuilder

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import java.io.File
import android.content.Context as ContextHost
import androidx.fragment.app.Fragment as ScreenFragment
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment as ProjectsFragment
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment as TemplateFragment
import com.dradenia.locus.gis.gui.projects.current
import com.dradenia.locus.gis.gui.projects.isDirty
import com.dradenia.locus.gis.gui.projects.instance
import o.Project as ProjectItem
import o.ResourceUtils as ResourceFormatter
import o.ResultState.State as Projects

class ProjectsActivity : CoreActivity(), NavigationHost {

    /**
     * Set in onCreate from ScreenFactory.createScreen; reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: ProjectsClient
    private lateinit var viewModel: ProjectImportController
    private lateinit var statusPresenter: StatusPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The controller is scoped to this activity through ViewModelProvider, and LiveData calls
        // this observer only while the activity is at least started.
        viewModel = ViewModelProvider(this).get(ProjectImportController::class.java)
        viewModel.state.observe(this) { updateContent() }
        viewModel.handleIntent(intent)

        // The screen is built with the frame layout; the StatusPresenter and every fragment lookup
        // below use R.id.frame_layout.
        client = ScreenFactory.createScreen(this, R.layout.base_screen_frame_layout, R.string.projects)
        statusPresenter = StatusPresenter(this, R.id.frame_layout)
    }

    override fun onStart() {
        super.onStart()
        // Redraws whenever the screen becomes visible again, not only on state changes. Error
        // states are left to the observer, whose dialog or status view is still shown.
        if (viewModel.state.value !is Projects.Error) {
            updateContent()
        }
    }

    /**
     * When the list is already in the frame, it is only reloaded; otherwise it is added only if
     * the manager knows no fragment tagged "projects", so a second list is not stacked.
     */
    private fun showProjects() {
        statusPresenter.hide()
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout)
        if (fragment is ProjectsFragment) {
            fragment.reload()
        } else if (supportFragmentManager.findFragmentByTag("projects") == null) {
            // The list is not put on the back stack, so back from it falls through to the default
            // handling.
            showFragment(ProjectsFragment(), false, "projects")
            // When the list is first shown in NEW_TEMPLATE mode with a non-blank templatePath, the
            // template editor goes on top, and back returns to the list.
            if (viewModel.mode == ProjectImportController.ImportMode.NEW_TEMPLATE) {
                if (!viewModel.templatePath.isBlank()) {
                    showNewTemplate()
                }
            }
        }
    }

    private fun updateContent() {
        // A null state means nothing has been posted yet, so nothing is drawn.
        val state = viewModel.state.value ?: return
        when (state) {
            is Projects.Result, is Projects.None -> showProjects()

            is Projects.Error -> {
                // error code of an already existing project, ask whether to overwrite it
                if (state.error.code == 21003) {
                    if (state.data != null) {
                        DialogBuilder(this, DialogBuilder.DialogType.QUESTION)
                                .setMessage(ResourceFormatter.format(
                                        R.string.overwrite_project, state.data!!.name))
                                .setPositiveAction { _, _, _ ->
                                    viewModel.overwrite(state.data!!.file)
                                    // The positive action overwrites with the file of the clashing
                                    // project, the negative one refreshes; both lambdas return
                                    // true.
                                    true
                                }
                                .setNegativeButton { _,_,_ ->
                                    viewModel.refresh()
                                    true
                                }
                                .show()
                        // Returning here keeps the status view from being shown under the dialog.
                        return
                    }
                }
                statusPresenter.show(state.error)
            }
        }
    }

    override fun handleBackPress(gesture: CustomActivity.BackPressType): Boolean {
        // While the settings editor fills the frame, back is handed to its onBack and consumed;
        // any other fragment gets the default handling.
        return when (val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout)) {
            is TemplateFragment -> {
                fragment.onBack()
                true
            }
            else -> super.handleBackPress(gesture)
        }
    }

    fun showNewTemplate() {
        showFragment(TemplateFragment(), true)
    }

    /**
     * The editor is pushed on the back stack with "proj_id" and the "deleteUponDiscard" flag,
     * which defaults to false, in its arguments.
     */
    fun editProject(project: ProjectItem, deleteUponDiscard: Boolean = false) {
        val argsFragment = TemplateFragment()
        showTemplate(argsFragment, Bundle().apply {
            BundleUtils.put(this, "deleteUponDiscard", deleteUponDiscard)
        }, project, true)
    }

    fun discardProject(project: ProjectItem) {
        // The project is marked dirty before showProjects, which reloads the list if it is in the
        // frame.
        project.isDirty = true
        showProjects()
    }

    private fun showTemplate(
            fragment: ScreenFragment, arguments: Bundle, project: ProjectItem?,
            addToBackStack: Boolean, tag: String = "") {
        // "proj_id" is only set for a non-null project, so a null project leaves the editor
        // without an id.
        if (project != null) {
            arguments.putLong("proj_id", project.id)
        }
        fragment.arguments = arguments
        showFragment(fragment, addToBackStack, tag)
    }

    private fun showFragment(fragment: ScreenFragment, addToBackStack: Boolean, tag: String = "") {
        FragmentHelper.replace(this, R.id.frame_layout, fragment, tag, true, addToBackStack)
    }

    override fun onNavigationChanged() {
        // Only a DetailFragment in the frame has its presenter refreshed; an empty frame does
        // nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout) ?: return
        if (fragment is DetailFragment) {
            fragment.presenter.refresh()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let {
            viewModel.handleIntent(it)
        }
        supportFragmentManager.findFragmentById(R.id.frame_layout)?.let {
            // commitNow removes the fragment synchronously, so updateContent finds the frame empty
            // and can add the list again for the new intent's state.
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        updateContent()
    }

    /**
     * Results of the screens started from here (the file pickers of the projects list's add menu)
     * reach its fragments as events.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is posted unchanged, as request code, result code and data.
        org.greenrobot.eventbus.EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(requestCode, resultCode, data))
    }

    companion object {

        /**
         * FLAG_ACTIVITY_SINGLE_TOP makes a running instance on top receive onNewIntent instead of
         * starting a new one.
         */
        fun launchDefault(host: ContextHost) {
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }

        fun launchMode1(host: ContextHost) {
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                putExtra("mode", 1)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }

        fun launchMode2(host: ContextHost) {
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                putExtra("mode", 2)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }

        fun importFile(host: ContextHost, file: File) {
            // The current project, if any, is marked dirty before the screen opens in mode 3.
            ProjectManager.instance.current?.isDirty = true
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                putExtra("mode", 3)
                putExtra("file_path", file.absolutePath)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }

        fun exportFile(host: ContextHost, file: File) {
            (ProjectManager.instance.current)?.isDirty = true
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                putExtra("mode", 4)
                putExtra("file_path", file.absolutePath)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }
    
        /**
         * Open the editor of [project] from [host]: in its frame on the projects screen, in the
         * content of another screen.
         */
        fun editProject(host: BaseActivity, project: ProjectItem) {
            // On the projects screen the editor replaces the frame content and joins the back
            // stack; another host opens it with only "proj_id".
            if (host is ProjectsActivity) {
                host.editProject(project)
            } else {
                host.openFragment(TemplateFragment::class.java,
                        Bundle().apply { putLong("proj_id", project.id) }, false)
            }
        }

        /**
         * Open the projects screen to create a new project from the template [file] (mode 3).
         */
        fun createFromTemplate(host: ContextHost, file: File) {
            // The extras match importFile's, but the current project is not marked dirty.
            ActivityLauncher.start(host, Intent(host, ProjectsActivity::class.java).apply {
                putExtra("mode", 3)
                putExtra("file_path", file.absolutePath)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }, null)
        }
    }
}
