package com.dradenia.locus.gui.activities.point;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.activities.point.menu.PointScreenAddWptFragment;
import com.dradenia.locus.gui.activities.point.menu.PointScreenLogYourVisitFragment;
import com.dradenia.locus.gui.activities.point.menu.PointScreenMainMenu;
import com.dradenia.locus.gui.fragments.WebViewFragment;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import app.ActivityLauncher;
import app.PointIntent;
import app.PointParams;
import app.Waypoint;
import app.TrackStyle;
import app.TextFormatter;
import app.WaypointSource;
import app.Location2;
import app.Track;
import app.ViewStyler;
import app.MenuHelper2;
import o.BaseActivity;
import app.ReporterHolder;
import app.ErrorReporter;
import o.AppSettings;
import app.FeatureFlags2;
import o.AppContext;
import app.TrackIdList;
import app.CoordinateValidator;
import o.FileUtils;
import app.SaveWaypointTask;
import app.WaypointChecks;
import app.FragmentPagerAdapter;
import app.PagerBuilder;
import app.ViewPagerWrapper;
import app.PointMenu;
import app.DateFormatter;
import app.MenuHelper;
import o.AnimationUtils;
import app.ActionBarHelper;
import o.ErrorLogger;
import app.WaypointStore;
import app.DataManager;
import o.FabHelper;
import app.ResourceStrings;
import app.StringChecks;
import app.FabHelper;
import o.ResourceUtils;
import o.StringUtils;

import app.AssetUtil;
import app.DeviceChecks;
import app.AnimationType;
import o.KeyboardHelper;
import app.GcWaypointHelper;
import app.GcDataHelper;
import o.ActivityBase;
import app.Lm4Converter;
import app.ModeHolder;
import o.ThemeColors;
import app.TrackChecks;
import app.WaypointRefresher;

import kotlin.Unit;
import app.Logger4;

/**
 * Activity used for showing waypoint detail and waypoint editation.
 */
@SuppressLint("RestrictedApi")
public class PointScreen extends BaseActivity {

	// identifiers of pages in view pager
	private static final long ID_BASIC = 1L;
	private static final long ID_ATTACHMENT = 2L;
	private static final long ID_LISTING = 11L;
	private static final long ID_IMAGES = 12L;
	private static final long ID_SPOILERS = 13L;
	private static final long ID_WAYPOINTS = 16L;
	/**
	 * Ids outside this set come from pointMenu.addPages() and are created by
	 * pointMenu.createPage().
	 */
	private static final long ID_GALLERY = 17L;

	// previous waypoint content and page identifier (in our quick caching mechanism)
	private static String prevGcCode;
	/**
	 * Static, so they outlive this activity and let a reopened screen for the same geocache return
	 * to the same page.
	 */
	private static int prevPageId;

	// various point actions
	public static enum BackAction {
		// only save waypoint
		JUST_SAVE,
		// standard back action
		NORMAL,
		// same as NORMAL but finish() is called in any case
		FORCE_FINISH
	}

	// waypoint edited in this screen
	Waypoint wpt;
	// view pager for switching between waypoint attributes
	private ViewPagerWrapper viewPager;
	// adapter that controls pages in view pager
	private FragmentPagerAdapter pagerAdapter;
	// bottom static buttons
	public LinearLayout bottomButtons;
	// actual point mode (normal, edit ...)
	private ModeHolder.PointMode mode;
	// if value was edited - need save
	private boolean editedNeedSave;
	// if value was edited at all during life of this screen
	private boolean editedAtAll;
	// point before edit (for back action)
	private Waypoint wptBeforeEdit;
	// object with parameters for this activity
	public PointParams pointParams;
	// original location for dist speed calculation
	private Location2 originalLoc;


	// menu for this screen
	public PointMenu pointMenu;

	/**
	 * Filled only for geocaches and kept from the previous waypoint otherwise.
	 */
	protected String[] tabNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize variables
		setMode(ModeHolder.PointMode.NORMAL);
		pendingRefresh = false;

		// get point params
		if (savedInstanceState == null) {
			pointParams = PointParams.Companion.fromIntent(getIntent());
		} else {
			pointParams = PointParams.Companion.fromBundle(savedInstanceState);
		}

		// set waypoint
		setWaypoint(pointParams.getWaypoint());
		// The waypoint comes from the intent or the saved bundle; without one the screen closes
		// before any layout is set up.
		if (wpt == null) {
			// should never happen, notify it in developer version
			ErrorReporter errorReporter = ReporterHolder.INSTANCE.getReporter();
			if (errorReporter != null) {
				errorReporter.report(new InvalidParameterException("Waypoint is not valid"), null);
			}

			// finish immediately
			finish();
			return;
		}
		Logger4.d("onCreate(), pt: " + wpt +
				", name: " + wpt.getName() + ", gcData: " + wpt.getGcData() +
				", isCache: " + WaypointChecks.isGeocache(wpt));

		// fill stored params
		try {
			// waypoints buffers
			if (savedInstanceState == null) {
				wptBeforeEdit = null;
				originalLoc = new Location2(wpt.getLocation());
				editedNeedSave = false;
				editedAtAll = false;
			} else {
				if (savedInstanceState.containsKey("wptBeforeEdit")) {
					wptBeforeEdit = new Waypoint();
					wptBeforeEdit.read(savedInstanceState.getByteArray("wptBeforeEdit"));
				}
				originalLoc = new Location2();
				originalLoc.read(savedInstanceState.getByteArray("wptOriginalLoc"));
				// custom values
				setMode(ModeHolder.PointMode.values()[savedInstanceState.getInt("mode")]);
				editedNeedSave = savedInstanceState.getBoolean("mEditedNeedSave");
				editedAtAll = savedInstanceState.getBoolean("mEditedAtAll");
			}
		} catch (Exception e) {
			Logger4.e(e, "onCreate(" + savedInstanceState + ")");
			// Any failure reading saved buffers drops the waypoint and closes the screen.
			setWaypoint(null);
			finish();
			return;
		}

		// main content view
		ActionBarHelper.setContentView(this, R.layout.point_screen_core_activity, "");
		this.bottomButtons = findViewById(R.id.panel_bottom_buttons);

		// set up menu
		pointMenu = AppContext.getInstance().getScreens().createPointMenu(this);

		// initialize view pager
		pagerAdapter = new PagesAdapter();
		viewPager = PagerBuilder.INSTANCE.create(this, pagerAdapter, new PagerBuilder.PagerListener() {
			@Override
			public void onPagerReady(ViewPager pager) {
				Logger4.w("onCreate(), viewPager initialized, after: " +
						pointParams.getAction() + ", bundle: " + savedInstanceState +
						", geocache: " + WaypointChecks.isGeocache(wpt) +
						", prev: " + prevGcCode + ", " + prevPageId);

				// handle point action
				PointIntent.PointAction action = pointParams.getAction();
				// A restored screen that was in edit mode re-enters edit mode without a new
				// action.
				if ((action == PointIntent.PointAction.START_EDIT)
						|| getMode() == ModeHolder.PointMode.EDIT) {
					// switch screen into edit mode
					switchToEditMode(false);
				} else if ((action == PointIntent.PointAction.ADD_PHOTO)
						|| (action == PointIntent.PointAction.PICK_PHOTO)
						|| (action == PointIntent.PointAction.ADD_AUDIO)
						|| (action == PointIntent.PointAction.ADD_VIDEO)) {
					// switch into detail and start specific action
					switchToEditMode(false);
					// Null when the attachment page is not shown for this waypoint; the requested
					// action is then skipped.
					PointFragmentAttachment fragm = (PointFragmentAttachment)pagerAdapter.getFragmentById(ID_ATTACHMENT);
					if (fragm != null) {
						switch (action) {
							case ADD_PHOTO:
								fragm.takePhoto();
								break;

							case PICK_PHOTO:
								fragm.pickPhoto();
								break;

							case ADD_AUDIO:
								fragm.recordAudio();
								break;

							case ADD_VIDEO:
								fragm.takeVideo();
								break;

							default:
								break;
						}
					}
				} else {
					// switch to normal mode
					switchToNormalMode();
					if ((action == PointIntent.PointAction.GC_LOG_YOUR_VISIT)
							&& (WaypointChecks.isGeocache(wpt))) {
						showLogYourVisit();
					}
				}

				// do not change current page for restored screen
				if (savedInstanceState != null) {
					// A restored screen keeps the page the pager itself restored.
					return;
				}

				// for GC caches we want to open default tab
				if (WaypointChecks.isGeocache(wpt)) {
					// check if we should jump immediately
					if (TextUtils.isEmpty(prevGcCode) ||
							!prevGcCode.equalsIgnoreCase(wpt.getGcData().getCacheCode())) {
						// check if we should open tab with listing
						if (!TextUtils.isEmpty(FeatureFlags2.defaultGcTab)) {
							// A non-empty defaultGcTab other than "listing" leaves the page
							// unchanged; only an empty value selects the basic page.
							if (FeatureFlags2.defaultGcTab.equals("listing")) {
								setCurrentFragmentById(ID_LISTING);
							}
						} else {
							setCurrentFragmentById(ID_BASIC);
						}
					} else {
						// Same cache as last time: reopen the page the user left. prevPageId holds
						// a pager position, not a page id, so it is converted back to an id first.
						setCurrentFragmentById(pagerAdapter.getPageId(prevPageId));
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Stored as a position; the position-to-id mapping can differ if the page set
				// changes between openings.
				prevPageId = position;
			}
		});

		// process intent
		if (WaypointChecks.isGeocache(wpt)) {
			// update GUI
			initMenuPanel();
			// push first menu into stack
			openFragment(PointScreenMainMenu.class, null, false, false);
		} else {
			// update GUI
			hideMenuPanel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// general values
		outState.putInt("mode", getMode().ordinal());

		// before exit, check values if edit mode
		if (getMode() == ModeHolder.PointMode.EDIT) {
			// Values are validated silently here; the result is not used and the state is saved
			// either way.
			storeAllValues2(false);
		}

		// waypoints buffers
		if (wptBeforeEdit != null) {
			// Present only if edit mode was entered with a snapshot.
			outState.putByteArray("wptBeforeEdit", wptBeforeEdit.getAsBytes());
		}
		outState.putByteArray("wptOriginalLoc", originalLoc.getAsBytes());

		// custom values
		outState.putBoolean("mEditedNeedSave", editedNeedSave);
		outState.putBoolean("mEditedAtAll", editedAtAll);

		// point params
		pointParams.saveState(outState);

		// check if we have a fragment for adding a waypoint and
		// if yes, store temporary values
		PointScreenAddWptFragment addWptFragment = (PointScreenAddWptFragment)
				getSupportFragmentManager().findFragmentByTag(PointScreenAddWptFragment.class.getName());
		if (addWptFragment != null) {
			// ask fragment to create a temp wpt
			Waypoint gcWpt = addWptFragment.buildWaypoint(false);
			if (gcWpt != null) {
				// The unsaved add-waypoint form is serialized and reopened by
				// onRestoreInstanceState().
				outState.putByteArray("wptGcNew", gcWpt.getAsBytes());
			}
		}

		// call super method
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			// try to recover fragments
			if (savedInstanceState.containsKey("wptGcNew")) {
				// extract temp wpt
				Waypoint gcWpt = new Waypoint();
				// Rebuilt from the bytes written in onSaveInstanceState() under the same key.
				gcWpt.read(savedInstanceState.getByteArray("wptGcNew"));

				// open fragment
				openFragment(PointScreenAddWptFragment.class,
						PointScreenAddWptFragment.Companion.createArgs(gcWpt, -1, true),
						true, false);
			}
		} catch (Exception e) {
			Logger4.e(e, "onCreate(" + savedInstanceState + ")");
		}
	}

	/**
	 * Check if current point action is about adding attachment to point or starting edit.
	 * @return <code>true</code> for attachment or edit action
	 */
	private boolean isAttachmentAction() {
		PointIntent.PointAction act = pointParams.getAction();
		// START_EDIT counts as well, so discard and save finish the screen instead of returning to
		// normal mode.
		return act == PointIntent.PointAction.ADD_PHOTO ||
				act == PointIntent.PointAction.PICK_PHOTO ||
				act == PointIntent.PointAction.ADD_AUDIO ||
				act == PointIntent.PointAction.ADD_VIDEO ||
				act == PointIntent.PointAction.START_EDIT;
	}

	@Override
	public void onPause() {
		super.onPause();

		// store last gc code
		if (WaypointChecks.isGeocache(wpt)) {
			// Remembered for the page-restore logic in onCreate().
			prevGcCode = wpt.getGcData().getCacheCode();
		}

		// store changes if screen is finishing
		saveIfFinishing();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// check for pending actions
		if (pendingRefresh) {
			refreshLayout2(pendingWpt, pendingGuiding);
			pendingRefresh = false;
		} else if (WaypointChecks.isGeocache(wpt)) {
			// Without a pending refresh, only geocaches get their menu params re-applied.
			pointMenu.applyParams(pointParams);
		}

		if (pointMenu != null) {
			pointMenu.resume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// store changes if screen is finishing
		saveIfFinishing();
	}

	@Override
	public void onDestroy() {
		// onCreate() may finish before setContentView(), in which case there is no pager to
		// destroy.
		if (isContentInitialized()) {
			PagerBuilder.INSTANCE.destroy(viewPager);
		}

		super.onDestroy();

		// clear menu
		if (pointMenu != null) {
			pointMenu.destroy();
		}

		// store changes if screen is finishing
		saveIfFinishing();
	}

	/**
	 * If activity is finishing, store changes made on point and hide bottom buttons.
	 */
	private void saveIfFinishing() {
		if (isFinishing()) {
			// check if point was changed and we should save it
			if (editedAtAll) {
				// editedAtAll is cleared after storing, so the three lifecycle calls of this
				// method store changes at most once.
				WaypointStore.storeChanges(this, wpt);
				editedAtAll = false;
			}
			// check if we should animate bottom buttons
			if (hasAnimatedPanel()) {
				AnimationUtils.INSTANCE.animateOut(bottomButtons, true);
			}
		}
	}

	@Override
	public boolean onBackEvent(ActivityBase.BackEvent backEvent) {
		if (super.onBackEvent(backEvent)) {
			// return - event was catched in super method
			return true;
		}

		// custom handling of back button
		if (getMode() == ModeHolder.PointMode.EDIT) {
			// edit mode
			if (!editedNeedSave) {
				// we can return back into normal screen
				finishOrRevert(false);
			} else {
				// With unsaved edits from an attachment or START_EDIT launch, saving also closes
				// the screen.
				performBackAction(isAttachmentAction() ? PointScreen.BackAction.FORCE_FINISH
						: PointScreen.BackAction.NORMAL);
			}
		} else {
			performBackAction(PointScreen.BackAction.NORMAL);
		}

		// return - we caught event
		return true;
	}

	/**
	 * Get main fragment for basic info about waypoint.
	 * @return main fragment
	 */
	public PointFragmentMain getMainFragment() {
		return (PointFragmentMain)getFragmentById2(ID_BASIC);
	}

	/**
	 * Retrieves a fragment from paged adapter based on fragment identifier.
	 * @param fragId	fragment ID
	 * @return fragment if element exist
	 */
	public FragmentEx getFragmentById2(long fragId) {
		if (pagerAdapter == null) {
			return null;
		}
		Fragment f = pagerAdapter.getFragmentById(fragId);
		if (f != null) {
			return (FragmentEx)f;
		}
		Logger4.w("getFragmentById(), fragment do not exists!");
		return null;
	}

	/**
	 * Returns current edited waypoint.
	 * @return waypoint
	 */
	public Waypoint getWaypoint() {
		return wpt;
	}
	
	private void setWaypoint(Waypoint wpt) {
		// store to parameters
		pointParams.setWaypoint(wpt);
		// set waypoint
		this.wpt = wpt;
		// set tabs
		if (WaypointChecks.isGeocache(wpt)) {
			tabNames = this.wpt.getGcData().getTabNames();
		}
		// set extra data if not set yet
		if (this.wpt != null && this.wpt.getExtra() == null) {
			// Extra data is created lazily; the attachment page reads getExtra() and relies on it.
			this.wpt.setExtra(new TextFormatter());
		}
	}

	/**
	 * Returns current activity mode.
	 * @return current mode, one of {@link ModeHolder.PointMode} values
	 */
	public ModeHolder.PointMode getMode() {
		return mode;
	}
	
	private void setMode(ModeHolder.PointMode mode) {
		this.mode = mode;
	}
	
	/**
	 * Collect values from all fragments in paged view and save them. Note that
	 * waypoint is not saved into database with this method call. Before call this
	 * method you must check current activity mode, see {@link #getMode()}. 
	 * @param showError <code>true</code> to show error if value is incorrect
	 * @return returns <code>true</code> if all values was successfully saved,
	 * <code>false</code> otherwise
	 */
	private boolean storeAllValues2(boolean showError) {
		// go through all fragments and store values
		int max = pagerAdapter.getPageCount();
		for (int i = 0; i < max; i++) {
			Fragment f = pagerAdapter.getFragmentAt(i);
			if (f instanceof BasicFragment && !((BasicFragment)f).validateValues(showError)) {
				// fragment holds invalid value - show chosen fragment to user
				viewPager.setCurrentItem(i);

				// mark that value is invalid
				Logger4.w("storeAllValues(" + showError +
						"), invalid value");

				// return - problem with value in this fragment
				return false;
			}
		}

		// if not cancelled yet, means that everything was correctly saved
		return true;
	}
	
	private void switchToNormalMode() {
		// update content for all fragments
		int max = pagerAdapter.getPageCount();
		for (int i = 0; i < max; i++) {
			Fragment f = pagerAdapter.getFragmentAt(i);
			if (f instanceof BasicFragment) {
				((BasicFragment)f).applyMode(ModeHolder.PointMode.NORMAL);
			}
		}
		// apply mode on this activity
		applyMode(ModeHolder.PointMode.NORMAL);
	}
	
	private void switchToEditMode(boolean animate) {
		// store current point before editing
		if (animate) {
			// Snapshot for discard is taken only for animated switches; the onCreate path passes
			// false and keeps any restored wptBeforeEdit.
			wptBeforeEdit = WaypointChecks.copy(wpt);
		}

		// go through all basic fragments and tell fragments that
		// edit mode was enabled
		int max = pagerAdapter.getPageCount();
		for (int i = 0; i < max; i++) {
			Fragment f = pagerAdapter.getFragmentAt(i);
			if (f instanceof BasicFragment) {
				((BasicFragment)f).applyMode(ModeHolder.PointMode.EDIT);
			}
		}
		// apply mode on this activity
		applyMode(ModeHolder.PointMode.EDIT);
	}

	/**
	 * Method called when mode of this activity is switched between normal
	 * and edit mode.
	 * @param newMode new {@link ModeHolder.PointMode} to apply
	 */
	private void applyMode(ModeHolder.PointMode newMode) {
		setMode(newMode);
		// check if new mode is normal
		if (getMode() == ModeHolder.PointMode.NORMAL) {
			// set name as title
			ActionBarHelper.setTitle(this, wpt.getName());
			// hide bottom buttons
			FabHelper.hide(bottomButtons, AnimationType.AnimationEffect.ALPHA);
		} else if (getMode() == ModeHolder.PointMode.EDIT) {
			// set edit as title
			ActionBarHelper.setEditTitle(this, getString(R.string.edit));
			// show bottom buttons
			FabHelper.show(bottomButtons, AnimationType.AnimationEffect.ALPHA);
			// set info fragment as current
			viewPager.setCurrentItem(pagerAdapter.getPosition(ID_BASIC), true);
		}
		// force update of menu to trigger GUI change
		super.supportInvalidateOptionsMenu();
	}
	
	/**
	 * editedAtAll is sticky: setEdited(false) clears only the pending flag; saveIfFinishing()
	 * resets editedAtAll.
	 */
	private void setEdited(boolean edited) {
		this.editedNeedSave = edited;
		if (editedNeedSave) {
			editedAtAll = true;
		}
	}

	/**
	 * Call this method if you wish to save waypoint after some value was updated. Before call this
	 * method you must check current activity mode, see {@link #getMode()}.
	 * @return returns <code>true</code> if values were accepted, <code>false</code> if one of the
	 * values is invalid
	 */
	public boolean saveWithoutCallback() {
		return save(null);
	}

	public boolean save(Runnable r) {
		// Marked dirty before the mode check so both branches see pending changes.
		setEdited(true);

		// if we are not in edit mode, just store value
		if (getMode() == ModeHolder.PointMode.NORMAL) {
			// Normal mode persists right away through the back-action pipeline with JUST_SAVE;
			// edit mode only runs the callback and waits for the explicit save.
			return performBackActionStep1(PointScreen.BackAction.JUST_SAVE, r);
		} else {
			if (r != null) {
				r.run();
			}
			return true;
		}
	}

	public boolean performBackAction(PointScreen.BackAction action) {
		return performBackActionStep1(action, null);
	}

	private boolean performBackActionStep1(final PointScreen.BackAction action, final Runnable afterSaveCallback) {
		// check if we should end without save
		boolean shouldDoExit;
		final boolean isTemp = WaypointChecks.isTemporary(getWaypoint());
		// Edit mode always saves, temporary waypoints included. In normal mode only non-temporary
		// waypoints with pending changes are saved. A temporary one only gets the warning below,
		// and unchanged points go straight to the back action.
		if ((getMode() == ModeHolder.PointMode.EDIT) || (editedNeedSave && !isTemp)) {
			// for edit mode we automatically assume that waypoint will be saved (even
			// for temp waypoints)
			shouldDoExit = true;
		} else if (editedNeedSave){
			// show warning that point cannot be restored
			ErrorLogger.INSTANCE.show(R.string.point_not_stored_in_db,
					ErrorLogger.Duration.LONG);
			shouldDoExit = false;
		} else {
			shouldDoExit = false;
		}

		// differ between exit state and exit waypoint task
		if (shouldDoExit) {
			// first check values, after check waypoint
			if (!storeAllValues2(true)) {
				// do not finish activity, problem with store value - we still have to wait
				// for proper waypoint value
				return false;
			}

			// let's store point into database
			saveWaypoint(() -> scheduleBackAction(action, afterSaveCallback));
		} else {
			performBackActionDelayed(action, afterSaveCallback, false);
		}

		// every this can be assumed as successful
		return true;
	}

	private void scheduleBackAction(final PointScreen.BackAction action, final Runnable afterSaveCallback) {
		performBackActionDelayed(action, afterSaveCallback, (getMode() == ModeHolder.PointMode.EDIT));
	}

	/**
	 * Simple method, check if we are in edit mode and revert to refresh screen, otherwise finish
	 * activity. Special mode is called if we came from a photo action, in that case we have to
	 * call directly finish().
	 * @param forceFinish <code>true</code> to finish activity in any case
	 */
	public void finishOrRevert(boolean forceFinish) {
		if (isAttachmentAction() || forceFinish) {
			finishWithResult();
		} else {
			// wptBeforeEdit may be null; refreshLayout2() then keeps the current waypoint.
			refreshLayout2(wptBeforeEdit, false);
		}
	}

	private void performBackActionDelayed(final PointScreen.BackAction action, final Runnable afterSaveCallback,
			final boolean refreshWpt) {
		// continue with a small delay
		KeyboardHelper.INSTANCE.runDelayed(500L,
				() -> performBackActionStep22(action, afterSaveCallback, refreshWpt));
	}

	private Unit performBackActionStep22(final PointScreen.BackAction action, final Runnable afterSaveCallback, final boolean refreshWpt) {
		Logger4.d("performBackActionStep2(" + action + ", " + afterSaveCallback + ", " + refreshWpt + ")");

		// check if there is some callback
		if (afterSaveCallback != null) {
			afterSaveCallback.run();
		}

		// check action
		boolean isFinish = action == PointScreen.BackAction.FORCE_FINISH;
		// Outcomes: NORMAL from normal mode finishes; NORMAL while still in edit mode (refreshWpt)
		// drops back to normal mode; JUST_SAVE only refreshes the main fragment; FORCE_FINISH
		// always finishes.
		boolean finish = (action == PointScreen.BackAction.JUST_SAVE || refreshWpt) ? isFinish : true;

		// if we should finish activity
		if (finish) {
			// finish activity with result
			Intent resultIntent = new Intent();
			// finishWithResult() calls setResult again when a callback is set, and the later
			// result replaces this one, so the "wpt" extra is returned only when the callback is
			// empty.
			resultIntent.putExtra("wpt", wpt.getAsBytes());
			setResult(RESULT_OK, resultIntent);
			finishWithResult();
			return Unit.INSTANCE;
		}

		if (refreshWpt) {
			// change edit mode to normal mode
			refreshLayout2(wpt, false);
		} else {
			PointFragmentMain mf = getMainFragment();
			if (mf != null) {
				mf.refreshContent();
			}
		}

		return Unit.INSTANCE;
	}

	private void finishWithResult() {
		// call callback to self (to ensure code rebuilding on whole screen)
		if (pointParams.getCallback().length() > 0) {
			String callback = pointParams.getCallback();
			Intent in = new Intent();
			in.putExtra("TAG_EXTRA_CALLBACK", callback);
			setResult(RESULT_OK, in);
		}
		finish();
	}

	/**
	 * In case we should save a point, collect values from main fragment and store
	 * to waypoint.
	 * @param callback method called immediately after waypoint was updated. This method
	 *                   is called also in case that method does not implement to store
	 *                   waypoint to database
	 */
	private void saveWaypoint(final Runnable callback) {
		final PointFragmentMain mf = getMainFragment();
		if (mf == null) {
			return;
		}

		// save basic values from main fragment
		wpt.applyValues(mf.getBasicValues());

		// check if location was changed
		boolean isLocationChanged = (CoordinateValidator.getDistance(originalLoc,
				wpt.getLocation()) > 0.01);
		if (isLocationChanged) {
			wpt.getLocation().setTime(System.currentTimeMillis());
			if (WaypointChecks.isGeocache(getWaypoint())) {
				GcDataHelper.INSTANCE.onLocationChanged(wpt, originalLoc);
			}
		}

		// check alias
		String newAlias = mf.getAlias();
		if (WaypointChecks.isGeocacheWaypoint(wpt) &&
				newAlias != null &&
				newAlias.length() > 0) {
			// store alias also as parameter of geocache waypoint
			wpt.setParameter(33, newAlias);
		}

		// update name only if alias was changed
		if (newAlias != null) {
			String oldAlias = mf.getOriginalAlias();
			if (!newAlias.equals(oldAlias)) {
				boolean isFromOfflineData = GcWaypointHelper.isFromOfflineData(wpt, false);
				if (isFromOfflineData) {
					GcWaypointHelper.updateAlias(wpt, newAlias, false);
				} else {
					wpt.setNameSource(WaypointSource.Companion.of(newAlias));
					wpt.setStyle((TrackStyle)null);
					// Renaming from the alias clears the style and label.
					wpt.setLabel("");
				}
			}
		} else if (WaypointChecks.isGeocache(wpt)) {
			// if alias in edit is null AND it is geocache, restore name of cache
			wpt.setNameSource(WaypointSource.Companion.of(GcDataHelper.INSTANCE.getCacheName(wpt)));
			wpt.setStyle((TrackStyle)null);
		}

		// clear previous waypoint from cache (because waypoint has changed)
		ActivityLauncher.clearLastPoint();

		// differ only situation with preview point here
		if (pointParams.isPreview()) {
			// Preview points are updated only in memory; afterSave() is skipped, so the dirty flag
			// stays set.
			if (callback != null) callback.run();
			return;
		}

		// check if this waypoint is track waypoint. In that case track storage
		// is used to store changes
		if (WaypointChecks.isTrackWaypoint(wpt)) {
			if (!TrackChecks.updateWaypoint((Track)wpt.getParent(), wpt)) {
				Logger4.w("saveValidState(), problem with update of track waypoint");
			}

			// track is not stored, nothing more to update
			if (!DataManager.INSTANCE.isTrackStored(wpt.getParentId())) {
				// A track that is not stored counts as a successful save.
				afterSave(true, callback);
				return;
			}

			// update waypoint in stored track
			boolean update = DataManager.INSTANCE.getTracks().updateWaypoint(wpt, newAlias, false);
			afterSave(update, callback);
			return;
		}

		SaveWaypointTask.SaveCallback taskCallback =
				(wasUpdated, savedWpt) -> onWaypointUpdated(callback, wasUpdated, savedWpt);
		if (WaypointChecks.isGeocacheWaypoint(wpt)) {
			// no group for geocache waypoints
			new SaveWaypointTask(this, -1L, 1, taskCallback)
					.execute(wpt, newAlias);
		} else if (shouldUseSelectedGroup()) {
			// standard screen - editing waypoint
			new SaveWaypointTask(this, mf.getSelectedGroupId(), 1, taskCallback)
					.execute(wpt, newAlias);
		} else {
			new SaveWaypointTask(this, -1L, 1, taskCallback)
					.execute(wpt, newAlias);
		}
	}

	private void onWaypointUpdated(final Runnable callback, boolean wasUpdated, Waypoint wpt) {
		afterSave(wasUpdated, callback);
	}

	private void afterSave(boolean wasUpdated, Runnable callback) {
		// On failure the dirty flag stays set and the callback is not run.
		if (!wasUpdated) {
			return;
		}

		// reset dirty flag
		setEdited(false);

		// notify to refresh all listeners
		WaypointRefresher.INSTANCE.notifyChanged(wpt);

		if (WaypointChecks.isGeocacheWaypoint(wpt)) {
			// update waypoint also in its parent
			Lm4Converter.INSTANCE.mergeWaypoint(wpt,
					(Waypoint)wpt.getParent());
		} else if (DataManager.INSTANCE.containsWaypoint(wpt)) {
			// for edit mode, show feedback
			if (getMode() == ModeHolder.PointMode.EDIT) {
				ErrorLogger.INSTANCE.showInfo(R.string.point_was_saved);

				// if we edited point from start edit action, change current map position
				if (pointParams.getAction() == PointIntent.PointAction.START_EDIT
						&& !AppContext.getMap().getCenterLock().isEnabled()) {
					// The map is recentred only when its centre lock is off.
					AppContext.getMap().getController()
							.setCenter(wpt.getLocation());
				}
			}
		} else {
			// point is not stored in database
			String msg = getString(R.string.point_was_saved) +
					"<br /><br /><b>" + getString(R.string.warning) + ":</b> " +
					getString(R.string.point_not_stored_in_db);
			ErrorLogger.Message dm = new ErrorLogger.Message(
					ErrorLogger.MessageStyle.TOP_BG_COLOR,
					ErrorLogger.Duration.MEDIUM);
			dm.setText(DateFormatter.INSTANCE.fromHtml(msg));
			dm.setIcon(R.drawable.ic_warning);
			// show message
			dm.show();
		}

		// check if there is some callback
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Show waypoint with point screen in its current attributes (not
	 * refresh from database).
	 * @param wpt		waypoint to show
	 */
	public void showWaypoint(Waypoint wpt) {
		// In edit mode only the address is copied into the main fragment, so typed values are not
		// overwritten.
		boolean isEditAllowed = checkActionAllowed(getMode(), false);
		// update layout if we are in normal screen
		if (getMode() == ModeHolder.PointMode.NORMAL) {
			refreshLayout2(wpt, isEditAllowed);
		} else {
			// if we are in edit mode, just update the main fragment
			if ((wpt.getAddressInfo() != null) &&
					(StringUtils.isNotEmpty(wpt.getAddressInfo().getAddress()))) {
				getMainFragment().setAddress(wpt.getAddressInfo().getAddress());
			}
		}
	}

	private boolean pendingRefresh;
	private boolean pendingGuiding;
	private Waypoint pendingWpt;

	/**
	 * Force layout refresh.
	 */
	public void refreshLayout2(Waypoint pWpt, boolean guideAfter) {
		// if onPostResume() was not called yet, we should postpone this refresh
		if (!isPostResumed()) {
			pendingRefresh = true;
			pendingWpt = pWpt;
			pendingGuiding = guideAfter;
			return;
		}

		// Identity comparison: passing the current instance skips setWaypoint().
		if ((pWpt != null) && (wpt != pWpt)) {
			setWaypoint(pWpt);
		}

		// store waypoint if required
		if ((pWpt != null) && guideAfter) {
			// guideAfter also triggers a save of the new waypoint.
			saveWithoutCallback();
		}

		// get current pager id
		final long pageId = pagerAdapter.getPageId(viewPager.getCurrentPosition());

		// create new adapter
		pagerAdapter = new PagesAdapter();
		try {
			viewPager = PagerBuilder.INSTANCE.create(this, pagerAdapter, new PagerBuilder.PagerListener() {
				@Override
				public void onPagerReady(ViewPager pager) {
					viewPager.setCurrentItem(pagerAdapter.getPosition(pageId));
				}

				@Override
				public void onPageSelected(int position) {
					// nothing
				}
			});
		} catch (Exception e) {
			Logger4.e(e, "refreshLayout()");
			// finish - impossible to create view pager
			finish();
		}

		// update menu
		pointMenu.applyParams(pointParams);

		// show in normal mode
		switchToNormalMode();
	}

	/**
	 * Decide if group selected in main fragment should be used when waypoint is saved.
	 * @return <code>true</code> to use selected group
	 */
	private boolean shouldUseSelectedGroup() {
		// Source 48 is checked first, so a waypoint with both sources uses the selected group.
		if (wpt.hasSource((byte) 48)) {
			return true;
		}
		return !wpt.hasSource((byte) 50);
	}

	/**
	 * Method called after some file was attached/detached to/from waypoint.
	 * @param absPath  absolute file path
	 */
	public void onFileAttached(String absPath) {
		if (WaypointChecks.handleAttachedFile(getWaypoint(), new File(absPath))) {
			showWaypoint(getWaypoint());
			// remove possible progress message
			ErrorLogger.INSTANCE.dismiss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// current activity mode
		if (getMode() == ModeHolder.PointMode.EDIT) {
			// show Save button
			MenuHelper2.addTextButton(this, menu, getString(R.string.save))
					.setTextColor(ThemeColors.INSTANCE.getAccentColor());
			
			// show Discard changes button
			MenuHelper2.addButton(this, menu, R.string.discard);
			return true;
		}

		if (WaypointChecks.isGeocache(wpt)) {
			// show GC config actions
			MenuHelper.addItem(menu, this,
					1344,
					R.string.geocache,
					R.drawable.ic_gc,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home button - normal exit
				performBackAction(BackAction.NORMAL);
				break;

			// save in edit mode
			case 1401:
				performBackAction(isAttachmentAction() ? BackAction.FORCE_FINISH : BackAction.NORMAL);
				break;

			// discard in edit mode
			case 1400:
				finishOrRevert(false);
				break;

			// geocaching actions
			case 1344:
				openGeocachingMenu();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void setCurrentFragmentById(long fragmentId) {
		int pos = pagerAdapter.getPosition(fragmentId);
		// A negative position means the page is not in the current set; the request is ignored.
		if (pos >= 0) {
			viewPager.setCurrentItem(pos);
		}
	}

	private void fillFragmentArgs(final Bundle args) {
		// Writes into the given bundle, which must be non-null.
		args.putString("KEY_DISPLAY_STYLE", DialogFragmentEx.DisplayStyle.INLINE.name());
		WebViewFragment.setScript(args,
				AssetUtil.INSTANCE.readText("various/webview_gc_functions.js"));
		WebViewFragment.setGcData(args, wpt.getGcData());
	}

	/**
	 * Check if page with attachments may be shown.
	 */
	private boolean canAddAttachment() {
		if (!WaypointChecks.isGeocacheWaypoint(wpt) && !WaypointChecks.isReadOnly(wpt)) {
			return pointMenu.isAttachmentAllowed();
		}
		return false;
	}

	protected boolean isEditAllowed(ModeHolder.PointMode mode) {
		if (WaypointChecks.isTrackWaypoint(wpt)) {
			return true;
		}
		return checkActionAllowed(mode, true);
	}

	protected boolean isStandardPoint() {
		return !WaypointChecks.isGeocache(wpt) && !WaypointChecks.isReadOnly(wpt);
	}

	protected boolean isGroupChangeAllowed(ModeHolder.PointMode mode) {
		boolean isGcWpt = WaypointChecks.isGeocacheWaypoint(wpt);
		boolean allowed = false;
		if (!isGcWpt && !WaypointChecks.isTrackWaypoint(wpt)) {
			if (!pointMenu.isGroupChangeEnabled(mode)) {
				return false;
			}
			// Outside edit mode, group change needs a stored point.
			if (WaypointChecks.isStored(wpt) || mode == ModeHolder.PointMode.EDIT) {
				allowed = true;
			}
		}
		return allowed;
	}

	protected boolean isModifyAllowed(ModeHolder.PointMode mode) {
		if (!pointMenu.isModifyEnabled(mode)) {
			return false;
		}
		if (!WaypointChecks.isLinked(wpt) && !WaypointChecks.isReadOnly(wpt)) {
			return checkActionAllowed(mode, false);
		}
		return false;
	}

	protected boolean isRemovable() {
		return !WaypointChecks.isGeocacheWaypoint(wpt)
				&& !WaypointChecks.isReadOnly(wpt)
				&& !WaypointChecks.isTrackWaypoint(wpt);
	}

	/**
	 * Check if action is allowed on stored point or in edit mode.
	 * @param mode current mode
	 * @param showWarning <code>true</code> to show warning if action is not allowed
	 * @return <code>true</code> if action is allowed
	 */
	protected boolean checkActionAllowed(ModeHolder.PointMode mode, boolean showWarning) {
		boolean allowed;
		// Temporary points allow the action only in edit mode.
		if (!WaypointChecks.isStored(wpt) && mode != ModeHolder.PointMode.EDIT) {
			allowed = false;
		} else {
			allowed = true;
		}
		if (!allowed && showWarning) {
			ErrorLogger.INSTANCE.show(R.string.cannot_perform_action_temp_wpt, ErrorLogger.Duration.LONG);
		}
		return allowed;
	}

	/**
	 * Set value into text view and show both views, or hide them for empty value.
	 * @param value value to display
	 * @param labelView view with label
	 * @param valueView view for the value
	 */
	public static void setLabelAndValue(CharSequence value, TextView labelView, TextView valueView) {
		if (labelView != null && valueView != null) {
			// Null or empty value hides both label and value.
			if (!StringUtils.isNotEmpty(value)) {
				labelView.setVisibility(View.GONE);
				valueView.setVisibility(View.GONE);
			} else {
				labelView.setVisibility(View.VISIBLE);
				valueView.setVisibility(View.VISIBLE);
				ViewStyler.setText(valueView, value);
				valueView.setTextIsSelectable(true);
			}
		}
	}

	class PagesAdapter extends FragmentPagerAdapter {

		private Bundle photosBundle;
		private Bundle galleryBundle;
		private File spoilerFile;

		PagesAdapter() {
			super(PointScreen.this.getSupportFragmentManager());
		}

		/**
		 * Order: visible built-in pages and menu pages are collected, re-ordered by
		 * FeatureFlags2.pageOrder, and any ids left over keep their insertion order.
		 */
		@Override
		public List<Long> getPageIds() {
			// get all possible fragments
			ArrayList<Long> fragments = new ArrayList<>();
			TrackIdList idList = new TrackIdList();

			// add basic fragments
			addPageIfVisible(ID_BASIC, idList);
			addPageIfVisible(ID_LISTING, idList);
			addPageIfVisible(ID_IMAGES, idList);
			addPageIfVisible(ID_GALLERY, idList);
			addPageIfVisible(ID_SPOILERS, idList);
			addPageIfVisible(ID_WAYPOINTS, idList);
			addPageIfVisible(ID_ATTACHMENT, idList);

			// add other pages
			pointMenu.addPages(idList);
			int otherCount = FeatureFlags2.pageOrder.size();
			for (int i = 0; i < otherCount; i++) {
				long fragId = FeatureFlags2.pageOrder.get(i);
				if (idList.contains(fragId)) {
					idList.remove(fragId);
					addPageIfNeeded(fragments, fragId);
					// gallery always follows images
					if (fragId == ID_IMAGES) {
						idList.remove(ID_GALLERY);
						addPageIfNeeded(fragments, ID_GALLERY);
					}
				}
			}

			// add other items which left in list
			int num = idList.size();
			for (int i = 0; i < num; i++) {
				addPageIfNeeded(fragments, idList.get(i));
			}

			// return all available fragments
			return fragments;
		}

		private void addPageIfVisible(long id, TrackIdList list) {
			if (pointMenu.isPageVisible(id)) {
				list.add(id);
			}
		}

		private void addPageIfNeeded(List<Long> fragments, long fragId) {
			// A locked waypoint with no attachments gets no attachment page; otherwise the menu
			// decides via canAddAttachment().
			if (fragId == ID_ATTACHMENT) {
				// multimedia
				if ((getWaypoint().isLocked()) &&
						(getWaypoint().getExtra().getAttachmentCount() == 0)) {
					// empty data - no need to show data
					return;
				}
				// add only if we can add attachment
				if (canAddAttachment()) {
					fragments.add(fragId);
				}
			} else if (fragId == ID_LISTING) {
				// tabNames is filled only for geocaches in setWaypoint(), and isGeocache is
				// checked first so the array is only read then.
				if (WaypointChecks.isGeocache(wpt) && !TextUtils.isEmpty(tabNames[1])) {
					fragments.add(fragId);
				}
			} else if (fragId == ID_IMAGES) {
				if (WaypointChecks.isGeocache(wpt)
						&& (photosBundle = GcDataHelper.INSTANCE.createImagesArgs(wpt.getGcData())) != null) {
					fragments.add(fragId);
				}
			} else if (fragId == ID_GALLERY) {
				if (WaypointChecks.isGeocache(wpt)
						&& (galleryBundle = GcDataHelper.INSTANCE.createGalleryArgs(wpt.getGcData())) != null) {
					fragments.add(fragId);
				}
			} else if (fragId == ID_SPOILERS) {
				// check if spoilers for requested geocache exist
				if (WaypointChecks.isGeocache(wpt)) {
					// build target folder
					String mediaDir = AppSettings.INSTANCE.getDirs()
							.getGeocachingDir().getValue();
					// Same pattern: spoilerFile is cached here for createFragment().
					spoilerFile = GcDataHelper.INSTANCE.getSpoilersDir(wpt, new File(mediaDir), true);
					if (FileUtils.INSTANCE.exists(spoilerFile)) {
						fragments.add(fragId);
					}
				}
			} else if (fragId == ID_WAYPOINTS) {
				if (WaypointChecks.isGeocache(wpt)) {
					fragments.add(fragId);
				}
			} else {
				// add all other elements
				fragments.add(fragId);
			}
		}

		@Override
		public CharSequence getTitle(long fragmentId) {
			// default fragments
			if (fragmentId == ID_BASIC) {
				return getString(R.string.basic_info);

			} else if (fragmentId == ID_ATTACHMENT) {
				return getString(R.string.attachment);

			} else if (fragmentId == ID_LISTING) {
				return getString(R.string.listing);

			} else if (fragmentId == ID_IMAGES) {
				return getString(R.string.images);

			} else if (fragmentId == ID_GALLERY) {
				// Gallery shares the images title.
				return getString(R.string.images);

			} else if (fragmentId == ID_SPOILERS) {
				return getString(R.string.spoilers);

			} else if (fragmentId == ID_WAYPOINTS) {
				return getString(R.string.waypoints);

			} else {
				// get title from menu
				return pointMenu.getPageTitle(fragmentId);
			}
		}

		@Override
		public Fragment createFragment(long fragmentId) {
			Fragment fragment;

			// default fragments
			if (fragmentId == ID_BASIC) {
				fragment = new PointFragmentMain();

			} else if (fragmentId == ID_ATTACHMENT) {
				fragment = new PointFragmentAttachment();

			} else if (fragmentId == ID_LISTING) {
				fragment = new WebViewFragment();
				Bundle args = GcDataHelper.INSTANCE.createListingArgs(wpt.getGcData());
				if (args != null) {
					((WebViewFragment) fragment).setArgs(args);
				}
			} else if (fragmentId == ID_IMAGES) {
				fragment = new WebViewFragment();
				// photosBundle is non-null here only because addPageIfNeeded() added this page
				// after creating it.
				fillFragmentArgs(photosBundle);
				((WebViewFragment) fragment).setArgs(photosBundle);
			} else if (fragmentId == ID_GALLERY) {
				fragment = new WebViewFragment();
				fillFragmentArgs(galleryBundle);
				((WebViewFragment) fragment).setArgs(galleryBundle);
			} else if (fragmentId == ID_SPOILERS) {
				fragment = new WebViewFragment();
				Bundle args = WebViewFragment.createArgs(spoilerFile,
						GcDataHelper.INSTANCE.getSpoilersTemplate());
				fillFragmentArgs(args);
				((WebViewFragment) fragment).setArgs(args);

			} else if (fragmentId == ID_WAYPOINTS) {
				fragment = new PointFragmentGcWaypoints();

			} else {
				fragment = pointMenu.createPage(fragmentId);
			}

			// return final object
			return fragment;
		}
	}

	public void showMainMenu() {
		popToFragment(PointScreenMainMenu.class, false);
	}

	public void showLogYourVisit() {
		// With the skip-log setting on, the log screen is bypassed and the menu is refreshed
		// directly.
		if (AppSettings.INSTANCE.getSkipLogScreen().getValue().booleanValue()) {
			finishLogVisit();
		} else {
			showFragment(PointScreenLogYourVisitFragment.class, null, true);
		}
	}

	/**
	 * Refresh menu and close current fragment.
	 */
	public void finishLogVisit() {
		// update menu
		pointMenu.refresh();
		// finish current fragment
		closeTopFragment();
	}

	/**
	 * This is just a shortcut for final application of point create for waypoints in listing,
	 * because the core is same for both types of waypoint.
	 * @param newWpt new waypoint to apply
	 */
	public void applyGcWaypoint(Waypoint newWpt, boolean execGuide) {
		if (newWpt == null) {
			return;
		}

		// set new waypoint - safe convert of old point to new one
		Waypoint ptTemp = Lm4Converter.INSTANCE.mergeWaypoint(newWpt,
				wpt);
		// If merging yields null the layout is kept, but the current waypoint is still saved.
		if (ptTemp != null) {
			refreshLayout2(ptTemp, false);
		}
		// always store waypoint
		saveWithoutCallback();

		// refresh waypoints layout
		PointFragmentGcWaypoints f = (PointFragmentGcWaypoints) pagerAdapter.getFragmentById(ID_WAYPOINTS);
		if (f != null) {
			f.updateContent();
		}

		// close fragment
		closeTopFragment();

		// check if we should guide to waypoint
		if (execGuide && ResourceUtils.getBoolean(R.bool.param_allow_guiding_point)) {
			// The screen is finished first; guidance starts 500 ms later.
			finishWithResult();

			// guide to this waypoint with a delay
			KeyboardHelper.INSTANCE.runDelayed(500L, () -> {
				DeviceChecks.guideTo(newWpt, null, false);
				return Unit.INSTANCE;
			});
		}
	}

	@Deprecated
	public abstract static class BasicFragment extends FragmentEx {

		// root view of the fragment
		protected View rootView;
		// parent screen
		protected PointScreen screen;

		@Override
		public void onAttachContext(Context context) {
			super.onAttachContext(context);
			// These fragments may only be attached to a PointScreen; another host fails this cast.
			screen = (PointScreen) context;
		}

		@Override
		public void onCreateFragment(Bundle savedInstanceState) {
			super.onCreateFragment(savedInstanceState);
			setHasMenu(true);
		}

		@Override
		public void onSaveState(Bundle outState) {
			super.onSaveState(outState);
			// Each page writes its own values into the saved state.
			storeValues(outState);
		}

		@Override
		public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(getLayoutId(), container, false);
			rootView = view;
			// Inflation result is checked after assigning rootView, so rootView can be null when
			// this throws.
			if (view == null) {
				throw new NullPointerException("Missing layout views");
			}
			return view;
		}

		public abstract int getLayoutId();

		public abstract boolean validateValues(boolean showError);

		public abstract void storeValues(Bundle outState);

		public abstract boolean applyMode(ModeHolder.PointMode mode);
	}
}
