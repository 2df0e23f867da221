/*
 * Gives the hosting activity a full-size FrameLayout whose id is style_fragment_container, and
 * re-applies the host's current style on resume when needsStyleUpdate was set. The host must be a
 * LayerImportActivity, because onResume casts the activity to it.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.gis.R
import app.LayerImportActivity as LayerDbDetailsActivity
import app.applyStyle
import app.currentStyle

/**
 * Fragment with style configuration.
 */
open class StyleContainerFragment : Fragment() {

    /**
     * Set by callers before the fragment resumes; onResume reads it and clears it.
     */
    var needsStyleUpdate = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = FrameLayout(requireContext())
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.id = R.id.style_fragment_container
        view.layoutParams = params

        return view
    }

    override fun onResume() {
        super.onResume()
        // apply the host's current style once, if requested
        if (needsStyleUpdate) {
            // The flag is cleared before the style is applied, so later resumes do nothing until
            // the flag is set again.
            needsStyleUpdate = false
            (activity as LayerDbDetailsActivity).let { it.applyStyle(it.currentStyle) }
        }
    }
}
