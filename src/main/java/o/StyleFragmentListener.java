/*
 * Single-method callback through which a StyleFragment is handed to a listener.
 */
package o;

import com.dradenia.locus.gis.gui.layerDb.style.StyleFragment;

public interface StyleFragmentListener {
    void onStyleFragment(StyleFragment styleFragment);
}
