package o

import android.content.Context
import android.os.Bundle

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

    companion object {

        /**
         * Key of the track's stored form in the arguments, the key under which tracks travel in a
         * [Bundle].
         */
        const val ARG_TRACK = "track"

        /**
         * The track stored in this bundle under [ARG_TRACK], `null` if there is none.
         */
        fun Bundle.fromBundle(): Track2? = getByteArray(ARG_TRACK)?.let {
            SerializableBase.read(Track2::class.java, ByteReader(it))
        }
    }
}
