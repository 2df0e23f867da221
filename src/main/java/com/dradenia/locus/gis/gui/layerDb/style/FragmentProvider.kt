package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.Fragment
import o.aYG
import o.aZr

/**
 * Fragment provider.
 */
class FragmentProvider(private val fragment: Fragment) : aZr(0), aYG<Fragment> {

    override fun read(): Fragment {
        // Returns the fragment given at construction on every call.
        return fragment
    }
}
