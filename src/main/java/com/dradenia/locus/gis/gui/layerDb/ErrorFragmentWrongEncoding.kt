/*
 * Shows a spinner of charsets with an ignore button and, when the button is pressed, hands the
 * selected charset back to the host. The host fills the spinner after the view exists and receives
 * the pick through onCharsetSelected, so it takes part at both ends.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.listTools.ListItemParams
import com.dradenia.locus.core.gis.R
import common.EncodingErrorHost
import java.nio.charset.Charset

class ErrorFragmentWrongEncoding : FragmentEx() {

    /** Main activity associated with this fragment. */
    private lateinit var act: EncodingErrorHost

    /** Combo-box used for displaying different supported encoding types. */
    private lateinit var spCharsetEncoding: Spinner

    override fun onAttach21(ctx: Context) {
        super.onAttach21(ctx)
        // The cast throws if the hosting context does not implement EncodingErrorHost. Attach runs
        // before the view callbacks, so act is set before the button or the spinner fill use it.
        act = ctx as EncodingErrorHost
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // get base view
        val view = inflater.inflate(R.layout.layer_error_encoding_fragment, container, false)

        // inflate objects
        spCharsetEncoding = view.findViewById(R.id.spinner_charset_encoding)
        // Assumes every spinner item is a ListItemParams whose value is a Charset, as supplied by
        // the host's fillCharsetSpinner; any other item makes the casts throw.
        view.findViewById<Button>(R.id.button_ignore).setOnClickListener {
            // get selected charset
            val selectedCharset = (spCharsetEncoding.selectedItem as ListItemParams).value as Charset

            // pass selected charset back to the activity
            act.onCharsetSelected(selectedCharset)
        }
        return view
    }

    /**
     * This runs after onCreateView, so spCharsetEncoding is already bound. The host's current
     * selectedCharset is passed along with the spinner to be filled.
     */
    override fun onActivityCreated4(savedInstanceState: Bundle?) {
        super.onActivityCreated4(savedInstanceState)

        // fill combo-box data
        act.fillCharsetSpinner(spCharsetEncoding, act.selectedCharset)
    }
}
