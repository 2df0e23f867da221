/*
 * Builds an expandable list of web map providers and lets the user switch them on or off, inspect,
 * rename, reinitialize or remove them. loadGroups takes WMS providers, plus WMTS providers when a
 * resource flag allows, puts them in groups by group name ignoring case, and sorts groups and
 * items; prepareItem then marks each item active from its type's manager. A click toggles the
 * active provider on TaskExecutor, and a long click opens a popup whose choice is handled by its
 * numeric id. The pendingProvider field links the rename entry of that popup to onActivityResult.
 * The panel listens on the EventBus only between onStart and onStop2, and each selection change
 * reloads the list.
 */
package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.DialogBuilder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;
import com.dradenia.locus.maps.services.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class WebMapSourcesPanel extends ExpandableListPanel {

    /**
     * Label used for providers whose group name is empty, so they all land in one shared group
     * that the group comparator puts first.
     */
    private final String defaultGroupName = ResourceHelper.getString(R.string.various);
    /**
     * Puts the default group before every other group, then orders the rest by lowercased name;
     * for "Various" (the default), "beta" and "Alpha" the result is the default, "Alpha", "beta".
     */
    private final Comparator<Group2> groupComparator = (g1, g2) -> {
        if (g1.getName().equals(defaultGroupName))
            return -1;
        if (g2.getName().equals(defaultGroupName))
            return 1;
        return g1.getName().toString().toLowerCase().compareTo(g2.getName().toString().toLowerCase());
    };
    /**
     * Orders items within a group by lowercased title, so "abc" and "ABD" sort as abc, ABD
     * whatever their case.
     */
    private final Comparator<DualAdapterItemSub> itemComparator = (i1, i2) ->
            i1.getName().toString().toLowerCase().compareTo(i2.getName().toString().toLowerCase());

    /**
     * Static accessor that the anonymous GroupTask in handleMap uses to reach this panel's
     * hostActivity.
     */
    static HostActivity getHostActivity(WebMapSourcesPanel panel) {
        return panel.hostActivity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets onEvent receive Selection.Changed; it must stay paired with the
        // unregister in onStop2, or the bus keeps a reference to a stopped panel.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop2() {
        super.onStop2();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The panel adds no views of its own here; it hands itself to the host, which must implement
     * PanelHost or this cast throws.
     */
    @Override
    protected void onCreateContent(LinearLayout mainLayout) {
        ((PanelHost) hostActivity).attachPanel(this);
    }

    @Override
    protected List<Group2> loadGroups() {
        final List<Group2> groups = new ArrayList<>();

        // First pass over the WMS providers; the WMTS pass below repeats the same grouping steps
        // so both kinds can end up in one group.
        List<ProviderSimple> wmsList = WmsMapSource.manager.getInstance().getProviders();
        for (int i = 0, iCount = wmsList.size(); i < iCount; i++) {
            ProviderSimple provider = wmsList.get(i);
            final String providerId = provider.getKey();
            String groupName = provider.getGroupName();
            // An empty group name falls into the default group instead of making a group with a
            // blank title.
            if (groupName.isEmpty())
                groupName = defaultGroupName;

            // Linear search for a group with the same name ignoring case, so "Europe" and "europe"
            // share one group, which keeps the spelling of the provider that created it.
            Group2 group = null;
            for (int j = 0, jCount = groups.size(); j < jCount; j++) {
                Group2 tmp = groups.get(j);
                if (tmp.getName().toString().equalsIgnoreCase(groupName)) {
                    group = tmp;
                    break;
                }
            }
            if (group == null) {
                // A new group takes the provider's index in the current list as its id and a
                // folder icon.
                group = new Group2(groupName, i, groupName, IconLibrary.instance.createIcon(R.drawable.ic_folder).build());
                groups.add(group);
            }

            // The provider is stored on the item because prepareItem, onItemClick, showItemMenu
            // and findItem all cast item.provider back to ProviderSimple.
            DualAdapterItemSub item = new DualAdapterItemSub(provider.getId(), 0, provider.getTitle(), null);
            item.setIconRes(R.drawable.ic_wms);
            item.setKey(providerId);
            item.provider = provider;
            prepareItem(item);
            group.getChildren().add(item);
        }

        // WMTS providers appear only when this resource flag is true; otherwise the list holds WMS
        // entries alone.
        if (ResourceHelper.getBoolean(R.bool.param_map_ws_support_wmts)) {
            List<ProviderSimple> wmtsList = WmtsMapSource.manager.getInstance().getProviders();
            for (int i = 0, iCount = wmtsList.size(); i < iCount; i++) {
                ProviderSimple provider = wmtsList.get(i);
                final String providerId = provider.getKey();
                String groupName = provider.getGroupName();
                if (groupName.isEmpty())
                    groupName = defaultGroupName;

                Group2 group = null;
                for (int j = 0, jCount = groups.size(); j < jCount; j++) {
                    Group2 tmp = groups.get(j);
                    if (tmp.getName().toString().equalsIgnoreCase(groupName)) {
                        group = tmp;
                        break;
                    }
                }
                if (group == null) {
                    group = new Group2(groupName, i, groupName, IconLibrary.instance.createIcon(R.drawable.ic_folder).build());
                    groups.add(group);
                }

                DualAdapterItemSub item = new DualAdapterItemSub(provider.getId(), 0, provider.getTitle(), null);
                item.setIconRes(R.drawable.ic_wmts);
                item.setKey(providerId);
                item.provider = provider;
                prepareItem(item);
                group.getChildren().add(item);
            }
        }

        // Sorting happens after both passes, so groups and items are ordered the same way
        // whichever pass added them.
        Collections.sort(groups, groupComparator);
        for (int i = 0, iCount = groups.size(); i < iCount; i++)
            Collections.sort(groups.get(i).getChildren(), itemComparator);

        return groups;
    }

    @Override
    protected void prepareItem(DualAdapterItemSub item) {
        // Each item becomes a MENU item, and its active state comes from the manager for the
        // provider's type, asked by provider id.
        ProviderSimple provider = (ProviderSimple) item.provider;
        item.setType(DualAdapterItemSub.ItemType.MENU);
        ((ActivatableItem) item).setActive(MapProviderManager.Registry
                .getProvider(provider.getType())
                .isActive(provider.getId()));
    }

    @Override
    protected boolean onItemClick(DualAdapterItemSub item) {
        ProviderSimple provider = (ProviderSimple) item.provider;
        // When the map manager reports the provider as not usable, the click is consumed without
        // toggling anything.
        if (!AppContext.getInstance().getMapManager().canUse(provider))
            return true;

        // The toggle runs as a task on the host activity, and the click returns true at once,
        // before the task finishes.
        TaskExecutor.executor.execute(hostActivity, () -> {
            try {
                MapProviderManager<?> mgr = MapProviderManager.Registry.getProvider(provider.getType());
                switch (provider.getType()) {
                    // For WMS, an active source is switched off; an inactive valid one is made
                    // active; an invalid one is opened in the adapter on the progress handler
                    // rather than activated. The first two cases close the host activity.
                    case WMS: {
                        WmsProvider wmsSource = new WmsProvider(provider.getId());
                        if (mgr.isActive(wmsSource.getId())) {
                            mgr.setActiveId(null);
                            Messages.INSTANCE.showToast(R.string.wms_map_disabled);
                            hostActivity.finish();
                        } else if (wmsSource.isValid()) {
                            mgr.setActiveId(provider.getId());
                            Messages.INSTANCE.showToast(R.string.process_successful);
                            hostActivity.finish();
                        } else {
                            ProgressHandler.INSTANCE.execute(() -> {
                                getAdapter().openItem(item, 52);
                                return kotlin.Unit.INSTANCE;
                            });
                        }
                        break;
                    }
                    // WMTS has no validity check: the provider is switched off if active and made
                    // active otherwise, and in both cases every activity is finished.
                    case WMTS: {
                        WmtsProvider wmtsSource = new WmtsProvider(provider.getId());
                        if (mgr.isActive(wmtsSource.getId())) {
                            mgr.setActiveId(null);
                            Messages.INSTANCE.showToast(R.string.wms_map_disabled);
                        } else {
                            mgr.setActiveId(wmtsSource.getId());
                        }
                        AppLauncher.INSTANCE.finishAll();
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception from either branch is logged, and a question dialog offers to
                // reinitialize the same provider through handleMap.
                Logger4.e(e, "onItemSubClicked(" + item + ")");
                new DialogBuilder(hostActivity, DialogBuilder.DialogType.QUESTION)
                        .setMessage(R.string.problem_with_loading_wms_map)
                        .setPositive(R.string.reinitialize_map, (dialog, view, which) -> {
                            reinitialize(provider);
                            return true;
                        }).show();
            }
            return kotlin.Unit.INSTANCE;
        });
        return true;
    }

    @Override
    protected void onCreateEmptyView(EmptyStateBuilder builder) {
        // Empty state shows an illustration, a title and a description with an add icon, and the
        // host then gets to apply the builder too.
        builder.setEmpty(R.drawable.ill_empty,
                new EmptyState.Text(R.string.nothing_here_yet),
                new EmptyState.Text(R.string.tab_ws_add_maps_desc_X,
                        new EmptyState.TextPart[]{new EmptyState.TextPart.IconAction(R.drawable.ic_add)}));
        ((PanelHost) hostActivity).applyEmptyState(builder);
    }

    /**
     * Provider of the last long-pressed item, set by showItemMenu and read and cleared by the
     * rename branch of onActivityResult.
     */
    private ProviderSimple pendingProvider = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // result of the rename dialog
        if (requestCode == 12040) {
            // When no name comes back, nothing is renamed and the list is not refreshed, but
            // pendingProvider is still cleared below.
            String providerName = ActivityLauncher.getResultString(resultCode, intent);
            if (pendingProvider != null && providerName != null) {
                // Each offline layer of the pending provider gives its capabilities from its own
                // source, or from the type's manager when the entry is null; each non-null
                // document gets the new name. With no layers, nothing is renamed but the list
                // still refreshes.
                for (OfflineMapLayer layer : AppContext.getMapScreen().getOfflineLayers(pendingProvider.getId())) {
                    CapabilitiesDocument doc;
                    if (layer != null)
                        doc = layer.getSource().getCapabilities();
                    else
                        doc = MapProviderManager.Registry.getProvider(pendingProvider.getType()).getCapabilities(pendingProvider);
                    if (doc != null)
                        MapProviderManager.Registry.setCapabilities(doc, providerName);
                }
                refresh(true);
            }
            // Cleared in every case, so a later result cannot rename a provider from an older
            // menu.
            pendingProvider = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected ExpandableItemAdapter.LongClickListener getLongClickListener() {
        // Each long press goes to showItemMenu, which also records the provider for a rename.
        return (view, item) -> showItemMenu(view, item);
    }

    private void showItemMenu(View parent, DualAdapterItemSub item) {
        final ProviderSimple provider = (ProviderSimple) item.provider;
        pendingProvider = provider;
        // Active state here comes from the map manager; it decides the layers, center and disable
        // entries.
        boolean active = AppContext.getInstance().getMapManager().isActive(provider);
        OptionsPopup mnu = new OptionsPopup(hostActivity, parent);

        // Entries appear in the order they are added; their ids 0 to 7 are what the click listener
        // below compares.
        mnu.addItem(0, R.string.details, R.drawable.ic_info);
        // The layers entry is offered only for a WMS provider that is currently active.
        if (provider.getType() == Type.WMS && active) {
            mnu.addItem(1, R.string.wms_layers, R.drawable.ic_wms_layers);
        }
        mnu.addItem(7, R.string.rename, R.drawable.ic_text);
        // Sharing to the library needs the global flag and the flag for the provider's own type; a
        // WFS provider qualifies only through the WFS flag.
        if (ResourceHelper.getBoolean(R.bool.param_map_ws_support_wsl)
                && (provider.getType() == Type.WMS && ResourceHelper.getBoolean(R.bool.wsl_support_wms)
                || provider.getType() == Type.WMTS && ResourceHelper.getBoolean(R.bool.wsl_support_wmts)
                || provider.getType() == Type.WFS && ResourceHelper.getBoolean(R.bool.wsl_support_wfs))) {
            mnu.addItem(6, R.string.wsl_service_add_to_library, R.drawable.ic_share);
        }
        // Center and disable appear only for an active provider and are disabled when the item is
        // not checkable.
        if (active)
            mnu.addItem(2, R.string.center_map, R.drawable.ic_center_to).setEnabled(item.isCheckable());
        mnu.addItem(3, R.string.reinitialize_map, R.drawable.ic_invert);
        if (active)
            mnu.addItem(4, R.string.disable, R.drawable.ic_hide).setEnabled(item.isCheckable());
        // Removal is allowed when defaults may be deleted or the id is not found in the defaults
        // string; contains tests substrings, so an id that is part of a longer default id is also
        // held back.
        boolean canDelete = ResourceHelper.getBoolean(R.bool.params_ws_wms_defaults_deletable)
                || !ResourceHelper.getString(R.string.params_ws_wms_defaults).contains(provider.getId());
        mnu.addItem(5, R.string.remove, R.drawable.ic_delete).setEnabled(canDelete);

        mnu.setOnItemClickListener(e -> {
            // Dispatches on the entry id; each branch uses the manager for the provider's type.
            int val = (int) e.getId();
            MapProviderManager mgr = MapProviderManager.Registry.getProvider(provider.getType());
            if (val == 0) {
                // Details refresh the WMS item in the adapter, while other types open the edit
                // action.
                if (provider.getType() == Type.WMS)
                    getAdapter().refreshItem(item);
                else
                    ProviderActions.editAction.edit(hostActivity, provider);
            } else if (val == 6) {
                ShareDialogFragment.shareAction.share(provider);
            } else if (val == 1) {
                getAdapter().showItemMenu(item, 51);
            } else if (val == 7) {
                // Request code 12040 is what onActivityResult checks to treat the returned string
                // as the new name.
                ActivityLauncher.Request r = new ActivityLauncher.Request(12040);
                r.setProviderName(provider.getTitle());
                ActivityLauncher.start(this, r);
            } else if (val == 2) {
                // Centering needs non-null bounds with valid corners; then the map view zooms to
                // them and the map is shown, otherwise a coverage warning appears.
                RectD bb = mgr.getProviderInfo().getBounds();
                if (bb != null && JtsGeometryUtils.Helper.isValid(bb.getTopLeft(), bb.getBottomRight())) {
                    AppContext.getMapScreen().getMapView().zoomToBounds(bb);
                    AppLauncher.INSTANCE.showMap(hostActivity);
                } else {
                    Messages.INSTANCE.showWarning(R.string.map_coverage_is_not_defined);
                }
            } else if (val == 3) {
                reinitialize(provider);
            } else if (val == 4) {
                ((ActivatableItem) item).setActive(false);
                mgr.setActiveId(null);
                refresh(false);
                Messages.INSTANCE.showToast(R.string.wms_map_disabled);
            } else if (val == 5) {
                // Removal waits for confirmation, then removes the provider through its manager
                // and reloads the list.
                new DialogBuilder(hostActivity, DialogBuilder.DialogType.DELETE)
                        .setMessage(provider.getTitle())
                        .setPositiveAction((dialog, view1, which) -> {
                            mgr.remove(provider, true, true);
                            refresh(true);
                            return true;
                        }).show();
            }
            return true;
        });
        mnu.show();
    }

    /**
     * Adds a new source: it loads without reinitializing, and autoEnable makes a click on the new
     * item once loading succeeds.
     */
    public void addProvider(Type type, String url, String layers, String title) {
        handleMap(type, url, layers, title, false, true);
    }

    private void reinitialize(ProviderSimple item) {
        // The arguments are passed on in this order: type, url, layers, title, then reinitialize set
        // and autoEnable cleared. handleMap receives them as type, url, layers, title.
        handleMap(item.getType(), item.getUrl(), item.getLayers(), item.getTitle(), true, false);
    }

    /**
     * Loads a provider in a background task shown in a TaskDialog and then updates the panel;
     * reinitialize and autoEnable are captured by the task below.
     */
    private void handleMap(final Type type, final String url, final String layers, final String title, boolean reinitialize, boolean autoEnable) {
        Logger4.d("handleMap(" + type + ", " + url + ")...");

        TaskDialog dlg = new TaskDialog();
        dlg.setTask(new GroupTask() {

            LoadResult<ProviderSimple> result = null;

            @Override
            public void doInBackground(TaskContext helper) {
                // Runs off the main thread; the manager for the given type loads from url, layers
                // and title and returns a success or a failure.
                result = MapProviderManager.Registry.getProvider(type).load(url, layers, title, reinitialize);
            }

            @Override
            public void onPostExecute() {
                Logger4.d("onPostExecute(), result:" + result);

                // On success the work waits for whenLoaded before handling the provider; any other
                // result is taken as a failure and its message shown.
                if (result instanceof LoadResult.Success) {
                    whenLoaded(this::handleSuccess);
                    Messages.INSTANCE.hideProgress();
                } else {
                    Messages.INSTANCE.showError(((LoadResult.Failure) result).getMessage());
                }
            }

            void handleSuccess() {
                ProviderSimple provider = ((LoadResult.Success<ProviderSimple>) result).getValue();
                handleProvider(provider);
            }

            private void handleProvider(ProviderSimple provider) {
                // In dual-pane layout the item for the loaded provider is refreshed in place.
                if (PanelHelper.isDualPane(getHostActivity(WebMapSourcesPanel.this)))
                    refreshProvider(provider);

                // With autoEnable, the freshly loaded item goes through onItemClick, which
                // activates it the same way a user tap would; if it is not in the cached list,
                // nothing happens.
                if (autoEnable) {
                    DualAdapterItemSub item = findItem(provider.getId());
                    if (item != null) {
                        WebMapSourcesPanel.this.onItemClick(item);
                    }
                }
            }
        });
        hostActivity.showDialog(dlg, "DIALOG_TAG_HANDLE_ADD_WMS");
    }

    private void refreshProvider(ProviderSimple provider) {
        // A provider that is not in the cached groups is skipped without error.
        DualAdapterItemSub item = findItem(provider.getId());
        if (item == null)
            return;
        getAdapter().refreshItem(item);
    }

    private DualAdapterItemSub findItem(String providerId) {
        // Scans the cached groups in order and returns the first item whose provider id matches,
        // or null when the cache is null, empty or has no match.
        List<Group2> data = getCachedGroups();
        if (data != null && data.size() != 0) {
            for (int i = 0, iCount = data.size(); i < iCount; i++) {
                Group2 group = data.get(i);
                for (int j = 0, jCount = group.getChildren().size(); j < jCount; j++) {
                    DualAdapterItemSub item = (DualAdapterItemSub) group.getChildren().get(j);
                    if (((ProviderSimple) item.provider).getId().equals(providerId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Delivered on the main thread, each selection change reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Selection.Changed event) {
        refresh(true);
    }

    @Override
    protected boolean showsToolbar() {
        // The panel asks the base class to show no toolbar.
        return false;
    }
}
