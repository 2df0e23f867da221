package app

import o.HostActivity
import android.content.Context
import android.os.Bundle

/**
 * Basic fragment used with a project.
 */
abstract class ProjectFragment : BaseFragment() {

    // current activity
    protected lateinit var hostActivity: HostActivity
    // current project
    lateinit var projectModel: ProjectViewModel

    /**
     * Initialize fragment.
     */
    override fun onAttach(context: Context) {
        // The host must be a HostActivity, because any other context fails the cast below.
        super.onAttach(context)

        // link activity
        hostActivity = context as HostActivity

        // link object
        projectModel = ModelProvider(hostActivity as ModelStoreOwner).get(ProjectViewModel::class.java)
    }

    /**
     * Initialize fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check indication that we should use current project
        requireProject(true)

        // check if project was send to this fragment
        val args = this.arguments

        // Missing arguments or a missing ID both leave no project, so a required project fails
        // below.
        if (args != null && args.containsKey("proj_id")) {
            // project ID passed
            val projId = requireArguments().getLong("proj_id")
            projectModel.setProjectId(projId)
        } else {
            // Clears any project left in the activity-scoped model by an earlier fragment.
            projectModel.setProject(null)
        }


        // verify current project
        if (isProjectRequired() && (projectModel.getProject() == null)) {
            // Thrown during onCreate, so a fragment that requires a project is never created
            // without one.
            throw IllegalArgumentException("Project cannot be empty")
        }
    }

    /**
     * Check if current project is mandatory for working with this fragment.
     * When this option returns 'true', we should check if project is loaded
     * before fragment starts its work.
     */
    abstract fun isProjectRequired(): Boolean
}
