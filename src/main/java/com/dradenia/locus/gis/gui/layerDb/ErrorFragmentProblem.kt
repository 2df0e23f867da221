/*
 * Shows a fixed error message saying the layer schema could not be loaded. It extends FragmentEx
 * directly rather than BaseFragment, so it uses no view model and does no activity cast.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.locus.core.gis.R
import app.FeatureFlags
import o.ResourceUtils

class ErrorFragmentProblem: FragmentEx() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // to the container.
        val v = inflater.inflate(R.layout.layer_error_text_fragment, container, false)

        val text: TextView = v.findViewById(R.id.text_view_text_message)
        // The app name fills the placeholder of the message.
        text.text = ResourceUtils.getString(
            R.string.problem_with_loading_schema_X,
            FeatureFlags.appName())

        return v
    }
}
