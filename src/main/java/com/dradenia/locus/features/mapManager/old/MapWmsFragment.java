package com.dradenia.locus.features.mapManager.old;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import o.FragmentArgs;
import o.WmsMapArgs;

/**
 * Dual screen fragment for WMS maps.
 */
public class MapWmsFragment extends DualScreenFragment {
	
	/**
	 * Create right detail fragment
	 * @param fa fragment arguments
	 * @return related right detail fragment
	 */
	@Override
	public Fragment createRightFragment(FragmentArgs fa) {
		return createDetail(fa);
	}
	
	@Override
	public DualScreenLeft createLeftFragment() {
		return new MapWsChooser();
	}

	/**
	 * Create detail for item with defined map unique ID.
	 * @param fa fragment arguments
	 * @return detail fragment
	 */
	protected DualScreenRight createDetail(FragmentArgs fa) {
		// create fragment
		MapWmsDetail frag = new MapWmsDetail();

		// Assumes fa.data is a WmsMapArgs; any other type throws ClassCastException.
		WmsMapArgs ma = (WmsMapArgs)fa.data;

		// set data
		Bundle bundle = new Bundle();
		// This key must match the one MapWmsDetail.onAttach14 reads. A mismatch leaves the detail
		// with no map, so it shows an empty layout.
		bundle.putString("mapUniqueId", ma.getUniqueId());
		frag.setArguments(bundle);
		
		// return complete fragment
		return frag;
	}
	
	@Override
	public String getStateKeyPrefix() {
		return "WMS";
	}
}
