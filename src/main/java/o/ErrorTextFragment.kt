/*
 * Inflates a static error panel whose message reports a problem loading the schema, with the app
 * name filled into the string's placeholder.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import app.Strings

class ErrorTextFragment : BaseFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.inflate(R.layout.layer_error_text_fragment, container, false).apply {
            findViewById<TextView>(R.id.text_view_text_message).text =
                    Strings.format(R.string.problem_with_loading_schema_X, AppInfo.appName())
            return this
        }
    }
}
