/*
 * Abstract host for a paged presentation with a pager, a circle indicator and a bottom button
 * panel, all taken from one inflated layout. The adapter creates one page per index through
 * createPage. DepthPageTransformer forwards each page's scroll offset to that PageFragment's
 * parallax layers through the view tag. Each page selection rebuilds the positive button: "next"
 * advances, and on the last page "start" calls onFinish, with the text colour taken from the page
 * colour. Subclasses supply the page count, colours, pages and finish action.
 */
package com.dradenia.android.library.core.gui.slidingTutorial;

import android.animation.ArgbEvaluator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.android.library.core.R;
import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.android.library.core.gui.views.pageIndicators.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import o.ButtonPanel;
import o.ResourceUtils;
import o.TabPagerAdapter;
import o.ThemeColors;
import o.ViewPagerWrapper;
import app.Logger4;

public abstract class PresentationPagerFragment extends FragmentEx implements ViewPager.OnPageChangeListener {

	private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

	private CirclePageIndicator indicator;

	private ViewPagerWrapper viewPager;

	private ButtonPanel buttonPanel;

	private View rootView;

	private PresentationPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, while the view fields are
		// reassigned on every onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_presentation_pager, container, false);

		viewPager = rootView.findViewById(R.id.view_pager);
		buttonPanel = rootView.findViewById(R.id.panel_button_material_bottom);

		adapter = new PresentationPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		// Every page view gets passed to DepthPageTransformer with its offset while the pager
		// scrolls.
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		indicator = rootView.findViewById(R.id.circle_page_indicator);
		// The indicator is given the page count explicitly, so it must match the adapter's
		// getItemIds size.
		indicator.setViewPager(viewPager, getPageCount());

		viewPager.setCurrentItem(0);
		// Called directly so the button panel is configured for the first page before any swipe
		// happens.
		onPageSelected(0);

		return rootView;
	}

	/**
	 * Returns false on the last page and leaves the position unchanged. For example, with 3 pages
	 * and current item 2, the next page would be 3, which is not below 3.
	 */
	public boolean showNextPage() {
		int page = viewPager.getCurrentItem() + 1;
		if(page < getPageCount()) {
			viewPager.setCurrentItem(page, true);
			return true;
		}

		return false;
	}

	public ButtonPanel getButtonPanel() {
		return buttonPanel;
	}

	@Override
	public void onPageSelected(final int i) {
		ButtonPanel panel = getButtonPanel();

		// Cleared first so no button from the previously selected page remains.
		panel.hideAllButtons();

		// last page finishes the presentation, others move forward
		if (i == getPageCount() - 1) {
			panel.setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString(R.string.start), button -> {
				onFinish();
				return true;
			});
		} else {
			panel.setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString(R.string.next), button -> {
				showNextPage();
				return true;
			});
		}

		// The text colour is derived from the selected page's colour, so it changes per page.
		panel.setButtonsTextColor(ThemeColors.DEFAULT.getTextColor(getPageColor(i)));
	}

	protected abstract int getPageColor(final int page);

	protected abstract int getPageCount();

	protected abstract void onFinish();

	protected abstract PageFragment createPage(int id);

	class PresentationPagerAdapter extends TabPagerAdapter {
		PresentationPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public List<Long> getItemIds() {
			List<Long> ids = new ArrayList<>();

			// Ids run from 0 to count minus 1, so each page's id equals its index, and
			// createFragment receives that id as position.
			for(int i=0; i < getPageCount(); i++) {
				ids.add((long) i);
			}

			return ids;
		}

		@Override
		public Fragment createFragment(long position) {
			Logger4.d("createTab(" + position + ")");

			return createPage((int) position);
		}

		@Override
		public CharSequence getPageTitle(long position) {
			// Pages have no titles, so an empty string is returned for every position.
			return "";
		}
	}

	class DepthPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float offset) {
			// Views without this tag, or tagged with something other than a PageFragment, are left
			// untransformed.
			Object tag = view.getTag(R.id.st_page_fragment);
			if (tag instanceof PageFragment) {
				((PageFragment)tag).translateLayers(view, offset);
			}
		}
	}
}
