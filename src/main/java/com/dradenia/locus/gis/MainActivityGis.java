/*
 * Runs the app's main screen in GIS mode. Before start it checks the needed libraries, and after
 * the layout is created it wires the side-panel widgets, bottom action menu and three floating add
 * buttons. It supplies GIS-specific handlers to the base activity and slides a left side panel in
 * and out with paired 300 ms animations. The state and currentFragment fields are shared:
 * showFragment sets them, onResume reads them, and static helpers let other classes read the
 * layout widgets or reset the state. eventAfterLayoutCreated must run before showFragment,
 * hideFragment or setActionMenuVisible, since those use the widgets it stores.
 */
package com.dradenia.locus.gis;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenia.locus.core.gis.R;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import common.AddAdvancedClickListener;
import common.AddGpsClickListener;
import common.AddMapCenterClickListener;
import common.AppLifecycle;
import common.AppPrefs;
import common.BottomActionMenu;
import common.CacheUtils;
import common.GisIntentHandler;
import common.GisMapHandler;
import common.GisMenuHandler;
import common.GisPanelsHandler;
import common.GisToolsHandler;
import common.GisUiHandler;
import common.HidePanelAnimation;
import common.HidePanelAnimationListener;
import common.LeftPanelModule;
import common.LibraryChecker;
import common.MainActivityBase;
import common.Notifier;
import common.RecordingsFolderTask;
import common.SearchEngine;
import common.ShowPanelAnimation;
import common.SidePanelFragment;
import common.Styles;
import common.Toasts;
import common.ViewUtils;

public class MainActivityGis extends MainActivityBase {
	
	// mainLayout widgets
	private RelativeLayout mainLayout;
	private LinearLayout leftSide;
	private LinearLayout leftContainer;
	
	// action menu for map
	private BottomActionMenu actionMenu;

	// current fragment
	private Object currentFragment;
	
	// state
	private int state = PanelState.HIDDEN;

	// does nothing
	public static void touch(MainActivityGis gis) {}

	/**
	 * Stores the given state and sets currentFragment to null regardless of the third argument;
	 * onResume reads currentFragment only while the state is SHOWN.
	 */
	public static void setStateClearFragment(MainActivityGis gis, int state, Object currentFragment) {
		gis.state = state;
		gis.currentFragment = null;
	}

	public static int getSidePanelWidth(MainActivityGis gis) {
		return gis.sidePanelWidth;
	}

	public static RelativeLayout getMainLayout(MainActivityGis gis) {
		return gis.mainLayout;
	}

	public static LinearLayout getLeftContainer(MainActivityGis gis) {
		return gis.leftContainer;
	}

	public static LinearLayout getLeftSide(MainActivityGis gis) {
		return gis.leftSide;
	}

	// variables
	private final int sidePanelWidth = (int) AppPrefs.getContext().getResources().getDimension(R.dimen.main_screen_side_panel_width);
	/**
	 * The panel width plus its shadow width is the slide distance, so the shadow also moves fully
	 * off screen; for example, a 300 px panel with an 8 px shadow slides between x = -308 and 0.
	 */
	private final int sidePanelTotalWidth = (int) (sidePanelWidth + AppPrefs.getContext().getResources().getDimension(R.dimen.main_screen_side_panel_shadow_width));

	@Override
	public boolean checkRequirements() {
		// When libraries are missing, a long error notice is shown, the app is finished and false
		// is returned; otherwise startup continues with true.
		if (!LibraryChecker.areLibrariesAvailable()) {
			Notifier.show(this,
					getString(com.dradenia.locus.core.R.string.cannot_start_locus_libs_missing),
					Styles.ERROR.getIcon(),
					Toasts.Duration.LONG);
			AppLifecycle.finishApp(this);
			return false;
		}
		return true;
	}

	@Override
	protected void eventAfterLayoutCreated(View view) {
		// check layout
		mainLayout = (RelativeLayout) view.findViewById(com.dradenia.locus.core.R.id.relative_layout_main);
		leftSide = (LinearLayout) view.findViewById(R.id.linear_layout_left_side);
		leftContainer = (LinearLayout) view.findViewById(R.id.linear_layout_left_container);
		// The left side starts hidden; only showFragment makes it visible again.
		leftSide.setVisibility(View.GONE);
		
		// check view
		actionMenu = (BottomActionMenu) view.findViewById(R.id.action_menu_bottom);
		Styles.ACTION_MENU_BOTTOM.apply(actionMenu);

		// add from map center
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.floating_action_button_add_map_center);
		Styles.FAB_ADD_MAP_CENTER.apply(fab);
		fab.setOnClickListener(new AddMapCenterClickListener(this));
		
		// add from GPS
		FloatingActionButton fabGps = (FloatingActionButton) view.findViewById(R.id.floating_action_button_add_gps);
		Styles.FAB_ADD_GPS.apply(fabGps);
		fabGps.setOnClickListener(new AddGpsClickListener(this));
		
		// add other
		FloatingActionButton fabAdvanced = (FloatingActionButton) view.findViewById(R.id.floating_action_button_add_advanced);
		Styles.FAB_ADD_ADVANCED.apply(fabAdvanced);
		fabAdvanced.setOnClickListener(new AddAdvancedClickListener(this));
		
		// hide action menu
		setActionMenuVisible(false);
	}

	@Override
	protected void eventInitFinished(boolean wasNotSaved) {
		super.eventInitFinished(wasNotSaved);

		// Cache clearing and the recordings-folder task run only when wasNotSaved is true; the
		// task runs on a new thread, off the UI thread.
		if (wasNotSaved) {
			// clear folder with search engine cache
			SearchEngine.getInstance().clearCache();
			// clean locus cache folder
			CacheUtils.cleanCacheFolder();

			// finally run remaining work in separated thread
			new Thread(new RecordingsFolderTask(this)).start();
		}
	}

	@Override
	public boolean isGisMode() {
		return true;
	}
	
	@Override
	protected GisMenuHandler createMenuHandler() {
		return new GisMenuHandler(this);
	}

	@Override
	protected GisPanelsHandler createPanelsHandler() {
		return new GisPanelsHandler(this);
	}

	@Override
	protected GisMapHandler createMapHandler() {
		return new GisMapHandler(this);
	}

	@Override
	protected GisUiHandler createUiHandler() {
		return new GisUiHandler(this);
	}

	@Override
	protected GisIntentHandler createIntentHandler() {
		return new GisIntentHandler(this);
	}

	@Override
	protected GisToolsHandler createToolsHandler() {
		return new GisToolsHandler(this);
	}

	@Override
	protected ArrayList createLeftPanelModules(LinearLayout leftContainer) {
		ArrayList allModules = new ArrayList();
		// Only one left-panel module is built, bound to the given container.
		allModules.add(new LeftPanelModule(this, leftContainer));
		return allModules;
	}

	@Override
	public void onResume() {
		super.onResume();

		// after resuming, refresh current fragment if shown
		if (getState() == PanelState.SHOWN) {
			// The cast relies on currentFragment holding the fragment stored by showFragment
			// whenever the state is SHOWN.
			SidePanelFragment fragment = (SidePanelFragment) currentFragment;
			fragment.refreshContent();
		}
	}

	/**
	 * Get current screen state
	 * @return current state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Show fragment on left side of screen. Shows also mainLayout if needed
	 * @param fragment to show
	 */
	public void showFragment(SidePanelFragment fragment) {
		// check layout parameters
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		
		// set fragment as content
		ViewUtils.clearContainer(leftContainer, false);
		// The container width is fixed to the panel width before the fragment view is added, and
		// requestLayout applies it.
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
		leftParams.width = sidePanelWidth;
		leftContainer.addView(fragment.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		leftContainer.requestLayout();
		
		// run animation on content
		Animation animation = new ShowPanelAnimation(this, mainParams);
		// Both animations use 300 ms, so the main layout and the left panel move together.
		animation.setDuration(300);
		mainLayout.startAnimation(animation);

		// create translation animation
		TranslateAnimation transAnim = new TranslateAnimation(-sidePanelTotalWidth, 0, 0, 0);
		transAnim.setDuration(300);

		// run translation animation on left panel
		leftSide.setVisibility(View.VISIBLE);
		leftSide.startAnimation(transAnim);
		
		// set status to shown
		state = PanelState.SHOWN;
		currentFragment = fragment;
		((GisPanelsHandler) getPanelsHandler()).refreshVisibility();
	}

	/**
	 * Hide left side panel with animation.
	 */
	public void hideFragment() {
		// check layout parameters
		final RelativeLayout.LayoutParams lpMainLayout = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		
		// run translation animation on left panel
		final TranslateAnimation transAnim = new TranslateAnimation(0, -sidePanelTotalWidth, 0, 0);
		transAnim.setDuration(300);
		transAnim.setAnimationListener(new HidePanelAnimationListener(this));
		leftSide.startAnimation(transAnim);
		
		// run also animation on content
		Animation animation = new HidePanelAnimation(this, lpMainLayout);
		animation.setDuration(300);
		mainLayout.startAnimation(animation);
	}
	
	/**
	 * Show or hide bottom action menu.
	 * @param visible <code>true</code> to show menu
	 */
	public void setActionMenuVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden menu takes no layout space.
		if (!visible) {
			actionMenu.setVisibility(View.GONE);
		} else {
			actionMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * States of the left side panel.
	 */
	public static final class PanelState {
		/**
		 * The state field starts as HIDDEN; showFragment switches it to SHOWN.
		 */
		public static final int HIDDEN = 1;
		public static final int SHOWN = 2;
		private static final int[] VALUES = {HIDDEN, SHOWN};
	}
}
