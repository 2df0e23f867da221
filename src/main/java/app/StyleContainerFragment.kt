package app

import o.HostActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.gis.R

/**
 * Fragment that only provides an empty full size container for a style fragment.
 */
class StyleContainerFragment : Fragment() {
    /**
     * Flag holding information if on back pressed button was clicked.
     */
    private var onBackPressed = false

    /**
     * Set if back pressed was called or not.
     * @param onBackPressed flag if system back was clicked.
     */
    fun setBackPressed(onBackPressed: Boolean) {
        // Read and cleared only in the lifecycle override below.
        this.onBackPressed = onBackPressed
    }

    /**
     * Create empty container view for a style fragment.
     * @param layoutInflater inflater to new show view.
     * @param container view container.
     * @param savedInstanceState saved state Bundle.
     * @return returns last created view.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by super is ignored; a new container is always built.
        super.onCreateView(layoutInflater, container, savedInstanceState)

        val ll = FrameLayout(requireContext())
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Every instance uses the same fixed id.
        ll.id = R.id.style_fragment_container
        ll.layoutParams = lp

        return ll
    }

    /**
     * Passes a back press recorded by [setBackPressed] on to the hosting activity, once.
     */
    override fun onResume() {
        super.onResume()

        // The host must be a HostActivity, otherwise the cast throws.
        if (onBackPressed) {
            // Cleared before forwarding, so a later call forwards again only after
            // setBackPressed(true).
            onBackPressed = false
            (activity!! as HostActivity)
                .handleBackPress()
        }
    }
}
