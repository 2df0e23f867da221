package o;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.ActivityTracker;
import app.AppEvents;
import app.LifecycleState;
import app.LocaleContextWrapper;
import app.Logger4;

/**
 * Core class for all activities.
 */
public abstract class DrawerActivity extends HostActivity {

    /**
     * Key of extra that holds simple class name of activity which started another activity.
     */
    public static final String EXTRA_ACTIVITY_ID = "activityId";

    /**
     * Layout container used as fragment for side panel.
     */
    protected FrameLayout drawerContent;

    /**
     * Drawer layout for side panel.
     */
    private ListenerDrawerLayout drawerLayout;

    /**
     * Current state of activity.
     */
    private LifecycleState mCurrentState
            = LifecycleState.ON_EMPTY;

    /**
     * Flag for clearing fragments after start.
     */
    private boolean clearFragmentsAfterStart = false;

    // ********************************************
    // ****************** ACTIVITY ****************
    // ********************************************

    @Override
    protected void attachBaseContext(Context base) {
        // The locale wrapper is applied here so resources use the app language from the first
        // inflation, before onCreate.
        super.attachBaseContext(LocaleContextWrapper.Companion.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize app
        fixOverflowMenu();
        // The overflow fix and startup trace run before super.onCreate(). Screen metrics are read
        // only after it.
        StartupLog.Marker.INSTANCE.log(getClass().getSimpleName() + ", onCreate()");

        // init super class
        super.onCreate(improveBundleRestore(savedInstanceState, false));

        // initialize theme
        Themes.INSTANCE.initialize();

        // A failure in the action bar call is logged so that onCreate still completes.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
            Logger4.e(e, "onCreate()");
        }

        // save current state
        mCurrentState = LifecycleState.ON_CREATE;

        // limit layout move on SoftInput show
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // initialize metrics after super() in onCreate
        ScreenMetrics.INSTANCE.updateSize(this);

        // register for events
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCurrentState = LifecycleState.ON_START;

        // check theme
        refreshSystemBarsColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentState = LifecycleState.ON_RESUME;

        // update metrics
        ScreenMetrics.INSTANCE.updateSize(this);

        // This activity takes the top slot when the slot is empty, already holds this activity, or
        // holds one that is started, paused or stopped. A previous top that is still resumed,
        // created or destroyed keeps the slot.
        DrawerActivity prev = ActivityTracker.getCurrent() instanceof DrawerActivity ? (DrawerActivity) ActivityTracker.getCurrent() : null;
        if (prev == null || prev == this) {
            ActivityTracker.track(this);
        } else if (prev.getActivityState() == LifecycleState.ON_START
                || prev.getActivityState() == LifecycleState.ON_PAUSE
                || prev.getActivityState() == LifecycleState.ON_STOP) {
            ActivityTracker.track(this);
        }

        // handle drawer if present
        if (isDrawerInitialized()) {
            // Re-syncs the drawer state on every resume, because the drawer may have been opened
            // or closed while the activity was away.
            getDrawerLayout().dispatchSlide(isDrawerVisible());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurrentState = LifecycleState.ON_PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCurrentState = LifecycleState.ON_STOP;

        // re-set recent activity
        if (ActivityTracker.getCurrent() == this) {
            // The slot is cleared only if this activity still owns it, so a newer activity that
            // already took over is not reset.
            ActivityTracker.track(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);

            // save fragments information
            outState.putBoolean("clearFragments", clearFragmentsAfterStart);
        } catch (Exception e) {
            // If saving fails, the flag may be missing from the bundle, and restore then treats it
            // as false.
            Logger4.e(e, "onSaveInstanceState(" + outState + ")");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // save current state
        mCurrentState = LifecycleState.ON_DESTROY;

        // unregister from events
        EventBus.getDefault().unregister(this);

        // clean view tree
        ViewCleaner.INSTANCE.clean(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);

        // remove activity from stack
        ActivityTracker.clear(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.LanguageChangedEvent event) {
        // restart only if event language matches the current language setting
        Logger4.d("onEvent(" + event + "), language changed, restart of: " + this);
        // Recreates only when the event's language equals the stored language setting. Any other
        // event is ignored.
        if (Preferences.INSTANCE.getLanguage().getCode().equals(event.getLanguage())) {
            recreate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ThemeChangedEvent event) {
        // Sources are compared by identity. Any source other than these two keys is ignored.
        if (event.getSource() == AppHolder.INSTANCE.get()) {
            // recreate entire activity for main theme change
            Logger4.d("onEvent(" + event + "), theme changed, restart of: " + this);
            recreate();
        } else if (event.getSource() == ThemeNotifier.Companion.getInstance()) {
            // change just theme
            refreshSystemBarsColors();
        }
    }

    // ********************************************
    // ********************************************
    // ********************************************

    /**
     * Remove stored fragments state from bundle before restoring activity.
     *
     * @param inputBundle input bundle before activity super.onCreate().
     * @param clearFragments did we wanna clear fragments
     * @return processed bundle, on which was called removal of fragments
     * from bundle (if input bundle is != null)
     */
    protected static Bundle improveBundleRestore(Bundle inputBundle, boolean clearFragments) {
        if (inputBundle != null) {
            // The flag is written by onSaveInstanceState and becomes true only after recreate().
            // When either it or the caller's flag is set, the saved fragment state is dropped, so
            // super.onCreate() starts with no restored fragments. This only works if it runs
            // before super.onCreate().
            if (inputBundle.getBoolean("clearFragments", false) || clearFragments) {
                // remove information about fragments
                inputBundle.remove("android:support:fragments");
            }
        }
        // The same bundle instance is returned, modified in place. A null bundle passes through
        // unchanged.
        return inputBundle;
    }

    /**
     * @see Activity#recreate()
     */
    @Override
    public void recreate() {
        // enable clearing fragments after start and recreate activity
        clearFragmentsAfterStart = true;
        // The flag must be set before super.recreate(), because recreation saves the instance
        // state, and that is where the flag is written into the bundle.
        super.recreate();
    }

    @Override
    public void startActivityForResult(final Intent intent, int requestCode) {
        try {
            // add name of calling activity
            intent.putExtra(EXTRA_ACTIVITY_ID, getClass().getSimpleName());
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any exception from starting the activity is handed to the launcher and never
            // rethrown.
            ActivityLauncher.INSTANCE.onStartFailed(this, intent, requestCode, e);
        }
    }

    /**
     * @see Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle full back button
        if (item.getItemId() == android.R.id.home) {
            // The home item always reports itself as handled, even when the back action ends in
            // the default handling.
            onBackPressedForce();
            return true;
        }

        // handle other item selected
        return super.onOptionsItemSelected(item);
    }

    /**
     * @see FragmentActivity#onBackPressed() final here to prevent override.
     */
    @Override
    public final void onBackPressed() {
        // This method is final, so subclasses customize back behaviour through handleBackPress().
        // If nothing consumes the press, the default handling runs.
        if (!handleBackPress(CustomActivity.BackPressType.BACK_BUTTON)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ise) {
                // An IllegalStateException from the default handling is logged and swallowed
                // rather than crashing the activity.
                Logger4.e(ise, "onBackPressed()");
            }
        }
    }

    /**
     * Handle back action from toolbar's navigation (home) icon.
     */
    public void onBackPressedForce() {
        NavigationTracker.INSTANCE.onBackPressed(this);
        if (!handleBackPress(CustomActivity.BackPressType.TOOLBAR)) {
            super.onBackPressed();
        }
    }

    /*
     * A unified handler of the back button behavior. The order of checks
     * is important. Subclasses may override this behavior, but consider
     * calling super() for the fallback behavior.
     *
     * @return True is back action did anything in correspond fragment, false
     * otherwise
     */
    public boolean handleBackPress(CustomActivity.BackPressType source) {
        // check if fragment wants to consume back press
        if (handleBackPressFragment()) {
            // Order matters. Fragments get the first chance, then the drawer, whose handler may
            // pop hidden drawer entries as a side effect, and dialogs come last.
            return true;
        }

        // check if drawer content wants to consume back press
        if (handleDrawerContentKeyBack()) {
            return true;
        }

        // check if there is any dialog fragment
        if (handleDialogFragment()) {
            return true;
        }

        return false;
    }

    /**
     * @return True if any back press handling fragment wants to consume it,
     * false otherwise.
     */
    private boolean handleBackPressFragment() {
        // The first consuming fragment in the manager's list wins, and later fragments are not
        // asked.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BackHandlingFragment) {
                if (((BackHandlingFragment) f).handleBack()) {
                    // managed by user
                    return true;
                }
            }
        }

        // in case of no user managed action
        return false;
    }

    /**
     * @return True if any dialog fragment exists and it was handled.
     */
    private boolean handleDialogFragment() {
        // At most one dialog is dismissed per back press: the first dismissable fragment that is
        // not an inline panel.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseDialogFragment) {
                // if fragment is panel in inline mode, then prevent hiding dialog
                if (f instanceof BaseDialogFragment) {
                    BaseDialogFragment pf = (BaseDialogFragment) f;
                    if (pf.getDisplayMode() == BaseDialogFragment.DisplayMode.INLINE) {
                        // Inline panels stay in place. The search goes on to the next fragment.
                        continue;
                    }
                }

                // dismiss fragment
                ((BaseDialogFragment) f).closeDialog();
                return true;
            }
        }

        // no user fixed dialog
        return false;
    }

    // ********************************************
    // **************** DRAWER ********************
    // ********************************************

    /**
     * @see Activity#dispatchKeyEvent(KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // check menu key pressing, which has to be ignored in normal menu, but
        // we display side panel from him
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // When a drawer exists, both the down and the up event of the menu key are swallowed,
            // and only the up event toggles the drawer.
            if (keyEventMenu(event)) {
                return true;
            }
        }

        // in all other cases do not intercept key action and pass to parent class
        return super.dispatchKeyEvent(event);
    }

    /**
     * This method is called from <b>dispatchKeyEvent()</b> and toggles drawer
     * on menu key.
     *
     * @param event key event
     */
    private boolean keyEventMenu(KeyEvent event) {
        // drawers are disabled or not visible
        if (!isDrawerInitialized()) {
            // Without a drawer, the menu key falls through to normal dispatch.
            return false;
        }

        // otherwise, toggle drawer on action up
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // force drawer toggle
            toggleDrawer();
        }

        // prevent other handling or showing standard menu
        return true;
    }

    /**
     * Show dialog fragment under given tag.
     */
    @Deprecated
    public void showDialog(BaseDialogFragment fragment, String tag) {
        showDialogFragment(fragment, tag);
    }

    /**
     * Dismiss dialog fragment with given tag.
     *
     * @param tag dialog tag
     */
    public void dismissDialog(String tag) {
        // The cast fails with an exception if the tag belongs to a fragment that is not
        // dismissable. An unknown tag does nothing.
        BaseDialogFragment f = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            f.closeDialog();
        }
    }

    /**
     * Return the current state of activity.
     *
     * @return current activity state
     */
    public LifecycleState getActivityState() {
        return mCurrentState;
    }

    public boolean isActivityVisible() {
        // A paused activity still counts as visible; only stop or destroy ends visibility.
        return mCurrentState == LifecycleState.ON_RESUME
                || mCurrentState == LifecycleState.ON_PAUSE;
    }

    public boolean isActivityFinished() {
        // isFinishing() turns true before onDestroy, so this reports finished earlier than the
        // state alone would.
        return (isFinishing() || mCurrentState == LifecycleState.ON_DESTROY);
    }

    public boolean isActivityInOnResume() {
        return mCurrentState == LifecycleState.ON_RESUME;
    }

    public boolean isActivityInOnStop() {
        return (mCurrentState == LifecycleState.ON_STOP);
    }

    public boolean isActivityInOnDestroy() {
        return (mCurrentState == LifecycleState.ON_DESTROY);
    }

    /**
     * Enable opening drawer menu.
     */
    protected void enableDrawer() {
        // initialize drawer views
        initializeDrawerViews();

        // set drawer
        drawerLayout.setDrawerShadow(
                com.dradenia.android.library.core.R.drawable.drawer_shadow,
                getDrawerGravity());

        // add color to fragment host, in case of no fragment is open by default
        drawerContent.setBackgroundColor(Themes.INSTANCE.getDrawerContentColor());
        // The layout request follows the background change, so the host is redrawn before any
        // fragment is added.
        drawerContent.requestLayout();

        // listen to drawer open and close
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // invalidate options menu, which also handle drawer state
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // invalidate options menu, which also handle drawer state
                supportInvalidateOptionsMenu();

                // clear also fragment view
                if (removeDrawerContentUponClose()) {
                    // Content is removed only after the close completes and only if
                    // removeDrawerContentUponClose() allows it, which it does by default.
                    FragmentSwitcher.INSTANCE.remove(DrawerActivity.this, getDrawerContent().getId());
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });
    }

    /**
     * Disable drawer from being displayed.
     */
    public void disableDrawer() {
        // initialize drawer to be sure everything is ok
        initializeDrawerViews();

        // clean resources
        if (isDrawerInitialized()) {
            // disable drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // The fields are nulled, so isDrawerInitialized() is false afterwards and all drawer
            // calls become no-ops until the views are looked up again.
            drawerLayout.setEnabled(false);
            drawerLayout = null;
            drawerContent = null;
        }
    }

    /**
     * Initialize drawer views for side panels.
     */
    private void initializeDrawerViews() {
        // Either lookup yields null when the layout lacks the id, which leaves the drawer
        // uninitialized.
        drawerLayout = findViewById(com.dradenia.android.library.core.R.id.drawer_layout);
        drawerContent = findViewById(com.dradenia.android.library.core.R.id.drawer_layout_content);
    }

    /**
     * @return instance of menu layout or <b>null</b> if not available.
     */
    public ListenerDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Access content view of drawer layout.
     *
     * @return view that represent content layout of drawer
     */
    protected FrameLayout getDrawerContent() {
        return drawerContent;
    }

    /**
     * Verify if drawer layout is properly initialized.
     *
     * @return <b>true</b> if drawer is initialized
     */
    protected boolean isDrawerInitialized() {
        // Both views are needed. A single missing view disables all drawer handling.
        return !((drawerLayout == null) || (drawerContent == null));
    }

    /**
     * Check if drawer is visible for user or not.
     *
     * @return <b>true</b> if drawer is currently opened
     */
    public boolean isDrawerVisible() {
        return isDrawerInitialized()
                && drawerLayout.isDrawerVisible(getDrawerGravity());
    }

    /**
     * Set fragment that should be used inside drawer.
     *
     * @param clazz       class of fragment that should be added into drawer
     * @param params      additional parameters for fragment
     * @param addToBackStack did we want to add this screen to back stack
     * @param visible     open drawer if it is hidden
     */
    public void setDrawerContent(Class<? extends Fragment> clazz, Bundle params, boolean addToBackStack, boolean visible) {
        if (!isDrawerInitialized()) {
            Logger4.w("showSidePanel(" + clazz + "), menu not ready, call " +
                    "'initializeSidePanel()' in onCreate()");
            return;
        }

        try {
            // create instance of fragment
            Fragment f = clazz.newInstance();

            // set arguments
            if (params != null) {
                f.setArguments(params);
            }

            // added fragment to stack
            FragmentSwitcher.INSTANCE.replace(
                    this,
                    getDrawerContent().getId(),
                    f,
                    null,
                    isDrawerVisible(),
                    addToBackStack);

            // should we open drawer, if hidden
            if (visible && !isDrawerVisible()) {
                // simulate side panel opening
                openDrawer();
            }
        } catch (Exception e) {
            // On any failure the drawer is closed, so an empty panel is not left open.
            closeDrawer();
            Logger4.e(e, "setDrawerContent()");
        }
    }

    /**
     * Open (show) side panel for user.
     */
    public void openDrawer() {
        if (isDrawerInitialized()) {
            drawerLayout.openDrawer(getDrawerGravity());
        }
    }

    public void openDrawer(Class<? extends Fragment> clazz, boolean addToBackStack) {
        openDrawer(clazz, null, addToBackStack);
    }

    /**
     * Set fragment into drawer and open the drawer.
     */
    public void openDrawer(Class<? extends Fragment> clazz, Bundle params, boolean addToBackStack) {
        setDrawerContent(clazz, params, addToBackStack, true);
    }

    /**
     * Close side panel if currently visible.
     */
    public void closeDrawer() {
        // Visibility is checked at call time. The actual close runs directly on the UI thread, or
        // is posted to it from other threads.
        if (!isDrawerInitialized()) {
            return;
        }

        // handle event only if drawer is open (visible) 
        if (isDrawerVisible()) {
            // close on UI thread
            runOnUiThread(() -> drawerLayout.closeDrawer(getDrawerGravity()));
        }
    }

    /**
     * Toggle drawer status opened x closed.
     */
    public void toggleDrawer() {
        // check whether drawer is visible or not
        if (isDrawerVisible()) {
            // hide it
            closeDrawer();
        } else {
            // show it
            openDrawer();
        }
    }

    /**
     * Should be called from any <code>onBackPressed()</code> that might
     * display a fragment in drawer.
     * @return True if the back press was consumed, false if drawer is not
     *     initialized or not visible.
     */
    public boolean handleDrawerContentKeyBack() {
        if (!isDrawerInitialized()) {
            return false;
        }

        // drawer is hidden, pop its back stack entries
        if (!isDrawerVisible()) {
            // When the drawer is hidden, back stack entries named after the drawer container id
            // are popped asynchronously, and false is returned. Back handling then goes on to
            // dialogs and the default action, so this runs on every back press that no fragment
            // consumes.
            getSupportFragmentManager().popBackStack(String.valueOf(getDrawerContent().getId()), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return false;
        }

        // This pops the top entry of the activity's whole back stack, not only drawer entries.
        // While the drawer is visible, back is always consumed: it either pops an entry or closes
        // the drawer.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            // popping one item was successful
            return true;
        } else {
            // nothing to pop, close drawer
            closeDrawer();
            return true;
        }
    }

    /**
     * Source of back press action.
     */
    public enum BackPressSource {
        TOOLBAR,
        BACK_BUTTON
    }

    /**
     * Make sure that overflow menu button of toolbar is always visible,
     * also on devices with hardware menu key.
     */
    private void fixOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forcing this flag to false makes the toolbar show its overflow button. Any failure
            // leaves the default behaviour in place.
            Reflections.INSTANCE.setField(config, "sHasPermanentMenuKey", Boolean.FALSE);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * @return which position should side panel open (recommended positions are <b>Gravity.LEFT</b>
     * and <b>Gravity.RIGHT</b>. By default, panel is opened from right side.
     */
    public int getDrawerGravity() {
        return Gravity.RIGHT;
    }

    @Deprecated
    public void onCustomTaskDone(int action, int result, String message, Object receiver) {
    }

    /**
     * Did we wanna remove fragment in drawer when drawer is closed.
     *
     * @return Default true.
     */
    public boolean removeDrawerContentUponClose() {
        return true;
    }

    /**
     * Return tag of current activity.
     *
     * @return identification tag of current activity
     */
    @Deprecated
    public String getTag() {
        return "CoreActivity";
    }

}
