/*
 * Hands back the same fragment, given at construction, every time it is invoked.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.Fragment

/**
 * Fragment provider.
 */
class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
