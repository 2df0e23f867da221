/*
 * Lists the saved web map services of type WMS, and of type WMTS when a resource flag allows it,
 * as named groups in the left pane of a dual screen, and lets the user switch on, inspect,
 * reinitialize or remove each map. buildItemList asks the MapServiceManager of each type for its
 * maps, merges them into groups by case-insensitive group name and sorts groups and items. A click
 * on an item goes through processItemSubClick, which toggles the active map of that type, while
 * showItemMenu builds a popup whose numeric ids are dispatched in handleMenuItem. Adding or
 * reinitializing calls the manager's addMap inside a WorkerTaskDialog, and on success reloads the
 * list before showing or selecting the new item. The fragment is on the default EventBus only
 * between onStart and onStop, so MapsChanged events refresh the list only while it is started.
 */
package com.dradenia.locus.features.mapManager.old;

import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.mapManager.details.WsMapDetailsDialog;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;
import com.dradenia.locus.maps.services.Type;
import com.dradenia.locus.maps.services.library.ShareServiceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import o.AnimationUtils;
import o.AppActions;
import o.AppContext;
import app.DialogBuilder;
import o.ErrorLogger;
import o.FragmentArgs;
import o.IconLoader;
import o.Location2;
import o.ExpandableItemAdapter;
import o.KeyboardHelper;
import o.LoadState;
import o.LoadingSwitcher;
import o.JtsGeometryUtils;
import o.HtmlFormatter;
import o.MapEvents;
import o.WmsService;
import o.MapServiceManager;
import o.PoiItem;
import o.ResourceUtils;
import o.SpinnerItem;
import o.TaskCallback;
import o.TaskRunner;
import o.AndroidComponentsImpl;
import o.WmsMapArgs;
import o.WmtsMapItem;
import o.WsServiceManager;
import o.ImageTags;
import o.InternalImageGetter;
import kotlin.Unit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class MapWsChooser extends DualScreenLeft {


    // group name for 'various' group
    private final String VARIOUS_GROUP_NAME = ResourceUtils.getString(R.string.various);

    // comparator for groups
    private final Comparator<PoiItem> groupComparator = this::compareGroups;

    // comparator for items
    private final Comparator<FragmentArgs> itemComparator = MapWsChooser::compareItems;

    /**
     * Puts the various group ahead of any other group, then orders the rest by lower-cased name,
     * so "Ortho" and "aerial" compare as "ortho" against "aerial" and "aerial" comes first.
     */
    private int compareGroups(PoiItem first, PoiItem second) {
        if (first.getName().equals(VARIOUS_GROUP_NAME))
            return -1;
        if (second.getName().equals(VARIOUS_GROUP_NAME))
            return 1;
        return first.getName().toString()
                .toLowerCase()
                .compareTo(
                        second.getName().toString()
                                .toLowerCase()
                );
    }

    /**
     * Orders maps inside one group by lower-cased name with plain String.compareTo, so "b" and "A"
     * sort as "a" before "b"; no locale collation is applied.
     */
    private static int compareItems(FragmentArgs item1, FragmentArgs item2) {
        return item1.getName().toString()
                .toLowerCase()
                .compareTo(
                        item2.getName().toString()
                                .toLowerCase()
                );
    }

    /**
     * Returns false; the order the user sees comes from the two sorts at the end of buildItemList.
     */
    @Override
    public boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isItemLocked(FragmentArgs item) {
        // no map of the list is locked
        return false;
    }

    /**
     * Registering after super.onStart and unregistering in onStop keeps onEvent calls limited to
     * the started period of the fragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        // register bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires the bottom bar to close the activity and adds space at the end of the list for a
     * floating button so the last item is not covered.
     */
    @Override
    public void onTopContentBound(LinearLayout topLayout) {

        // update bottom layout
        setBottomClickListener(this::onCloseClick);

        // prepare list view
        AndroidComponentsImpl.INSTANCE.insertSpaceForFab(getListView());
    }

    /**
     * Builds the whole list in one pass per map type; WMS and WMTS maps share the same result
     * list, so a WMS map and a WMTS map with the same group name end up in one group.
     */
    @Override
    public List<PoiItem> buildItemList() {
        // prepare result
        List<PoiItem> result = new ArrayList<>();

        // load all item
        List<WmsMapArgs> wmsMaps = MapServiceManager.Companion.get(Type.WMS).loadMaps();
        // Each WMS map becomes one FragmentArgs item placed in the group named by the map.
        for (int i = 0, size = wmsMaps.size(); i < size; i++) {
            WmsMapArgs wMap = wmsMaps.get(i);

            // prepare common variables
            String mapName = wMap.getLabel();
            String groupName = wMap.getGroup();
            // A map with an empty group name is put into the various group, which compareGroups
            // later moves to the top.
            if (groupName.isEmpty()) {
                groupName = VARIOUS_GROUP_NAME;
            }
            // try to locate group with given group name
            PoiItem pGroup = null;
            // Linear, case-insensitive search, so "Europe" and "europe" share one group whose
            // spelling is taken from the first map that created it.
            for (int j = 0, jsize = result.size(); j < jsize; j++) {
                PoiItem group = result.get(j);
                if (group.getName().toString().equalsIgnoreCase(groupName)) {
                    pGroup = group;
                    break;
                }
            }
            // ensure group
            if (pGroup == null) {
                // No matching group exists yet, so a new one with the folder icon is created and
                // appended; it is sorted into place only after all maps are added.
                pGroup = new PoiItem(
                        groupName,
                        i,
                        groupName,
                        IconLoader.INSTANCE.load(R.drawable.ic_folder).build());
                result.add(pGroup);
            }

            // prepare item
            FragmentArgs it = new FragmentArgs(
                    wMap.getId(),
                    0,
                    wMap.getName(),
                    null);
            // Only the icon tells WMS items apart from WMTS items; the rest of the item setup is
            // the same in both loops.
            it.setImageRes(R.drawable.ic_wms);
            it.setDesc(mapName);
            // The map arguments are kept in data; onItemRefresh, onItemClick, showItemMenu and
            // findItemById all cast data back to WmsMapArgs.
            it.data = wMap;
            // Sets the item to MENU type and its selected state before it is added, so a freshly
            // built list already shows which map is active.
            onItemRefresh(it);

            // add item to general list
            pGroup.getItems().add(it);
        }

        // load all WMTS items
        if (ResourceUtils.getBool(R.bool.param_map_ws_support_wmts)) {
            // Same grouping and item setup as the WMS loop, run only when the WMTS support flag is
            // on.
            List<WmsMapArgs> wmtsMaps = MapServiceManager.Companion.get(Type.WMTS).loadMaps();
            for (int i = 0, size = wmtsMaps.size(); i < size; i++) {
                WmsMapArgs wMap = wmtsMaps.get(i);

                // prepare common variables
                String mapName = wMap.getLabel();
                String groupName = wMap.getGroup();
                if (groupName.isEmpty()) {
                    groupName = VARIOUS_GROUP_NAME;
                }
                // try to locate group with given group name
                PoiItem pGroup = null;
                for (int j = 0, jsize = result.size(); j < jsize; j++) {
                    PoiItem group = result.get(j);
                    if (group.getName().toString().equalsIgnoreCase(groupName)) {
                        pGroup = group;
                        break;
                    }
                }
                // ensure group
                if (pGroup == null) {
                    pGroup = new PoiItem(
                            groupName,
                            i,
                            groupName,
                            IconLoader.INSTANCE.load(R.drawable.ic_folder).build());
                    result.add(pGroup);
                }

                // prepare item
                FragmentArgs it = new FragmentArgs(
                        wMap.getId(),
                        0,
                        wMap.getName(),
                        null);
                it.setImageRes(R.drawable.ic_wmts);
                it.setDesc(mapName);
                it.data = wMap;
                onItemRefresh(it);

                // add item to general list
                pGroup.getItems().add(it);
            }
        }

        // sort group and items
        Collections.sort(result, groupComparator);
        // Groups are sorted first, then the items inside each group, each with its own comparator.
        for (int j = 0, size = result.size(); j < size; j++) {
            PoiItem group = result.get(j);
            Collections.sort(group.getItems(), itemComparator);
        }

        // return complete list
        return result;
    }

    @Override
    public ExpandableItemAdapter.MenuListener createChildOptions() {
        // The child menu listener opens the popup menu built by showItemMenu for the long-pressed
        // or menu-tapped item.
        return this::showItemMenu;
    }

    /**
     * Refresh state of item.
     * @param it item to refresh
     */
    @Override
    public void onItemRefresh(final FragmentArgs it) {
        final WmsMapArgs wMap = (WmsMapArgs) it.data;
        it.setType(FragmentArgs.Type.MENU);
        // Selected is true when the manager for this map's own type reports the map's id as
        // active; the state is read again every time an item is refreshed.
        it.setSelected(MapServiceManager.Companion.get(wMap.getType()).isActive(wMap.getId()));
    }

    /**
     * Handle click on item.
     * @param it selected item
     * @return always true
     */
    @Override
    public boolean onItemClick(final FragmentArgs it) {
        // get map
        final WmsMapArgs wMap = (WmsMapArgs) it.data;

        // check if WMS / WMTS is ready
        if (WsServiceManager.INSTANCE.isReady(wMap)) {
            // A ready map is processed directly; the click is still reported as handled.
            processItemSubClick(wMap, it);
            return true;
        }

        // map is NOT ready, process it over the helper
        AnimationUtils.INSTANCE.execute(activity, () -> processItemSubClick(wMap, it));
        return true;
    }

    /**
     * Toggles the active map of the item's type and returns Unit.INSTANCE so the method fits the
     * Kotlin-style lambdas passed to AnimationUtils.execute and KeyboardHelper.post. A WMS map
     * that is active is switched off; an inactive one is switched on only if its definition is
     * complete, and otherwise its detail is shown instead. Any exception, for example while
     * building the service from its stored definition, is logged and turned into a question dialog
     * that offers reinitialization.
     */
    private Unit processItemSubClick(WmsMapArgs mapArgs, FragmentArgs item) {
        try {
            MapServiceManager mapManager = MapServiceManager
                    .Companion
                    .get(mapArgs.getType());

            switch (mapArgs.getType()) {
                case WMS:
                    // The WMS service is rebuilt from the stored definition each time, and its key
                    // is what isActive is checked against.
                    WmsService wmsItem = new WmsService(mapArgs.getDefinition());
                    // check, if WMS map is already active
                    if(mapManager.isActive(wmsItem.getKey())) {
                        // disable active map
                        mapManager.setActive(null);
                        ErrorLogger.INSTANCE.showInfo(R.string.wms_map_disabled);
                        // After a WMS map is switched off, the activity finishes so the user
                        // returns straight to the map.
                        activity.finish();
                        break;
                    }
                    // check, if WMS has all the data
                    if (wmsItem.isComplete()) {
                        // activate map
                        mapManager.setActive(mapArgs.getId());
                        ErrorLogger.INSTANCE.showInfo(R.string.process_successful);
                        activity.finish();
                    } else {
                        // open detail of item
                        KeyboardHelper.INSTANCE.post(() -> openItemDetail(item));
                    }
                    break;
                // A WMTS map is toggled by its key with no completeness check, and activities are
                // finished in both branches.
                case WMTS:
                    WmtsMapItem wmtsItem = new WmtsMapItem(mapArgs.getId());
                    if(mapManager.isActive(wmtsItem.getKey())) {
                        // disable active map
                        mapManager.setActive(null);
                        ErrorLogger.INSTANCE.showInfo(R.string.wms_map_disabled);
                    } else {
                        mapManager.setActive(wmtsItem.getKey());
                    }
                    // notify that map updated
                    AppActions.INSTANCE.finishActivities();
                    break;
                // Other types, such as WFS, are ignored by a click.
                default:
                    break;
            }
        } catch (Exception e) {
            // notify user that problem came
            Logger4.e(e, "onItemSubClicked("+item+")");
            // The positive button calls onReinitializeClick, which reloads the map from its stored
            // values with a forced update.
            new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.problem_with_loading_wms_map)
                    .setPositive(R.string.reinitialize_map,
                            (DialogBuilder.OnClickListener) (d, v, which) -> onReinitializeClick(mapArgs, d, v, which)).show();
        }

        return Unit.INSTANCE;
    }

    /**
     * Returns Unit so it can be handed to KeyboardHelper.post as a lambda.
     */
    private Unit openItemDetail(FragmentArgs it) {
        getDualScreen()
                .showItemDetailAuto(it, 52);
        return Unit.INSTANCE;
    }

    /**
     * Dialog handler that reinitializes the map from its stored type, id, title and URL; the
     * dialog arguments are not used.
     */
    private boolean onReinitializeClick(WmsMapArgs m, DialogBuilder d, View v, int i) {
        addMapFromItem(m);
        return true;
    }

    /**
     * Builds the popup with fixed ids that handleMenuItem dispatches on: 0 details, 1 WMS layers,
     * 6 add to library, 2 center, 3 reinitialize, 4 disable, 5 remove. Details, reinitialize and
     * remove are always shown; layers, center and disable depend on the URL being enabled in
     * WsServiceManager.
     */
    private void showItemMenu(View v, FragmentArgs it) {
        // item to work with
        final WmsMapArgs wMap = (WmsMapArgs) it.data;

        // check if item is enabled
        boolean isItemEnabled = WsServiceManager.INSTANCE.isEnabled(wMap.getUrl());

        // create menu
        PopupMenuEx menu = new PopupMenuEx(activity, v);
        menu.addItem(0L, (Object) R.string.details, R.drawable.ic_info);

        // setup additional info layers
        if (wMap.getType() == Type.WMS && isItemEnabled) {
            menu.addItem(1L, (Object) R.string.wms_layers, R.drawable.ic_wms_layers);
        }

        // check if it is WSL service enabled
        if (ResourceUtils.getBool(R.bool.param_map_ws_support_wsl) &&
                ((wMap.getType() == Type.WMS && ResourceUtils.getBool(R.bool.wsl_support_wms)) ||
                        (wMap.getType() == Type.WMTS && ResourceUtils.getBool(R.bool.wsl_support_wmts)) ||
                        (wMap.getType() == Type.WFS && ResourceUtils.getBool(R.bool.wsl_support_wfs)))) {
            // Shown only when library support is on globally and also on for this map's type; WFS
            // is checked here even though this list only loads WMS and WMTS maps.
            menu.addItem(6L, (Object) R.string.wsl_service_add_to_library, R.drawable.ic_share);
        }

        // add center option
        if (isItemEnabled) {
            // Center is enabled only for the selected item, because handleMenuItem reads the
            // center of the manager's active map, not of this item.
            menu.addItem(2L, (Object) R.string.center_map, R.drawable.ic_center_to)
                    .setEnabled(it.isSelected());
        }
        // add init option
        menu.addItem(3L, (Object) R.string.reinitialize_map, R.drawable.ic_invert);

        // disable map if possible
        if (isItemEnabled) {
            // Disable is enabled only for the selected item, since it clears whatever map is
            // active for the type.
            menu.addItem(4L, (Object) R.string.disable, R.drawable.ic_hide)
                    .setEnabled(it.isSelected());
        }

        // check if item can be removed
        boolean canRemove = ResourceUtils.getBool(R.bool.params_ws_wms_defaults_deletable) ||
                !ResourceUtils.getString(R.string.params_ws_wms_defaults)
                        .contains(wMap.getId());
        // A map can be removed when default maps are deletable, or when its id does not appear, by
        // String.contains, in the resource string of default maps.
        menu.addItem(5L, (Object) R.string.remove, R.drawable.ic_delete).setEnabled(canRemove);

        // set item listener and show
        menu.setOnItemClickListener(si -> {
            return handleMenuItem(wMap, it, si);
        });
        menu.show();
    }

    /**
     * Dispatches on the menu ids assigned in showItemMenu and always returns true, so the context
     * menu closes after any choice, including unknown ids.
     */
    private Boolean handleMenuItem(WmsMapArgs m, FragmentArgs it, SpinnerItem sI) {
        int itId = (int) sI.getId();
        MapServiceManager mapManager = MapServiceManager
                .Companion
                .get(m.getType());

        if (itId == 0) {
            // show details
            if (m.getType() == Type.WMS) {
                // WMS details open in the dual screen; every other type opens the separate details
                // dialog.
                getDualScreen().showItemDetail2(it);
            } else {
                WsMapDetailsDialog.Companion.launch(activity, m);
            }
        } else if (itId == 6) {
            // Id 6 hands the map to the share dialog for adding it to the service library.
            ShareServiceDialog.INSTANCE.show(m);
        } else if (itId == 1) {
            // WMS layers
            getDualScreen().showItemDetailSingle(it, 51);
        } else if (itId == 2) {
            // center
            Location2 ici = mapManager.getActive().getCenter();
            // The center must be non-null and a valid longitude and latitude pair; otherwise a
            // warning about undefined coverage is shown and nothing moves.
            if (ici != null && JtsGeometryUtils
                    .INSTANCE
                    .isValid(ici.getLongitude(), ici.getLatitude())) {
                // map
                AppContext.INSTANCE.getMapView().centerOn(ici);
                AppActions.INSTANCE.finishActivities();
            } else {
                ErrorLogger.INSTANCE.showWarning(R.string.map_coverage_is_not_defined);
            }
        } else if (itId == 3) {
            // init
            addMapFromItem(m);

        } else if (itId == 4) {
            // uncheck the item
            it.setSelected(false);

            // disable the map in map manager
            mapManager.setActive(null);
            // refresh view
            refreshItems(false);

            // send info that map is disabled
            ErrorLogger.INSTANCE.showInfo(R.string.wms_map_disabled);

        } else if (itId == 5) {
            // remove
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setTitle(m.getName())
                    .setPositiveListener((d, v, which) -> removeMap(mapManager, m, d, v, which))
                    .show();
        }

        // close context menu
        return true;
    }

    /**
     * Confirmation handler of the delete dialog: removes the map from its type's manager, then
     * rebuilds the list.
     */
    private boolean removeMap(MapServiceManager mapManager, WmsMapArgs m,
            DialogBuilder d, View v, int i) {
        // remove map
        mapManager.remove(m, true);

        // refresh view
        refreshItems(true);
        return true;
    }

    @Override
    public void onStateViewBound(LoadingSwitcher switcher) {
        // The empty view's description embeds the add icon as an inline image tag, which is
        // formatted into the text and rendered through HtmlFormatter.
        String addImgTag = ImageTags
                .INSTANCE
                .getImageTag(R.drawable.ic_add);
        String info = ResourceUtils.getFormattedString(
                R.string.tab_ws_add_maps_desc_X,
                addImgTag);
        CharSequence transInfo = HtmlFormatter
                .formatHtml(info, InternalImageGetter.getInstance());
        switcher.showEmpty(R.drawable.var_panel_info_map_01,
                ResourceUtils.getString(R.string.nothing_here_yet),
                transInfo);
        // The empty-state action closes the activity, the same as the bottom bar.
        switcher.setAction(0, 0, this::closeActivity);
    }

    /**
     * Bottom bar handler set up in onTopContentBound.
     */
    private void onCloseClick(View v) {
        AppActions.INSTANCE.close(activity);
    }

    /**
     * Empty-state action handler set in onStateViewBound; it behaves the same as onCloseClick.
     */
    private void closeActivity(View view) {
        AppActions.INSTANCE.close(activity);
    }

    /**
     * Add map.
     *
     * @param type type of map to add
     * @param id identifier of map
     * @param title default map title
     * @param url URL of map
     */
    public void addMap(Type type, String id, String title, String url) {
        // A new map is added without forced update and is selected after the list reloads, which
        // runs the same toggle as a user click.
        showAddTaskDialog(type, id, title, url, false, true);
    }

    /**
     * Reinitialize map by preserved values.
     *
     * @param m map to work with
     */
    private void addMapFromItem(WmsMapArgs m) {
        // Reinitialization forces a full update and does not select the item afterwards, so the
        // active map does not change.
        showAddTaskDialog(m.getType(), m.getId(), m.getTitle(), m.getUrl(), true, false);
    }

    /**
     * Add map in background task and handle the result.
     *
     * @param type type of map
     * @param id identifier of map
     * @param title default title for map
     * @param url URL to initialize map
     * @param forceUpdate force full update of data
     * @param selectItem if true, item is selected after adding
     */
    private void showAddTaskDialog(Type type, String id, String title, String url,
            boolean forceUpdate, boolean selectItem) {
        // The task keeps its LoadState in a field written by doInBackground and read by
        // onPostExecute and handleReady.
        WorkerTaskDialog wtd = new WorkerTaskDialog();
        wtd.setTask(new TaskCallback() {

            // Stays null until doInBackground finishes; the result is only read after that, in
            // onPostExecute.
            private LoadState<WmsMapArgs> result = null;

            @Override
            public void doInBackground(TaskRunner tr) {
                result = MapServiceManager
                        .Companion
                        .get(type)
                        .addMap(id, title, url, forceUpdate);

            }

            @Override
            public void onPostExecute() {
                Logger4.d("onPostExecute(), result:" + result);

                // handle result
                if (result instanceof LoadState.Ready) {
                    // map is ready - reload list and notify user that map
                    // was added
                    reload(this::handleReady);
                    ErrorLogger.INSTANCE.showSuccess();
                } else {
                    // show error
                    LoadState.Error err = (LoadState.Error) result;
                    // Any result that is not Ready is treated as LoadState.Error, and its message
                    // is resolved against the activity before it is shown.
                    ErrorLogger.INSTANCE.showError(err.getMessage().get(activity));
                }
            }

            private void handleReady() {
                // This cast holds because handleReady is only handed to reload from the Ready
                // branch.
                LoadState.Ready r = (LoadState.Ready) result;
                applyMap((WmsMapArgs) r.getValue());
            }

            private void applyMap(WmsMapArgs m) {
                // show item detail if dual screen is allowed
                if (DualScreenFragment.isDualScreenAllowed(activity)) {
                    // The detail of the new map is opened only when the screen allows the dual
                    // layout.
                    showItemDetailFor(m);
                }

                // select item if required
                if (selectItem) {
                    FragmentArgs it = findItemById(m.getId());
                    if (it != null) {
                        // onItemClick toggles the map, so if the added map was already active this
                        // click switches it off.
                        onItemClick(it);
                    }
                }
            }
        });
        // The task dialog is shown under a fixed tag through the activity.
        activity.showDialog(wtd, "DIALOG_TAG_HANDLE_ADD_WMS");
    }

    /**
     * Opens the dual-screen detail of the map with the given id; does nothing if the id is not in
     * the current list.
     */
    private void showItemDetailFor(WmsMapArgs m) {
        // try to locate item with given identifier
        FragmentArgs it = findItemById(m.getId());
        if (it == null) {
            return;
        }

        // display item
        getDualScreen().showItemDetail2(it);
    }

    /**
     * Walks every group and item in list order and returns the first item whose map id equals the
     * given id, or null when the list is null, empty or has no match.
     */
    public FragmentArgs findItemById(String id) {
        List<PoiItem> groups = getItems();
        if (groups == null || groups.size() == 0) {
            return null;
        }

        for (int j = 0, jsize = groups.size(); j < jsize; j++){
            PoiItem group = groups.get(j);
            for (int i = 0, size = group.getItems().size(); i < size; i++) {
                FragmentArgs it = (FragmentArgs) group.getItems().get(i);
                WmsMapArgs m = (WmsMapArgs) it.data;
                if (m.getId().equals(id)) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread, and any MapsChanged event rebuilds the list so selection and
     * membership match the managers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEvents.MapsChanged event) {
        refreshItems(true);
    }

}
