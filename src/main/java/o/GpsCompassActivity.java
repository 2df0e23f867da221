/*
 * Shows a two-page screen, satellites at item id 0 and compass at item id 1, opened through
 * startGps or startCompass. Those methods pack the starting tab, whether the caller was a
 * WaypointActivity and an optional serialized point into the intent. onCreate unpacks these and
 * uses forcedTab to decide whether the pager holds only that tab or both. It then titles the
 * toolbar from the selected page. The options menu depends on the current page's item id and is
 * rebuilt whenever the title changes. While no point was passed, the activity registers with
 * GuidanceManager between onStart and onStop and refreshes the compass title on each progress
 * event.
 */
package o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;


public class GpsCompassActivity extends CoreActivity implements ProgressListener {

        // calling tab id
        private long forcedTab;

        // point passed to the screen
        private ProfileRecord track;

        // active toolbar
        private Toolbar toolbar;

        // view pager main view
        private TabPager viewPager;

        // used adapter
        private TabsAdapter tabsAdapter;

        // tell if activity was started from point screen
        private boolean fromPointScreen;

        public static void startGps(Activity activity) {
                Intent intent = new Intent(activity, GpsCompassActivity.class);
                intent.putExtra("tab", 0L);
                // Records whether the caller is a WaypointActivity, so the point menu item later
                // closes this screen instead of opening the editor.
                intent.putExtra("prevPointScreen", activity instanceof WaypointActivity);
                activity.startActivity(intent);
        }

        public static void startCompass(Activity activity, ProfileRecord track) {
                Intent intent = new Intent(activity, GpsCompassActivity.class);
                intent.putExtra("tab", 1L);
                intent.putExtra("prevPointScreen", activity instanceof WaypointActivity);

                // add point if exists
                if (track != null) {
                        // The point travels as bytes and is rebuilt with ProfileRecord.read in
                        // onCreate; without it the compass title falls back to the guidance track.
                        intent.putExtra("point", track.getAsBytes());
                }
                activity.startActivity(intent);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // init screen
                toolbar = ToolbarUtils.setupToolbar(this, R.layout.base_screen_view_pager_full, "");

                // get calling tab; the intent extra is stored as long
                int tmpTab;
                // A restored state holds the tab as an int written by onSaveInstanceState, while a
                // fresh intent carries it as a long, hence the two different reads.
                if (savedInstanceState != null) {
                        tmpTab = savedInstanceState.getInt("tab");
                } else {
                        tmpTab = (int) getIntent().getLongExtra("tab", 0L);
                }

                // get point
                fromPointScreen = getIntent().getBooleanExtra("prevPointScreen", false);
                track = null;
                // Any exception while reading the point bytes leaves track null, and that null
                // decides both the title source and GuidanceManager registration.
                try {
                        track = new ProfileRecord();
                        track.read(getIntent().getByteArrayExtra("point"));
                } catch (Exception e) {
                        track = null;
                }

                // check calling tab if we have to store info about opened tab
                if (AppSettings.restoreTab) {
                        // A non-negative forcedTab makes the adapter expose only that one tab; -1
                        // makes it expose both pages, ids 0 and 1.
                        forcedTab = tmpTab;
                } else {
                        forcedTab = -1L;
                }

                // get adapter and assign him to view pager
                tabsAdapter = new TabsAdapter();
                viewPager = PagerHelper.setupPager(this, tabsAdapter,
                                new PagerHelper.PagerListener() {
                                        @Override
                                        public void onPageSelected(int position) {
                                                // Every page change retitles the toolbar, passing
                                                // true so the satellites page gets its title as
                                                // well.
                                                updateTitle(position, true);
                                        }

                                        @Override
                                        public void onPagerReady(ViewPager viewPager) {
                                        }
                                });

                // init default tab
                viewPager.setCurrentItem(tmpTab);
                // Sets the first title here rather than waiting for a page change.
                updateTitle(tmpTab, true);
        }

        /**
         * Update activity title.
         *
         * @param position active page position
         * @param loadExtra if the title of the first tab should be set too
         */
        private void updateTitle(int position, boolean loadExtra) {
                // Page 0 is retitled only when loadExtra is true, so progress callbacks, which
                // pass false, leave it alone; positions other than 0 and 1 change nothing.
                if (position == 0 && loadExtra) {
                        toolbar.setTitle(R.string.satellites);
                        supportInvalidateOptionsMenu();
                } else if (position == 1) {
                        // Title priority is the passed point's name, then the active guidance
                        // track's name, then the no-target string, which also covers a null name.
                        String title = null;
                        if (track != null) {
                                title = track.getName();
                        } else if (GuidanceManager.getInstance().hasActiveTrack()) {
                                title = GuidanceManager.getInstance().getActiveTrack().getName();
                        }
                        if (title == null) {
                                title = getString(R.string.no_target);
                        }
                        toolbar.setTitle(title);
                        // Invalidating the menu makes onCreateOptionsMenu run again, so the point
                        // item follows the page now shown.
                        supportInvalidateOptionsMenu();
                }
        }


        /**
         * isUi compares the current page's item id, not its position; with only forced tab 1
         * shown, position 0 has id 1, so isUi is false.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // variables
                boolean isUi = tabsAdapter.getItemId(viewPager.getCurrentPage()) == 0;

                // prepare point control
                if (!isUi && GuidanceManager.getInstance().getCurrentTrack() != null) {
                        // The point item, id 10, appears only off the satellites page and only
                        // while GuidanceManager has a current track.
                        MenuHelper.addItem(menu, this,
                                        10, R.string.point, 0, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                // prepare altitude manager
                if (ResourceUtils.getBoolean(R.bool.param_allow_altitude_manager)) {
                        MenuHelper.addItem(menu, this,
                                        3, R.string.altitude_manager, 0, MenuItem.SHOW_AS_ACTION_NEVER);
                }

                // add sub menu
                SubMenu subMenuOptions = menu.addSubMenu(Menu.NONE,
                                5, 5, ResourceUtils.getString(R.string.settings));
                {
                        MenuHelper.addItem(subMenuOptions, this,
                                        6, R.string.pref_gps_sensors, 0, MenuItem.SHOW_AS_ACTION_NEVER);

                        MenuHelper.addItem(subMenuOptions, this,
                                        8, R.string.system_settings, 0, MenuItem.SHOW_AS_ACTION_NEVER);
                }

                // add extra options
                AppContext.INSTANCE.getModules().addMenu(this, menu, 7);

                // super method
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // get selected item
                int itemId = item.getItemId();

                if (itemId == 3) {
                        // Opens the altitude manager entry through MenuRegistry, tagging this
                        // screen as the source.
                        MenuRegistry.INSTANCE.open(10054L, this, null, UiAction.SCREEN_GPS_COMPASS);

                } else if (itemId == 6) {
                        SettingsScreens.showMessage(this, 80);

                } else if (itemId == 8) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                } else if (itemId == 1367) {
                        // Item 1367 opens module 7 when the current page has item id 0 and module
                        // 8 otherwise.
                        if (tabsAdapter.getItemId(viewPager.getCurrentPage()) == 0) {
                                AppContext.INSTANCE.getModules().openModule(this, 7);
                        } else {
                                AppContext.INSTANCE.getModules().openModule(this, 8);
                        }

                } else if (itemId == 10) {
                        // When opened from a point screen, finishing returns to it instead of
                        // opening an editor on top.
                        if (fromPointScreen) {
                                finish();
                        } else {
                                PointEditor.INSTANCE.show(this, GuidanceManager.getInstance().getCurrentTrack());
                        }

                } else {
                        // Unhandled ids go to the superclass and its result is returned; every
                        // handled branch returns true.
                        return super.onOptionsItemSelected(item);
                }
                return true;
        }

        /**
         * Paging is set again on every resume, so a preference change made elsewhere applies on
         * return; it is enabled when the stored value is false.
         */
        @Override
        public void onResume() {
                super.onResume();

                // set according to actual paging allowed
                viewPager.setPagingEnabled(!UiPreferences.pagingPrefs.getPagingEnabled().getValue().booleanValue());
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
                super.onSaveInstanceState(savedInstanceState);
                // Saves the current page's item id as an int, the form onCreate reads back from
                // the bundle; with only forced tab 1 shown, position 0 saves 1.
                savedInstanceState.putInt("tab", (int) tabsAdapter.getItemId(viewPager.getCurrentPage()));
        }

        @Override
        public void onStart() {
                super.onStart();
                // track is assigned only in onCreate and onStop repeats this test, so each
                // onStartTrack call is matched by one onStopTrack call.
                if (track == null) {
                        GuidanceManager.getInstance().onStartTrack(this);
                }
        }

        @Override
        public void onStop() {
                super.onStop();
                if (track == null) {
                        GuidanceManager.getInstance().onStopTrack(this);
                }
        }

        @Override
        public void onProgress(final ProgressEvent event, final String msg, float progress, double amount) {
                // The title refresh is posted to UiHandler instead of running in the callback; the
                // lambda returns Unit to fit its Kotlin function type, and passing false refreshes
                // only the compass title.
                UiHandler.INSTANCE.post(() -> {
                        updateTitle(viewPager.getCurrentPage(), false);
                        return kotlin.Unit.INSTANCE;
                });
        }

        /**
         * Own implementation of adapter used for tabs.
         */
        class TabsAdapter extends FragmentPagerStateAdapter {

                TabsAdapter() {
                        super(getSupportFragmentManager());
                }

                @Override
                public List<Long> getItemIds() {
                        // Pages are identified by id, not position: forced tab 1 yields [1], and
                        // no forced tab yields [0, 1].
                        List<Long> list = new ArrayList<>();
                        if (forcedTab >= 0) {
                                list.add(forcedTab);
                        } else {
                                list.add(0L);
                                list.add(1L);
                        }
                        return list;
                }

                @Override
                public CharSequence getPageTitle(long pos) {
                        if (pos == 0L) {
                                return ResourceUtils.getString(R.string.gps);
                        } else if (pos == 1L) {
                                return ResourceUtils.getString(R.string.compass);
                        }
                        // Ids other than 0 and 1 have no title, and getItem likewise returns no
                        // fragment for them.
                        return null;
                }

                @Override
                public Fragment getItem(long i) {
                        if (i == 0L) {
                                return new SatellitesFragment();
                        } else if (i == 1L) {
                                // The compass receives the passed point, which is null when none
                                // was given or it failed to read.
                                return CompassFragment.newInstance(track);
                        }
                        return null;
                }
        }
}
