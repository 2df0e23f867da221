package o;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.dradenia.android.library.core.features.startScreen.StartScreen;
import com.dradenia.locus.features.mainActivity.panelHelper.PanelHelper;
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadHgt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Base activity of the main application screen.
 */
public abstract class MainActivityBase extends DrawerActivity implements MainActivityHost  {

	/**
	 * Helper variables.
	 */
	public ActivityHelper activityHelper = new ActivityHelper(this);
	private boolean uiReady = false;

	/**
	 * Map instance.
	 */
	public MapScreen mapScreen;

	/**
	 * Application panels helper layer.
	 */
	public PanelHelper panelHelper;

	/**
	 * Main view model.
	 */
	public MainViewModel mainViewModel;

	/**
	 * Screen timer helper instance.
	 */
	private ScreenTimer screenTimer;

	/**
	 * Helper variable for handling of long-press actions.
	 */
	private int keyRepeatCount = 0;

	/**
	 * Drawer overlay, also used as drawer listener.
	 */
	public DrawerOverlay drawerOverlay;

	/**
	 * List of all open fragment tags in panel.
	 */
	private List<String> openFragmentTags;

	/**
	 * Optional extra panel items.
	 */
	public List<SidePanelItem> sidePanelItems;
	
	/**
	 * Constructor.
	 */
	public MainActivityBase() {
	}

	/**
	 * @return true, if basic layout is initialized
	 */
	private boolean isUiReady() {
		return uiReady;
	}

	/**
	 * Checks if activity is still running.
	 * @return <code>true</code> if activity is running, otherwise <code>false</code>
	 */
	public boolean isResumable()
	{
		return !isFinishing() && isUiReady();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleLaunchActions reads getIntent(), so the new intent must be stored first or the
		// earlier launch intent would be processed again.
		setIntent(intent);

		// launch actions only after tertiary init is done
		if (AppCore.INSTANCE.isTertiaryInitDone()) {
			handleLaunchActions();
		} else {
			// Not lost: the INITIALIZED_TERTIARY event handler calls handleLaunchActions later and
			// picks up this stored intent.
			Logger4.d("onNewIntent(" + intent + "), tertiary init not yet done");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StartupTrace.Companion.getInstance().add("MainActivity, onCreate(" + savedInstanceState + ")");
		ActivityConnection.INSTANCE
				.setConnected(true);

		super.onCreate(savedInstanceState);

		// check if application is not in 'move root folders' state
		if (RootMover.INSTANCE.isUnfinished(this)) {
			Logger4.d("onCreate(), unfinished 'move root' detected!");
			// Leaving before AppCore.attach; onDestroy still runs, which is why it checks
			// screenTimer and MapCore before use.
			finish();
			return;
		}

		// on startup errors, hand over to the start screen
		if (!StartupErrors.Companion.getErrors().isEmpty()) {
			// A copy of the current intent, so its extras and data travel to the start screen.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, StartScreen.class);
			startActivity(intent);
			finish();
			return;
		}

		// increase application 'loaded' count
		if (savedInstanceState == null) {
			// Counted only on a fresh start; recreation after a configuration change passes a
			// non-null bundle and is not counted again.
			AppPrefs.Companion.getLaunchCount()
					.set(AppPrefs.Companion.getLaunchCount().get() + 1);
		}

		// attach activity to the application core
		AppCore.INSTANCE.attach(this);

		// obtain view model
		mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);

		// create basic layout
		initLayout();

		// notify once the view is laid out
		final View drawerLayout = findViewById(com.dradenia.locus.core.R.id.drawer_layout);
		drawerLayout
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed on first call, so font resolution runs once after the first
						// layout pass.
						drawerLayout
								.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						StartupTrace.Companion.getInstance().add("MainActivity, " +
								"onCreate(), view init done");
						FontResolver.apply(drawerLayout);
					}
				});
		// Called synchronously, before the global layout callback above has fired.
		onViewReady(drawerLayout);
		StartupTrace.Companion.getInstance().add("MainActivity, onCreate(), done");
	}

	@Override
	public final void onStart() {
		long time = System.currentTimeMillis();
		super.onStart();

		// add map listener
		MapCore.getInstance().onStart(getMapScreen(), null);
		
		ActivityStartHandler.INSTANCE.onStart(this);

		// fire internal call
		onStartLoaded();

		StartupTrace.Companion.getInstance().add("MainActivity, onStart(), done in " +
				(System.currentTimeMillis() - time));
	}

	@Override
	public final void onResume() {
		try {
			long time = System.currentTimeMillis();
			super.onResume();

			ActionManager.INSTANCE.setActive(true);
			
			// set correct volume control
			setVolumeControlStream(SoundPlayer.INSTANCE.getStreamType());

			// register listener
			MapCore.getInstance().onResume(getMapScreen(), null);

			// set last application activity
			AppPrefs.Companion.getLastActivityTime().set(System.currentTimeMillis());
			
			ProximityGestureManager.resume();

			// start screen timer helper
			if (screenTimer == null) {
				// Created once and kept across resumes; onDestroy destroys it and clears the
				// field.
				screenTimer = ScreenTimer.Companion.create(this);
			}

			onDrawerReady();

			// refresh panels
			panelHelper.refresh();
			
			Class<?> resolvedClass = (Class<?>) ClassResolver.resolve((ViewConfiguration.getDoubleTapTimeout() >> 16) + 4,
					(char) (-1 - android.os.Process.getGidForName("")), 261 - Color.alpha(0));
			if (resolvedClass.getField("write").getBoolean(null)) {
				boolean correct = (MapCore.getInstance() != null);
				MemoryReporter.INSTANCE.report("onResume() - finished, correct:" + correct);
			}

			StartupTrace.Companion.getInstance().add("MainActivity, onResume(), done in " +
					(System.currentTimeMillis() - time));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();

		// remove map listener
		MapCore.getInstance().onStop(getMapScreen(), null);

		ActivityStopHandler.onStop();
		
		// fire internal call
		onStopExtra();
	}

	@Override
	public void onDestroy() {
		// Cleared first so isResumable returns false during teardown.
		uiReady = false;
		
		// stop screen timer
		if (screenTimer != null) {
			screenTimer.destroy();
		}
		screenTimer = null;
		
		ConnectionFlags.clear();
		
		ProximityGestureManager.release();
		
		// MapCore may be uninitialized, for example when onCreate finished early.
		if (MapCore.isInitialized()) {
			MapCore.getInstance().onDestroy(getMapScreen());
		}

		// parent call
		super.onDestroy();
	}

	/**
	 * Called after view creation to attach other basic listeners.
	 */
	protected void onViewReady(View baseView) {
	}

	/**
	 * Hook called from onResume().
	 */
	protected void onDrawerReady() {
	}

	/**
	 * Hook called at the end of onStart().
	 */
	protected void onStartLoaded() {
	}

	/**
	 * Hook called at the end of onStop().
	 */
	protected void onStopExtra() {
	}

	/**
	 * Check if any action for application start is present and run it.
	 */
	private void handleLaunchActions() {
		// get and check intent
		final Intent intent = getIntent();
		// The "used" extra marks this intent as handled, so launch actions run once per intent
		// even though both onNewIntent and the tertiary-init event call this method.
		if (intent.getBooleanExtra("used", false)) {
			return;
		}
		intent.putExtra("used", true);

		// process all application actions
		IntentProcessor.INSTANCE.process(this, intent);

		// values used for automatic run actions
		final long L_AUTOMATIC_RUN_ACTION = intent.getLongExtra("KEY_L_ACTION_AFTER_START", 0L);
		// Missing extras default to 0, and an action ID of 0 means nothing is scheduled. A delay
		// of 0 still posts, so the action runs on a later loop pass, not inline.
		final long L_AUTOMATIC_RUN_DELAY = intent.getLongExtra("KEY_L_ACTION_AFTER_START_DELAY", 0L);

		// launch action with delay
		if (L_AUTOMATIC_RUN_ACTION > 0 && L_AUTOMATIC_RUN_DELAY >= 0) {
			// The whole extras bundle of the launch intent is handed to the action.
			getHandler().postDelayed(() -> ActionManager.INSTANCE.runAction(L_AUTOMATIC_RUN_ACTION, MainActivityBase.this, null, ButtonType.INTENT, intent.getExtras()), L_AUTOMATIC_RUN_DELAY);
		}
	}
	
	/**
	 * Initializes the basic layout of the activity and its helpers.
	 */
	private void initLayout() {
		StartupTrace.Companion.getInstance().add("eventCreateLayout() - start");
		
		// initialize panel helper
		panelHelper = new PanelHelper(this, this);


		// set correct layout for application
		setContentView(layoutResId());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	

	    // find basic map view
		mapScreen = (MapScreen)findViewById(com.dradenia.locus.core.R.id.ma_map_screen);
		// The layout from layoutResId must contain ma_map_screen, or getMapScreen() is null here.
		getMapScreen().setStoreItemsListener(storeItemsListener());
		
		// initialize panel helper
		panelHelper.init();
		panelHelper.refresh();
		
		// initialize sliding menu
		setupDrawer();

		// done
		uiReady = true;
	}

	/**
	 * Return main application layout resource ID.
	 * @return resource ID of core application layout
	 */
	protected abstract int layoutResId();

	/**
	 * Drawer side is by default in left part.
	 */
	@Override
	public int getDrawerGravity() {
		return Gravity.LEFT;
	}

	/**
	 * Open main menu fragment.
	 */
	public void openMainMenu() {
		Class<? extends Fragment> cls = getSideMenuFragment();
		if (cls != null) {
			openDrawer(cls, false);
		} else {
			Logger4.w("openMainMenu(), side menu not set");
		}
	}

	/**
	 * Get main menu fragment class.
	 * @return <code>Class</code> instance of application main menu
	 */
	public Class<? extends Fragment> getSideMenuFragment() { return null; }
	
	/**
	 * Close currently opened side panel.
	 */
	public void closeSidePanel() {
		closeDrawer();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// first get specific action bar call
		boolean displayMenu = panelHelper.onPrepareOptionsMenu(menu);
		
		// The menu is shown if either the parent or the panel helper asks for it.
		return super.onPrepareOptionsMenu(menu) || displayMenu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// check panel helper
		if (panelHelper.onOptionsItemSelected(item)) {
			return true;
		}

		// parent call
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The stored appId is checked in onRestoreInstanceState; panel state is restored only when
		// it equals the current ID exactly.
		super.onSaveInstanceState(outState);
		
		// store application ID
		outState.putDouble("appId", AppCore.INSTANCE.getAppInfo().getId());
		
		// panel helper
		panelHelper.saveState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// restore only if the stored application ID matches the current one
		if (AppCore.INSTANCE.getAppInfo().getId() == savedInstanceState.getDouble("appId")) {
			// restore basic panel helper
			panelHelper.restoreState(savedInstanceState);
		}
	}

	/**
	 * Check key and possibly launch some action. If any, finish execution.
	 * @param event current key event
	 * @return true if key action was processed
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// check key code
		int keyCode = event.getKeyCode();

		// check if screen is locked
		com.dradenia.locus.features.mainActivity.components.MacScreenLock mcsl = panelHelper.getComponent(com.dradenia.locus.features.mainActivity.components.MacScreenLock.class);
		// No lock component means the screen counts as unlocked.
		boolean screenLock = mcsl != null && mcsl.isLocked();
		Logger4.d("dispatchKeyEvent(" + event + "), keyCode: " + keyCode + ", screenLock: " + screenLock);

		// on locked screen, block keys
		if (screenLock) {
			// block all keys unless enabled in settings
			if (!AppSettings.INSTANCE.getHardwareKeysOnLock().get()) {
				// Returning true consumes the key, so nothing further, including super, sees it.
				return true;
			}
			// menu, back and home keys stay blocked
			if (keyCode == KeyEvent.KEYCODE_MENU ||
					keyCode == KeyEvent.KEYCODE_BACK ||
					keyCode == KeyEvent.KEYCODE_HOME) {
				return true;
			}
		}

		// check if key was handled by the search key handler
		if (SearchKeyHandler.INSTANCE.handle(this, event, MapCore.getInstance())) {
			// The search key handler runs before the menu and search key branches and can take any
			// key first.
			return true;
		}

		// additional key processing
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// handle menu key for sliding menu
			return handleMenuKey(event);

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// handle search key
			return handleSearchKey(event);

		} else {
			// parent call
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Check for back press event.
	 */
	@Override
	public final boolean handleBackPress(CustomActivity.BackPressType level) {
		// parent call
		if (super.handleBackPress(level)) {
			// Order matters: parent, subclass hook, map screen, then the exit dialog.
			return true;
		}

		// run custom call
		if (handleBackInternal(level)) {
			return true;
		}

		// let the map screen consume the back press
		if (getMapScreen().handleBack()) {
			return true;
		}
		
		ExitDialogFragment.show(this);
		// Always true, so a back press never falls through to default activity finishing.
		return true;
	}

	/**
	 * Process special call on back press.
	 * @param level type of back press
	 * @return true if back press was handled
	 */
	public boolean handleBackInternal(CustomActivity.BackPressType level) {
		return false;
	}

	/**
	 * Handle pressing of main menu key.
	 * @param event key event notifier
	 * @return true as key is always consumed
	 */
	private boolean handleMenuKey(KeyEvent event) {
		// Only ACTION_UP toggles, so one press acts once; the down event is still consumed.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (isDrawerVisible()) {
				closeDrawer();
			} else {
				openMainMenu();
			}
		}
		return true;
	}

	/**
	 * Process pressing of hardware search key. On short press,
	 * run the search action.
	 * @param event key event notifier
	 * @return true as key is always consumed
	 */
	private boolean handleSearchKey(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int count = event.getRepeatCount();
			// The repeat count of the latest down event is kept for the up event. A held key sends
			// downs with counts 0, 1, 2 and so on.
			keyRepeatCount = count;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			// check long press
			if (keyRepeatCount < 2) {
				ActionManager.INSTANCE.runAction(10006L, this, null, ButtonType.KEY_EVENT);
			}
		}
		return true;
	}
	
	/**
	 * Get current map screen used in activity.
	 * @return mapScreen map screen used in activity
	 */
	public MapScreen getMapScreen() {
		return mapScreen;
	}

	/**
	 * Open drawer with default fragment panel.
	 */
	public void openSidePanelDefault() {
		openDrawer(MapCore.getAppConfig().getDefaultSidePanel().getFragmentClass(), true);
	}

	/**
	 * Method called from initLayout() of abstract class.
	 * @return storeItemsListener listener for the map screen
	 */
	protected abstract StoreItemsListener storeItemsListener();

	/**
	 * Fire when priority of application is changed.
	 * @param type new priority of application
	 */
	public void onPriorityChanged(AppPriority type) {
		applyMapScale();
	}

	/**
	 * Invoke basic layout for menu.
	 */
	private void setupDrawer() {
		// enable drawer
		enableDrawer();
		getDrawerLayout().closeDrawers();
		// With no side menu fragment the drawer is locked closed regardless of settings.
		lockDrawer(getSideMenuFragment() == null);

		// register listener
		DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {

			// The map is disabled while the drawer is dragging or settling, and re-enabled only at
			// STATE_IDLE.
			@Override
			public void onDrawerStateChanged(int state) {
				// state changed
				if (state == DrawerLayout.STATE_DRAGGING) {
					// drawer was just open but no content, so probably not initialized. Do it.
					if (getDrawerContent().getChildCount() == 0) {
						try {
							Class<? extends Fragment> cls = getSideMenuFragment();
							// Any failure here, including a null menu class, is ignored and the
							// drawer stays empty.
							showFragmentInPanel(cls.newInstance(), null, false, true);
						} catch (Exception ignored) {}
					}
				}

				// map is enabled only while drawer is idle
				getMapScreen().setEnabled(state == DrawerLayout.STATE_IDLE);
			}

			@Override
			public void onDrawerOpened(View arg0) {	
				unlockDrawer(true);
			}

			@Override
			public void onDrawerClosed(View arg0) {
				try {
					// clear all open fragment tags
					openFragmentTags.clear();

					// lock drawer if necessary
					lockDrawer(getSideMenuFragment() == null);

					// pop whole back stack
					getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					
					// hide view
					ViewUtils.INSTANCE
							.setVisible(getDrawerContent(), false);
					
				} catch (Exception e) {
					Logger4.w(e, "MainActivity", "initializeSlidingMenu, onClose()");
				}
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

		};
		getDrawerLayout().setDrawerListener(listener);
		
		// initialize drawer overlay
		drawerOverlay = new DrawerOverlay(this, getDrawerLayout(), true);
		drawerOverlay.setOverlayRatio(0.80f);

		// assign overlay as drawer listener
		getDrawerLayout().setDrawerListener(drawerOverlay);
		
		// initialize side panel
		initSidePanel();
		
		// init tags
		openFragmentTags = new ArrayList<>();
	}

	/**
	 * Initialize side panel items.
	 */
	public void initSidePanel() {
		LinearLayout panelEdge = (LinearLayout) View.inflate(this, com.dradenia.locus.core.R.layout.main_activity_drawer_edge, null);
		// The edge view starts hidden.
		ViewUtils.INSTANCE
				.setVisible(panelEdge, false);
		drawerOverlay.setEdgeView(panelEdge);

		// add all side panel items
		sidePanelItems = createSidePanelItems(panelEdge);
		
		drawerOverlay.refresh();
		
		panelHelper.refresh();
	}

	/**
	 * Create list side panel items.
	 * @param panel reference to base container, where items will be added
	 */
	protected List<SidePanelItem> createSidePanelItems(LinearLayout panel) {
		return new ArrayList<>();
	}

	/**
	 * Lock drawer in close position. Can be used when panel has no items.
	 */
	public void lockDrawer(boolean force) {
		// check if is panel initialized
		if (!isDrawerInitialized()) {
			// Before the drawer is initialized this is a no-op.
			return;
		}
		
		// if forced, lock drawer in all cases
		if (force) {
			// A non-forced call only ever locks, and only when swipe is off in settings; it never
			// unlocks.
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			return;
		}

		// otherwise lock only if disabled in settings
		if (!AppSettings.INSTANCE.getDrawerSwipe().get()) {
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	/**
	 * Unlock drawer for menu usage.
	 */
	public void unlockDrawer(boolean force) {
		// check if is panel initialized
		if (!isDrawerInitialized()) {
			return;
		}
		
		// if forced, unlock drawer in all cases
		if (force) {
			// Forced unlock ignores the swipe setting.
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			return;
		}

		// otherwise unlock only if enabled in settings
		if (AppSettings.INSTANCE.getDrawerSwipe().get()) {
			getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}
	
	/**
	 * Method is used for opening side menu with special fragment.
	 * @param cls target fragment to be opened
	 * @param args optional arguments for fragment
	 * @param show if fragment should be added to back stack
	 */
	@Override
	public void openDrawer(Class<? extends Fragment> cls, Bundle args, boolean show) {
		if (!isDrawerInitialized()) {
			Logger4.d("MainActivity", "showSidePanel(" + cls + "), menu not ready, call 'initializeSidePanel()' in onCreate()");
			return;
		}
		
		try {
			// check if fragment already exist
			FragmentManager fm = getSupportFragmentManager();
			// With a name and flags 0, this pops entries above the one named after the class and
			// keeps that entry. It returns false if no entry has that name.
			boolean success = fm.popBackStackImmediate(cls.getName(), 0);

			// if not in back stack, try to reuse fragment already inserted in panel
			if (!success && getDrawerContent().getChildCount() == 1) {
				Fragment f = fm.findFragmentByTag(cls.getName());
				// Exact class match, so a subclass stored under the same tag is not reused.
				if (f != null && f.getClass() == cls) {
					Logger4.i("MainActivity", "showSlidingPanel(), already inserted, so using previous fragment");
					showFragmentInPanel(f, args, show, false);
					success = true;
				}
			}

			// create new fragment
			if (!success) {
				Fragment fragment = cls.newInstance();
				showFragmentInPanel(fragment, args, show, true);
			}
		} catch (Exception e) {
			// Any failure, including newInstance on a class without a public no-arg constructor,
			// closes the drawer instead of leaving it half-open.
			closeDrawer();
			Logger4.e(e, "MainActivity", "showSlidingPanel()");
		}
	}
	
	/**
	 * Main method for showing fragment to user. 
	 * @param fragment fragment to be inserted/shown
	 * @param args extra arguments for fragment
	 * @param addToBackStack if fragment should be added to back stack
	 * @param newFragment if fragment is a new instance that needs arguments
	 */
	private void showFragmentInPanel(Fragment fragment, Bundle args, boolean addToBackStack, boolean newFragment) {
		// apply arguments
		if (args == null) {
			// New fragments therefore always receive a non-null arguments bundle.
			args = new Bundle();
		}
		
		// create transaction
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		// prepare transaction when drawer is already visible
		if (isDrawerVisible()) {
			PanelTransactions.prepare(transaction);
		}
		
		// apply arguments to new fragment
		if (newFragment) {
			fragment.setArguments(args);
		}
		
		// now insert fragment
		transaction.replace(getDrawerContent().getId(), 
				fragment, fragment.getClass().getName());
		// The tag and the back-stack name are both the class name. openDrawer and
		// isSidePanelLoaded look fragments up by that same string.
		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
		
		// open drawer
		if (!isDrawerVisible()) {
			openDrawer();
		}
		
		// remember fragment tag
		if (!openFragmentTags.contains(fragment.getClass().getName())) {
			// Each class name is recorded once. The list is emptied in the drawer listener
			// callback that also pops the whole back stack.
			openFragmentTags.add(fragment.getClass().getName());
		}
	}
	
	@Override
	public boolean handleDrawerContentKeyBack() {
		try {
			if (isDrawerInitialized() && isDrawerVisible()) {
				FragmentManager fm = getSupportFragmentManager();
				boolean pop = fm.popBackStackImmediate();
				// On false, the drawer closes. Otherwise it closes only when no tracked panel
				// fragment is still present in the fragment manager.
				if (!pop) {
					closeDrawer();
					return true;
				} else {
					Logger4.i("MainActivity", "handleSlidingMenuKeyBack(), pop:" + pop + ", anyLoaded:" + anyPanelLoaded());
					if (!anyPanelLoaded()) {
						closeDrawer();
					}
					return true;
				}
			} else {
				// no key was processed
				return false;
			}
		} catch (Exception e) {
			Logger4.e(e, "MainActivity", "handleSlidingMenuKeyBack()");
		}
		// Reached after a logged exception: the back key is reported as not handled.
		return false;
	}
	
	/**
	 * Get information if at least one panel is plugged in FragmentManager.
	 * @return <code>true</code> if at least one panel is plugged
	 */
	private boolean anyPanelLoaded() {
		// Null before setupDrawer creates the list; treated as no panels.
		if (openFragmentTags == null || openFragmentTags.size() == 0) {
			return false;
		} else {
			for (int i = 0, size = openFragmentTags.size(); i < size; i++) {
				if (isSidePanelLoaded(openFragmentTags.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A tag counts as loaded only if it is tracked in openFragmentTags and the fragment manager
	 * still finds a fragment under it.
	 */
	public boolean isSidePanelLoaded(String tag) {
		if (openFragmentTags == null || openFragmentTags.size() == 0) {
			return false;
		} else {
			// check all available tags of fragments
			for (int i = 0, size = openFragmentTags.size(); i < size; i++) {
				// pick fragment tag
				String fTag = openFragmentTags.get(i);
				
				// check correct fragment name
				if (fTag.equals(tag)) {
					// try to get fragment with selected name
					Fragment f = getSupportFragmentManager().findFragmentByTag(fTag);
					if (f != null) {
						Logger4.i("MainActivity", "isSidePanelLoaded(), loaded:" + fTag);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppLifecycle.StateEvent event) {
		Logger4.i("MainActivity", "onEvent(" + event + "), appLife: " + getActivityState());

		// check state of event
		if (event.getState() == InitState.INITIALIZED_TERTIARY) {
			handleLaunchActions();
		}

		// apply new map scale
		applyMapScale();
	}

	/**
	 * Apply map scale to current screen, based on count of active items.
	 */
	private void applyMapScale() {
		try {
			// With no active items the scale is reset to 0.
			if (ActiveItems.getInstance().getCount() > 0) {
				MapScale scale = getMapScreen().scale;
				float floatValue;
				try {
					Object[] args = {64.0F};
					floatValue = (Float) Class.forName("o.access$300")
							.getMethod("read", float.class).invoke(null, args);
				} catch (Throwable e) {
					// Reflective invoke wraps the target's exception; its cause is rethrown so
					// callers see the original error.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				// The float result is truncated toward zero, e.g. 63.9 becomes 63.
				scale.setValue((int) floatValue);
				return;
			}
			getMapScreen().scale.setValue(0);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FocusTypes.TaskEvent event) {
		// check if event comes from HGT download task
		if (event.getTask() instanceof QueueActionTask) {
			QueueActionTask e = (QueueActionTask) event.getTask();
			if (e.getAction() instanceof ActionDownloadHgt) {
				// check if HGT was downloaded properly
				if (event.getTask().getState() == QueueTask.State.FINISHED_SUCCESS) {
					// validate new data in map component
					if (AppHolder.Companion.getMapSettings().usesElevationData()) {
						MapCore.getInstance().reloadData();
						MapCore.getInstance().redraw();
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LabelTypes.ChangeEvent event) {
		panelHelper.refresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onEvent(PanelEvents.CloseRequest msg) {
		closeDrawer();
	}

	/**
	 * Close current sliding menu.
	 */
	public static void closeCurrentDrawer() {
		CustomActivity draw = AppCore.INSTANCE.getMainActivity();
		// Null when no main activity is attached to AppCore.
		if (draw != null) {
			draw.closeDrawer();
		}
	}

	/**
	 * Rethrows a checked throwable without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, leaves the method
		// unwrapped. Callers write "throw sneakyThrow(t)" so the compiler sees the path end.
		throw (T) thrown;
	}
}
