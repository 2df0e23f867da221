/*
 * Builds the grouped list of offline maps for a map chooser screen and handles the actions taken
 * on those maps. buildItemList picks groups by display mode: folder groups, area groups, or
 * last-used and nearest groups, and then appends a group of external map provider services. Vector
 * maps found in area folders are split off into folder groups that hold single maps and multi-file
 * packs. Item taps and per-type popup menus lead to centering, details, backup, deletion or
 * picking a new center. The picked center is applied to the map held in pendingCenterMap when
 * onActivityResult sees request code 20240. Successful map changes post MapsChanged on the
 * EventBus, which this chooser listens to between onCreate and onDestroy and answers by refreshing
 * the list.
 */
package com.dradenia.locus.features.mapManager.old;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.backup.BackupContentDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import o.ServiceLauncher;
import o.LaunchRequest;
import app.ActivityTracker;
import o.LocationPicker;
import o.LocationPickerLauncher;
import o.ProfileRecord;
import o.AppLauncher;
import o.AppContext;
import o.ActivityBase;
import o.MapPrefs;
import o.BadgeDrawer;
import o.BaseActivity;
import o.ImageUtils;
import app.ColoredHintView;
import o.MapSourceInfo;
import o.MapManager;
import o.StorageHelper;
import o.ErrorLogger;
import o.FeatureFlags;
import o.IntentHelper;
import o.FloatingActionMenu;
import o.MapProviderRegistry;
import o.OnlineMapProvider;
import app.MapSourceMenuPartsKt;
import app.MapSourceRestrictions;
import o.FragmentArgs;
import o.IconLoader;
import o.ItemMapper;
import o.MapFileBase;
import o.MapContent;
import o.MapController;
import o.MapFilesDialog;
import o.ExpandableItemAdapter;
import o.LoadingSwitcher;
import o.MapEvents;
import o.MapSourceFilter;
import o.GeometryUtils;
import o.LocationTracker;
import o.LanguageSettings;
import o.MapInfoChecks;
import o.PoiItem;
import o.MapUsageCounter;
import o.ResourceUtils;
import app.DisplayUtils;
import o.SpinnerItem;
import o.StringUtils;
import o.TargetDirectory;
import o.ThemeColors;
import o.AndroidComponentsImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class MapOfflineChooser extends MapChooserWithModes {

    /**
     * Id of the top-level group that holds the external map provider services; it is a fixed
     * string, so it cannot clash with the folder-path ids used by map groups.
     */
    private static final String MAP_API_UNIQUE_ID = "MAP_API_UNIQUE_ID";

    // internal helper class
    class FolderGroup {
        String path;
        List<MapSourceInfo> mapInfos;
        List<List<MapSourceInfo>> packGroups;

        FolderGroup(String path) {
            this.path = path;
            this.mapInfos = new ArrayList<>();
            this.packGroups = new ArrayList<>();
        }
    }

    /**
     * Map loaded by startSetCenter and waiting for the location picker result; onActivityResult
     * consumes it and sets it back to null. It stays set if the picker is cancelled, until the
     * next startSetCenter replaces it.
     */
    private MapFileBase pendingCenterMap;

    /**
     * Rebuilds the full root list on each call. Mode 2005 gives folder groups and then area
     * groups, each sorted on its own. Mode 2006 gives only last-used and nearest. Mode 2002, the
     * default, sorts folder and area groups together. Any other mode yields only the provider
     * group. The provider group is added after all sorting, so it always ends the list.
     */
    @Override
    public List<PoiItem> buildItemList() {
        List<PoiItem> poiItems = new ArrayList<>();

        // put proper map list for the current display mode.
        // We view maps by folder or area
        int mode = saveExpandState();
        if (mode == 2005) {
            addDefaultGroups(poiItems);

        } else if (mode == 2006) {
            // adding last used and nearest groups
            addLastUsedAndNearest(poiItems);

        } else if (mode == 2002) {
            addAllGroups(poiItems);
        }

        // add other items if needed
        addMapProviderApps(poiItems);

        // finish
        return poiItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; without it the MapsChanged
        // posts from the centering callbacks would not refresh this list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because refreshItems rebuilds list items that back the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEvents.MapsChanged e) {
        refreshItems(true);
    }

    /**
     * Folder and area groups are sorted in separate lists before being appended, so all folder
     * groups come before all area groups, whatever their paths.
     */
    private void addDefaultGroups(List<PoiItem> out) {
        // add groups by folder
        List<PoiItem> items = new ArrayList<>();
        addMapsByFolder(items);
        sortItems(items);
        out.addAll(items);

        // add area
        items = new ArrayList<>();
        addMapsByArea(items, true);
        sortItems(items);
        out.addAll(items);
    }

    private void addLastUsedAndNearest(List<PoiItem> out) {
        // load last used
        List<MapUsageCounter.LocalMapStats> entries = new ArrayList<>(MapUsageCounter.INSTANCE.getLocalStatsByLastUsed());
        if (entries.size() > 0) {
            PoiItem item = new PoiItem("0", 0, ResourceUtils.getString(R.string.last_used), null);
            item.groupState = PoiItem.GroupState.COLLAPSED;
            int pos = 0;
            // Stops after 5 resolved maps, but it may read more than 5 entries. Null entries and
            // entries whose file no longer resolves to map info are skipped without counting. For
            // example, entries [A, missing, B, C, D, E, F] give A, B, C, D, E.
            while (pos < entries.size() && item.getItems().size() < 5) {
                MapUsageCounter.LocalMapStats e = entries.get(pos++);
                if (e != null) {
                    MapSourceInfo i = MapManager.INSTANCE.getMapInfo(e.getFilepath());
                    if (i == null) continue;
                    FragmentArgs poiItem = ItemMapper.create(i, LanguageSettings.INSTANCE.languageCode(), false);
                    item.getItems().add(poiItem);
                }
            }
            // The group is only added when at least one entry resolved, so an empty "last used"
            // header never appears.
            if (item.getItems().size() > 0) {
                out.add(item);
            }
        }

        // load nearest
        PoiItem item = new PoiItem("1", 1, ResourceUtils.getString(R.string.nearest_maps), null);
        item.groupState = PoiItem.GroupState.COLLAPSED;

        String language = LanguageSettings.INSTANCE.languageCode();
        List<MapSourceInfo> nnMaps = new MapSourceFilter(MapOfflineChooser::configureNearbyQuery).search();
        // Keeps at most the first 25 results in the order the search returns them.
        for (int a = 0; a < nnMaps.size() && a < 25; a++) {
            MapSourceInfo dfi = nnMaps.get(a);
            FragmentArgs poiItem = ItemMapper.create(dfi, language, false);
            item.getItems().add(poiItem);
        }

        // As with last used, an empty nearest group is dropped, for example when the search
        // returns nothing near the last known location.
        if (item.getItems().size() > 0) {
            out.add(item);
        }
    }

    // search for maps around the current location
    private static Unit configureNearbyQuery(MapSourceFilter query) {
        query.setUseSourceUtils(false);
        query.setGeometry(GeometryUtils.INSTANCE.toPoint(LocationTracker.INSTANCE.getLastLocation()), MapSourceFilter.Mode.AROUND);
        return Unit.INSTANCE;
    }

    /**
     * All folder and area groups share one list and are sorted together by compareItems. Vector
     * maps are not split off here (emptyList is false), so they are grouped by their parent folder
     * like other area maps.
     */
    private void addAllGroups(List<PoiItem> out) {
        // add by folder
        addMapsByFolder(out);

        // add by area
        addMapsByArea(out, false);

        // correctly sort result
        sortItems(out);
    }

    /**
     * The hint is added only while StorageHelper reports the permission. The string key identifies
     * this particular hint to ColoredHintView.
     */
    @Override
    public void onTopContentBound(LinearLayout layoutContent) {
        // check if we want to create simple hint
        if (StorageHelper.INSTANCE.hasPermission()) {
            ColoredHintView.Companion.addInfo(layoutContent, "CHV_API30_EXT_MAPS", view -> {
                view.setTextPrim(ResourceUtils.getString(R.string.file_manager_move_external_maps_info));
                view.setTextSec(ResourceUtils.getString(R.string.file_manager_move_external_maps_info_desc));

                // resolve link to the manual
                Object manualLink = AppContext.INSTANCE.components().helper().find(105);
                // The manual button is attached only when the helper resolves the link, so the
                // hint can appear without a button.
                if (manualLink != null) {
                    view.setButtonRight(R.drawable.ic_manual, (v) -> {
                        AppContext.INSTANCE.components().helper().show(activity, manualLink);
                        return Unit.INSTANCE;
                    });
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Groups folder maps by parent directory. Children first hold only the raw map info and are
     * replaced by mapped, de-duplicated and sorted items in the second pass. Callers must pass a
     * list that holds only groups made here, because that pass casts every child's data to
     * MapSourceInfo.
     */
    private void addMapsByFolder(List<PoiItem> out) {
        List<MapSourceInfo> ffmFiles = MapManager.INSTANCE.getFolderMaps();
        if (ffmFiles.size() == 0) {
            return;
        }

        // correctly add all items
        String language = LanguageSettings.INSTANCE.languageCode();
        for (int a = 0, n = ffmFiles.size(); a < n; a++) {
            MapSourceInfo i = ffmFiles.get(a);

            // resolve key
            File f = new File(i.getPath()).getParentFile();
            if (i.getMapType() == 100901 && f.getParentFile() != null) {
                f = f.getParentFile();
            }
            String key = f.getAbsolutePath();

            // add file to group
            PoiItem parent = null;
            // Linear search by id. The group id is the folder's absolute path, so maps from the
            // same folder share one group.
            for (int k = 0, m = out.size(); k < m; k++) {
                PoiItem g = out.get(k);
                if (g.getId().equals(key)) {
                    parent = g;
                    break;
                }
            }

            // create group if item does not exists
            if (parent == null) {
                // resolve path for a new directory
                String folderName = f.getName().toUpperCase();
                String folderPath = f.getAbsolutePath().toLowerCase();
                // Known third-party folder patterns get a fixed display name. They are matched on
                // the lower-cased path, so letter case in the path does not matter.
                if (folderPath.contains("/bcnav/tiles")) {
                    folderName = "BackCountry Navigator".toUpperCase();
                } else if (folderPath.contains("/gaiagps/")) {
                    folderName = "Gaia GPS".toUpperCase();
                } else if (folderPath.contains("/maverick/")) {
                    folderName = "Maverick".toUpperCase();
                } else if (folderPath.contains("/osmand/")) {
                    folderName = "OsmAnd".toUpperCase();
                } else if (folderPath.endsWith("_split")) {
                    // Strips the 6-character "_split" suffix. For example, folder europe_split
                    // gives EUROPE_SPLIT and then EUROPE. The upper-cased name has the same length
                    // as the path's last segment, so the cut is aligned.
                    folderName = folderName.substring(0, folderName.length() - 6);
                }

                parent = new PoiItem(key, 0, folderName,
                        IconLoader.INSTANCE.load(R.drawable.ic_folder).build());
                parent.setPath(f.getAbsolutePath());
                out.add(parent);
            }

            // add item to group
            FragmentArgs child = new FragmentArgs("", a, "", null);
            child.data = i;
            parent.getItems().add(child);
        }

        // remove duplicities
        for (int a = 0, n = out.size(); a < n; a++) {
            List<FragmentArgs> items = out.get(a).getItems();
            List<FragmentArgs> dupFree = new ArrayList<>();
            for (int k = 0; k < items.size(); k++) {
                MapSourceInfo fi = (MapSourceInfo) items.get(k).data;

                FragmentArgs item = null;
                for (FragmentArgs existing : dupFree) {
                    if (((MapSourceInfo) existing.data).getPath().equals(fi.getPath())) {
                        item = existing;
                        break;
                    }
                }
                if (item == null) {
                    dupFree.add(ItemMapper.create(fi, language, false));
                }
            }
            Collections.sort(dupFree);
            items.clear();
            items.addAll(dupFree);
        }
    }

    /**
     * When emptyList is true, vector maps are first pulled out of dfis into their own pack groups,
     * so the loop below sees only the remaining maps. Area groups use the map's parent directory
     * as id and path.
     */
    private void addMapsByArea(List<PoiItem> out, boolean emptyList) {
        List<MapSourceInfo> dfis = MapManager.INSTANCE.getAreaMaps();
        if (dfis.size() == 0) {
            return;
        }

        // build vector maps if necessary
        List<PoiItem> vectorItems = null;

        if (emptyList) {
            // groupByFolder removes the vector maps from dfis in place, so this call must come
            // before the loop over dfis.
            vectorItems = buildVectorPacks(dfis);
        }

        // put rest of classical maps
        for (MapSourceInfo i : dfis) {
            // get parent and add to group
            String parentPath = new File(i.getPath()).getParent();
            PoiItem parent = null;
            for (PoiItem p : out) {
                if (p.getId().equals(parentPath)) {
                    parent = p;
                    break;
                }
            }
            if (parent == null) {
                // resolve name for directory
                StringBuilder sb = new StringBuilder();
                String val = i.getAttribute("areaPrim");
                if (StringUtils.isNotEmpty(val)) {
                    // push primary area
                    sb.append(val);
                }

                // check if exists region
                val = i.getAttribute("areaReg");
                if (StringUtils.isNotEmpty(val)) {
                    // push secondary area
                    if (sb.length() > 0) {
                        sb.append(" - ");
                    }
                    sb.append(i.getAttribute("areaSec").replaceAll("_", " "));
                }

                // create parent folder item
                parent = new PoiItem(parentPath, 0, sb.toString().toUpperCase(),
                        IconLoader.INSTANCE.load(R.drawable.ic_folder).build());
                parent.setPath(new File(i.getPath()).getParent());
                out.add(parent);
            }

            // add child item
            FragmentArgs child = ItemMapper.create(i, LanguageSettings.INSTANCE.languageCode(), false);
            parent.getItems().add(child);
        }

        // ## add vector map records
        if (vectorItems != null && vectorItems.size() > 0) {
            out.addAll(vectorItems);
        }
    }

    /**
     * Build list of items related to a vector maps.
     *
     * @param dfis list of map files.
     * @return list of correctly prepared items.
     */
    private List<PoiItem> buildVectorPacks(List<MapSourceInfo> dfis) {
        List<PoiItem> out = new ArrayList<>();

        // load vector pack groups
        List<FolderGroup> groups = groupByFolder(dfis);
        for (FolderGroup g : groups) {
            File folder = new File(g.path);
            Bitmap bmp = IconLoader.INSTANCE.load(R.drawable.ic_folder).build();

            // add badge
            BadgeDrawer bd = new BadgeDrawer("L");
            bd.setColor(ThemeColors.INSTANCE.getPrimaryColor());
            bmp = bd.draw(bmp);

            PoiItem pi = new PoiItem(g.path, 0, folder.getName().toUpperCase(), bmp);
            pi.setPath(folder.getParent());
            out.add(pi);

            // add non grouped items
            for (MapSourceInfo i : g.mapInfos) {
                // Single vector maps are mapped with the last flag set to true, unlike the folder
                // and area maps elsewhere in this class.
                pi.getItems().add(ItemMapper.create(i, LanguageSettings.INSTANCE.languageCode(), true));
            }

            // add vector pack groups
            for (List<MapSourceInfo> rrgi : g.packGroups) {
                // Each pack becomes one child item whose data is the whole list of its maps;
                // isItemLocked and showPackMenu read that list back for VECTOR_V3_PACK items.
                FragmentArgs item = ItemMapper.createGroup(rrgi);
                pi.getItems().add(item);
            }
        }

        // correctly sort items before return
        sortItems(out);

        // finish
        return out;
    }

    /**
     * Group given list of {@link MapSourceInfo} by location (path).
     *
     * @param rrgMaps list of compatible items.
     * @return list of folder groups.
     */
    private List<FolderGroup> groupByFolder(List<MapSourceInfo> rrgMaps) {
        // initial grouping
        Hashtable<String, List<MapSourceInfo>> map = new Hashtable<>();
        for (int a = rrgMaps.size() - 1; a >= 0; a--) {
            MapSourceInfo dfi = rrgMaps.get(a);
            if (MapInfoChecks.INSTANCE.isVectorMap(dfi)) {
                rrgMaps.remove(a);
                String path = new File(dfi.getPath()).getParent();

                List<MapSourceInfo> list = map.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(path, list);
                }
                list.add(dfi);
            }
        }

        List<FolderGroup> out = new ArrayList<>();

        // loop over initial groups
        Set<String> keys = map.keySet();
        for (String k : keys) {
            List<MapSourceInfo> value = map.get(k);
            // A folder is treated as a pack when its first map carries an areaReg attribute. For
            // example, /maps/vector/europe/ with such maps becomes one pack inside the group for
            // /maps/vector. Otherwise its maps stay loose in a group for the folder itself.
            if (value != null && StringUtils.isNotEmpty(value.get(0).getAttribute("areaReg"))) {
                File parent = new File(k);

                addToFolderGroup(out, parent.getParent(), true, value);
            } else {
                addToFolderGroup(out, k, false, value);
            }
        }

        // re-order loaded maps
        for (FolderGroup fg : out) {
            for (List<MapSourceInfo> dfis : fg.packGroups) {
                // Maps inside each pack are ordered by name, case-insensitively, so the first map
                // used for centering is the same on every run.
                Collections.sort(dfis, MapOfflineChooser::compareByName);
            }
        }

        // finish
        return out;
    }

    private static int compareByName(MapSourceInfo o1, MapSourceInfo o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
    }

    /**
     * Finds or creates the group for path by exact string match, then adds the maps either as
     * loose entries or as one more pack, depending on isPack.
     */
    private void addToFolderGroup(List<FolderGroup> groups, String path, boolean isPack, List<MapSourceInfo> map) {
        // check if folder already exists
        FolderGroup fg = null;
        for (int b = 0, o = groups.size(); b < o; b++) {
            if (groups.get(b).path.equals(path)) {
                fg = groups.get(b);
                break;
            }
        }
        if (fg == null) {
            fg = new FolderGroup(path);
            groups.add(fg);
        }

        if (!isPack) {
            fg.mapInfos.addAll(map);
        } else {
            fg.packGroups.add(map);
        }
    }

    /**
     * Use correct comparators to sort properly list of items of the same type.
     *
     * @param items items to be sorted
     */
    private void sortItems(List<PoiItem> items) {
        // sort map parents and childs by name
        Collections.sort(items, MapOfflineChooser::compareItems);
        for (int a = items.size() - 1; a >= 0; a--) {
            Collections.sort(items.get(a).getItems());
        }
    }

    /**
     * Orders first by the group state's text and then by path, ignoring case. Groups in the same
     * state are therefore listed in path order, not by display name.
     */
    private static int compareItems(PoiItem o1, PoiItem o2) {
        int res = o1.groupState.toString().compareTo(o2.groupState.toString());
        if (res == 0) {
            return o1.getPath().toString().compareToIgnoreCase(o2.getPath().toString());
        }
        return res;
    }

    /**
     * Handles a tap on a child; every branch returns true. Personal and vector maps are centered
     * in NORMAL mode unless MapSourceRestrictions denies them. A pack is first resolved against
     * the maps folder, and only its first resolved map is centered. API items go to
     * onItemSelected, and other types do nothing.
     */
    @Override
    public boolean isItemLocked(FragmentArgs item) {
        MapOfflineFragment.MapType type = MapOfflineFragment.Companion.getMapType(item);
        switch (type) {
            case PERSONAL:
            case VECTOR: {
                // check if we need to unlock item
                MapSourceInfo dbFile = (MapSourceInfo) item.data;
                if (MapSourceRestrictions.INSTANCE.isDenied(dbFile)) {
                    return true;
                }

                // center on map
                centerOnMap(dbFile, MapController.SetMapMode.NORMAL);
                return true;
            }
            case VECTOR_V3_PACK: {
                // check if we need to unlock item
                List<MapSourceInfo> packs = (List<MapSourceInfo>) item.data;
                // After resolving, the list may be empty; the size check keeps get(0) from being
                // called on an empty list.
                packs = MapManager.INSTANCE.resolvePacks(packs, MapManager.INSTANCE.getMapsFolder());
                if (packs.size() != 0 && !MapSourceRestrictions.INSTANCE.isDenied(packs.get(0))) {
                    centerOnMap(packs.get(0), MapController.SetMapMode.NORMAL);
                    return true;
                }
                return true;
            }
            case PERSONAL_API: {
                onItemSelected(item);
                return true;
            }
        }

        return true;
    }

    @Override
    public void onBottomContentBound(LinearLayout layoutContent) {
        // Reserves space in the list for the floating menu before the menu layout is inflated into
        // the bottom container.
        AndroidComponentsImpl.INSTANCE.insertSpaceForFab(getListView());
        View.inflate(getActivity(), R.layout.view_floating_menu_br, layoutContent);
        setupFloatingMenu((FloatingActionMenu) layoutContent.findViewById(R.id.fam));
    }

    /**
     * The empty-state text depends on whether the store is enabled. The floating menu is looked
     * for in the state container and is set up only if that layout contains it.
     */
    @Override
    public void onStateViewBound(LoadingSwitcher state) {
        // set up view
        int description = FeatureFlags.INSTANCE.isStoreEnabled()
                ? R.string.no_offline_maps_desc : R.string.no_offline_maps_no_store_desc;
        state.showEmpty(R.drawable.var_panel_info_map_01, ResourceUtils.getString(R.string.nothing_here_yet), ResourceUtils.getText(description, R.drawable.ic_add));
        FloatingActionMenu fam = state.getContainer().findViewById(R.id.fam);
        if (fam != null) setupFloatingMenu(fam);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        // 20240 is the request code passed in startSetCenter. The result is applied only when the
        // picker returned a location and a map is still pending. The map is then centered silently
        // on the new point.
        if (requestCode == 20240) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                ProfileRecord center = LocationPickerLauncher.getResult(resultCode, data);
                if (center != null && pendingCenterMap != null) {
                    pendingCenterMap.setCenter(center.location());
                    // Earlier errors are cleared before the new set-map request, whose failure
                    // callback reports errors through the same logger.
                    ErrorLogger.INSTANCE.clearErrors();

                    centerOnMapObject(pendingCenterMap, MapController.SetMapMode.SILENT_CENTER);
                    pendingCenterMap = null;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * May run on more than one menu instance (bottom content and empty state). It clears existing
     * items first, so repeated calls on the same menu do not duplicate entries. The store entry,
     * payload 0, exists only when the store is enabled.
     */
    private void setupFloatingMenu(FloatingActionMenu toAppend) {
        // prepare menu
        toAppend.clearItems();
        toAppend.setMainImage(R.drawable.ic_add);
        if (FeatureFlags.INSTANCE.isStoreEnabled()) {
            toAppend.addItem(0, ResourceUtils.getString(R.string.download_map_store_various), R.drawable.ic_store);
        }
        toAppend.addItem(1, ResourceUtils.getString(R.string.external_maps), R.drawable.ic_other_files_add);

        // attach listener
        toAppend.setOnClickListener((v, payload) -> {
            if (payload == 0) {
                ServiceLauncher.INSTANCE.open(ActivityTracker.INSTANCE.current(),
                        LaunchRequest.Companion.create(1, 11));
                v.close(true);
            } else if (payload == 1 && getActivity() != null) {
                MapFilesDialog.Companion.show((BaseActivity) getActivity());
                v.close(true);
            }
            return Unit.INSTANCE;
        });

        // finish
        toAppend.setVisibility(View.VISIBLE);
    }

    /**
     * Long-press or option menus for children are routed to showItemMenu, which picks a menu by
     * map type.
     */
    @Override
    public ExpandableItemAdapter.MenuListener createChildOptions() {
        return this::showItemMenu;
    }

    /**
     * List ordering comes from sortItems during building, not from the base class sort.
     */
    @Override
    public boolean isSortEnabled() {
        return false;
    }

    @Override
    public void onItemRefresh(FragmentArgs item) {
        // nothing special here
    }

    /**
     * 2002 selects the branch in buildItemList that sorts folder and area groups together.
     */
    @Override
    protected int getDefaultDisplayMode() {
        return 2002;
    }

    private void onItemSelected(FragmentArgs item) {
    }

    /**
     * Only PERSONAL, VECTOR and VECTOR_V3_PACK have menus; other types, including PERSONAL_API,
     * show nothing.
     */
    private void showItemMenu(View v, FragmentArgs poiItem) {
        MapOfflineFragment.MapType type = MapOfflineFragment.Companion.getMapType(poiItem);

        // prepare menu for each type
        switch (type) {
            case PERSONAL:
                showPersonalMenu(v, poiItem);
                break;

            case VECTOR:
                // show vector map menu
                showVectorMenu(v, poiItem);
                break;

            case VECTOR_V3_PACK:
                showPackMenu(v, poiItem);
                break;
        }
    }

    /**
     * Show popup menu for personal map
     *
     * @param anchor anchor to show PopUp menu
     * @param item menu item to use for anchor
     */
    private void showPersonalMenu(View anchor, FragmentArgs item) {
        MapSourceInfo dbfi = (MapSourceInfo) item.data;
        File aFile = new File(dbfi.getPath());
        if (MapManager.INSTANCE.getMapInfo(aFile) == null) {
            // file is no more available
            return;
        }

        // check if center is possible
        boolean canCenter = MapSourceRestrictions.INSTANCE.isLocked(dbfi);

        // show popup menu for map
        PopupMenuEx popupMain = new PopupMenuEx(activity, anchor);
        popupMain.addItem(0, (Object) R.string.details, R.drawable.ic_info);
        if (canCenter) {
            popupMain.addItem(1, (Object) R.string.center_map, R.drawable.ic_center_to);
        }
        popupMain.addItem(2, (Object) R.string.set_center, R.drawable.ic_set_center);

        if (dbfi.getMapType() == 100206) {
            // check layer properties
            OnlineMapProvider layerInfo = MapProviderRegistry.getProvider(dbfi.getProviderId());
            // Reinitialize stays enabled when no provider is found for the map's provider id; it
            // is disabled only for a known provider that reports itself unavailable.
            boolean editable = true;
            if (layerInfo != null) {
                editable = layerInfo.isAvailable();
            }
            if (layerInfo != null && MapSourceMenuPartsKt.supportsLayers(layerInfo)) {
                popupMain.addItem(3, (Object) R.string.map_layers, R.drawable.ic_layers);
            }

            popupMain.addItem(4, (Object) R.string.reinitialize_map, R.drawable.ic_reinitialize_map)
                    .setEnabled(editable);
        }

        // add rest of actions
        popupMain.addItem(5, ResourceUtils.getString(R.string.backup), R.drawable.ic_backup_store);
        popupMain.addItem(6, (Object) R.string.delete, R.drawable.ic_delete);

        // set listener and show
        popupMain.setFilter(id -> handlePersonalMenuChoice(item, dbfi, aFile, id));
        popupMain.show();
    }

    /**
     * Runs the action for the chosen id and always returns true. Layers (3) sets the map through
     * setMapFromPath with onCenterResult as callback, while centering (1) uses centerOnMap's
     * static callback. Set center (2) starts the picker flow that ends in onActivityResult.
     */
    private Boolean handlePersonalMenuChoice(FragmentArgs item, MapSourceInfo dbfi, File aFile, SpinnerItem id) {
        int popupId = (int) id.getId();
        if (popupId == 0) {
            // show dialog with info
            getDualScreen().showItemDetail2(item);
        } else if (popupId == 1) {
            // center on map
            centerOnMap(dbfi, MapController.SetMapMode.SILENT_CENTER);
        } else if (popupId == 2) {
            // set center
            startSetCenter(dbfi.getPath());
        } else if (popupId == 3) {
            // show all layers
            MapController.INSTANCE.setMapFromPath(MapContent.Companion.current(),
                    aFile.getAbsolutePath(),
                    MapController.SetMapMode.NORMAL,
                    this::onCenterResult);
        } else if (popupId == 4) {
            // reinitialize map
            MapSourceMenuPartsKt.showReinit(MapController.INSTANCE, activity, dbfi.getPath());
        } else if (popupId == 5) {
            // backup map
            MapSourceMenuPartsKt.backup(MapController.INSTANCE, activity, dbfi);
        } else if (popupId == 6) {
            // delete map
            MapController.INSTANCE.deleteMapFile(activity, dbfi.getName(), aFile);
        }
        return true;
    }

    /**
     * Only a VALID result leads anywhere: it returns to the main screen through AppLauncher.
     */
    private void onCenterResult(MapController.SetMapResult result) {
        if (result == MapController.SetMapResult.VALID) {
            AppLauncher.Companion.callHome(activity, null, 10060L);
        }
    }

    /**
     * Vector maps get a fixed menu with details, center, backup and delete. The ids match the
     * personal menu so the same numbers mean the same actions; the menu is skipped when the item
     * has no map info.
     */
    private void showVectorMenu(View anchor, FragmentArgs item) {
        // show vector map menu
        MapSourceInfo dbfi = (MapSourceInfo) item.data;
        if (dbfi == null) {
            return;
        }

        // show popup menu for map
        PopupMenuEx popupMain = new PopupMenuEx(activity, anchor);
        popupMain.addItem(0, (Object) R.string.details, R.drawable.ic_info);
        popupMain.addItem(1, (Object) R.string.center_map, R.drawable.ic_center_to);
        popupMain.addItem(5, ResourceUtils.getString(R.string.backup), R.drawable.ic_backup_store);
        popupMain.addItem(6, (Object) R.string.delete, R.drawable.ic_delete);

        // set listener and show
        popupMain.setFilter(id -> handleVectorMenuChoice(item, dbfi, id));
        popupMain.show();
    }

    /**
     * Deletion here passes the item's display name, while the personal handler passes the map
     * info's name; both delete the file at the map's path.
     */
    private Boolean handleVectorMenuChoice(FragmentArgs item, MapSourceInfo dbfi, SpinnerItem id) {
        int popupId = (int) id.getId();
        if (popupId == 0) {
            // show dialog with info
            getDualScreen().showItemDetail2(item);
        } else if (popupId == 1) {
            // center on map
            centerOnMap(dbfi, MapController.SetMapMode.SILENT_CENTER);
        } else if (popupId == 5) {
            // backup map
            MapSourceMenuPartsKt.backup(MapController.INSTANCE, activity, dbfi);
        } else if (popupId == 6) {
            // delete map
            MapController.INSTANCE.deleteMapFile(activity, item.getName(), new File(dbfi.getPath()));
        }
        return true;
    }

    /**
     * Pack items carry the list of their maps in data; an empty or missing list shows no menu.
     * There is no delete entry for packs.
     */
    private void showPackMenu(View anchor, FragmentArgs item) {
        List<MapSourceInfo> rrgPacks = (List<MapSourceInfo>) item.data;
        if (rrgPacks == null || rrgPacks.size() == 0) {
            return;
        }

        // show popup menu for map
        PopupMenuEx menu = new PopupMenuEx(activity, anchor);
        menu.addItem(0, (Object) R.string.details, R.drawable.ic_info);
        menu.addItem(1, (Object) R.string.center_map, R.drawable.ic_center_to);
        menu.addItem(5, ResourceUtils.getString(R.string.backup), R.drawable.ic_backup_store);
        // set listener and show
        menu.setFilter(id -> handlePackMenuChoice(item, rrgPacks, id));
        menu.show();
    }

    /**
     * Details and center act on the pack item or its first map. Backup (5) collects every pack
     * file, plus its "db" side file where one exists, and opens the backup dialog with a target
     * folder derived from the first file's location.
     */
    private Boolean handlePackMenuChoice(FragmentArgs item, List<MapSourceInfo> rrgPacks, SpinnerItem id) {
        // call correct menu action
        int popupId = (int) id.getId();
        if (popupId == 0) {
            // show dialog with info
            getDualScreen().showItemDetail2(item);
        } else if (popupId == 1) {
            // center on map
            centerOnMap(rrgPacks.get(0), MapController.SetMapMode.SILENT_CENTER);
        } else if (popupId == 5) {
            // prepare list of targets to export
            List<TargetDirectory> targets = new ArrayList<>();
            for (MapSourceInfo dfi : rrgPacks) {
                TargetDirectory tdMain = new TargetDirectory(dfi.getPath());
                targets.add(tdMain);
                addExistingSideFile(targets, tdMain, "db");
            }

            // detect target folder for this export, default value is map root
            String targetDir = "mapsVector";
            TargetDirectory idMap = new TargetDirectory(MapPrefs.INSTANCE.getMapsVector().getDir().path());
            TargetDirectory idData = targets.get(0);
            if (idData.getPath().startsWith(idMap.getPath())) {
                String path = idData.getParentFile().getPath().substring(idMap.getPath().length());
                if (!path.startsWith("/")) {
                    targetDir += "/";
                }
                targetDir += path;
            }

            // export data items
            BackupContentDialog.Companion.show((ActivityBase) activity, targets, targetDir);
        }
        return true;
    }

    /**
     * Call when people remove specific map.
     *
     * @param result removing result
     */
    private void onDeleteResult(MapController.SetMapResult result) {
        if (result == MapController.SetMapResult.VALID) {
            activity.finish();
        } else if (result == MapController.SetMapResult.INVALID_NOTIFY) {
            ErrorLogger.INSTANCE.reportError();
        }
    }

    /**
     * Start new single source choose activity to get new coordinates for
     * selected layer.
     *
     * @param filePath offline map file path
     */
    private void startSetCenter(String filePath) {
        // get layer source from given path
        MapFileBase ls = MapManager.INSTANCE.loadMap(new File(filePath));
        if (ls == null) {
            return;
        }
        pendingCenterMap = ls;

        // build and start activity for center pin choosing
        LocationPicker.Request menuBuilder = new LocationPicker.Request(20240);
        menuBuilder.setTitle(ResourceUtils.getString(R.string.set_center));
        menuBuilder.setSources(new int[]{10107});
        LocationPickerLauncher.start(activity, menuBuilder);
    }

    /**
     * Add links to map providers.
     *
     * @param items root items.
     */
    private void addMapProviderApps(List<PoiItem> items) {
        // check if we should add item at all
        if (FeatureFlags.INSTANCE.isApiDisabled()) {
            return;
        }
        List<ResolveInfo> providers = IntentHelper.queryServices("locus.api.android.ACTION_MAP_PROVIDER");
        if (providers.size() == 0) {
            return;
        }
        Bitmap bmp = IconLoader.INSTANCE.load(R.drawable.ic_folder).build();
        PoiItem root = new PoiItem(MAP_API_UNIQUE_ID, 0,
                "MapProvider API", bmp);

        // add rest of items
        items.add(root);
        for (int a = 0, n = providers.size(); a < n; a++) {
            ResolveInfo info = providers.get(a);
            Drawable drawable = info.serviceInfo.loadIcon(AppContext.INSTANCE.getContext().getPackageManager());
            String id = String.valueOf(a);
            String name = info.serviceInfo.name;
            Bitmap drawableBmp = ImageUtils.drawableToBitmap(drawable, (int) DisplayUtils.INSTANCE.dpToPx(48.0F));
            FragmentArgs item = new FragmentArgs(id, a, name, drawableBmp);
            item.data = info;

            root.getItems().add(item);
        }
    }

    /**
     * Check if there's physical file existing for specified item. Check is performed
     * relative to item's parent object.
     *
     * @param out list to be filled with an item if exists
     * @param item main item for which we're checking the file
     * @param suffix suffix which should be added after item name (e.g. "db")
     */
    private void addExistingSideFile(List<TargetDirectory> out, TargetDirectory item, String suffix) {
        if (out == null || item == null || !StringUtils.isNotEmpty(suffix)) {
            Logger4.d("addExistingSideFile(" + out  + ", " + item + ", " + suffix + "), invalid parameters");
            return;
        }

        // check if item exists
        if (item.exists()) {
            TargetDirectory sideItem = new TargetDirectory(new File(item.getParentFile(), item.getName() + suffix).getPath());
            if (sideItem.exists()) {
                out.add(sideItem);
            }
        }
    }

    /**
     * Sets the map by file path in the given mode; the static callback posts MapsChanged on
     * success, which reaches onEvent and refreshes this list.
     */
    private void centerOnMap(MapSourceInfo dbfi, MapController.SetMapMode mode) {
        MapController.INSTANCE.setMapFromPath(MapContent.Companion.current(),
                dbfi.getPath(),
                mode,
                MapOfflineChooser::centerOnMapObjectStatic);
    }

    /**
     * Static so the callback does not hold this chooser. VALID triggers a list refresh through the
     * EventBus, INVALID_NOTIFY reports the logged error, and other results are ignored.
     */
    private static void centerOnMapObjectStatic(MapController.SetMapResult result) {
        if (result == MapController.SetMapResult.VALID) {
            EventBus.getDefault().post(new MapEvents.MapsChanged());
        } else if (result == MapController.SetMapResult.INVALID_NOTIFY) {
            ErrorLogger.INSTANCE.reportError();
        }
    }

    /**
     * Center on specified map object, only in case it has valid center.
     *
     * @param ls map object to center at
     * @param mode mode used for centering
     */
    private void centerOnMapObject(MapFileBase ls, MapController.SetMapMode mode) {
        // Unlike centerOnMap, this passes the loaded map object itself, so the center just set on
        // it by onActivityResult is used.
        MapController.INSTANCE.requestSetMap(MapContent.Companion.current(),
                ls,
                mode,
                MapOfflineChooser::callSetCenterResult);
    }

    /**
     * Call when user set new center for specific map.
     * @param result main center result
     */
    private static void callSetCenterResult(MapController.SetMapResult result) {
        // Same result handling as centerOnMapObjectStatic: refresh on VALID, error report on
        // INVALID_NOTIFY.
        if (result == MapController.SetMapResult.VALID) {
            // refresh map list
            EventBus.getDefault().post(new MapEvents.MapsChanged());

        } else if (result == MapController.SetMapResult.INVALID_NOTIFY) {
            ErrorLogger.INSTANCE.reportError();
        }
    }
}
