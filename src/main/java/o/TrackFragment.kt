package o

import android.content.Context

/**
 * Base class that takes [track] argument and provides that
 * value to the fragment via [track] property.
 *
 * @see BaseFragment
 */
abstract class TrackFragment : BaseFragment() {

    /**
     * Expected track property.
     */
    protected lateinit var track: Track2

    /**
     * [track] is read here, so it can be used from onAttach onward. A missing or unreadable track
     * throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // take track from arguments
        track = requireArguments().fromBundle() ?: throw IllegalArgumentException(
            "Unable to load track from 'Bundle'",
        )
    }

    companion object
}
