package com.dradenia.locus.features.trackScreen

import android.content.Context
import com.dradenia.android.library.core.gui.DialogFragmentEx
import o.TrackRecord
import o.TrackChecks

/**
 * All dialogs which needs to process track children data.
 */
abstract class ATrackContentDialog : DialogFragmentEx() {

    companion object

    // track instance to work with
    protected lateinit var track: TrackRecord

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // Runs on every attach, so subclasses can use track from dialog creation onward; a Bundle
        // that yields no track fails fast instead of leaving it unset.
        track = TrackChecks.loadTrack(requireArguments())
            ?: throw IllegalArgumentException("Unable to load track from 'Bundle'")
    }
}
