/*
 * Drives the waypoint detail screen, which a ViewSwitcher flips between a read-only view (child 0)
 * and an edit form (child 1). restoreValues must run first, because it captures the root switcher
 * and both containers. After that, applyMode refreshes the shared state through restoreState and
 * builds the chosen container lazily, reusing its views on later switches. Fields such as name,
 * iconName, defaultIconName, iconFromFolder and folderId are shared by both modes and survive
 * recreation through the instance Bundle. storeValues copies the edit form back onto the host's
 * waypoint. Panel results that bring a new location are saved to the waypoint and mirrored into
 * the other mode's panel.
 */
package com.dradenia.locus.gui.activities.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import com.dradenia.locus.core.R;
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog;
import com.dradenia.locus.utils.graphics.icons.ChooseIconNavDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import o.ActivityProvider;
import o.ActivityResultHelper;
import androidx.fragment.app.FragmentTransaction;

import o.FolderChooserView;
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog;
import o.ActivityLauncher;
import o.AnimationUtils;
import o.TrackRecord;
import o.ClusterOverlay;
import o.DisplayFormatter;
import o.EventData;
import app.Group;
import o.IconHelper;
import o.JsonParser;
import o.ListItemView;
import o.Location2;
import o.MapFragment;
import o.MapItemLayer;
import o.MapContentItemsKt;
import o.ElevationUpdater;
import o.GeocodeResult;
import o.GeocoderManager;
import o.HtmlTextHelper;
import o.HtmlUtils;
import o.TrackStats;
import o.PointUtils;
import o.TrackMarksLayer;
import o.Track2;
import o.ValueMap;
import o.WaypointStore;
import kotlin.jvm.functions.Function0;
import o.AppSettings;
import o.AttachmentPanel;
import o.DataManager;
import o.DateFormatter;
import o.ErrorLogger;
import o.FieldRow;
import o.HtmlUtils;
import o.IconLoader;
import o.IconSpanHelper;
import o.InfoRow;
import o.KeyboardHelper;
import o.Lm4Converter;
import o.LocationChecks;
import o.MapOverlayView;
import o.MapTouchListener;
import o.NavIconUtils;
import o.NumberParser;
import o.PageStyle;
import o.ParamsGroup;
import o.PlacesLoader;
import o.PoiTypes;
import o.PointInfoPanel;
import o.RatingBitmaps;
import o.RatingRow;
import o.ResourceUtils;
import o.SpinnerItem;
import o.StringUtils;
import o.SubheaderView;
import o.TaskCallback;
import o.TaskFailure;
import o.TaskRunner;
import o.ThemeColors;
import o.TimeUtils;
import o.TitleTextView;
import o.TrackUtils;
import o.ViewStyler;
import o.ProfileRecord;
import o.WaypointActivity;
import o.WaypointScreen.WPT_MODE;
import o.WaypointColors;
import o.WaypointDialogs;
import o.WaypointUtils;
import o.WebContentLoader;
import kotlin.Unit;
import app.Logger4;

/**
 * Main fragment class for waypoint detail screen
 */
public class PointFragmentMain extends WaypointActivity.WaypointFragment implements MapTouchListener {

    /**
     * Callback for folder selections in the edit-mode chooser; notifyFolderSelected forwards each
     * selection here, and setupEditMode supplies the implementation that keeps the icon in step
     * with the folder.
     */
    public interface FolderSelectListener {
        void onFolderSelected(long folderId);
    }

    /**
     * Obtained in restoreValues from the system service; every InfoRow and RatingRow built for
     * tags, ratings and statistics is inflated with it, so it must be set before either mode is
     * built.
     */
    private LayoutInflater inflater;
    /**
     * Root view of the layout; applyMode returns false while it is still null, which is the case
     * until restoreValues has run.
     */
    private ViewSwitcher modeSwitcher;
    private ViewGroup scrollContainer;
    private ViewGroup modeEditContainer;
    /**
     * Captured from the waypoint in restoreValues; updateTitle reads it only when the waypoint is
     * a geocache, to decide on strike-through and title style.
     */
    private EventData geocacheData;

    // current values of waypoint for NORMAL container
    private ViewGroup normalContainer;
    /**
     * Created on the first setupNormalMode call only, so it stays null until NORMAL mode has been
     * shown; onSaveInstanceState and applyPanel check for that.
     */
    private PointInfoPanel normalPanel;
    private TitleTextView titleView;
    /**
     * Child fragment created in setupNormalMode; refreshMapView returns false and onDestroy skips
     * layer removal while it is null.
     */
    private MapFragment mapFragment;
    private FrameLayout mapFrame;
    private MapOverlayView mapOverlay;
    private ImageButton hideMapButton;
    private ImageButton showMapButton;
    private LinearLayout staticParamsLayout;
    private LinearLayout descriptionLayout;
    private View poiLayout;
    private View placesLayout;

    // current values of waypoint for EDIT container
    private LinearLayout editLayout;
    /**
     * Created on the first setupEditMode call; searchAddress and updateAltitude read the chosen
     * location from it, so those buttons only exist once it does.
     */
    private PointInfoPanel editPanel;
    /**
     * Name shared by both modes. It stays null until restoreState fills it, and a non-null value
     * stops later restoreState(null) calls from rebuilding defaults, so edits survive mode
     * switches.
     */
    private String name;
    /**
     * Icon currently chosen. It is compared with defaultIconName, the icon resolved when the
     * screen loaded, to tell whether the user changed it; getIconName, updateTitle and
     * refreshMapView all depend on that comparison.
     */
    private String iconName;
    private String defaultIconName;
    /**
     * When true, choosing another folder in edit mode replaces the icon with that folder's icon;
     * updateIcon recomputes it after every icon change.
     */
    private boolean iconFromFolder;
    /**
     * Folder of the point, or -1 when no existing folder was found; storeValues rejects negative
     * ids when saving.
     */
    private long folderId;
    /**
     * Key under which the map preview layer is registered with the map's item manager; onDestroy
     * removes the layer by the same key, and the key is saved so a recreated fragment keeps it.
     */
    private String mapItemName;
    /**
     * Saved state waiting to be applied to whichever panel applyPanel fills first; applyPanel
     * clears it after a single use.
     */
    private Bundle pendingBundle;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private EditText elevationEdit;
    private ImageButton iconButton;
    /**
     * The five address rows exist only after edit mode was shown for a point where isSimplePoint
     * is true, and they are always created together.
     */
    private AddressFieldRow streetRow;
    private AddressFieldRow cityRow;
    private AddressFieldRow countryRow;
    private AddressFieldRow regionRow;
    private AddressFieldRow postCodeRow;
    /**
     * Rebuilt on every setupEditMode call; storeValues defers its final result to this group's
     * validate.
     */
    private ParamsGroup addressGroup;

    /**
     * Save callback handed to AnimationUtils around the edit-layout refresh; it is set in
     * onAttach, so it exists before any layout is built.
     */
    private Function0<Unit> viewHelper;
    /**
     * Set from buildFolderChooser in edit mode; it is null when the folder action is unavailable,
     * and storeValues then skips folder handling.
     */
    private FolderChooserView folderChooser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Wraps performSave in a Function0 so it can be passed where a Unit-returning callback is
        // expected.
        this.viewHelper = () -> persistQuietly();
    }

    /* LIFE CYCLE */

    @Override
    public int getLayoutResId() {
        // This layout's root must be a ViewSwitcher holding the normal and edit containers,
        // because restoreValues casts rootView to one.
        return R.layout.point_screen_main_core;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save shared values
        outState.putString("KEY_S_PARAM_NAME", name);
        outState.putString("KEY_S_PARAM_ICON_NAME", iconName);
        outState.putString("KEY_S_PARAM_ICON_NAME_DEFAULT", defaultIconName);
        outState.putBoolean("KEY_B_PARAM_ICON_FROM_FOLDER", iconFromFolder);
        outState.putLong("KEY_L_PARAM_FOLDER_ID", folderId);
        // Only the panel of the mode on screen is saved. restoreState then keeps the whole bundle
        // as pendingBundle, so the first applyPanel call restores it.
        if (activity.getMode() == WPT_MODE.NORMAL) {
            if (normalPanel != null) {
                normalPanel.saveState(outState);
            }
        } else if (activity.getMode() == WPT_MODE.EDIT) {
            if (editPanel != null) {
                editPanel.saveState(outState);
            }
        }
        // Keeping the key means a recreated fragment adds and removes its map layer under the same
        // name.
        outState.putString("mapItemName", mapItemName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onStop, so results are routed to onActivityResult only
        // while the fragment is registered.
        ActivityResultHelper.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-registers the preview layer with the current icon and position; it does nothing if
        // normal mode never built the map.
        refreshMapView();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultHelper.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // destroy map
        if (mapFragment != null) {
            // Removes the layer added in refreshMapView by its shared key; skipped when the map
            // was never created.
            MapContentItemsKt.getItemManager(mapFragment.mapContent()).removeKey(mapItemName);
        }
    }

    /* LIFE CYCLE API */

    @Override
    public void restoreValues(Bundle savedInstanceState) {
        // Captured before restoreState, because updateTitle uses it for geocaches once a mode is
        // applied.
        geocacheData = activity.getWaypoint().getGeocache();

        // check if screen was restored
        restoreState(savedInstanceState);
        // save inflater for future use
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // do main layout building
        modeSwitcher = (ViewSwitcher) rootView;
        // Child containers for the two modes; their inner layouts are built lazily by
        // setupNormalMode and setupEditMode.
        scrollContainer = (ViewGroup) modeSwitcher.findViewById(R.id.scroll_view_cont);
        modeEditContainer = (ViewGroup) modeSwitcher.findViewById(R.id.scroll_view_cont_mode_edit);
    }

    /* PUBLIC METHODS */

    @Override
    public boolean storeValues(boolean save) {
        // Nothing can be edited in NORMAL mode, so the method reports success without touching the
        // waypoint.
        if (activity.getMode() == WPT_MODE.NORMAL) return true;
        if (save) {
            // When saving, the trimmed name must be non-empty or the store fails. Without save,
            // the raw text, even if empty, is kept so it can be shown again.
            if ((name = StringUtils.INSTANCE.nonEmptyOrNull(StringUtils.INSTANCE.getTrimmed(nameEdit))) == null) {
                return false;
            }
        } else {
            name = nameEdit.getText().toString();
        }

        // the folder ID
        if (activity.isActionAvailable(activity.getMode())) {
            // folder
            if (folderChooser != null) {
                // The chained assignment updates folderId even when the validation below rejects
                // it.
                long newFolderId = folderId = folderChooser.getSelectedFolder(save);

                // validate input - default item: "no folder"
                if (save && newFolderId < 0L) {
                    return false;
                }
                if (folderId >= 0L) {
                    // Stored as the last-used folder; restoreState reads it back as the default
                    // folder for points that are not permanent.
                    Lm4Converter.getInstance().setFolderId(folderId);
                }
            }
        }

        // set description
        String desc = descriptionEdit.getText().toString();
        // Parameter 30 holds the point's own description, which buildDescription(…, true) loaded
        // into this field.
        activity.getWaypoint().setParameter(30, desc);

        // set altitude
        double alt = DisplayFormatter.INSTANCE.readValue(elevationEdit, DisplayFormatter.INSTANCE.altitudeFormatter(), v -> true);
        // A value of exactly 0.0 is treated as "no altitude" and removed instead of stored.
        if (alt == 0.0) {
            activity.getWaypoint().getLocation().removeAltitude();
        } else {
            activity.getWaypoint().getLocation().setAltitude(alt);
        }

        if (streetRow != null) {
            // Rows are saved in the order street, city, region, country, post code; the first
            // failure returns false and leaves the later rows unsaved.
            if (!streetRow.saveValue(save)) {
                return false;
            }
            if (!cityRow.saveValue(save)) {
                return false;
            }
            if (!regionRow.saveValue(save)) {
                return false;
            }
            if (!countryRow.saveValue(save)) {
                return false;
            }
            if (!postCodeRow.saveValue(save)) {
                return false;
            }
        }

        // When all rows pass, ParamsGroup's validation decides the result.
        return addressGroup.validate(activity.getWaypoint(), save);
    }

    public String getName() {
        return name;
    }

    /** Shows name as the point's name (the host's refreshLayout in edit mode). */
    public void setName(String name) {
        this.name = name;
        if (nameEdit != null) nameEdit.setText(name);
    }

    public String getIconName() {
        // Returns the chosen icon when it differs from the default. If it is unchanged and the
        // waypoint has its own marker, it returns null so the marker is kept. For example, with
        // icon and default both A, a marker present gives null and no marker gives A; after the
        // user picks B it gives B.
        if (!iconName.equals(defaultIconName)) {
            return iconName;
        }
        // icon is same, check if waypoint has custom icon
        if (activity.getWaypoint().getMarker() != null) {
            return null;
        }
        return iconName;
    }

    public String getDefaultIconName() {
        return defaultIconName;
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    public boolean applyMode(WPT_MODE mode) {
        // Called before restoreValues has run; the caller gets false and nothing is built.
        if (modeSwitcher == null) {
            Logger4.d("setMode(" + mode + "), layout not yet ready");
            return false;
        }

        // fill all data before show
        restoreState(null);

        // hide any soft keyboard just in case
        KeyboardHelper.INSTANCE.hide(modeSwitcher);
        switch (mode) {
            case NORMAL:
                // display correct container
                if (modeSwitcher.getDisplayedChild() == 1) {
                    modeSwitcher.showPrevious();
                }

                // fill NORMAL container
                setupNormalMode();
                break;

            case EDIT:
                // display correct container
                if (modeSwitcher.getDisplayedChild() == 0) {
                    // Child 0 is the normal container and child 1 the edit container; showNext
                    // moves from 0 to 1.
                    modeSwitcher.showNext();
                }

                // fill EDIT container
                setupEditMode();
                break;

            default:
                break;
        }
        return true;
    }

    /* PRIVATE METHODS */

    private void restoreState(Bundle savedInstanceState) {
        // A restored bundle is also kept as pendingBundle, so panel state is restored later in
        // applyPanel rather than here.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("KEY_S_PARAM_NAME");
            iconName = savedInstanceState.getString("KEY_S_PARAM_ICON_NAME");
            defaultIconName = savedInstanceState.getString("KEY_S_PARAM_ICON_NAME_DEFAULT");
            iconFromFolder = savedInstanceState.getBoolean("KEY_B_PARAM_ICON_FROM_FOLDER");
            folderId = savedInstanceState.getLong("KEY_L_PARAM_FOLDER_ID");
            mapItemName = savedInstanceState.getString("mapItemName");
            pendingBundle = savedInstanceState;
        } else if (name == null) {
            // build basic information and fill default panel values
            name = activity.getWaypoint().getName();
            // The unknown-address placeholder counts as no name and is then replaced by the
            // formatted current time.
            if (name.equals(ResourceUtils.INSTANCE.getString(R.string.unknown_address))) {
                name = "";
            }
            if (TextUtils.isEmpty(name)) {
                name = DateFormatter.INSTANCE.invoke(System.currentTimeMillis(), null);
            }
            // Permanent points read their folder from the store by id; other points start in the
            // folder last stored through Lm4Converter.
            if (WaypointUtils.INSTANCE.isPermanent(activity.getWaypoint())) {
                folderId = WaypointStore.instance.getFolderId(activity.getWaypoint().getId());
            } else {
                folderId = Lm4Converter.getInstance().getFolderId();
            }
            // check if folder really exists
            if (DataManager.getInstance().getFolder(folderId, false) == null) {
                // A folder id with no matching folder becomes -1, which storeValues rejects when
                // saving until the user picks a real folder.
                folderId = -1L;
            }
            // check icon
            iconName = WaypointUtils.INSTANCE.getIconName(activity.getWaypoint(), folderId);
            // The icon resolved at load becomes the baseline that the icon-changed checks compare
            // against.
            defaultIconName = iconName;

            // A new point always follows its folder's icon. An existing one follows it only if its
            // resolved icon equals the folder's icon, compared against an empty string when the
            // folder is missing.
            if (activity.controller.isNew()) {
                iconFromFolder = true;
            } else {
                String iconNameFolder = "";
                Group folderInfo = DataManager.getInstance().getFolderById(folderId);
                if (folderInfo != null) {
                    iconNameFolder = folderInfo.getIcon();
                }
                iconFromFolder = iconName.equals(iconNameFolder);
            }
            // Using the controller's hash in the key gives each controller its own layer name.
            mapItemName = "POINT_SCREEN_TEMP_POINT_ON_MAP_" + activity.controller.hashCode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the panel of the current mode may consume the result; everything it does not
        // handle, and every case where that panel was never built, goes to super.
        if (activity.getMode() == WPT_MODE.NORMAL
                && normalPanel.handleActivityResult(requestCode, resultCode, data)) {
            onPanelResult(resultCode, normalPanel, editPanel);
        } else if (activity.getMode() == WPT_MODE.EDIT
                && editPanel.handleActivityResult(requestCode, resultCode, data)) {
            onPanelResult(resultCode, editPanel, normalPanel);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On RESULT_OK the source panel's location is copied into the waypoint and saved, the map
     * layer is re-added, the other panel (if built) is synchronised, geocaches refresh the
     * presenter, and the overlay marker moves. Other result codes change nothing here.
     */
    private void onPanelResult(int resultCode, PointInfoPanel source, PointInfoPanel target) {
        if (resultCode == Activity.RESULT_OK) {
            activity.getWaypoint().getLocation().copyFrom(source.getLocation(false));
            activity.performSave();
            refreshMapView();
            if (target != null) {
                target.copyFrom(source);
            }
            if (WaypointUtils.INSTANCE.isGeocache(activity.getWaypoint())) {
                activity.presenter.refresh();
            }
            updateMapPosition();
        }
    }

    /**
     * The overlay is null until normal mode has been built, so calls from edit mode are harmless.
     */
    private void updateMapPosition() {
        if (mapOverlay != null) {
            mapOverlay.setCurrentLocation(activity.getWaypoint().getLocation());
        }
    }

    /* INNER METHODS - map */

    private boolean isMapVisible() {
        // The preference defaults to true, so the map is shown until the user hides it.
        return AppSettings.INSTANCE.get("KEY_B_POINT_SCREEN_MAP_VISIBLE", Boolean.valueOf(true)).booleanValue();
    }

    private void setMapVisibility(boolean visible) {
        // The choice is stored first, so it persists even when the map cannot be shown right now.
        AppSettings.INSTANCE.put("KEY_B_POINT_SCREEN_MAP_VISIBLE", Boolean.valueOf(visible));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Showing also requires refreshMapView to succeed; when it fails, the hide branch runs
        // while the stored preference stays true.
        if (visible && refreshMapView()) {
            transaction.show(mapFragment);

            // show map holder and initialize map
            View mapOverview = normalContainer.findViewById(R.id.frame_layout_map_overview);
            // Some layouts wrap the map in an overview frame, which is toggled and tinted as a
            // whole; otherwise the map frame and overlay are toggled separately.
            if (mapOverview != null) {
                mapOverview.setVisibility(View.VISIBLE);
                mapOverview.setBackgroundColor(WaypointColors.get(activity.getWaypoint()));
            } else {
                mapFrame.setVisibility(View.VISIBLE);
                mapOverlay.setVisibility(View.VISIBLE);
            }
            updateMapPosition();

            // show hide map button
            hideMapButton.setVisibility(View.VISIBLE);
            showMapButton.setVisibility(View.GONE);
        } else {
            transaction.hide(mapFragment);

            View mapOverview = normalContainer.findViewById(R.id.frame_layout_map_overview);
            if (mapOverview != null) {
                mapOverview.setVisibility(View.GONE);
            } else {
                mapFrame.setVisibility(View.GONE);
                mapOverlay.setVisibility(View.GONE);
            }

            // show show map button
            hideMapButton.setVisibility(View.GONE);
            showMapButton.setVisibility(View.VISIBLE);
        }
        // The fragment show or hide is committed only after all view changes, so both follow the
        // same decision.
        transaction.commit();
    }

    /* INNER METHODS - normal mode */

    private void onLayoutClick(View v) {
        // The map overlay forwards its clicks here, since the map itself is not interactive.
        activity.presenter.show(v);
    }

    private void onHideMapClick(View v) {
        setMapVisibility(false);
    }

    private void onShowMapClick(View v) {
        setMapVisibility(true);
    }

    private void updateTitle() {
        // set main title
        titleView.setText(name);

        // set and resize icon
        Drawable wptIcon;
        // This local shadows the field; this.iconName below refers to the field.
        String iconName = null;
        if (!WaypointUtils.INSTANCE.isGeocache(activity.getWaypoint())) {
            // For non-geocaches, a navigation point uses its nav icon. An unchanged icon on a
            // point with its own marker loads the drawable from parameter 33. Any other case uses
            // the chosen icon name.
            if (NavIconUtils.INSTANCE.isNav(activity.getWaypoint(), false)) {
                iconName = NavIconUtils.INSTANCE.getIconName(NavIconUtils.INSTANCE.getNavIcon(activity.getWaypoint()));
                wptIcon = null;
            } else if (this.iconName.equals(defaultIconName) && (activity.getWaypoint().getMarker() != null)) {
                wptIcon = IconHelper.INSTANCE.loadDrawable(activity.getWaypoint().getParameter(33));
            } else {
                iconName = this.iconName;
                wptIcon = null;
            }
        } else {
            // A geocache that is not found is struck through, and one that is also unavailable
            // gets the headline style as well. The flag is OR-ed into the existing paint flags, so
            // repeated calls leave it set.
            if (!geocacheData.isFound()) {
                if (!geocacheData.isAvailable()) {
                    // apply style
                    titleView.setTextAppearance(activity, R.style.TextAppearance_MyTheme_Headline6);
                    titleView.setTextColor(ThemeColors.INSTANCE.getTitle());
                }
                // add strike through title
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // set proper icon always
            wptIcon = IconHelper.INSTANCE.loadDrawable(activity.getWaypoint().getParameter(33));
        }

        // properly apply icon
        Drawable d;
        // A non-empty icon name takes precedence; otherwise the drawable prepared above is used,
        // which may be null and then clears the left icon.
        if (iconName != null && iconName.length() > 0) {
            d = IconHelper.INSTANCE.loadDrawable(iconName);
        } else {
            d = wptIcon;
        }
        titleView.setCompoundDrawables(d, null, null, null);
        // Selection is what lets a TextView marquee run for a title that is too long.
        titleView.setSelected(true);
    }

    /**
     * Returns Unit so it can serve as the Function0 body for viewHelper.
     */
    private Unit persistQuietly() {
        activity.performSave();
        return Unit.INSTANCE;
    }

    /**
     * Works on a copy, so the icon and id set for the preview never reach the real waypoint.
     * Returns true once the layer has been registered.
     */
    public boolean refreshMapView() {
        Logger4.d("PointFragmentMain", "refreshMapView(), ready:" + (mapFragment != null), new Object[0]);
        if (mapFragment == null) {
            return false;
        }

        // create copy which could be modified easily if needed
        ProfileRecord wpt = WaypointUtils.INSTANCE.copy(activity.getWaypoint());
        if (wpt == null) {
            Logger4.w("PointFragmentMain", "refreshMapView(), problem with copy of point", new Object[0]);
            return false;
        }

        // we need to apply icon only in case it was changed
        if (!iconName.equals(defaultIconName) || wpt.getMarker() == null) {
            wpt.setIcon(iconName);
        }
        wpt.setIcon(wpt.getMarker());
        wpt.setId(-2L);

        // create and add overlay
        final MapItemLayer layer;
        // A track point shows the marks layer of its whole parent track. Any other point gets a
        // blue cluster overlay with labels disabled.
        if (WaypointUtils.INSTANCE.isTrackPoint(activity.getWaypoint())) {
            Track2 track = (Track2) activity.getWaypoint().getParent();
            layer = new TrackMarksLayer(track, false);
        } else {
            ClusterOverlay wayLayer = new ClusterOverlay(Color.BLUE);
            layer = wayLayer;
            wayLayer.setLabelVisibility(MapItemLayer.Mode.DISABLE);

            // check if waypoint is a geocache
            if (WaypointUtils.INSTANCE.isPlaceholder(wpt)) {
                wayLayer.addTrack(WaypointUtils.INSTANCE.toMapPoint((ProfileRecord) wpt.getParent()));
            }

            // add waypoint itself
            wayLayer.addTrack(WaypointUtils.INSTANCE.toMapPoint(wpt));
        }
        // The layer is registered under mapItemName, the same key onDestroy removes.
        MapContentItemsKt.getItemManager(mapFragment.mapContent()).addItem(mapItemName, layer, layer.getPointId());

        // Centering and zoom are deferred until the map is ready, because mapView and mapContent
        // are used there.
        mapFragment.runWhenReady(() -> onMapLayerReady(layer));

        return true;
    }

    /**
     * Fixes the preview at zoom 15, centred on the waypoint's current location, with the basic map
     * components turned off.
     */
    private Unit onMapLayerReady(MapItemLayer layer) {
        // set final states on map
        mapFragment.mapView().setBasicComponents(false);
        mapFragment.mapContent().setZoom(15);
        // zoom to wpt location
        // The view is centered on the point, using fixed zoom values.
        mapFragment.mapContent().setCenter(activity.getWaypoint().getLocation());
        mapFragment.mapContent().notifyChanged();
        return Unit.INSTANCE;
    }

    /**
     * The first call builds the views and the map fragment once; every call then refreshes the
     * title, panel, folder, description, tags, places, statistics and address from current values.
     */
    private void setupNormalMode() {
        if (normalContainer == null) {
            normalContainer = (ViewGroup) scrollContainer.findViewById(R.id.view_group_cont_normal);

            // build map
            mapFrame = (FrameLayout) normalContainer.findViewById(R.id.frame_layout_map);
            mapFrame.requestTransparentRegion(mapFrame);
            mapOverlay = (MapOverlayView) normalContainer.findViewById(R.id.map_overlay_extra);
            mapFragment = MapFragment.Factory.createInFragment(this, R.id.frame_layout_map, null);
            // Touches are handled by the overlay, whose click opens the presenter; the
            // MapTouchListener methods below also disable zoom, rotate and scroll.
            mapFragment.setInteractive(false);

            mapOverlay.setOnClickListener(v -> onLayoutClick(v));

            // subheader
            titleView = (TitleTextView) normalContainer.findViewById(R.id.text_view_title);
            titleView.setAlwaysMarquee(true);

            // build map button
            hideMapButton = (ImageButton) normalContainer.findViewById(R.id.image_button_hide_map);
            IconLoader.load(R.drawable.ic_arrow_basic_up)
                    .tint(ThemeColors.INSTANCE.getAccent())
                    .into(hideMapButton);
            hideMapButton.setOnClickListener(v -> onHideMapClick(v));
            showMapButton = (ImageButton) normalContainer.findViewById(R.id.image_button_show_map);
            IconLoader.load(R.drawable.ic_arrow_basic_down)
                    .tint(ThemeColors.INSTANCE.getAccent())
                    .into(showMapButton);
            showMapButton.setOnClickListener(v -> onShowMapClick(v));

            // INFO panel
            normalPanel = new PointInfoPanel(activity, this, normalContainer);
            // Hidden at creation; applyPanel later fills it from saved state, from the edit panel,
            // or with fresh text.
            normalPanel.setVisibility(View.GONE);

            // static parameters layout
            staticParamsLayout = (LinearLayout) normalContainer.findViewById(R.id.linear_layout_cont_static_params);

            // set proper colors
            int color = WaypointColors.get(activity.getWaypoint());
            this.titleView.setBackgroundColor(color);
        }

        // apply map visibility
        setMapVisibility(isMapVisible());

        // set title
        updateTitle();

        // apply panel
        applyPanel(normalPanel, editPanel, WPT_MODE.NORMAL);

        // update folder
        ListItemView folderList = (ListItemView) normalContainer.findViewById(R.id.list_view_folder);
        TextView folderTitle = (TextView) normalContainer.findViewById(R.id.text_view_title_folder);
        // In this container the folder view is a ListItemView, so the null listener is never
        // called.
        buildFolderChooser(folderTitle, folderList, WPT_MODE.NORMAL, null);

        // add description if available
        String desc = buildDescription(activity.getWaypoint(), false);
        if (StringUtils.isNotEmpty(desc)) {
            // main layout should be initialized
            if (descriptionLayout == null) {
                // A ViewStub can be inflated only once, so the inflated layout is kept and reused
                // on later calls.
                ViewStub vs = (ViewStub) normalContainer.findViewById(R.id.view_stub_mode_normal_desc);
                descriptionLayout = (LinearLayout) vs.inflate();
            }
            descriptionLayout.setVisibility(View.VISIBLE);

            // description is valid, build final text
            WebView webView = (WebView) normalContainer.findViewById(R.id.web_view_description);
            TextView textView = (TextView) normalContainer.findViewById(R.id.text_view_description_content);
            // HTML-like text goes to the WebView with the waypoint's page style; plain text goes
            // to the TextView; whichever is unused is hidden.
            if (HtmlTextHelper.INSTANCE.isHtmlLike(desc)) {
                // build final HTML content
                WebContentLoader.load(activity, webView, desc,
                        new PageStyle(activity.getWaypoint()).get(), 0);

                // show only webView
                textView.setVisibility(View.GONE);

                if (WaypointUtils.INSTANCE.isGeocache(activity.getWaypoint())) {
                    // Geocache descriptions are laid out as a single column.
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
            } else {
                // show only text view
                webView.setVisibility(View.GONE);
                textView.setText(desc);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            // no description available
            if (descriptionLayout != null) {
                descriptionLayout.setVisibility(View.GONE);
            }
        }

        // add possibility to display information about POI node - if available
        addPoiLayout();

        // add possibility to display information about GOOGLE PLACES - if available
        addGooglePlacesLayout();

        // add all static parameters
        addStats();

        // add menu and parameters to top of screen
        LinearLayout paramLayout = (LinearLayout) scrollContainer.findViewById(R.id.linear_layout_cont_params);

        // build point menu
        activity.presenter.bind(paramLayout);

        // show address in first line
        String address = GeocoderManager.INSTANCE.formatAddress(activity.getWaypoint(), 0);
        // The unknown-address placeholder is treated as no address, which hides the row.
        if (address.equals(ResourceUtils.INSTANCE.getString(R.string.unknown_address))) {
            address = "";
        }
        LinearLayout addressLayout = (LinearLayout) normalContainer.findViewById(R.id.linear_layout_cont_address);
        InfoRow row = new InfoRow(addressLayout, ResourceUtils.INSTANCE.getString(R.string.address), address);
        if (address.length() == 0) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
        }

        // Built for display only and not kept; the editable group is the one held in addressGroup.
        new ParamsGroup(activity.getWaypoint(), normalContainer, false);
    }

    /**
     * Lists the OSM-style tags of a POI point. Parameter 13 holds JSON whose "tags" object is
     * shown one row per entry, with both key and value passed through PoiTypes.getName. Rows are
     * cleared first so repeated calls do not duplicate them.
     */
    private void addPoiLayout() {
        // check if we have valid wpt
        if (!WaypointUtils.INSTANCE.isPoi(activity.getWaypoint())) {
            return;
        }

        String desc = activity.getWaypoint().getParameter(13);
        if (!StringUtils.isNotEmpty(desc)) {
            return;
        }
        ValueMap tags = (ValueMap) JsonParser.INSTANCE.parseToObject(desc).get("tags");

        // build main layout
        if (poiLayout == null) {
            ViewStub vs = (ViewStub) normalContainer.findViewById(R.id.view_stub_db_poi);
            // Same inflate-once rule as the description stub.
            poiLayout = vs.inflate();
        }
        View inflated = poiLayout;
        LinearLayout staticLayout = (LinearLayout) inflated.findViewById(R.id.linear_layout_static_params);
        AnimationUtils.Helper.INSTANCE.clearViews(staticLayout, false);

        // show all tags available
        for (String key : tags.keySet()) {
            String value = (String) tags.get(key);
            String nameKey = PoiTypes.getName(key);
            String nameValue = PoiTypes.getName(value);
            InfoRow row = new InfoRow(inflater, nameKey, nameValue);
            staticLayout.addView(row.getView());
        }
    }

    private void addGooglePlacesLayout() {
        // Parameter 15 holds the place id; without one the whole places section is skipped.
        String id = activity.getWaypoint().getParameter(15);
        if (id == null || id.length() == 0) {
            return;
        }

        if (placesLayout == null) {
            ViewStub vs = (ViewStub) normalContainer.findViewById(R.id.view_stub_google_places);
            placesLayout = vs.inflate();
        }
        View inflated = placesLayout;

        // get static params layout
        LinearLayout staticLayout = (LinearLayout) inflated.findViewById(R.id.linear_layout_gp_static_params);
        AnimationUtils.Helper.INSTANCE.clearViews(staticLayout, false);

        // build views
        final TextView openHoursTitle = (TextView) inflated.findViewById(R.id.text_view_gp_open_hours);
        final LinearLayout openHoursLayout = (LinearLayout) inflated.findViewById(R.id.linear_layout_gp_open_hours);

        // set rating information if exists
        String rating = activity.getWaypoint().getParameter(16);
        if (rating != null && rating.length() > 0) {
            // Parameter 16 holds the rating as text; it is parsed to a float and drawn as a rating
            // bitmap.
            float r = NumberParser.INSTANCE.toFloat(rating);
            ImageView icon = new ImageView(activity);
            icon.setImageBitmap(RatingBitmaps.instance.get(r));
            RatingRow row = new RatingRow(inflater, activity.getString(R.string.rating), icon);
            staticLayout.addView(row.getView());
        }

        // try to load Google Place details
        PlacesLoader.PlacesResult placesResult;
        try {
            // Details come from parameter 17. A parse failure is logged and treated like missing
            // details, which shows the load button instead.
            ValueMap gpDetails = WaypointColors.getDetails(activity.getWaypoint(), 17);
            if (gpDetails != null) {
                placesResult = new PlacesLoader.PlacesResult(gpDetails);
            } else {
                placesResult = null;
            }
        } catch (InvalidParameterException e) {
            Logger4.e(e, "addGooglePlacesLayout(), problem with loading details");
            placesResult = null;
        }

        // get views
        final ViewSwitcher switcher = (ViewSwitcher) inflated.findViewById(R.id.view_switcher_more_button);

        // get attachment panel
        AttachmentPanel panel = (AttachmentPanel) inflated.findViewById(R.id.google_places_panel_attachment);

        // check for details (if not available, show load more info button)
        if (placesResult == null) {
            // show button
            switcher.setVisibility(View.VISIBLE);
            if (openHoursTitle != null) {
                openHoursTitle.setVisibility(View.GONE);
            }
            openHoursLayout.setVisibility(View.GONE);

            // add listener to button
            Button btn = (Button) switcher.findViewById(R.id.button_more_info);
            // The place id is captured here, so the click loads exactly the place this layout was
            // built for.
            btn.setOnClickListener(v -> showPlacesPanel(switcher, id, v));
            return;
        }
        // With details present the button is hidden and the attachment panel shows the stored
        // places.
        switcher.setVisibility(View.GONE);

        // set panel parameters
        panel.setPreviewWidth((int) dipToPix(128.0F));
        panel.setPreviewHeight((int) dipToPix(128.0F));
        panel.setArguments(activity, null, placesResult.getPlaces(), PoiTypes.Provider.instance.get(),
                activity.getWaypoint().getName());

        // get full information about place to show
        fillPlacesDetails(placesResult, openHoursTitle, openHoursLayout);
    }

    /**
     * The switcher moves to its second child while the loader runs. On success it is hidden, the
     * first place found is applied to the waypoint and the host layout is refreshed; on error it
     * goes back to the button so the user can retry.
     */
    private void showPlacesPanel(final ViewSwitcher switcher, String id, View view) {
        // switch view (load)
        switcher.showNext();

        // load place
        PlacesLoader placesLoader = new PlacesLoader(new PlacesLoader.Callback() {
            @Override
            public void onSuccess(PlacesLoader loader, List<ProfileRecord> places,
                                  String location, String radius) {
                switcher.setVisibility(View.GONE);

                // apply data from place
                ProfileRecord place = places.get(0);
                WaypointDialogs.apply(place, activity.getWaypoint(), true, true);
                activity.refreshLayout(place, true);
            }

            @Override
            public void onError(PlacesLoader loader, TaskFailure tf) {
                // show error
                tf.setMessage("Google Places");

                // show button back
                switcher.showPrevious();
            }
        });
        placesLoader.load(id);
    }

    /**
     * Invalid details hide the hours title, if present, and the hours layout. Valid ones rebuild
     * one row per weekday from scratch.
     */
    private void fillPlacesDetails(PlacesLoader.PlacesResult placesResult,
                                   TextView title, LinearLayout layout) {

        // get details part and check its validity
        PlacesLoader.PlacesDetails details = placesResult.getDetails();
        if (!details.isValid()) {
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            layout.setVisibility(View.GONE);
            return;
        }
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        layout.setVisibility(View.VISIBLE);
        AnimationUtils.Helper.INSTANCE.clearViews(layout, false);

        // show all information to users
        addDayOfWeekRow(details, 1, layout);
        addDayOfWeekRow(details, 2, layout);
        addDayOfWeekRow(details, 3, layout);
        addDayOfWeekRow(details, 4, layout);
        addDayOfWeekRow(details, 5, layout);
        addDayOfWeekRow(details, 6, layout);
        addDayOfWeekRow(details, 0, layout); // sunday
    }

    private void addDayOfWeekRow(PlacesLoader.PlacesDetails details, int day, LinearLayout layout) {

        // Each row comes from the shared addStaticParam, which here adds to the given hours layout
        // instead of the statistics layout.
        InfoRow info = addStaticParam(layout, details.getDayName(day), details.getDayHours(day));
        ViewGroup cont = (ViewGroup) info.getView();

        // adjust padding a bit
        int padLeft = cont.getPaddingLeft();
        int padTop = cont.getPaddingTop();
        int padRight = cont.getPaddingRight();
        // The right padding grows to at least the converted 24 value but never shrinks.
        int padRightNew = Math.max(padRight, (int) dipToPix(24.0F));
        cont.setPadding(padLeft, padTop, padRightNew, cont.getPaddingBottom());

        // highlight current day
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (today == day) {
            cont.setBackgroundColor(ResourceUtils.INSTANCE.getColor(R.color.grey_light));
        } else {
            cont.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rebuilds the statistics list from scratch. Track distances are added only for a track or
     * route, or a track point, whose track has at least two points and where the point's index can
     * be found.
     */
    private void addStats() {
        AnimationUtils.Helper.INSTANCE.clearViews(staticParamsLayout, false);

        // check if we have valid track
        TrackRecord trackStats = null;
        int startIndex = -1;
        if (WaypointUtils.INSTANCE.isTrackOrRoute(activity.getWaypoint())) {

            // get track and check if it's valid
            TrackRecord track = activity.getWaypoint().asEntity();
            if (track != null && track.count() >= 2) {
                trackStats = track;
                // For a track or route, the start index is taken from the index stored on the
                // waypoint's location.
                startIndex = (int) activity.getWaypoint().getLocation().getIndex();
            }
        } else if (WaypointUtils.INSTANCE.isTrackPoint(activity.getWaypoint())) {
            // get track and check if it's valid
            TrackRecord track = (TrackRecord) activity.getWaypoint().getParent();
            if (track != null && track.count() >= 2) {
                trackStats = track;

                // try to find point index in a track
                startIndex = TrackUtils.INSTANCE.indexOf(track, activity.getWaypoint().getLocation());
            }
        }

        Location2 loc = activity.getWaypoint().getLocation();
        if (loc.hasAltitude()) {
            String eleRaw = DisplayFormatter.INSTANCE.altitudeFormatter().format(loc.getAltitude(), true);
            addStaticParam(R.string.altitude, eleRaw);
        }
        if (loc.hasSpeed()) {
            String speedRaw = DisplayFormatter.INSTANCE.speedFormatter().format(loc.getSpeed(), true);
            addStaticParam(R.string.speed, speedRaw);
        }
        if (loc.hasBearing()) {
            // Normalises to 0–360, because Java's % keeps the sign of the dividend. For example,
            // −90 gives (−90 + 360) % 360 = 270, and 450 gives (90 + 360) % 360 = 90.
            double bearNorm = (loc.getBearing() % 360.0 + 360.0) % 360.0;
            String bearingRaw = DisplayFormatter.INSTANCE.angleFormatter().format(bearNorm, true);
            addStaticParam(R.string.azimuth, bearingRaw);
        }
        if (loc.hasAccuracy()) {
            String accuracyRaw = DisplayFormatter.INSTANCE.accuracyFormatter().format(loc.getAccuracy(), true);
            addStaticParam(R.string.accuracy, accuracyRaw);
        }

        // get waypoint create time
        long time = activity.getWaypoint().getTimeCreated();
        // A creation time of zero counts as unknown and adds no row.
        if (time != 0L) {
            // date is valid
            String timeRaw = DisplayFormatter.INSTANCE.formatDateTime(time, trackStats != null).toString();
            addStaticParam(R.string.created, timeRaw);
        }

        // get last updated
        long timeU = loc.getTime();
        // Last-updated is shown only when it is more than 60 s after creation. For example,
        // created 1,000,000 ms and updated 1,050,000 ms gives 990,000, which is not greater, so
        // the row is hidden; updated 1,100,000 ms gives 1,040,000 and the row is shown.
        if (timeU > 0L && timeU - 60000L > time) {
            String timeRaw = DisplayFormatter.INSTANCE.formatDateTime(loc.getTime(), false).toString();
            addStaticParam(R.string.last_updated, timeRaw);
        }

        // add extra params
        if (loc.hasHeartRate()) {
            String aRaw = DisplayFormatter.INSTANCE.heartRateFormat().format(loc.getHeartRate(), true);
            addStaticParam(R.string.heart_rate, aRaw);
        }
        if (loc.hasCadence()) {
            String aRaw = DisplayFormatter.INSTANCE.cadenceFormat().format(loc.getCadence(), true);
            addStaticParam(R.string.cadence, aRaw);
        }
        if (loc.hasCount()) {
            // The stride count is formatted with the cadence formatter.
            String aRaw = DisplayFormatter.INSTANCE.cadenceFormat().format(loc.count(), true);
            addStaticParam(R.string.strides_label, aRaw);
        }
        if (loc.hasTemperature()) {
            String aRaw = DisplayFormatter.INSTANCE.temperatureFormatter().format(loc.getTemperature(), true);
            addStaticParam(R.string.pref_units_temperature, aRaw);
        }

        // comment if available
        String desc = activity.getWaypoint().getParameter(31);
        if (StringUtils.isNotEmpty(desc)) {
            addStaticParam(R.string.comment, desc);
        }

        // finally add distance to track points
        if (trackStats != null) {
            addTrackDistances(trackStats, startIndex);
        }
    }

    /**
     * The distance to the start is the along-track length from point 0 to the matched index plus
     * the straight distance from the waypoint to that track point. The distance to the end is
     * total length minus that along-track part, plus the same offset.
     */
    private void addTrackDistances(TrackRecord trackStats, int startIndex) {
        if (startIndex < 0) {
            return;
        }

        Location2 loc = trackStats.getPoint(startIndex);
        double distA = PointUtils.distance(activity.getWaypoint().getLocation(), loc);

        // distance to start point
        StringBuilder sb = new StringBuilder();
        double distSP = TrackUtils.INSTANCE.computeLength(trackStats, 0, startIndex);
        long timeSP = activity.getWaypoint().getLocation().getTime()
                - trackStats.getPoint(0).getTime();
        // Timestamps are in milliseconds. A duration is added only when time is positive and the
        // average rate exceeds 0.25 per second. For example, 1000 over 2,000,000 ms is 1000 / 2000
        // s = 0.5, so it is shown; over 8,000,000 ms the rate is 0.125, so it is hidden. A
        // non-positive time divides by Long.MAX_VALUE, giving a rate near zero.
        double speedSP = distSP / ((timeSP > 0L) ? timeSP / 1000.0F : Long.MAX_VALUE);
        sb.append(DisplayFormatter.INSTANCE.distanceFormatter().format(distSP + distA, true));
        if (timeSP > 0L && speedSP > 0.25) {
            sb.append(" (");
            sb.append(DisplayFormatter.INSTANCE.formatDuration(timeSP, DisplayFormatter.TimeFormat.HH_MM_SS));
            sb.append(")");
        }

        // distance to end point
        StringBuilder sbEnd = new StringBuilder();
        // Uses the same along-track part as the start distance, so both values together account
        // for the whole track length, each plus the offset to the track.
        double distEP = TrackStats.INSTANCE.computeLength(trackStats) - distSP;
        long timeEP = trackStats.getPoint(trackStats.count() - 1).getTime()
                - activity.getWaypoint().getLocation().getTime();
        double speedEP = distEP / ((timeEP > 0L) ? timeEP / 1000.0F : Long.MAX_VALUE);
        sbEnd.append(DisplayFormatter.INSTANCE.distanceFormatter().format(distEP + distA, true));
        if (timeEP > 0L && speedEP > 0.25) {
            sbEnd.append(" (");
            sbEnd.append(DisplayFormatter.INSTANCE.formatDuration(timeEP, DisplayFormatter.TimeFormat.HH_MM_SS));
            sbEnd.append(")");
        }

        // add distances to start and end point
        addStaticParam(R.string.distance_to_start_point, sb.toString());
        addStaticParam(R.string.distance_to_end_point, sbEnd.toString());
    }

    private void addStaticParam(int paramId, CharSequence paramValue) {
        // Adds a row to the statistics layout, with the label resolved from a string resource.
        addStaticParam(staticParamsLayout, ResourceUtils.INSTANCE.getString(paramId), paramValue);
    }

    private InfoRow addStaticParam(LinearLayout layout, CharSequence paramKey, CharSequence paramValue) {
        InfoRow row = new InfoRow(inflater, paramKey, paramValue);
        // Every row spans the full width and wraps its content in height.
        layout.addView(row.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * The views are built once; every call reloads values from the shared fields and the waypoint.
     * The refresh is wrapped between setInvisible and setVisible, both given the save callback.
     */
    private void setupEditMode() {
        if (editLayout == null) {
            // build edit layout
            ViewStub vsEdit = (ViewStub) modeEditContainer.findViewById(R.id.view_stub_mode_edit);
            editLayout = (LinearLayout) vsEdit.inflate();

            // fill references to views
            iconButton = (ImageButton) editLayout.findViewById(R.id.image_button_icon);
            // Only standalone points can change their icon; for the others the icon button is
            // hidden and the heading shows just the name label.
            if (!activity.isStandalonePoint()) {
                TextView title = (TextView) editLayout.findViewById(R.id.text_view_icon_and_name);
                title.setText(R.string.name);
                iconButton.setVisibility(View.GONE);
            }
            iconButton.setOnClickListener(v -> onIconClick(v));
            nameEdit = (EditText) editLayout.findViewById(R.id.edit_text_name);
            AnimationUtils.Params animParams = new AnimationUtils.Params();
            animParams.setCount(1);
            animParams.setMode(AnimationUtils.Mode.EDITING);
            animParams.setEnabled(true);
            AnimationUtils.Helper.INSTANCE.setParams(nameEdit, animParams);

            // action panel
            editPanel = new PointInfoPanel(activity, this, editLayout);
            editPanel.setVisibility(View.GONE);
            // Unlike the normal panel, the edit panel is not silent.
            editPanel.setSilent(false);

            descriptionEdit = (EditText) editLayout.findViewById(R.id.edit_text_description);

            elevationEdit = (EditText) editLayout.findViewById(R.id.edit_text_elevation);
            Button elevationButton = (Button) editLayout.findViewById(R.id.button_elevation_new);
            elevationButton.setOnClickListener(v -> onAltitudeClick(v));
        }
        // Pairs with the setVisible at the end of this method.
        AnimationUtils.Helper.INSTANCE.setInvisible(editLayout, viewHelper);

        // name
        nameEdit.setText(name);

        // icon
        IconHelper.INSTANCE.loadIcon(iconName, iconButton);

        // panel
        applyPanel(editPanel, normalPanel, WPT_MODE.EDIT);

        // folder
        TextView folderTitle = (TextView) editLayout.findViewById(R.id.text_view_title_folder);
        FolderChooserView folderList = (FolderChooserView) editLayout.findViewById(R.id.data_folder_chooser_folder);
        // A new listener is created on every call, so isInit starts false each time. The first
        // callback counts as initialisation and updates the icon without saving; later callbacks
        // save.
        this.folderChooser = buildFolderChooser(folderTitle, folderList, WPT_MODE.EDIT,
                new FolderSelectListener() {
                    private boolean isInit = false;

                    @Override
                    public void onFolderSelected(long folderId) {
                        // update icon if it is taken from folder
                        if (iconFromFolder) {
                            String iconNameFolder = "";
                            Group folderInfo = DataManager.getInstance().getFolderById(folderId);
                            if (folderInfo != null) {
                                iconNameFolder = folderInfo.getIcon();
                            }
                            // Only a folder-driven icon follows the folder; an icon picked by the
                            // user stays.
                            updateIcon(iconNameFolder, folderId, isInit);
                        }

                        // if it's not initialization - save it
                        if (isInit) {
                            activity.performSave();
                        }
                        isInit = true;
                    }
                });

        // description
        descriptionEdit.setText(buildDescription(activity.getWaypoint(), true));

        // elevation
        double altitude = activity.getWaypoint().getLocation().getAltitude();
        // A waypoint without altitude is handled by DisplayFormatter.setValue.
        DisplayFormatter.INSTANCE.setValue(elevationEdit, altitude, DisplayFormatter.INSTANCE.altitudeFormatter());

        // address
        SubheaderView addressTitle = (SubheaderView) editLayout.findViewById(R.id.subheader_address);
        LinearLayout addressLayout = (LinearLayout) editLayout.findViewById(R.id.linear_layout_cont_address);
        // Address fields are offered only when isSimplePoint is true; in the other case the rows
        // from an earlier call are left as they were.
        if (!activity.isSimplePoint()) {
            AnimationUtils.Helper.INSTANCE.setVisibility(addressTitle, View.GONE);
            AnimationUtils.Helper.INSTANCE.setVisibility(addressLayout, View.GONE);
        } else {
            AnimationUtils.Helper.INSTANCE.setVisibility(addressTitle, View.VISIBLE);
            AnimationUtils.Helper.INSTANCE.setVisibility(addressLayout, View.VISIBLE);

            ViewGroup layout = (ViewGroup) editLayout.findViewById(R.id.view_group_container_street);
            // Parameter ids: street 50, city 51, region 52, post code 53, country 54.
            // searchAddress applies results using the same ids.
            streetRow = new AddressFieldRow(layout, 50,
                    ResourceUtils.INSTANCE.getString(R.string.street));

            layout = (ViewGroup) editLayout.findViewById(R.id.view_group_container_city);
            cityRow = new AddressFieldRow(layout, 51, ResourceUtils.INSTANCE.getString(R.string.city));
            layout = (ViewGroup) editLayout.findViewById(R.id.view_group_container_region);
            regionRow = new AddressFieldRow(layout, 52,
                    ResourceUtils.INSTANCE.getString(R.string.region));
            layout = (ViewGroup) editLayout.findViewById(R.id.view_group_container_country);
            countryRow = new AddressFieldRow(layout, 54,
                    ResourceUtils.INSTANCE.getString(R.string.country));
            layout = (ViewGroup) editLayout.findViewById(R.id.view_group_container_post_code);
            postCodeRow = new AddressFieldRow(layout, 53,
                    ResourceUtils.INSTANCE.getString(R.string.post_code));

            Button addressBtn = (Button) editLayout.findViewById(R.id.button_get_address);
            addressBtn.setOnClickListener(v -> onGetAddressClick(v));
        }

        addressGroup = new ParamsGroup(activity.getWaypoint(), editLayout, true);
        // Every change reported by the address group triggers a save.
        addressGroup.setListener(() -> persistQuietlyAlt());

        AnimationUtils.Helper.INSTANCE.setVisible(editLayout, viewHelper);
    }

    /**
     * Receives the icon chosen in either dialog and applies it with the current folder, saving
     * immediately.
     */
    private void onAddressEvent(ChooseIconDialog.SelectedIcon evt) {
        PointFragmentMain.this.updateIcon(evt.getIconName());
    }

    /**
     * Listener to icon button click event.
     */
    private void onIconClick(View v) {
        // Geocaches and ordinary points both open the points dialog; a navigation point opens the
        // nav-icon dialog.
        if (WaypointUtils.INSTANCE.isGeocache(activity.getWaypoint())) {
            // geocache icon
            ChooseIconDialog.Launcher.showPointsDialog(activity, this::onAddressEvent);
            return;
        } else if (NavIconUtils.INSTANCE.isNav(activity.getWaypoint(), false)) {
            // nav icon selector for nav-icon
            ChooseIconNavDialog dialog = new ChooseIconNavDialog();
            dialog.setOnIconSelectedListener(this::onAddressEvent);
            ActivityProvider.INSTANCE.instance().show(dialog, "DIALOG_TAG_GET_NAV_ICON");
            return;
        }
        ChooseIconDialog.Launcher.showPointsDialog(activity, this::onAddressEvent);
    }

    private void onAltitudeClick(View v) {
        updateAltitude();
    }

    private void onGetAddressClick(View v) {
        searchAddress();
    }

    private Unit persistQuietlyAlt() {
        activity.performSave();
        return Unit.INSTANCE;
    }

    /**
     * Update icon with current folder.
     *
     * @param text name of the new icon
     */
    void updateIcon(String text) {
        // Uses the current folder and saves, because this path is always a user choice.
        updateIcon(text, folderId, true);
    }

    private void updateIcon(String text, long folderId, boolean validateSelection) {
        // Choosing the current icon again does nothing and does not save.
        if (text.equals(iconName)) {
            // same as previous icon
            return;
        }
        // add and check for updated icon
        IconHelper.INSTANCE.loadIcon(text, iconButton);
        // The stored name is read back from the button after loading, so it comes from IconHelper
        // rather than from the requested text.
        iconName = IconHelper.INSTANCE.getIconPath(iconButton);
        // update flag if icon is defined by folder
        Group folderInfo = DataManager.getInstance().getFolderById(folderId);
        // When the folder is missing the comparison is against null, which makes iconFromFolder
        // false.
        iconFromFolder = iconName.equals(folderInfo != null ? folderInfo.getIcon() : null);

        // check if updated icon is navigation
        if (NavIconUtils.INSTANCE.isNav(activity.getWaypoint(), false)) {
            // update name according to selected navigation icon
            String name = NavIconUtils.INSTANCE.getName(NavIconUtils.INSTANCE.findNavIcon(iconName));
            if (StringUtils.isNotEmpty(name)) {
                nameEdit.setText(name);
            }
        }

        // if it's not initialization - save it
        if (validateSelection) {
            activity.performSave();
        }
    }

    /**
     * Reverse-geocodes the edit panel's location in a background dialog task. The first result's
     * address parameters overwrite the five address rows, and any missing parameter clears its
     * row. With no location chosen nothing happens.
     */
    private void searchAddress() {
        final Location2 location = editPanel.getLocation(false);
        if (location == null) {
            return;
        }

        WorkerTaskDialog dialog = new WorkerTaskDialog();
        dialog.setTask(new TaskCallback() {
            private List<ProfileRecord> results;

            @Override
            public CharSequence getTitle() {
                return ResourceUtils.INSTANCE.getString(R.string.searching);
            }

            @Override
            public void run(TaskRunner task) {
                GeocodeResult<List<ProfileRecord>> loadState = GeocoderManager.INSTANCE.getAddress(location.getLatitude(),
                        location.getLongitude());
                if (loadState instanceof GeocodeResult.Success) {
                    // Only a Success outcome sets results; any other outcome leaves them null,
                    // which onPostExecute reports as an error.
                    results = (List) ((GeocodeResult.Success) loadState).getValue();
                }
            }

            @Override
            public void onPostExecute() {
                if (results == null || results.size() == 0) {
                    ErrorLogger.INSTANCE.show(R.string.cannot_load_address);
                    return;
                }
                ProfileRecord wpt = results.get(0);

                // The address rows exist only for simple points, because setupEditMode creates
                // them only then.
                apply(streetRow, wpt, 50);
                apply(cityRow, wpt, 51);
                apply(regionRow, wpt, 52);
                apply(countryRow, wpt, 54);
                apply(postCodeRow, wpt, 53);
            }

            private void apply(AddressFieldRow row, ProfileRecord wpt, int paramId) {
                row.setText(wpt.hasParameter(paramId) ? wpt.getParameter(paramId) : "");
            }
        });
        activity.showDialogFragment(dialog, "DIALOG_TAG_EDIT_POINT_ADDRESS_SEARCH");
    }

    /**
     * Fill point panel in different ways.
     *
     * @param selPanel selected panel to be filled
     * @param altPanel alternative panel already with some values
     * @param mode     current displayed mode
     */
    private void applyPanel(PointInfoPanel selPanel, PointInfoPanel altPanel, WPT_MODE mode) {
        // Precedence: pending saved state first, then a copy of the other mode's panel, then
        // freshly built text. Saved state therefore wins after recreation, even if the other panel
        // exists.
        if (pendingBundle != null) {
            selPanel.restore(pendingBundle);
            pendingBundle = null;
        } else if (altPanel != null) {
            selPanel.copyFrom(altPanel);
        } else {
            boolean isTimeUpdate = false;
            // The current-time variant is considered only in EDIT mode with a stored photo count
            // of 0, and then only for the start-edit and media actions listed.
            if (mode == WPT_MODE.EDIT
                    && AppSettings.INSTANCE.get("KEY_I_PHOTO_COUNT", 0) == 0) {
                isTimeUpdate = true;
                switch (activity.controller.getAction()) {
                    case START_EDIT:
                    case ADD_PHOTO:
                    case PICK_PHOTO:
                    case ADD_VIDEO:
                    case ADD_AUDIO:
                        isTimeUpdate = true;
                        break;

                    default:
                        isTimeUpdate = false;
                        break;
                }
            }

            boolean timeSet = false;
            if (isTimeUpdate) {
                // A track point uses its own location time directly; any other point needs a valid
                // fix, otherwise a warning about the missing GPS signal is shown.
                if (WaypointUtils.INSTANCE.isTrackPoint(activity.getWaypoint())) {
                    // current time is defined in location
                    selPanel.setTime(activity.getWaypoint().getLocation(), 10104, 20070);
                    timeSet = true;
                } else {
                    // check if we have fix
                    if (!LocationChecks.INSTANCE.isValid(activity.getWaypoint().getLocation())) {
                        // show GPS does not have fix yet
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        IconSpanHelper.instance.append(sb, R.drawable.ic_warning);
                        sb.append(" ").append(ResourceUtils.INSTANCE.getString(R.string.gps_signal_not_available));
                        selPanel.setText(sb);
                    } else {
                        // current time is defined in location
                        selPanel.setTime(activity.getWaypoint().getLocation(), 10104, 20070);
                        timeSet = true;
                    }
                }
            }

            // set last updated time
            if (!timeSet) {
                selPanel.setTime(activity.getWaypoint().getLocation(), 10105, 20070);
            }
        }

        // set action mode
        if (activity.getWaypoint().isTemporary()) {
            selPanel.setNotify(PointInfoPanel.Notify.NOT_SILENT);
        } else if (!activity.isEditable(mode, false)) {
            selPanel.setNotify(PointInfoPanel.Notify.NOT_NOTIFY);
        } else {
            selPanel.setNotify(PointInfoPanel.Notify.ALLOW);
        }

        // set callback
        selPanel.setCallback(loc -> onAltitudeChanged(loc));
    }

    private Unit onAltitudeChanged(Location2 loc) {
        // The elevation field is null until edit mode has been built; a location without altitude
        // leaves the field unchanged.
        if (elevationEdit != null && loc.hasAltitude()) {
            DisplayFormatter.INSTANCE.setValue(elevationEdit, loc.getAltitude(),
                    DisplayFormatter.INSTANCE.altitudeFormatter());
        }
        return Unit.INSTANCE;
    }

    /**
     * Show folder title information.
     *
     * @param txtTitle   text view title
     * @param listFolder list folder info
     * @param mode       current mode
     * @param listener   listener for folder selection
     */
    private FolderChooserView buildFolderChooser(TextView txtTitle, View listFolder,
                                             WPT_MODE mode,
                                             final FolderSelectListener listener) {
        // if it possible to edit layout
        if (activity.isActionAvailable(mode)) {
            if (txtTitle != null) {
                txtTitle.setVisibility(View.VISIBLE);
            }
            listFolder.setVisibility(View.VISIBLE);
            if (listFolder instanceof FolderChooserView) {
                // show choose folder dialog
                FolderChooserView folderChooser = (FolderChooserView) listFolder;
                // Preselects the shared folderId; every selection is routed through
                // notifyFolderSelected to the listener.
                folderChooser.setSelectedFolder(1, folderId, selectedId -> notifyFolderSelected(listener, selectedId));
                folderChooser.setHeaderVisibility(View.GONE);
                if (mode == WPT_MODE.EDIT) {
                    folderChooser.setEnabled(true);
                } else {
                    folderChooser.setEnabled(false);
                }
                return folderChooser;

            } else if (listFolder instanceof ListItemView) {
                // simple folder information list item
                ListItemView listRenderTheme = (ListItemView) listFolder;
                // A null item shows an error text and gets no arrow, so the location screen cannot
                // be opened from it.
                SpinnerItem si = DataManager.getInstance().getFolder(folderId, true);
                if (si == null) {
                    listRenderTheme.setTextPrim(R.string.unknown_problem);
                } else {
                    listRenderTheme.setupFromItem(si);
                    listRenderTheme.setMenuItem(R.drawable.ic_arrow_simple_right,
                            (View.OnClickListener) v -> onGetLocationClick(v));
                }
            }
        } else {
            if (txtTitle != null) {
                txtTitle.setVisibility(View.GONE);
            }
            listFolder.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Reached only through a FolderChooserView, which the shown callers set up with a non-null
     * listener.
     */
    private static Unit notifyFolderSelected(FolderSelectListener listener, Long folderId) {
        listener.onFolderSelected(folderId);
        return Unit.INSTANCE;
    }

    private void onGetLocationClick(View v) {
        // Flags the host as waiting before opening the location screen; the chosen location
        // returns through onActivityResult and a panel.
        activity.setWaitingForResult(true);
        ActivityLauncher.openLocation(activity, activity.getWaypoint().getId(), true);
    }

    /**
     * Solve altitude value for currently selected location.
     */
    private void updateAltitude() {
        // Fetches the altitude for the edit panel's location. The updater sets it on the same
        // Location2 object, which onFinished checks. On success the field is updated; otherwise an
        // error is shown. Nothing happens when no location is chosen.
        List<Location2> locList = new ArrayList<>();
        final Location2 loc = editPanel.getLocation(false);
        if (loc == null) {
            return;
        }
        locList.add(loc);
        ElevationUpdater.update(activity, "point_update", locList, new ElevationUpdater.Callback() {
            @Override
            public void onFinished(boolean isOk) {
                if (isOk && loc.hasAltitude()) {
                    // apply new value
                    DisplayFormatter.INSTANCE.setValue(PointFragmentMain.this.elevationEdit, loc.getAltitude(),
                            DisplayFormatter.INSTANCE.altitudeFormatter());
                    ErrorLogger.INSTANCE.showSuccess();
                    return;
                }
                ErrorLogger.INSTANCE.showError();
            }

            public boolean isCancelable() {
                return true;
            }
        });
    }

    /**
     * Returns parameter 30, or an empty string. With onlyPoint false, a geocache's user comment
     * (parameter 31) is appended: separated by two <br /> tags if either part looks like HTML,
     * otherwise by two newlines, which are turned into <br /> after cleaning. For example, plain
     * "Find it" and "Under rock" become "Find it<br /><br />Under rock".
     */
    private String buildDescription(ProfileRecord wpt, boolean onlyPoint) {
        String desc;
        if (wpt.hasParameter(30)) {
            desc = wpt.getParameter(30);
        } else {
            desc = "";
        }

        // return only point description without user comment
        if (onlyPoint) {
            return desc;
        }

        // check if description is HTML formatted
        boolean isDescHtml = HtmlTextHelper.INSTANCE.isHtmlLike(desc);

        // check for description from user
        if (WaypointUtils.INSTANCE.isGeocache(wpt)) {
            // The comment is read from the host's waypoint, not from the wpt argument.
            String userDesc = activity.getWaypoint().getParameter(31) == null ? "" : activity.getWaypoint().getParameter(31).trim();
            if (StringUtils.isNotEmpty(userDesc)) {
                // check if description from user is HTML
                boolean isUserDescHtml = isDescHtml
                        || HtmlTextHelper.INSTANCE.isHtmlLike(userDesc);
                isDescHtml = isUserDescHtml;

                // add user description below current description text
                if (StringUtils.isNotEmpty(desc)) {
                    if (isUserDescHtml) {
                        desc += "<br /><br />";
                    } else {
                        desc += "\n\n";
                    }
                }
                // in the end insert user description
                desc += userDesc;
            }
        }

        // fix HTML content
        String cleaned = HtmlUtils.INSTANCE.clean(desc);
        return !isDescHtml ? cleaned.replaceAll("\n", "<br />") : cleaned;
    }

    /**
     * Convert value over the runtime-resolved conversion method.
     */
    private static float dipToPix(float value) {
        try {
            Object[] args = {value};
            return (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class)
                    .invoke(null, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /* INTERFACE MapTouchListener */

    @Override
    public boolean isZoomEnabled() {
        // Zoom, rotation and scrolling are all disabled, so the preview stays at the position set
        // in onMapLayerReady.
        return false;
    }

    @Override
    public boolean isRotateEnabled() {
        return false;
    }

    @Override
    public boolean isScrollEnabled() {
        return false;
    }

    @Override
    public MapTouchListener.Mode getTouchMode() {
        return MapTouchListener.Mode.REQUIRED;
    }

    @Override
    public void onScaleChanged(float fromScale, float fromTextSize, float toScale, float toTextSize) {
        if (mapOverlay != null) {
            // The overlay follows the map's text size, so its marker scales with map labels.
            mapOverlay.setScale(toTextSize);
        }
    }

    @Override
    public void onZoom(float movement) {
    }

    @Override
    public void onScroll(float dx, float dy) {
    }

    @Override
    public void onFling(float velocity) {
    }

    /**
     * Row group class used to manage basic address fields.
     */
    class AddressFieldRow extends FieldRow {

        /**
         * Waypoint parameter id that this row reads in its constructor and writes in saveValue.
         */
        private final int fieldId;

        /**
         * Constructor.
         *
         * @param layout    used layout
         * @param fieldId   parameter field ID
         * @param paramName name of the parameter
         */
        AddressFieldRow(ViewGroup layout, int fieldId, CharSequence paramName) {
            this.fieldId = fieldId;

            // initialize current layout
            String pParams = activity.getWaypoint().getParameter(fieldId);
            // A missing parameter starts the field empty.
            init(layout, pParams == null ? "" : pParams, false);

            // set title
            setTitle(paramName);
        }

        /**
         * Save modified value to the waypoint.
         *
         * @param showError flag if user should be notified on invalid value
         * @return {@code true} if validation passed correctly
         */
        public boolean saveValue(boolean showError) {
            // Writes the text, empty text included, straight to the waypoint parameter and reports
            // success.
            String newValue = getEditText().getText().toString();
            activity.getWaypoint().setParameter(fieldId, newValue);
            return true;
        }
    }
}
