/*
 * Builds the grouped list of map sources for a map list screen and handles taps and per-item menus
 * on it. buildItems picks sections by the current type code: folder groups then area groups,
 * recently used plus nearby maps, or folder and area groups sorted together; addApiProviders may
 * then append a group of map provider services found through an intent action. Taps and menu
 * actions are classified by MapItemClassifier and lead to runMapAction or activateMapFile, which
 * open or activate a map through MapController and then refresh or show an error depending on the
 * result. Setting a map center takes two steps: setMapFile stores the opened file in mapFile and
 * starts a pick request, and onActivityResult uses the result and clears the field. The fragment
 * is registered on the default EventBus from onCreate until onDestroy and reloads when a map file
 * changes.
 */
package o;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MapListFragment extends BaseMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber stays registered while
        // the view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so reload runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEvents.Changed e) {
        // reload list when a map file changed
        if (((e.getItem() instanceof MapFileBase))) {
            // Changes to items that are not MapFileBase are ignored.
            this.reload(true);
        }
    }

    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> result = new ArrayList<>();
        // Only codes 2005, 2006 and 2002 add sections. Any other code gives a list with at most
        // the provider group. getDefaultType supplies 2002.
        int type = getCurrentType();

        // folder based items
        if (type == 2005) {
            addFolderSections(result);

        // recently used plus nearest maps
        } else if (type == 2006) {
            addRecentAndNearby(result);

        // folder and area groups
        } else if (type == 2002) {
            addOnlineSections(result);
        }

        // Appended after the type sections and never passed to sortGroups, so the provider group
        // always comes last.
        addApiProviders(result);
        return result;
    }

    private void addFolderSections(List<ListItem> result) {
        // add folder groups
        List<ListItem> folderGroups = new ArrayList<>();
        addFolderGroups(folderGroups);
        // Folder groups are sorted apart from area groups, so every folder group comes before
        // every area group in this mode.
        sortGroups(folderGroups);
        result.addAll(folderGroups);

        // add area groups
        List<ListItem> areaGroups = new ArrayList<>();
        // With grouping on, DRADENIA sources are gathered into directory groups and the remaining
        // sources into path groups.
        addAreaGroups(areaGroups, true);
        sortGroups(areaGroups);
        result.addAll(areaGroups);
    }

    private void addRecentAndNearby(List<ListItem> result) {
        // Sorts a copy, so the list returned by getUsage keeps its own order.
        List<MapUsageCounter.Entry> entries = new ArrayList<>(MapUsageCounter.INSTANCE.getUsage());
        MapUsageCounter.INSTANCE.sort(entries);
        // add recently used maps
        int maxEntries = entries.size();
        if (maxEntries > 0) {
            ListItem opt = new ListItem("0", 0, Strings.getString(R.string.last_used), null);
            opt.setType(ListItem.Type.HEADER);
            opt.setExpanded(false);
            // Stops once the header holds 5 children, and skipped entries don't count. For
            // example, with 8 entries of which the first 2 are not map entries, entries 3 to 7
            // fill the header.
            for (int i = 0; i < maxEntries && opt.getChildren().size()<5; i++) {
                MapUsageCounter.Entry entry = entries.get(i);
                if (!(entry instanceof MapUsageCounter.MapEntry)) {
                    continue;
                }
                MapSourceInfo source = MapManager.INSTANCE.getSource(
                        ((MapUsageCounter.MapEntry) entry).getSourceId());
                // Usage entries whose source id is no longer known to MapManager are skipped.
                if (source==null) {
                    continue;
                }
                ItemHolder it = MapItemFactory.createItem(source,
                        AppContext3.getMapSettings().getMapFolder(), false);
                opt.getChildren().add(it);

            }
            // The header is added only if at least one entry resolved to a map.
            if (opt.getChildren().size() > 0) {
                result.add(opt);
            }
        }
        // add nearest maps
        ListItem opt = new ListItem("1", 1, Strings.getString(R.string.nearest_maps) , null);
        opt.setType(ListItem.Type.HEADER);
        opt.setExpanded(false);
        String mapFolder = AppContext3.getMapSettings().getMapFolder();
        // The filter drops empty sources and selects those around the last known location.
        List<MapSourceInfo> entries1 = (new MapSourceFilter(filter -> {
            filter.setShowEmpty(false);
            filter.setLocation(AppContext3.getMapSettings().getLastLocation().getLatLng(), MapSourceFilter.Position.AROUND);
            return Unit.INSTANCE;
        })).build();
        for (int i = 0; i < entries1.size() && i < 25; i++) {
            MapSourceInfo source = entries1.get(i);
            ItemHolder it = MapItemFactory.createItem(source, mapFolder, false);
            opt.getChildren().add(it);
        }
        if (opt.getChildren().size() > 0) {
            result.add(opt);
        }
    }

    /**
     * Area groups are built without grouping, so DRADENIA sources stay in path groups here. Both
     * kinds share one list and are sorted together by a single sortGroups call.
     */
    private void addOnlineSections(List<ListItem> result) {
        // add folder groups
        addFolderGroups(result);

        // add area groups
        addAreaGroups(result, false);
        sortGroups(result);
    }

    @Override
    protected int getDefaultType() {
        return 2002;
    }

    @Override
    protected void onItemDetached(ItemHolder holder) {
    }

    /**
     * The host activity must implement MapFragmentCallback. The cast fails otherwise.
     */
    @Override
    protected void onChanged(LinearLayout parent) {
        ((MapFragmentCallback) activity).onChanged(this);
    }

    @Override
    protected void onPrepareEmpty(EmptyViewBuilder vb) {
        int message;
        // Picks the empty-state description from the vector feature flag. The same button action
        // is shown either way.
        if (FeatureFlags.INSTANCE.isVectorEnabled()) {
            message = R.string.no_offline_maps_desc;
        } else {
            message = R.string.no_offline_maps_no_store_desc;
        }
        vb.setEmpty(R.drawable.ill_empty,
                new EmptyState.Text(R.string.nothing_here_yet),
                new EmptyState.Text(message,
                        new EmptyState.Action[] { new EmptyState.Action.Button(R.drawable.ic_add) }));
        ((MapFragmentCallback) activity).onEmptyPrepared(vb);
    }

    /**
     * Passed to the pick request as its request codes.
     */
    private static final int MC_MAP_FILE = 10107;
    /**
     * Request code of the pick started by setMapFile and matched in onActivityResult.
     */
    private static final int RC_MAP_FILE = 20240;

    /**
     * Map file waiting for a pick result. It is set in setMapFile, then used and cleared in
     * onActivityResult.
     */
    private MapFileBase mapFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass.
        if (requestCode==RC_MAP_FILE) {
            if (resultCode!= Activity.RESULT_OK || data==null) {
                return;
            }
            Track t = ResultHelper.parseTrack(resultCode, data);
            // With no parsed track, or no pending file, the result is dropped.
            if (t==null || mapFile==null) {
                return;
            }
            // Gives the pending map file the file from the picked result, then activates it with
            // SILENT_CENTER. The field is cleared after this so a later result cannot reuse the
            // same file.
            mapFile.setFile(t.getFile());
            ErrorDialogs.INSTANCE.hideError();
            activateMapFile(mapFile, MapController.Mode.SILENT_CENTER);
            mapFile = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onItemSelected(ItemHolder ih) {
        // Only PERSONAL, VECTOR and VECTOR_V3_PACK do anything. Every kind still returns true, so
        // the tap counts as handled.
        MapItemClassifier.Kind kind = MapItemClassifier.INSTANCE.classify(ih);
        switch (kind) {
            // single map item
            case PERSONAL: case VECTOR: {
                MapSourceInfo source = (MapSourceInfo) ih.item;
                // A source that is already active is not opened again.
                if (AppContext3.getAppSettings().getActiveMaps().isActive(source)) {
                    return true;
                }
                runMapAction(source, MapController.Mode.NORMAL);
                break;
            }
            // vector group
            case VECTOR_V3_PACK:
                // A pack item holds a list of sources. getSourcesIn narrows it against the map
                // storage, and only the first remaining source is opened, if it is not already
                // active.
                List<MapSourceInfo> sources = MapManager.INSTANCE.getSourcesIn(
                        (List<MapSourceInfo>) ih.item,
                        AppContext3.getMapSettings().getMapStorage());
                if (sources.size() != 0 && !AppContext3.getAppSettings().getActiveMaps().isActive(sources.get(0))) {
                    runMapAction(sources.get(0), MapController.Mode.NORMAL);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected boolean isMultiSelectable() {
        return false;
    }

    @Override
    protected void addExtraViews(LinearLayout parent) {
        // Add card to move maps.
        if (SystemInfo.INSTANCE.isApi30() && MapFolderManager.INSTANCE.canMove()) {
            CardBuilder.INSTANCE.addCard(parent, "CHV_API30_EXT_MAPS", this::buildMoveCard);
        }
    }

    Unit buildMoveCard(CardBuilder scr) {
        scr.setTextPrim(Strings.getString(R.string.file_manager_move_external_maps_info));
        scr.setTextSec(Strings.getString(R.string.file_manager_move_external_maps_info_desc));
        // The right button is added only when the cache returns an entry. The lambda opens that
        // same entry.
        MapCallback ca = AppContext3.getAppSettings().getMapCache().get(105);
        if (ca != null) {
            scr.setButtonRight(R.drawable.ic_manual, view -> {
                AppContext3.getAppSettings().getMapCache().open(activity, ca);
                return Unit.INSTANCE;
            });
        }
        return Unit.INSTANCE;
    }

    /**
     * Add separate groups based on folder.
     * @param result result list
     */
    private void addFolderGroups(List<ListItem> result) {
        // Groups are keyed by the absolute path of the folder, and that path is the group id.
        // Returns early with nothing added when there are no sources.
        List<MapSourceInfo> items = MapManager.INSTANCE.getSources();
        if (items.size() == 0) {
            return;
        }
        // folder of maps
        String mapFolder = AppContext3.getMapSettings().getMapFolder();

        // just divide files into groups
        for (int i = 0, cnt = items.size(); i < cnt; i++) {
            MapSourceInfo mapSource = items.get(i);
            // add parent as item owner
            File parent = new File(mapSource.getPath()).getParentFile();
            // For sources of type 100901 the group is the grandparent folder when one exists. For
            // example, /maps/a/b/f.map groups under /maps/a.
            if (mapSource.getType() == 100901 && parent.getParentFile() != null) {
                parent = parent.getParentFile();
            }

            // search for referenced group
            String parentPath = parent.getAbsolutePath();
            ListItem existingItem = null;
            // Linear search through the groups built so far. The id is compared with the exact
            // path string.
            for (int j = 0, size = result.size(); j < size; j++) {
                ListItem dii = result.get(j);
                if (dii.getId().equals(parentPath)) {
                    existingItem = dii;
                    break;
                }
            }

            // create group if not exists
            if (existingItem == null) {
                String parentName = parent.getName().toUpperCase();
                // The lowercase path is used only to match names. The id and parent path below
                // keep the original case.
                parentPath = parent.getAbsolutePath().toLowerCase();
                if (parentPath.contains("/bcnav/tiles")) {
                    parentName = "BackCountry Navigator".toUpperCase();
                } else if (parentPath.contains("/gaiagps/")) {
                    parentName = "Gaia GPS".toUpperCase();
                } else if (parentPath.contains("/maverick/")) {
                    parentName = "Maverick".toUpperCase();
                } else if (parentPath.contains("/osmand/")) {
                    parentName = "OsmAnd".toUpperCase();
                } else if (parentPath.endsWith("_split")) {
                    // parentName is already uppercase, so 6 characters are cut from its end. For
                    // example, folder "alps_split" becomes "ALPS".
                    parentName = parentName.substring(
                            0, parentName.length() - "_split".length());
                }

                existingItem = new ListItem(parent.getAbsolutePath(),
                        0, parentName, IconProvider.INSTANCE.load(R.drawable.ic_folder).toBitmap());
                existingItem.setParentPath(parent.getAbsolutePath());

                // add newly created item
                result.add(existingItem);
            }

            // create map item, for this map source

            ItemHolder item = new ItemHolder("", i, "", null);
            item.item = mapSource;
            existingItem.getChildren().add(item);
        }

        // proceed all map groups and create final map items
        for (int i = 0, cnt = result.size(); i < cnt; i++) {
            // Second pass. Within each group only the first source for each path is kept. For
            // example, three sources at /m/a.map, /m/b.map and /m/a.map give two items. Each kept
            // source becomes a real item from MapItemFactory.
            List<?> mapItems = result.get(i).getChildren();

            // Skip duplicates with the same path.
            List<ItemHolder> ih = new ArrayList<>();
            for (int j = 0; j < mapItems.size(); j++) {
                MapSourceInfo mapSourceI = (MapSourceInfo) ((ItemHolder) mapItems.get(j)).item;
                ItemHolder existingItem = null;
                for (ItemHolder item: ih) {
                    MapSourceInfo mapSourceJ = (MapSourceInfo) item.item;
                    if (mapSourceJ.getPath().equals(mapSourceI.getPath())) {
                        existingItem = item;
                        break;
                    }
                }
                if (existingItem == null) {
                    ItemHolder mapI = MapItemFactory.createItem(mapSourceI, mapFolder, false);
                    ih.add(mapI);
                }
            }

            // create final list and set it
            result.get(i).setChildren(ih);
            // set it in order they must appear
            Collections.sort(ih);
        }
    }

    /**
     * When grouping is on, groupByArea takes the DRADENIA sources out of items. The loop below then
     * builds path groups only for the sources that are left.
     */
    private void addAreaGroups(List<ListItem> result, boolean grouping) {
        // Unlike folder groups, area groups always use the file's direct parent folder as their
        // id.
        List<MapSourceInfo> items = MapManager.INSTANCE.getAreaSources();
        if (items.size() == 0) {
            return;
        }
        // create list of areas
        List<ListItem> areas = null;
        if (grouping) {
            areas = groupByArea(items);
        }

        for (int i = 0, cnt = items.size(); i < cnt; i++) {
            // get parent folder path
            MapSourceInfo mapSource = items.get(i);
            File parent = new File(mapSource.getPath());
            String parentPath = parent.getParent();

            // search for referenced list
            ListItem existingItem = null;
            // Looks for an id match in the whole result list. In addOnlineSections that list
            // already holds folder groups, so an area source whose parent path string equals a
            // folder group id joins that folder group.
            for (ListItem dii : result) {
                if (dii.getId().equals(parentPath)) {
                    existingItem = dii;
                    break;
                }
            }
            // create list if not exists
            if (existingItem == null) {
                // The title joins areaPrim and areaSec, with underscores in areaSec turned into
                // spaces. For example, "Europe" and "Czech_Republic" give "EUROPE - CZECH
                // REPUBLIC". A missing attribute leaves that part out without a separator.
                StringBuilder text = new StringBuilder();

                String textPrim = mapSource.getAttribute("areaPrim");
                if (StringUtils.isNotEmpty(textPrim)) {
                    text.append(textPrim);
                }
                if (StringUtils.isNotEmpty(mapSource.getAttribute("areaSec"))) {
                    if (text.length() > 0) {
                        text.append(" - ");
                    }
                    text.append(mapSource.getAttribute("areaSec")
                            .replaceAll("_", " "));
                }
                String name = text.toString().toUpperCase();

                existingItem = new ListItem(parentPath, 0, name,
                        IconProvider.INSTANCE.load(R.drawable.ic_folder).toBitmap());
                existingItem.setParentPath(new File(mapSource.getPath()).getParent());
                result.add(existingItem);
            }

            // add map item
            existingItem.getChildren().add(MapItemFactory.createItem(
                    mapSource, AppContext3.getMapSettings().getMapFolder(), false));
        }

        // insert areas
        if (areas != null && areas.size() > 0) {
            // Directory groups come after the path groups. They were already sorted inside
            // groupByArea.
            result.addAll(areas);
        }
    }

    /**
     * Turns each directory group into one group item with a folder icon. Its children are the
     * plain map files (created with true), followed by one group item per area list. The groups
     * are then sorted.
     */
    private List<ListItem> groupByArea(List<MapSourceInfo> items) {
        List<ListItem> result = new ArrayList<>();
        List<DirectoryGroup> groups = groupByDirectory(items);
        for (DirectoryGroup group: groups) {
            File folder = new File(group.path);
            Bitmap icon = IconProvider.INSTANCE.load(R.drawable.ic_folder)
                    .tint(ColorScheme.ACCENT)
                    .toBitmap();
            IconTinter tinter = new IconTinter("L");
            // The tinted icon is inverted when the dark theme is on.
            tinter.setInverted(AppSettings.INSTANCE.isDarkTheme());
            icon = tinter.apply(icon);
            ListItem li = new ListItem(group.path, 0, folder.getName().toUpperCase(), icon);
            li.setParentPath(folder.getParent());
            result.add(li);
            // Map files.
            for (MapSourceInfo ms: group.files) {
                li.getChildren().add(MapItemFactory.createItem(
                        ms, AppContext3.getMapSettings().getMapFolder(), true));
            }
            // Areas.
            for (List<MapSourceInfo> l: group.areaGroups) {
                li.getChildren().add(MapItemFactory.createGroupItem(l));
            }
        }
        sortGroups(result);
        return result;
    }

    private List<DirectoryGroup> groupByDirectory(List<MapSourceInfo> items) {
        // Move DRADENIA maps into groups by folder. The key is the path of the folder.
        Hashtable<String, List<MapSourceInfo>> dict = new Hashtable<>();
        // Walks backwards, so removing the element at i does not shift any element that has not
        // been visited yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            MapSourceInfo ms = items.get(i);
            if (MapSourceUtils.getSourceType(ms) != VectorMapFile.Format.DRADENIA) {
                continue;
            }
            // This removes the source from the caller's list, so the caller no longer sees DRADENIA
            // sources after this call.
            items.remove(i);
            // Sources are keyed by their direct parent folder.
            String key = new File(ms.getPath()).getParent();
            List<MapSourceInfo> l = dict.get(key);
            if (l == null) {
                l = new ArrayList<>();
                dict.put(key, l);
            }
            l.add(ms);
        }

        List<DirectoryGroup> result = new ArrayList<>();
        // Hashtable key order is unspecified, so the order of groups here is arbitrary.
        // groupByArea sorts them afterwards.
        for (String key: dict.keySet()) {
            List<MapSourceInfo> l = dict.get(key);
            // Only the first source's areaReg attribute decides whether a whole folder is an area.
            // An area folder is attached to its parent. For example, key /v/europe/cz becomes an
            // area list inside group /v/europe.
            if (l != null && StringUtils.isNotEmpty(l.get(0).getAttribute(
                    "areaReg"))) {
                // Area group. Get parent folder.
                addDirectoryGroup(result, new File(key).getParent(), true, l);
                continue;
            }
            addDirectoryGroup(result, key, false, l);
        }
        for (DirectoryGroup group: result) {
            for (List<MapSourceInfo> l: group.areaGroups) {
                // Only area lists are sorted here, by name ignoring case. Plain file lists keep
                // the order in which they were collected.
                Collections.sort(l,
                        (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
            }
        }
        return result;
    }

    /**
     * Finds or creates the group by path string, so several area folders under one parent share a
     * single DirectoryGroup.
     */
    private void addDirectoryGroup(List<DirectoryGroup> result, String path, boolean areaGroup,
            List<MapSourceInfo> items) {
        DirectoryGroup dg = null;
        for (DirectoryGroup g: result) {
            if (g.path.equals(path)) {
                dg = g;
                break;
            }
        }
        if (dg == null) {
            dg = new DirectoryGroup(path);
            result.add(dg);
        }
        if (!areaGroup) {
            dg.files.addAll(items);
        } else {
            dg.areaGroups.add(items);
        }
    }

    /**
     * files holds sources that lie directly in the folder. Each entry of areaGroups holds the
     * sources of one area subfolder.
     */
    class DirectoryGroup {
        // One group inside one folder.
        String path;
        List<MapSourceInfo> files;
        List<List<MapSourceInfo>> areaGroups;

        DirectoryGroup(String path) {
            this.path = path;
            files = new ArrayList<>();
            areaGroups = new ArrayList<>();
        }
    }

    /**
     * Sort given list of groups and their children.
     * @param result sorted items
     */
    private void sortGroups(List<ListItem> result) {
        // set it in order they must appear
        Collections.sort(result, (o, o2) -> {
            int ret = o.getSortKey().toString().compareTo(o2.getSortKey().toString());
            if (ret == 0) {
                ret = o.getTitle().toString().compareToIgnoreCase(o2.getTitle().toString());
            }
            return ret;
        });
        for (int i = result.size() - 1; i >= 0; i--) {
            Collections.sort(result.get(i).getChildren());
        }
    }

    @Override
    protected ClickListener.MenuListener getMenuListener() {
        return (view, item) -> onMenuAction(view, item);
    }

    /**
     * Each kind gets its own popup menu. Other kinds get no menu.
     */
    private void onMenuAction(View view, ItemHolder item) {
        MapItemClassifier.Kind type = MapItemClassifier.INSTANCE.classify(item);
        switch (type) {
            case PERSONAL:
                showFileMenu(view, item);
                break;
            case VECTOR:
                showSourceMenu(view, item);
                break;
            case VECTOR_V3_PACK:
                showGroupMenu(view, item);
                break;
            default:
                break;
        }
    }

    private void showFileMenu(View view, ItemHolder item) {
        final MapSourceInfo source = (MapSourceInfo) item.item;
        final File file = new File(source.getPath());
        // No menu is shown if MapManager no longer finds a source for the file.
        if (MapManager.INSTANCE.findSource(file, true) == null) {
            return;
        }
        boolean visible = AppContext3.getAppSettings().getActiveMaps().isVisible(source);
        PopupMenuBuilder menu = new PopupMenuBuilder(activity, view);
        menu.addItem(0L, R.string.details, R.drawable.ic_info);
        // Center is offered only when the source is visible.
        if (visible) {
            menu.addItem(1L, R.string.center_map, R.drawable.ic_center_to);
        }
        menu.addItem(2L, R.string.set_center, R.drawable.ic_set_center);
        boolean menuEnabled = true;
        // Sources of type 100206 also get layers and reinitialize entries. Reinitialize is
        // disabled only when a provider is found and reports itself disabled. With no provider it
        // stays enabled.
        if (source.getType() == 100206) {
            MapCreator provider = MapProviderRegistry.INSTANCE.find(source.getProviderCode());
            if (provider != null) {
                menuEnabled = provider.isEnabled();
            }
            if (provider != null && provider.hasLayers()) {
                menu.addItem(3L, R.string.map_layers, R.drawable.ic_layers);
            }
            menu.addItem(4L, R.string.reinitialize_map, R.drawable.ic_reinitialize_map)
                    .setEnabled(menuEnabled);
        }
        menu.addItem(5L, Strings.getString(R.string.backup), R.drawable.ic_backup_store);
        menu.addItem(6L, R.string.delete, R.drawable.ic_delete);
        // Menu ids map to the actions below. Ids 3 and 4 exist only for type 100206 sources.
        menu.setOnItemSelected(it -> {
            final int id = (int) it.getItemId();
            if (id == 0) {
                getItemActions().showDetails(item);
            } else if (id == 1) {
                runMapAction(source, MapController.Mode.SILENT_CENTER);
            } else if (id == 2) {
                setMapFile(source.getPath());
            } else if (id == 3) {
                // The layers screen opens only after the map opens with a VALID result.
                MapController.Callback ca = result -> {
                    if (result == MapController.Result.VALID) {
                        AppLauncher.INSTANCE.openLayers(activity, null, 10060L);
                    }
                };
                MapController.INSTANCE.open(AppContext3.getMapSettings(), file.getAbsolutePath(),
                        MapController.Mode.NORMAL, ca);
            } else if (id == 4) {
                MapController.INSTANCE.reinitialize(activity, source.getPath());
            } else if (id == 5) {
                MapController.INSTANCE.backup(activity, source);
            } else if (id == 6) {
                MapController.INSTANCE.delete(activity, source.getName(), file);
            }
            return true;
        });
        menu.show();
    }

    private void showSourceMenu(View view, ItemHolder item) {
        final MapSourceInfo sources = (MapSourceInfo) item.item;
        if (sources == null) {
            return;
        }
        PopupMenuBuilder menu = new PopupMenuBuilder(activity, view);
        menu.addItem(0L, R.string.details, R.drawable.ic_info);
        menu.addItem(1L, R.string.center_map, R.drawable.ic_center_to);
        menu.addItem(5L, Strings.getString(R.string.backup), R.drawable.ic_backup_store);
        menu.addItem(6L, R.string.delete, R.drawable.ic_delete);
        menu.setOnItemSelected(it -> {
            final int id = (int) it.getItemId();
            if (id == 0) {
                getItemActions().showDetails(item);
            } else if (id == 1) {
                runMapAction(sources, MapController.Mode.SILENT_CENTER);
            } else if (id == 5) {
                MapController.INSTANCE.backup(activity, sources);
            } else if (id == 6) {
                // Here the display name passed to delete is the item key, while showFileMenu
                // passes the source name.
                MapController.INSTANCE.delete(activity, item.getKey(),
                        new File(sources.getPath()));
            }
            return true;
        });
        menu.show();
    }

    private void showGroupMenu(View view, ItemHolder item) {
        final List<MapSourceInfo> sources = (List<MapSourceInfo>) item.item;
        if (sources != null && sources.size() != 0) {
            PopupMenuBuilder menu = new PopupMenuBuilder(activity, view);
            menu.addItem(0L, R.string.details, R.drawable.ic_info);
            menu.addItem(1L, R.string.center_map, R.drawable.ic_center_to);
            menu.addItem(5L, Strings.getString(R.string.backup), R.drawable.ic_backup_store);
            menu.setOnItemSelected(it -> {
                final int id = (int) it.getItemId();
                if (id == 0) {
                    getItemActions().showDetails(item);
                } else if (id == 1) {
                    MapController.Callback ca = result -> {
                        if (result == MapController.Result.VALID) {
                            activity.finish();
                        } else if (result == MapController.Result.INVALID_NOTIFY) {
                            ErrorDialogs.INSTANCE.showError();
                        }
                    };
                } else if (id == 5) {
                    // Collects each source file and its side file. The side file's name is the
                    // full file name with "db" appended directly, for example a.map gives a.mapdb,
                    // and it is added only if it exists as a valid file.
                    List<FileNode> files = new ArrayList<>();
                    for (MapSourceInfo source: sources) {
                        FileNode fn = new FileNode(source.getPath());
                        files.add(fn);
                        addSideFile(files, fn, "db");
                    }
                    // The default folder is "mapsVector" followed by the first file's folder
                    // relative to the map root. For example, root /sd/maps and file
                    // /sd/maps/eu/a.map give "mapsVector/eu". A file outside the root keeps
                    // "mapsVector".
                    FileNode mapsRoot = AppHolder.INSTANCE.getPrefs().getMapRoot();
                    // sources is non-empty and each source adds its own node first, so index 0
                    // exists.
                    FileNode file0 = files.get(0);
                    String defPath = "mapsVector";
                    if (file0.getPath().startsWith(mapsRoot.getPath())) {
                        String subPath = file0.getParent().getPath().substring(
                                mapsRoot.getPath().length());
                        if (!subPath.startsWith("/")) {
                            defPath = "mapsVector/";
                        }
                        defPath += subPath;
                    }
                    FolderPicker.INSTANCE.show(activity, files, defPath);
                }
                return true;
            });
            menu.show();
        }
    }

    /**
     * If the file can't be opened, nothing is stored and no pick starts. Otherwise the file waits
     * in mapFile until onActivityResult.
     */
    private void setMapFile(String path) {
        MapFileBase mf = MapManager.INSTANCE.openMapFile(new File(path));
        if (mf == null) {
            return;
        }
        this.mapFile = mf;

        PickRequest.Builder arr
                = new PickRequest.Builder(RC_MAP_FILE);
        arr.setTitle(Strings.getString(R.string.set_center));
        arr.setRequestCodes(new int[] { MC_MAP_FILE });
        ResultHelper.start(this, arr);
    }

    /**
     * A reflective lookup first yields a flag. When it is true, no provider group is added.
     * Otherwise one group with the id "MAP_API_UNIQUE_ID" holds one child per service found for
     * the provider action, and nothing is added when no service is found.
     */
    private void addApiProviders(List<ListItem> items) {
        try {
            Object instance = ((Class) ClassResolver.resolve((ViewConfiguration.getPressedStateDuration()
                    >> 16) + 14, (char) (android.os.Process.myPid() >> 22), 35 - TextUtils.getOffsetBefore("", 0)))
                    .getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
            Object holder;
            try {
                holder = ((Class) ClassResolver.resolve(14
                        - View.combineMeasuredStates(0, 0), (char) KeyEvent.keyCodeFromString(""),
                        35 - TextUtils.indexOf("", "", 0))).getMethod("write", null).invoke(instance, null);
            } catch (Throwable e) {
                // Throws the cause when there is one, so an exception from the invoked method
                // surfaces instead of its reflection wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean skipProviders;
            try {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                skipProviders = (Boolean) ((Class) ClassResolver.resolve(13
                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                        (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 53181),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 9))
                        .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(holder, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (skipProviders) {
                return;
            }
            List<ResolveInfo> services = ResolverUtils.INSTANCE.queryServices(
                    "locus.api.android.ACTION_MAP_PROVIDER");
            if (services.size() == 0) {
                return;
            }
            Bitmap b0 = IconProvider.INSTANCE.load(R.drawable.ic_folder).toBitmap();
            final ListItem li = new ListItem("MAP_API_UNIQUE_ID",
                    0, "MapProvider API", b0);
            items.add(li);
            for (int i = 0, cnt = services.size(); i < cnt; i++) {
                final ResolveInfo ri = services.get(i);
                Drawable d = ri.serviceInfo.loadIcon(
                        AppContext3.getContext().getPackageManager());
                float size;
                try {
                    // The icon size comes from a reflective static call with 48.0F. Each child's
                    // id is its index as a string, and it carries the ResolveInfo.
                    Object[] args = {48.0F};
                    size = (Float) Class.forName("o.access$300")
                            .getMethod("read", float.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                Bitmap b = ImageUtils.toBitmap(d, (int) size);
                ItemHolder ih = new ItemHolder("" + i, i, ri.serviceInfo.name, b);
                ih.item = ri;
                li.getChildren().add(ih);
            }
        } catch (Throwable thrown) {
            // Every throwable caught here, checked or not, propagates unchanged out of buildItems.
            throw rethrow(thrown);
        }
    }

    private void addSideFile(List<FileNode> files, FileNode file, String extension) {
        // Invalid arguments are logged and ignored. Nothing is added.
        if (files == null || file == null || !StringUtils.isNotEmpty(extension)) {
            Logger4.d("addExistingSideFile(" + files + ", " + file
                    + ", " + extension + "), invalid parameters");
            return;
        }
        if (FileValidator.INSTANCE.isValid(file)) {
            // The side file is looked for only when the main file itself is valid.
            FileNode c = file.getParent().child(file.getName() + extension);
            if (FileValidator.INSTANCE.isValid(c)) {
                files.add(c);
            }
        }
    }

    private void runMapAction(MapSourceInfo info, MapController.Mode mode) {
        // A VALID result refreshes and INVALID_NOTIFY shows the error dialog. Any other result is
        // ignored.
        MapController.Callback ca = result -> {
            if (result == MapController.Result.VALID) {
                AppLauncher.INSTANCE.refresh();
            } else if (result == MapController.Result.INVALID_NOTIFY) {
                ErrorDialogs.INSTANCE.showError();
            }
        };
        MapController.INSTANCE.open(AppContext3.getMapSettings(), info.getPath(), mode, ca);
    }

    /**
     * Handles results the same way as runMapAction, but goes through setActive on an opened
     * MapFileBase rather than a path.
     */
    private void activateMapFile(MapFileBase item, MapController.Mode mode) {
        MapController.Callback ca = result -> {
            if (result == MapController.Result.VALID) {
                AppLauncher.INSTANCE.refresh();
            } else if (result == MapController.Result.INVALID_NOTIFY) {
                ErrorDialogs.INSTANCE.showError();
            }
        };
        // Results are handled through the same callback as in runMapAction.
        MapController.INSTANCE.setActive(AppContext3.getMapSettings(), item, mode, ca);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
