/*
 * Abstract tutorial page whose subclass builds the content view and lists parallax layers. After
 * the view is built, each layer is bound to its child view by id, and the root is tagged with this
 * fragment. A page transformer that only receives the page view can then find the fragment and
 * call translateLayers. That call shifts every layer horizontally in proportion to the scroll
 * offset and the page width divided by the layer's factor.
 */
package com.dradenia.android.library.core.gui.slidingTutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenia.android.library.core.R;
import com.dradenia.android.library.core.gui.FragmentEx;

import o.ParallaxLayer;

public abstract class PageFragment extends FragmentEx {

	/**
	 * Layers for this page.
	 */
	private ParallaxLayers layers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = createContentView(inflater, container, savedInstanceState);

		// Layers are bound only after createContentView returns, because the ids are looked up in
		// that tree. Each layer's view id should resolve inside root, since translate calls
		// setTranslationX on whatever view was found.
		layers = new ParallaxLayers(root, getLayers());

		// This tag key is what DepthPageTransformer reads to get from a page view back to this
		// fragment.
		root.setTag(R.id.st_page_fragment, this);

		return root;
	}

	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract ParallaxLayer[] getLayers();

	/**
	 * Relies on onCreateView having run first, because layers is assigned there.
	 */
	void translateLayers(final View view, final float offset) {
		layers.translate(view.getWidth(), offset);
	}

	class ParallaxLayers {
		ParallaxLayer[] items;

		ParallaxLayers(View baseView, ParallaxLayer[] items) {
			this.items = items;

			for (ParallaxLayer layer : items) {
				layer.setView(baseView.findViewById(layer.getViewId()));
			}
		}

		public void translate(int width, final float offset) {
			for (ParallaxLayer layer : items) {
				// Example: width 1080 and factor 2 give factorOffset 540. An offset of -0.5 then
				// moves the layer by -270, or by +270 when the layer is reversed.
				float factorOffset = width / layer.getFactor();
				float translation = offset * factorOffset;

				layer.getView().setTranslationX(layer.isReversed() ? -translation : translation);
			}
		}
	}
}
