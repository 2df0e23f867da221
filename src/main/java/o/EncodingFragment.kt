/*
 * Shows a charset picker for a layer that failed to load. The host activity must implement
 * EncodingListener: it fills the spinner, with its default charset, once the activity exists, and
 * the confirm button hands the chosen Charset back to it.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import com.dradenia.locus.core.gis.R
import java.nio.charset.Charset

class EncodingFragment : BaseFragment() {


    private lateinit var listener: EncodingListener
    private lateinit var encodingSpinner: Spinner

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement EncodingListener.
        listener = context as EncodingListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.inflate(R.layout.layer_error_encoding_fragment, container, false).apply {
            encodingSpinner = findViewById(R.id.spinner_charset_encoding)
            findViewById<Button>(R.id.button_ignore).setOnClickListener { onConfirmClick(this@EncodingFragment, it) }
            return this
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so encodingSpinner is already initialised here.
        listener.setupSpinner(encodingSpinner, listener.defaultCharset())
    }

    companion object {
        private fun onConfirmClick(fragment: EncodingFragment, v: View?) {
            val listener = fragment.listener
            val spinner = fragment.encodingSpinner
            // Requires a selected ListItem whose extra is a Charset; otherwise the non-null
            // assertions or casts throw.
            val item = spinner.selectedItem!! as ListItem
            listener.onEncodingSelected(item.getExtra()!! as Charset)
        }
    }
}
