package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the pages of the point screen ([WaypointActivity]): the fragment's life steps under the
 * names the pages override.
 */
abstract class BaseWaypointFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateState(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createContentView(inflater, container, savedInstanceState)

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        onRestoreState(savedInstanceState)
    }

    /** The fragment is attached to [context], its activity. */
    open fun onAttachContext(context: Context) {}

    /** The fragment is created ([savedInstanceState] null on a first start). */
    open fun onCreateState(savedInstanceState: Bundle?) {}

    /** The fragment's views exist and take back the values of [savedInstanceState] (null on a first start). */
    open fun onRestoreState(savedInstanceState: Bundle?) {}

    /** The view of the page. */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    /** The page adds items to the screen's options menu. */
    fun setOptionsMenuEnabled(enabled: Boolean) {
        setHasOptionsMenu(enabled)
    }
}
