/*
 * Hosts a two-page screen for starting a route: one page edits a list of via-points and guide
 * options, and the other holds a RecentNavigationFragment. NavigateToFragment fills its point list
 * and options from saved state, from the launching intent, or from defaults (GPS point to screen
 * center plus stored preferences). It writes them back under the same keys when its state is
 * saved. A selection in the routing-mode toggle validates the points, fills a RouteBuilder through
 * applyGuideMode and the store/folder options, and on a successful start stores preferences and
 * calls finishFragment. Location picks come back through onActivityResult with request codes of
 * 20120 plus the point index.
 */
package app;

import o.HostActivity;
import o.SpinnerItem;
import o.ClassResolver;
import o.BaseActivity;
import o.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NavigateToActivity extends BaseActivity {
    
    /**
     * Holds whatever Persistence.load returns for this activity and its pager adapter; nothing
     * else in this class reads it.
     */
    protected PagerHolder readResult;
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // setup screen
        ScreenHelper.setupScreen(this, com.dradenia.locus.core.R.layout.base_screen_view_pager, getString(com.dradenia.locus.core.R.string.navigate_to));

        // GpsSourceManager is bound before the pager loads, so the fragments' first reads of
        // LocationTracker happen after binding.
        GpsSourceManager.INSTANCE.bind(this);

        // PagerAdapter is an inner class whose constructor calls getSupportFragmentManager(), so
        // it can only be built once the activity exists, as it is here.
        readResult = Persistence.INSTANCE.load(this, new NavigateToActivity.PagerAdapter());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create navigation settings
        MenuHelper.addItem(menu, this, 4, com.dradenia.locus.core.R.string.settings, com.dradenia.locus.core.R.drawable.ic_settings_navigation, 0);
        // The value 15 passed here is the same one passed to bind() for item id 1367 in
        // onOptionsItemSelected.
        AppContext.getModules()
                .getMenuModule()
                .addMenu(this, menu, 15);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Id 4 matches the settings item added in onCreateOptionsMenu; 50 is passed straight to
        // SettingsScreen.show.
        if (itemId == 4) {
            SettingsScreen.show(this, 50);
            return true;
        }

        // Id 1367 is not added in this class; it is forwarded to the menu module's bind with the
        // same 15 used by addMenu.
        if (itemId == 1367) {
            AppContext.getModules()
                    .getMenuModule()
                    .bind(this, 15);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * FinishHelper.reset() runs before the null checks, so it runs even when there is nothing to
     * finish. The object returned by the fragment's
     * MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver() is
     * finished only when both the fragment and that object are non-null.
     */
    private static void finishFragment(Fragment fragment) {
        FinishHelper.reset();

        if ((fragment == null) || (fragment.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver() == null)) {
            return;
        }
        fragment.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver().finish();
    }

    /**
     * Maps a spinner item id to the route type and flag: 2 gives guide with flag true, 3 gives
     * guide with flag false, and 1 or any other value gives navigation with flag true.
     */
    static void applyGuideMode(int mode, RouteBuilder builder) {
        if (mode == 2) {
            builder.setType(GuideType.TYPE_GUIDE);
            builder.setFlag(true);
        } else if (mode != 3) {
            builder.setType(GuideType.TYPE_NAVIGATION);
            builder.setFlag(true);
        } else {
            builder.setType(GuideType.TYPE_GUIDE);
            builder.setFlag(false);
        }
    }
    
  public static class NavigateToFragment extends BaseFragment {
      /**
       * Its checked state decides whether the folder chooser is enabled, whether a folder id is
       * required, and whether the folder preference is stored.
       */
      CheckBox storePermanentlyCheckBox;

      /**
       * Set in onAttach by casting the context, so this fragment can only be attached to a
       * NavigateToActivity.
       */
      private NavigateToActivity activity;
      
      // container of advanced options
      private LinearLayout containerLayout;
      
      // advanced options
      private FolderChooserView folderChooser;
      private Spinner guideModeSpinner;
      private RoutingModeSelector guideModeToggle;
      /**
       * Not the spinner's guide mode: it holds the via-points limit from the selected
       * RoutingProvider and bounds addViaPointInternal and setViaPointsAllowed.
       */
      private int guideMode;
      /**
       * Defaults to -1 when neither saved state nor intent supplies a folder; onGuideModeChanged
       * rejects a negative id only when storing is checked.
       */
      long lastFolderId;
      
      // list of via-points
      private ArrayList<ViaPoint> viewPoints;
      private RecyclerView viewPointsRecycler;
      private ViaPointsAdapter viewPointsAdapter;
      
      // temporary booleans
      private boolean hasDefaultPoints;
      /**
       * Cleared by onActivityResult for point requests, so the next ComponentActivity$3 call skips
       * reloading the toggle once and then re-arms the flag.
       */
      private boolean pendingResult;
      
      @Override
      public void onAttach(Context context) {
          super.onAttach(context);
          
          // reference to parent
          activity = (NavigateToActivity) context;
          
          // allow ActionBar options
          setHasOptionsMenu(true);
          // Starts true so the first ComponentActivity$3 call loads the toggle selection.
          pendingResult = true;
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // If createView returns null there is no view to show, so the whole activity is finished
          // and null is returned.
          View viewRet = createView(inflater, savedInstanceState);
          if (viewRet != null) {
              return viewRet;
          }
          activity.finish();
          return null;
      }
      
      @Override
      public void ComponentActivity$3() {
          super.ComponentActivity$3();
          
          // default points, request location of the second one
          if (hasDefaultPoints && viewPoints.size() > 1) {
              // Only with default points and at least two of them; after 500 ms the second point's
              // row is asked for a location. addViaPoint only logs if that row is not laid out
              // yet.
              UiTasks.INSTANCE.postDelayed(500L, () -> {
                  addViaPoint(viewPoints.get(1));
                  return Done.INSTANCE;
              });

              // Cleared straight away so later calls do not request the location again.
              hasDefaultPoints = false;
          }

          if (!pendingResult) {
              pendingResult = true;
              return;
          }
          
          // Loads the routing provider selected in the toggle and passes it to onStoreChanged.
          guideModeToggle.loadSelected(this::onStoreChanged);
      }
      
      /**
       * Copies the provider's via-points limit into guideMode and rebuilds the options menu so it
       * reflects the new limit.
       */
      Done onStoreChanged(RoutingProvider e) {
          guideMode = e.getViaPointsLimit();

          activity.supportInvalidateOptionsMenu();
          return Done.INSTANCE;
      }
      
      @Override
      public void onDestroyView() {
          super.onDestroyView();
          // Null when the view was never built through buildView, so destroy is only called on a
          // toggle that exists.
          if (guideModeToggle != null) {
              guideModeToggle.destroy();
          }
      }
      
      /**
       * Chooses one of three sources. A saved bundle is used with any stored point count. Intent
       * extras are used only when they carry at least 2 points. Otherwise defaults are used, with
       * guide mode and last folder read from preferences.
       */
      private View createView(LayoutInflater inflater, Bundle savedInstanceState) {
          hasDefaultPoints = false;
          viewPoints = new ArrayList<>();
          guideMode = 0;
          
          // setup flag for guide mode
          int iGuideMode;
          boolean bHideDistanceAndTimedRb;

          // state is defined by savedInstanceState
          if (savedInstanceState != null) {
              // Missing key reads 0, giving an empty list; each index i is read back with the same
              // index that onSaveInstanceState used in writeTo.
              int pointsCount = savedInstanceState.getInt("EXTRA_I_NUMBER_OF_POINTS");
              for (int i = 0; i < pointsCount; i++) {
                  viewPoints.add(ViaPoint.Companion.fromBundle(savedInstanceState, i));
              }

              // Reads 0 if absent; buildView then finds no spinner item with id 0 and leaves the
              // spinner's default selection.
              iGuideMode = savedInstanceState.getInt("EXTRA_I_GUIDE_MODE");
              bHideDistanceAndTimedRb = savedInstanceState.getBoolean("EXTRA_B_STORE_PERM");
              lastFolderId = savedInstanceState.getLong("EXTRA_L_LAST_FOLDER");

          // state is defined by intent
          } else if (activity.getIntent().getIntExtra(
                  "EXTRA_I_NUMBER_OF_POINTS", 0) >= 2) {
              int pointsCount = activity.getIntent().getIntExtra("EXTRA_I_NUMBER_OF_POINTS", 0);
              for (int i = 0; i < pointsCount; i++) {
                  viewPoints.add(ViaPoint.Companion.fromIntent(activity.getIntent(), i));
              }

              // setup other parameters from intent
              iGuideMode = activity.getIntent().getIntExtra(
                      "EXTRA_I_GUIDE_MODE", 1);
              bHideDistanceAndTimedRb = activity.getIntent().getBooleanExtra(
                      "EXTRA_B_STORE_PERM", false);
              lastFolderId = activity.getIntent().getLongExtra("EXTRA_L_LAST_FOLDER", -1);

          // state is identified from caller
          } else {
              // Marks these as defaults so ComponentActivity$3 later requests a location for the
              // second point.
              hasDefaultPoints = true;

              // first point is current location
              viewPoints.add(new ViaPoint(
                      10104,
                      ResourceHelper.getString(com.dradenia.locus.core.R.string.gps),
                      LocationTracker.INSTANCE.getLastLocation()));

              // set point as middle of the screen
              viewPoints.add(new ViaPoint(
                      10105,
                      ResourceHelper.getString(com.dradenia.locus.core.R.string.screen_center),
                      AppContext.getMapModule()
                                .getCenterLocation()));

              // setup other parameters
              iGuideMode = Preferences.INSTANCE.get("KEY_I_NAVIGATE_TO_GUIDE_MODE",
                      1);
              lastFolderId = Preferences.INSTANCE.get("KEY_L_NAVIGATE_TO_LAST_FOLDER_ID",
                      -1L);
              bHideDistanceAndTimedRb = false;
          }
          
          // create view
          View v = inflater.inflate(com.dradenia.locus.core.R.layout.navigate_to_new, null);
          // Passes the resolved mode and store flag as parameters; the guideMode field stays 0
          // until a provider is loaded.
          buildView(v, iGuideMode, bHideDistanceAndTimedRb);
          return v;
      }

      private void buildView(View v, int guideMode, boolean storePermanently) {
          // handle direction toggle
          guideModeToggle = new RoutingModeSelector(v, Integer.MIN_VALUE, new RoutingModeSelector.Listener() {
              @Override
              public void onSelected(RoutingProvider e, int indexOrErrCode) {
                  onGuideModeChanged(indexOrErrCode);
              }
          });
          guideModeToggle.setIcon(com.dradenia.locus.core.R.drawable.ic_directions);
          guideModeToggle.setActive(true);

          // init ViaPoints container
          viewPointsRecycler = v.findViewById(com.dradenia.locus.core.R.id.recycler_view_via_points);
          viewPointsRecycler.setLayoutManager(new LinearLayoutManager(activity,
                  LinearLayoutManager.VERTICAL, false));
          viewPointsAdapter = new ViaPointsAdapter(this, viewPoints);
          viewPointsRecycler.setAdapter(viewPointsAdapter);

          // Any item action from the touch helper refreshes the whole list and reports the action
          // as handled.
          ListTouchHelper.INSTANCE.attach(viewPointsRecycler,
                  viewPointsAdapter,
                  new TouchCallbacks.Listener() {
                      @Override
                      public void onItemHold(int position, View view, boolean clickHold) {
                      }

                      @Override
                      public boolean onItemAction(int position, int type) {
                          viewPointsAdapter.notifyDataSetChanged();
                          return true;
                      }
                  });

          // set up main container
          containerLayout = v.findViewById(com.dradenia.locus.core.R.id.linear_layout_container_advanced);
          // Shows or hides the advanced container, with a fade when E_() returns true and an
          // immediate visibility change otherwise.
          AdvancedOptionsToggle aot = new AdvancedOptionsToggle(v, 0, "KEY_NAVIGATE_TO", (showAdvanced, animate) -> {
              if (showAdvanced) {
                  if (E_()) {
                      FadeAnimations.show(containerLayout, AnimationParams.Type.ALPHA);
                  } else {
                      containerLayout.setVisibility(View.VISIBLE);
                  }
              } else {
                  if (E_()) {
                      FadeAnimations.hide(containerLayout, AnimationParams.Type.ALPHA);
                  } else {
                      containerLayout.setVisibility(View.GONE);
                  }
              }
          });
          aot.setLabels(com.dradenia.locus.core.R.string.show_less, com.dradenia.locus.core.R.string.show_more);

          // show advanced options unless guide mode 1 without storing
          if (guideMode != 1 || storePermanently) {
              aot.setExpanded(true, false);
          }

          // setup guide mode
          guideModeSpinner = v.findViewById(com.dradenia.locus.core.R.id.spinner_guide_mode);
          ListItemSpinnerAdapter gmAdapter = createGuideModeAdapter();
          guideModeSpinner.setAdapter(gmAdapter);
          // Selects the row whose item id equals the mode. With no match, such as mode 0, the loop
          // ends without changing the selection.
          for (int i = 0; i < gmAdapter.getCount(); i++) {
              if (gmAdapter.getItemId(i) == guideMode) {
                  guideModeSpinner.setSelection(i);
                  break;
              }
          }

          // build storePermanently checkbox
          storePermanentlyCheckBox = v.findViewById(com.dradenia.locus.core.R.id.checkbox_store_permanently);
          // The listener is registered before setChecked below, so a true initial state enables
          // the folder chooser through it. A false state leaves the chooser disabled as set up.
          storePermanentlyCheckBox.setOnCheckedChangeListener(this::onStorePermanentlyChanged);

          // init folder chooser
          folderChooser = v.findViewById(com.dradenia.locus.core.R.id.data_folder_chooser);
          // Starts disabled with lastFolderId preselected; only the checkbox listener enables it.
          folderChooser.setup(2,
                  lastFolderId, null);
          folderChooser.setHeaderVisibility(View.GONE);
          folderChooser.setEnabled(false);

          // set initial state of checkbox
          storePermanentlyCheckBox.setChecked(storePermanently);
      }

      void onStorePermanentlyChanged(CompoundButton button, boolean enable) {
          folderChooser.setEnabled(enable);
      }
      
      @Override
      public void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          
          // store all via-points
          final int size = viewPoints.size();
          // The count is written first because createView reads it to know how many indexed points
          // to read back.
          outState.putInt("EXTRA_I_NUMBER_OF_POINTS", size);
          for (int i = 0; i < size; i++) {
              viewPoints.get(i).writeTo(outState, i);
          }
          
          // store other extras
          outState.putInt("EXTRA_I_GUIDE_MODE", getSelectedGuideMode());
          outState.putBoolean("EXTRA_B_STORE_PERM", storePermanentlyCheckBox.isChecked());
          // Passes false here, while onGuideModeChanged passes true when it reads the folder id
          // for storing.
          outState.putLong("EXTRA_L_LAST_FOLDER", folderChooser
                  .getSelectedFolderId(false));
      }
      
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
          // print debug
          Logger4.d("NavigateTo", "frag - onActivityResult(" + requestCode + ", "
                  + resultCode + ", " + data + ")");

          // handle incoming ViaPoint
          if (requestCode >= 20120
                  && requestCode < (20120 + viewPoints.size())) {
              // clear pending state
              pendingResult = false;

              // check result code
              if (resultCode != Activity.RESULT_OK) {
                  return;
              }

              // parse parameters
              Track parcelable = LocationResult.getPoint(resultCode, data);
              if (parcelable != null) {
                  int newType = LocationResult.getType(resultCode, data);

                  ViaPoint newPoint = new ViaPoint(
                          newType,
                          parcelable.getName(),
                          parcelable.getLocation());
                  // Replaces the point in place, keeping list order; a null point from
                  // LocationResult leaves the list unchanged.
                  viewPoints.set((requestCode - 20120), newPoint);

                  // inform adapter about change
                  viewPointsAdapter.notifyDataSetChanged();
              }

              return;
          }
          super.onActivityResult(requestCode, resultCode, data);
      }
      
      private void onGuideModeChanged(int newMode) {
          // basic route validation
          int iNumberOfCruntLo = 0;
          final int size = viewPoints.size();

          for (int i = 0; i < size; i++) {
              ViaPoint pt = viewPoints.get(i);

              // count current location records
              if (pt.getType() == 10104) {
                  iNumberOfCruntLo += 1;
              }

              // check location validity
              if (pt.getType() != 10104
                      && !GeoMath.isValid(pt.getLocation())) {
                  MessageHelper.INSTANCE.showText(
                          ResourceHelper.getString(com.dradenia.locus.core.R.string.invalid_value));
                  Logger
                        .warn("NavigateTo", "computeDirections(), location is invalid");
                  return;
              }
          }

          // check number of current location records
          if (iNumberOfCruntLo > 1) {
              MessageHelper.INSTANCE.showMessage(com.dradenia.locus.core.R.string.distance_too_short);
              return;
          }

          // check store permanently flag
          if (storePermanentlyCheckBox.isChecked()) {
              // The folder id is read with true here and saved into lastFolderId before the check,
              // so a negative id stops the attempt after the field is already overwritten.
              lastFolderId = folderChooser.getSelectedFolderId(true);
              if (lastFolderId < 0) {
                  Logger
                        .warn("NavigateTo", "computeDirections(), invalid folder for storing track");
                  return;
              }
          }

          // create list of via points
          RouteBuilder routeBuilder = new RouteBuilder(newMode);
          StringBuilder startName = new StringBuilder();
          for (int i = 0; i < size; i++) {
              ViaPoint pt = viewPoints.get(i);

              // add point
              boolean bRet = routeBuilder.addPoint(pt.getType(),
                      pt.getName(), pt.getLocation(), true);
              // Stops as soon as the builder refuses a point, without starting anything or saving
              // preferences.
              if (!bRet) {
                  return;
              }

              // store custom names for points
              if (i == 0) {
                  // Only the first and last names are joined, as "A <b>&rarr;</b> B", with middle
                  // points left out. With a single point only its name is used.
                  startName.append(pt.getName());
              } else if (i == (size - 1)) {
                  // For example, points A, B, C give the name "A <b>&rarr;</b> C", and a single
                  // point A gives just "A".
                  startName.append(" <b>&rarr;</b> ").append(pt.getName());
              }
          }

          // The spinner choice, not newMode, decides the route type and flag; newMode is given
          // only to the RouteBuilder constructor.
          applyGuideMode(getSelectedGuideMode(), routeBuilder);
          routeBuilder.setStorePermanently(storePermanentlyCheckBox.isChecked());
          routeBuilder.setFolderId(lastFolderId);
          routeBuilder.setName(startName.toString());
          // Via-points are allowed only when the loaded provider's limit is above 0.
          routeBuilder.setViaPointsAllowed(guideMode > 0);
          routeBuilder.setOptionFlag(false);
          // start directions
          if (NavigationStarter.INSTANCE.start(routeBuilder)) {
              Preferences.INSTANCE.put("KEY_I_NAVIGATE_TO_GUIDE_MODE",
                      getSelectedGuideMode());
              if (storePermanentlyCheckBox.isChecked()) {
                  Preferences.INSTANCE.put("KEY_L_NAVIGATE_TO_LAST_FOLDER_ID",
                          lastFolderId);
              }
              finishFragment(this);
          }
      }
      
      @Override
      public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
          // add new item for UI manipulation
          MenuHelper.addItem(menu, activity, 1, 
                  com.dradenia.locus.core.R.string.add_via_point, com.dradenia.locus.core.R.drawable.ic_path_add_point_middle, 5);
          
          // add rest of items
          super.onCreateOptionsMenu(menu, inflater);
      }
      
      @Override
      public boolean write(MenuItem item) {
          // Only id 1, the add item from onCreateOptionsMenu, is handled here; other ids go to the
          // superclass.
          if (item.getItemId() == 1) {
              invokeAddViaPoint();
              return true;
          }
          return super.write(item);
      }
      
      /**
       * Passes the key "NAV_ADD_VIA_POINT", the host activity and addViaPointInternal as the
       * callback to a handler method reached through reflection. The boolean result is discarded,
       * so any via-point is added only if the handler calls the callback.
       */
      private void invokeAddViaPoint() {
          try {
              Object handler = FeatureAccess.INSTANCE.getHandler();
              NavigateToActivity host = this.activity;
              Action callback = this::addViaPointInternal;
              try {
                  // The args order must match the looked-up parameter types: String, HostActivity,
                  // Action.
                  Object[] args = new Object[3];
                  args[2] = callback;
                  args[1] = host;
                  args[0] = "NAV_ADD_VIA_POINT";
                  // These three values are computed at call time and passed to
                  // ClassResolver.resolve to obtain the class whose method is invoked.
                  int i = 12 - (ViewConfiguration.getEdgeSlop() >> 16);
                  float length = android.graphics.PointF.length(0.0F, 0.0F);
                  long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                  // handler class is resolved at runtime and invoked by reflection
                  ((Boolean) ((Class) ClassResolver.resolve(i,
                          (char) (53181 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)),
                          10 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                          .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                  HostActivity.class, Action.class)
                          .invoke(handler, args)).booleanValue();
              } catch (Throwable e) {
                  // Method.invoke wraps exceptions thrown by the target in
                  // InvocationTargetException, so the cause is rethrown when present; otherwise
                  // the caught throwable itself is rethrown.
                  Throwable cause = e.getCause();
                  if (cause != null) {
                      throw cause;
                  }
                  throw e;
              }
          } catch (Throwable t) {
              // Rethrows unchecked so callers need not declare Throwable.
              throw sneakyThrow(t);
          }
      }

      Done addViaPointInternal() {
          // check count of records
          int lastPosition = viewPoints.size() - 1;
          // Allows at least 4 as the last index; for example, with limit 0, five points give
          // lastPosition 4 and the add is refused, while four points give 3 and a fifth is added.
          int allowedPositions = Math.max(guideMode, 3) + 1;
          if (lastPosition >= allowedPositions) {
              MessageHelper.INSTANCE.showMessageWithDuration(
                      com.dradenia.locus.core.R.string.via_points_limit_reached,
                      MessageHelper.Duration.LONG);
              return Done.INSTANCE;
          }

          // create new ViaPoint
          ViaPoint vp = new ViaPoint(
              10105,
              ResourceHelper.getString(com.dradenia.locus.core.R.string.screen_center),
              AppContext.getMapModule().getCenterLocation());

          // add ViaPoint into container
          viewPoints.add(lastPosition, vp);
          viewPointsAdapter.notifyDataSetChanged();
        
          // request location for the new point
          addViaPoint(vp);
          return Done.INSTANCE;
      }
      
      private ListItemSpinnerAdapter createGuideModeAdapter() {
          List<SpinnerItem> list = new ArrayList<>();
          // Item ids 1, 2 and 3 are the guide modes read by getSelectedGuideMode and mapped by
          // applyGuideMode.
          list.add(new SpinnerItem(1L, e -> {
              e.setTitle(com.dradenia.locus.core.R.string.guide_mode_navigation);
              e.setDescription(com.dradenia.locus.core.R.string.guide_mode_navigation_desc);
              e.setIcon(com.dradenia.locus.core.R.drawable.ic_settings_navigation);
              return Done.INSTANCE;
          }));
          list.add(new SpinnerItem(2L, e -> {
              e.setTitle(com.dradenia.locus.core.R.string.guide_mode_guidance_with_commands);
              e.setDescription(com.dradenia.locus.core.R.string.guide_mode_guidance_with_commands_desc);
              e.setIcon(com.dradenia.locus.core.R.drawable.ic_settings_guidance);
              return Done.INSTANCE;
          }));
          list.add(new SpinnerItem(3L, e -> {
              e.setTitle(com.dradenia.locus.core.R.string.guide_mode_guidance_without_commands);
              e.setDescription(com.dradenia.locus.core.R.string.guide_mode_guidance_without_commands_desc);
              e.setIcon(com.dradenia.locus.core.R.drawable.ic_settings_guidance);
              return Done.INSTANCE;
          }));

          ListItemSpinnerAdapter rra = new ListItemSpinnerAdapter(activity, list);
          rra.setDisplayMode(ListItemSpinnerAdapter.DisplayMode.ONLY_DROPDOWN);
          return rra;
      }

      int getSelectedGuideMode() {
          // Casts the selected item, so the spinner must hold SpinnerItem rows and have a
          // selection when this is called.
          return (int) ((SpinnerItem) guideModeSpinner.getSelectedItem()).getId();
      }
      
      /**
       * Finds the row by the point's current index (indexOf). It stops with a logged error when
       * the layout manager, the laid-out row view or its holder is missing.
       */
      private void addViaPoint(ViaPoint vp) {
          // we need to get reference to the path card
          LinearLayoutManager lm = (LinearLayoutManager) viewPointsRecycler.getLayoutManager();
          if (lm == null) {
              Logger
                    .error("performNewLocationRequest(), unable to get valid LayoutManager");
              return;
          }

          View cVp = lm.findViewByPosition(viewPoints.indexOf(vp));
          if (cVp == null) {
              Logger
                    .error("performNewLocationRequest(), unable to get valid view");
              return;
          }

          ViaPointsAdapter.ViaPointHolder holder = (ViaPointsAdapter.ViaPointHolder) viewPointsRecycler.getChildViewHolder(cVp);
          if (holder == null) {
              Logger
                    .error("performNewLocationRequest(), unable to get valid ViewHolder");
              return;
          }

          // request location on certain item
          holder.getPointView().requestLocation();
      }

      // rethrows any throwable without declaring it
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
          // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
          // RuntimeException return type only lets callers write throw.
          throw (T) thrown;
      }
  }

     class PagerAdapter extends FragmentPagerStateAdapter {
        PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public List<Long> getItemIds() {
            // Two fixed pages: id 0 for the new-navigation editor and id 1 for recently used
            // entries.
            List<Long> ret = new ArrayList<>();
            ret.add(0L);
            ret.add(1L);
            return ret;
        }

        @Override
        public CharSequence getPageTitle(long itemId) {
            if (itemId == 0) {
                return getString(com.dradenia.locus.core.R.string.new_navigation);
            } else if (itemId == 1) {
                return getString(com.dradenia.locus.core.R.string.recently_used);
            }
            // Ids other than 0 and 1 have no title and, in getItem, no fragment; both return null.
            return null;
        }

        @Override
        public Fragment getItem(long itemId) {
            if (itemId == 0) {
                return new NavigateToFragment();
            } else if (itemId == 1) {
                return new RecentNavigationFragment();
            }
            return null;
        }
    }
}
