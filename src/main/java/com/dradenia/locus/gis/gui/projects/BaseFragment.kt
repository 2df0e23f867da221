package com.dradenia.locus.gis.gui.projects

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dradenia.android.library.core.gui.FragmentEx
import o.BaseActivity
import o.ProjectImportController as ProjectsScreenModel

/**
 * Base fragment for Projects module, especially for binding with
 * project screen model and host activity.
 * @constructor Default constructor.
 */
abstract class BaseFragment : FragmentEx() {

    /**
     * Host activity.
     */
    protected lateinit var act: BaseActivity

    /**
     * View model.
     */
    lateinit var model: ProjectsScreenModel

    /**
     * Set if this fragment require active project.
     * @return whether fragment load only with active project
     */
    abstract fun requiresProject(): Boolean

    /**
     * Called when fragment is attached to Activity context.
     * @param ctx attached context
     */
    override fun onAttach(ctx: Context) {
        // Any host other than BaseActivity throws ClassCastException on the cast below.
        super.onAttach(ctx)

        // update model
        act = ctx as BaseActivity
        // Scoped to the activity's ViewModelStore, so all fragments of one host share this model;
        // it is set here so onCreate can already use it.
        model = ViewModelProvider(act as ViewModelStoreOwner).get(ProjectsScreenModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val arguments = arguments
        if (arguments != null && arguments.containsKey("proj_id")) {
            val projectId = requireArguments().getLong("proj_id")
            model.setImportError(projectId)
        } else {
            // Without a "proj_id" argument the shared project is cleared, so a fragment requiring
            // one fails below.
            model.project = null
        }

        // check if has project
        if (requiresProject() && model.project == null) {
            throw IllegalArgumentException("Project cannot be empty")
        }
    }

    /**
     * Host activity of this fragment.
     */
    val hostActivity: BaseActivity
        get() = act
}
