/*
 * Hosts a two-page screen for starting navigation. The activity builds a pager with one fragment
 * for composing a new route and one for recently used routes, and adds a settings menu entry and
 * the navigator's menu entries. The new-route fragment keeps an ordered list of via points: start
 * first, destination last. That list is restored from saved state, taken from the launching
 * intent, or built from GPS and map-centre defaults, and it is shown in a draggable list beside a
 * guide-mode spinner and an optional folder for storing the track. A compute request from the
 * location panel validates the points and builds a NavigationRequest with guide mode, name and
 * folder. It hands the request to RouteCalculator and, when the calculator accepts it, remembers
 * the choices in settings and closes the activity.
 */
package com.dradenia.locus.features.guidance.gui.navigateTo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import o.AnimationType;
import o.AppContext;
import o.HostActivity;
import o.AppSettings;
import common.CoordinateValidator;
import common.DragHelper;
import common.ActionDispatcher;
import o.ActionBarHelper;
import o.ErrorLogger;
import common.EventBusRegistry;
import common.ExpandableSection;
import o.FabHelper;
import o.FolderChooserView;
import o.FragmentPagerStateAdapter;
import common.ItemTouchRegistry;
import o.KeyboardHelper;
import o.ListSpinnerAdapter;
import common.LocationPanel;
import o.LocationTracker;
import o.MenuHelper;
import common.NavigationRequest;
import o.PagerHelper;
import o.PlaceResultParser;
import o.ResourceUtils;
import o.RouteCalculator;
import common.RouteType;
import common.RouteTypeEvent;
import common.SettingsLauncher;
import o.SpinnerItem;
import common.StrictModeHelper;
import common.ViaPoint;
import common.ViaPointAdapter;
import o.TabPager;
import o.Waypoint;
import kotlin.Unit;
import app.Logger4;

/**
 * Activity whose content is a view pager holding the pages defined by PagesAdapter;
 * NavigateToNewTrack casts its context to this class, so that page must be hosted here.
 */
public class NavigateTo extends HostActivity {
    /**
     * Set in onCreate from PagerHelper.setupPager and null before that.
     */
    protected TabPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup content layout and action bar
        ActionBarHelper.setup(this, R.layout.base_screen_view_pager,
                getString(R.string.navigate_to));

        // subscribe for event bus
        EventBusRegistry.Companion.register(this);

        // setup view pager
        viewPager = PagerHelper.setupPager(this, new PagesAdapter(), null);
    }

    /**
     * Identifies pages by long ids: 0 is the new-route page and 1 the recently-used page.
     * getPageTitle and createFragment handle exactly the ids that getPages returns and yield null
     * for any other id.
     */
    class PagesAdapter extends FragmentPagerStateAdapter {

        PagesAdapter() {
            // Uses the enclosing activity's support fragment manager, which is why this adapter is
            // an inner class rather than a static one.
            super(getSupportFragmentManager());
        }

        @Override
        public List<Long> getPages() {
            // The order of this list is the tab order: id 0 first, then id 1.
            List<Long> l = new ArrayList<>();
            l.add(0L);
            l.add(1L);
            return l;
        }

        @Override
        public CharSequence getPageTitle(long type) {
            if (type == 0) {
                return getString(R.string.new_navigation);
            } else if (type == 1) {
                return getString(R.string.recently_used);
            }
            return null;
        }

        @Override
        public Fragment createFragment(long type){
            if (type == 0) {
                return new NavigateToNewTrack();
            } else if (type == 1) {
                return new NavigateToOldFragment();
            }
            return null;
        }
    }
    /**
     * Adds a settings item with id 4 that is never shown as an action, then lets the navigator add
     * its items with 15, before the superclass adds the rest.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add defaults
        MenuHelper.addItem(menu, this, 4, R.string.settings,
                R.drawable.ic_settings_navigation, MenuItem.SHOW_AS_ACTION_NEVER);

        // summary navigation optoins
        AppContext.INSTANCE.getNavigator().addMenu(this, menu, 15);

        // add another options
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 4 is the settings item added in onCreateOptionsMenu. Id 1365 goes to the navigator's
        // handleItem with the same 15 that was given to addMenu. Every other id falls through to
        // the superclass.
        switch (item.getItemId()) {
            case 4:
                SettingsLauncher.openSettings(this, 50);
                return true;

            case 1365:
                AppContext.INSTANCE.getNavigator().handleItem(this, 15);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request to finish calling navigator.
     */
    private static void finishHostActivity(Fragment child) {
        StrictModeHelper.allowDiskReads();
        // Nothing happens when the fragment is null or has no activity, as after it is detached.
        if (child != null && child.getActivity() != null) {
            child.getActivity().finish();
        }
    }

    /**
     * Apply selected guide mode to the navigation request.
     */
    static void applyGuideMode(int guideMode, NavigationRequest request) {
        // Maps spinner ids to request settings. 2 gives guidance with commands, 3 gives guidance
        // without commands, and any other value, including the default 1, gives navigation with
        // commands. Example: guideMode 3 sets TYPE_GUIDE and setGuideCommands(false).
        switch (guideMode) {
            case 2:
                request.setGuideType(RouteType.TYPE_GUIDE);
                request.setGuideCommands(true);
                break;

            case 3:
                request.setGuideType(RouteType.TYPE_GUIDE);
                request.setGuideCommands(false);
                break;

            default:
                request.setGuideType(RouteType.TYPE_NAVIGATION);
                request.setGuideCommands(true);
                break;
        }
    }

    /**
     * Page for composing a new route. Its state is viaPoints plus the spinner, checkbox and folder
     * chooser. createContentView fills that state, onSaveInstanceState writes it back under the
     * same keys, and computeDirections turns it into a NavigationRequest.
     */
    public static class NavigateToNewTrack extends FragmentEx {
        /**
         * Base request code for place results. Code REQUEST_PLACE + i targets via point i, so
         * 20121 updates the second point.
         */
        private static final int REQUEST_PLACE = 20120;

        /**
         * When true, the next onResume resumes the location panel. onActivityResult clears it so
         * the resume after a place pick skips the panel once, and onResume then sets it back.
         */
        private boolean ignoreNextResume;

        private NavigateTo host;

        /**
         * Ordered route: index 0 is the start, the last entry is the destination, and entries
         * between are via points. These indices are also the adapter positions and the
         * request-code offsets.
         */
        private ArrayList<ViaPoint> viaPoints;

        /**
         * Set only when the list is built from defaults. onResume uses it once to ask for the
         * second point's location and then clears it.
         */
        private boolean isFirstRun;

        private LinearLayout advancedContainer;

        /**
         * Position last reported by the location panel in onTypeChanged. It raises the via-point
         * limit in addScreenCenterPoint and turns on setUseSelection when above zero.
         */
        private int selectedPointIndex;

        private LocationPanel locationPanel;
        private ViaPointAdapter viaPointAdapter;
        private RecyclerView viaPointsList;
        private Spinner guideModeSpinner;

        private FolderChooserView folderChooser;
        /**
         * Folder for a stored track, or -1 when none was remembered. computeDirections rereads it
         * from the chooser when storing and refuses negative values.
         */
        long lastFolderId;
        CheckBox storePermanentlyCheck;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // Throws ClassCastException unless the fragment is attached to a NavigateTo.
            host = (NavigateTo) context;
            setHasOptionsMenu(true);
            // Starts true so the first onResume resumes the location panel.
            ignoreNextResume = true;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mainView = createContentView(inflater, savedInstanceState);
            if (mainView != null) {
                return mainView;
            } else {
                // A null content view finishes the whole activity instead of showing an empty
                // page.
                host.finish();
                return null;
            }
        }

        /**
         * Method for building content.
         * @param savedInstanceState possible state from previous run
         * @return view with created layout
         */
        private View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
            int guideMode;
            boolean storePermanently;
            // Reset on every build; only the defaults branch sets it true.
            isFirstRun = false;

            // prepare initial status of via points
            viaPoints = new ArrayList<>();
            selectedPointIndex = 0;

            // first check current state
            if (savedInstanceState != null) {

                // load saved via points
                int tmpNumVP = savedInstanceState.getInt("EXTRA_I_NUMBER_OF_POINTS");
                // Rebuilds each point from the bundle at its index, using the count and per-index
                // entries written by onSaveInstanceState.
                for (int i = 0; i < tmpNumVP; i++) {
                    viaPoints.add(ViaPoint.Companion.fromBundle(savedInstanceState, i));
                }
                guideMode = savedInstanceState.getInt("EXTRA_I_GUIDE_MODE");
                storePermanently = savedInstanceState.getBoolean("EXTRA_B_STORE_PERM");
                lastFolderId = savedInstanceState.getLong("EXTRA_L_LAST_FOLDER");

            } else if (host.getIntent().getIntExtra("EXTRA_I_NUMBER_OF_POINTS", 0) >= 2) {

                // load saved via points
                int tmpNumVP = host.getIntent().getIntExtra("EXTRA_I_NUMBER_OF_POINTS", 0);
                // The intent is used only when it carries at least two points, a start and a
                // destination; with fewer, the defaults branch runs instead. Missing extras
                // default to guide mode 1, no storing and folder -1.
                for (int i = 0; i < tmpNumVP; i++) {
                    viaPoints.add(ViaPoint.Companion.fromIntent(host.getIntent(), i));
                }
                guideMode = host.getIntent().getIntExtra("EXTRA_I_GUIDE_MODE", 1);
                storePermanently = host.getIntent().getBooleanExtra("EXTRA_B_STORE_PERM", false);
                lastFolderId = host.getIntent().getLongExtra("EXTRA_L_LAST_FOLDER", -1L);

            } else {

                // this is first run - prepare list of values
                isFirstRun = true;

                // add all points
                ViaPoint vp = new ViaPoint(10104,
                        ResourceUtils.get(R.string.gps),
                        LocationTracker.instance.getCurrentTrack());
                // The default start has id 10104 (GPS) and the default destination id 10105
                // (screen centre). computeDirections treats id 10104 specially.
                viaPoints.add(vp);
                vp = new ViaPoint(10105,
                        ResourceUtils.get(R.string.screen_center),
                        AppContext.INSTANCE.getMapContent().getCenter());
                viaPoints.add(vp);

                // load last values from settings
                guideMode = AppSettings.INSTANCE.get(
                        "KEY_I_NAVIGATE_TO_GUIDE_MODE", 1);
                // Guide mode and folder are the values saved after the last accepted compute. In
                // this branch, storing permanently always starts unchecked.
                lastFolderId = AppSettings.INSTANCE.get(
                        "KEY_L_NAVIGATE_TO_LAST_FOLDER_ID", -1L);
                storePermanently = false;
            }
            // set content view
            View rootView = inflater.inflate(R.layout.navigate_to_new, null);
            setupViews(rootView, guideMode, storePermanently);
            return rootView;
        }

        /**
         * Setup views and their listeners.
         */
        private void setupViews(View rootView, int guideMode, boolean storePermanently) {
            // location panel
            locationPanel = new LocationPanel(rootView, Integer.MIN_VALUE, new LocationPanel.LocationPanelListener() {
                @Override
                public void onComputeRequested(RouteTypeEvent type, int index) {
                    // The panel's index is passed on to computeDirections, which uses it as the
                    // NavigationRequest route type.
                    computeDirections(index);
                }

                @Override
                public void onCancel(RouteTypeEvent type, int index) {

                }
            });
            locationPanel.setIcon(R.drawable.ic_directions);
            locationPanel.setEnabled(true);

            // setup list of points
            viaPointsList = rootView.findViewById(R.id.recycler_view_via_points);
            viaPointsList.setLayoutManager(new LinearLayoutManager(host,
                    RecyclerView.VERTICAL, false));
            viaPointAdapter = new ViaPointAdapter(this, viaPoints);
            viaPointsList.setAdapter(viaPointAdapter);
            // Each drag move refreshes the adapter and is accepted by returning true.
            ItemTouchRegistry.INSTANCE.attach(viaPointsList, viaPointAdapter,
                    new DragHelper.DragCallback() {
                        @Override
                        public boolean onMove(int fromPosition, int toPosition) {
                            viaPointAdapter.refresh();
                            return true;
                        }

                        @Override
                        public void onDragStateChanged(int actionState, View v, boolean beingDragged) {

                        }
                    });

            // insert advanced container
            advancedContainer = rootView.findViewById(R.id.linear_layout_container_advanced);

            // insert expandable section
            ExpandableSection esc = new ExpandableSection(rootView, 0,
                    "KEY_NAVIGATE_TO", this::setAdvancedVisible);
            esc.setLabels(R.string.show_less, R.string.show_more);
            // Opens the advanced section when the settings differ from the defaults (guide mode
            // other than 1, or storing on), so they are not hidden.
            if (guideMode != 1 || storePermanently) {
                esc.setExpanded(true, false);
            }

            // setup spinner with guide mode type
            guideModeSpinner = rootView.findViewById(R.id.spinner_guide_mode);
            ListSpinnerAdapter spinnerAdapter = createGuideModeAdapter();
            guideModeSpinner.setAdapter(spinnerAdapter);

            // remember last selected mode
            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                // Selects the spinner row whose item id equals guideMode. With no match, the
                // spinner keeps its initial selection.
                if (spinnerAdapter.getItemId(i) == guideMode) {
                    guideModeSpinner.setSelection(i);
                    break;
                }
            }

            // set listener for store permanently check box
            storePermanentlyCheck = rootView.findViewById(R.id.checkbox_store_permanently);
            // The listener is attached before setChecked at the end of this method. Restoring a
            // checked state therefore enables the folder chooser through
            // onStorePermanentlyChanged. An unchecked state fires nothing, and the chooser stays
            // disabled.
            storePermanentlyCheck.setOnCheckedChangeListener(this::onStorePermanentlyChanged);

            // setup folder chooser
            folderChooser = rootView.findViewById(R.id.data_folder_chooser);
            folderChooser.setSelectedFolder(2, lastFolderId, null);
            folderChooser.setHeaderVisibility(View.GONE);
            // Starts disabled. folderChooser must be assigned before the setChecked below, because
            // the listener it fires uses this field.
            folderChooser.setEnabled(false);
            storePermanentlyCheck.setChecked(storePermanently);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // add item
            MenuHelper.addItem(menu, host, 1, R.string.add_via_point,
                    R.drawable.ic_path_add_point_middle,
                    MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // continue
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // based on current ID
            int id = item.getItemId();
            // Id 1 is the add-via-point item created in onCreateOptionsMenu.
            if (id == 1) {
                requestNewViaPoint();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Request adding of new via-point.
         */
        private void requestNewViaPoint() {
            // addScreenCenterPoint is handed to the dispatcher as a callback; the point is added
            // only when the dispatcher invokes it.
            ActionDispatcher.Companion.getInstance().dispatch("NAV_ADD_VIA_POINT", host,
                    this::addScreenCenterPoint);
        }

        /**
         * Set screen center as new via point.
         */
        private Unit addScreenCenterPoint() {
            // check if can add new point
            int tempSize = viaPoints.size();
            // There are size - 2 points between start and destination, and they must stay below
            // max(selectedPointIndex, 3). With selectedPointIndex 0, a list of five points (three
            // via points) gives 3 >= 3 and is refused, while a list of four points gets a new
            // point.
            if (tempSize - 2 >= Math.max(selectedPointIndex, 3)) {
                ErrorLogger.INSTANCE.showForDuration(R.string.via_points_limit_reached,
                        ErrorLogger.Duration.LONG);
                return Unit.INSTANCE;
            }

            // add via point before the last element
            ViaPoint vp = new ViaPoint(10105,
                    ResourceUtils.get(R.string.screen_center),
                    AppContext.INSTANCE.getMapContent().getCenter());
            // Inserted at size - 1 so the destination stays last: [GPS, centre] becomes [GPS, new,
            // centre].
            viaPoints.add(viaPoints.size() - 1, vp);
            // The adapter is refreshed before the location request so the new row exists.
            // performNewLocationRequest then looks up that row's view holder and only logs if the
            // row has no view yet.
            viaPointAdapter.refresh();

            // request for current location
            performNewLocationRequest(vp);
            return Unit.INSTANCE;
        }

        private ListSpinnerAdapter createGuideModeAdapter() {
            // create list of possible values
            List<SpinnerItem> items = new ArrayList<>();

            // add navigation mode
            items.add(new SpinnerItem(1, NavigateToNewTrack::setupNavigationItem));
            // Ids 1, 2 and 3 are the guide-mode values stored in settings and the bundle and
            // mapped by applyGuideMode. The spinner selection loop in setupViews matches against
            // them.
            items.add(new SpinnerItem(2, NavigateToNewTrack::setupGuidanceWithCommandsItem));
            items.add(new SpinnerItem(3, NavigateToNewTrack::setupGuidanceWithoutCommandsItem));

            // create adapter
            ListSpinnerAdapter spinnerAdapter = new ListSpinnerAdapter(host, items);
            spinnerAdapter.setDisplayMode(ListSpinnerAdapter.SpinnerDisplayMode.ONLY_DROPDOWN);
            return spinnerAdapter;
        }

        /**
         * Navigation mode values holder.
         */
        private static Unit setupNavigationItem(SpinnerItem item) {
            // Each setup function fills its item's title, description and icon and returns Unit,
            // as the SpinnerItem callback type requires.
            item.setTitle(R.string.guide_mode_navigation);
            item.setDescription(R.string.guide_mode_navigation_desc);
            item.setIcon(R.drawable.ic_settings_navigation);
            return Unit.INSTANCE;
        }

        /**
         * Guidance with commands mode values holder.
         */
        private static Unit setupGuidanceWithCommandsItem(SpinnerItem item) {
            item.setTitle(R.string.guide_mode_guidance_with_commands);
            item.setDescription(R.string.guide_mode_guidance_with_commands_desc);
            item.setIcon(R.drawable.ic_settings_guidance);
            return Unit.INSTANCE;
        }

        /**
         * Guidance without commands mode values holder.
         */
        private static Unit setupGuidanceWithoutCommandsItem(SpinnerItem item) {
            item.setTitle(R.string.guide_mode_guidance_without_commands);
            item.setDescription(R.string.guide_mode_guidance_without_commands_desc);
            item.setIcon(R.drawable.ic_settings_guidance);
            return Unit.INSTANCE;
        }

        /**
         * Store state to bundle.
         * @param savedInstanceState bundle for saving
         */
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);

            // save via points
            int tmpSize = viaPoints.size();
            // Count and per-index points use the keys createContentView reads, so a restored page
            // rebuilds the list in the same order.
            savedInstanceState.putInt("EXTRA_I_NUMBER_OF_POINTS", tmpSize);
            for (int i = 0; i < tmpSize; i++) {
                viaPoints.get(i).saveToBundle(savedInstanceState, i);
            }

            // save values
            savedInstanceState.putInt("EXTRA_I_GUIDE_MODE", getGuideMode());
            savedInstanceState.putBoolean("EXTRA_B_STORE_PERM", storePermanentlyCheck.isChecked());
            savedInstanceState.putLong("EXTRA_L_LAST_FOLDER", folderChooser.getSelectedFolder(false));
        }

        /**
         * Process place search result.
         * @param requestCode query who was done request
         * @param resultCode result of request
         * @param res intent with received data
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent res) {
            Logger4.d("NavigateTo", "frag - onActivityResult(" + requestCode + ", " + resultCode + ", " + res + ")");

            // update point associated with request code
            if (requestCode >= REQUEST_PLACE && requestCode < (REQUEST_PLACE + viaPoints.size())) {
                // Every result in the range, even a cancelled one, clears the flag, so the
                // following onResume skips the location panel.
                ignoreNextResume = false;

                // check anything
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // get location from intent
                Waypoint loc = PlaceResultParser.getWaypoint(resultCode, res);
                // A result without a waypoint leaves the list unchanged. Otherwise a new ViaPoint
                // with the parsed id replaces the entry at requestCode - REQUEST_PLACE.
                if (loc != null) {
                    int type = PlaceResultParser.getId(resultCode, res);
                    ViaPoint vp = new ViaPoint(type, loc.getName(), loc.getLocation());

                    // update point
                    viaPoints.set(requestCode - REQUEST_PLACE, vp);
                    viaPointAdapter.refresh();
                }

            } else {
                // Codes outside the via-point range go to the superclass.
                super.onActivityResult(requestCode, resultCode, res);
            }
        }

        private void computeDirections(int routeType) {
            // verify data before compute
            int tmpSize = viaPoints.size();
            int tmpGpsPoints = 0;

            // check destination points
            for (int i = 0; i < tmpSize; i++) {
                ViaPoint p = viaPoints.get(i);
                // Points with id 10104 are counted and are the only ones exempt from the
                // coordinate check that follows. The first other point with an invalid location
                // aborts with an error message.
                if (p.getId() == 10104) {
                    tmpGpsPoints++;
                }

                // check distance
                if (p.getId() != 10104 && !CoordinateValidator.isValid(p.getLocation())) {
                    ErrorLogger.INSTANCE.show(ResourceUtils.get(R.string.invalid_value));
                    Logger4.w("NavigateTo", "computeDirections(), location is invalid");
                    return;
                }
            }

            // only one GPS point is allowed
            if (tmpGpsPoints > 1) {
                // More than one GPS point aborts with the distance-too-short message.
                ErrorLogger.INSTANCE.show(R.string.distance_too_short);
                return;
            }

            // check possibility to store permanently
            if (storePermanentlyCheck.isChecked()) {
                // The chooser is reread only when storing. A negative id aborts with just a log
                // entry, and lastFolderId keeps that negative value.
                lastFolderId = folderChooser.getSelectedFolder(true);
                if (lastFolderId < 0) {
                    Logger4.w("NavigateTo", "computeDirections(), invalid folder for storing track");
                    return;
                }
            }

            // prepare a string for user
            NavigationRequest r = new NavigationRequest(routeType);
            StringBuilder sb = new StringBuilder();

            // add all request points
            for (int i = 0; i < viaPoints.size(); i++) {
                ViaPoint vp = viaPoints.get(i);
                // If the request rejects any point, the whole compute stops and nothing is
                // started.
                if (!r.addPoint(vp.getId(), vp.getName(), vp.getLocation(), true)) {
                    return;
                }

                // prepare a name for user
                if (i == 0) {
                    // Only start and destination go into the name. For [Home, Shop, Work] it
                    // becomes "Home <b>&rarr;</b> Work": HTML with a bold arrow, via points left
                    // out. A single point gives just its name.
                    sb.append(vp.getName());
                } else if (i == viaPoints.size() - 1) {
                    sb.append(" <b>&rarr;</b> ").append(vp.getName());
                }
            }

            // apply other values
            applyGuideMode(getGuideMode(), r);
            r.setStorePermanently(storePermanentlyCheck.isChecked());
            r.setFolderId(lastFolderId);
            r.setName(sb.toString());
            // True once the panel has reported a position above zero.
            r.setUseSelection(selectedPointIndex > 0);
            r.setShowPreview(false);

            // start computing directions
            if (RouteCalculator.INSTANCE.calculate(r)) {
                // Settings are written only after RouteCalculator accepts the request, so a
                // refused compute keeps the remembered values. The folder is saved only when
                // storing.
                AppSettings.INSTANCE.set(
                        "KEY_I_NAVIGATE_TO_GUIDE_MODE", getGuideMode());
                if (storePermanentlyCheck.isChecked()) {
                    AppSettings.INSTANCE.set(
                            "KEY_L_NAVIGATE_TO_LAST_FOLDER_ID", lastFolderId);
                }
                // finishing
                finishHostActivity(NavigateToNewTrack.this);
            }
        }

        int getGuideMode() {
            // The selected item's long id (1 to 3 for the items built here) is narrowed to int.
            return (int) ((SpinnerItem) guideModeSpinner.getSelectedItem()).getId();

        }

        /**
         * Name of the navigation: its start and its destination (as computeDirections names it).
         */
        String getName() {
            // An empty list gives an empty string. One point gives "X <b>&rarr;</b> X", because
            // the first and last entries are the same.
            if (viaPoints.isEmpty()) {
                return "";
            }
            return viaPoints.get(0).getName() + " <b>&rarr;</b> "
                    + viaPoints.get(viaPoints.size() - 1).getName();
        }

        private void setAdvancedVisible(boolean visible, boolean animate) {
            // Fades with FabHelper only while the fragment is resumed or paused; at other times
            // visibility is set directly, without animation.
            if (visible) {
                if (isResumedOrPaused()) {
                    FabHelper.show(advancedContainer, AnimationType.Property.ALPHA);
                } else {
                    advancedContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (isResumedOrPaused()) {
                    FabHelper.hide(advancedContainer, AnimationType.Property.ALPHA);
                } else {
                    advancedContainer.setVisibility(View.GONE);
                }
            }
        }

        private void onStorePermanentlyChanged(CompoundButton buttonView, boolean isChecked) {
            // enable or disable spinner
            folderChooser.setEnabled(isChecked);
        }

        @Override
        public void onResume() {
            super.onResume();

            // initial request
            if (isFirstRun && viaPoints.size() > 1) {
                // Requests a location for index 1, the screen-centre default, 500 ms later.
                // Clearing isFirstRun makes this happen once per built list.
                KeyboardHelper.INSTANCE.postDelayed(500L, this::requestSecondPointLocation);
                isFirstRun = false;
            }

            // skip resume of location panel once after a place was picked
            if (!ignoreNextResume) {
                // Setting the flag back means only one resume is skipped.
                ignoreNextResume = true;
                return;
            }

            // call resume on location panel
            locationPanel.resume(this::onTypeChanged);
        }

        @Override
        public void onPause() {
            super.onPause();

            // pause location panel
            if (locationPanel != null) {
                locationPanel.onPause();
            }
        }

        /**
         * Send new location request.
         */
        @SuppressWarnings("UnusedReturnValue")
        private Unit requestSecondPointLocation() {
            // Index 1 exists because onResume calls this only when the list has more than one
            // point.
            ViaPoint vp = viaPoints.get(1);
            performNewLocationRequest(vp);
            return Unit.INSTANCE;
        }

        /**
         * Method called when user changed action.
         */
        private Unit onTypeChanged(RouteTypeEvent rt) {
            // save current action
            selectedPointIndex = rt.getPosition();

            // associate menu again to adjust icons
            host.supportInvalidateOptionsMenu();
            return Unit.INSTANCE;
        }


        /**
         * Method used to force new location request.
         * @param vp point for which we need to recalculate it's coordinates
         */
        private void performNewLocationRequest(ViaPoint vp) {
            // get views for updating locations
            LinearLayoutManager layoutManager = (LinearLayoutManager) viaPointsList.getLayoutManager();
            // Each step logs and returns on failure: no layout manager, no laid-out view at the
            // point's position (findViewByPosition returns null then, and indexOf gives -1 for a
            // point not in the list), or no view holder.
            if (layoutManager == null) {
                Logger4.e(null, "performNewLocationRequest(), unable to get valid LayoutManager");
                return;
            }
            View currView = layoutManager.findViewByPosition(viaPoints.indexOf(vp));
            if (currView == null) {
                Logger4.e(null, "performNewLocationRequest(), unable to get valid view");
                return;
            }
            ViaPointAdapter.ViaPointViewHolder vh = (ViaPointAdapter.ViaPointViewHolder) viaPointsList.
                    getChildViewHolder(currView);
            if (vh == null) {
                Logger4.e(null, "performNewLocationRequest(), unable to get valid ViewHolder");
                return;
            }

            // request for new location update
            vh.getLocator().request();
        }
    }
}
