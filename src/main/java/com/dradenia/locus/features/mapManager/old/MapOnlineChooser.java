package com.dradenia.locus.features.mapManager.old;

import app.DialogBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.mapManager.details.OnlineMapDetailsDialog;
import com.dradenia.locus.gui.fragments.MainCloseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ActivityNavigator;
import o.ActivityProvider;
import app.AddGroupedProvidersAction;
import app.AddSourceGroupsAction;
import app.AppActions;
import o.AppContext;
import o.AppSettings;
import app.CancelSubscriptionListener;
import app.ChildOptionsImpl;
import app.ChooserOptions;
import o.ClassResolver;
import app.ClearCacheListener;
import app.ColoredHintView;
import app.ContinueListener;
import app.CountryCatalog;
import app.DateFormatter;
import app.DebugSetting;
import app.Dialog2;
import app.Dialog3;
import app.DownloadCallbacks;
import app.DownloadCompleteCallback;
import app.EmptyClickListener;
import o.EmptyStateItem;
import o.ErrorLogger;
import app.EventDispatcher;
import app.EventHandler;
import app.FeatureFlags;
import app.FeatureFlags2;
import app.FeatureIds;
import app.FinishRunnable;
import app.FloatingActionMenu;
import app.FontResolver;
import o.FragmentArgs;
import app.HintActions;
import app.IconCatalog;
import app.IconLoader;
import app.ItemComparator;
import o.LoadingSwitcher;

import app.MapDownloader;
import app.MapEventBuilder;
import app.MapProvider;
import app.MenuItemListener;
import o.NumberParser;
import app.OfflineFileRegistry;
import app.OfflineMapManager;
import o.PoiItem;
import app.ProviderStore;
import app.RecentMaps;
import app.ReopenRunnable;
import o.ResourceUtils;
import app.ShortenNamesAction;
import app.ShowUnfinishedAction;
import app.SizeFormatter;
import o.SpinnerItem;
import app.ValidityDialog;
import app.ViewBinder;
import app.VoidResult;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;

public class MapOnlineChooser extends MapChooserWithModes {

    /** Currently active map type id. */
    private final int activeTypeId;
    /** Selected map provider id. */
    private int selectedProviderId;


    public MapOnlineChooser() {
        // Snapshot taken at construction; isActive in createItem compares against this value, not
        // the current active map.
        activeTypeId = AppContext.getMap().getActiveTypeId();
    }

    @Override
    public void onCreate6(Bundle bundle) {
        super.onCreate6(bundle);
        // Registration pairs with the unregister in onDestroy4; events arrive on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy4() {
        super.onDestroy4();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getDefaultDisplayMode() {
        // Mode 2001 is the default display mode.
        return 2001;
    }

    @Override
    public List<PoiItem> buildItemList() {
        List<PoiItem> categories = new ArrayList();

        // build map categories for current display mode
        int mode = saveExpandState();
        if (mode == 2001) {
            shortenLongNames(categories);
        } else if (mode == 2003) {
            addGroupedProviders(categories);
        } else if (mode == 2004) {
            addSourceGroups(categories);
        } else if (mode == 2005) {
            addRecentAndPopular(categories);
        }

        // compare children items
        ItemComparator itemComp = ItemComparator.INSTANCE;
        // Walks backwards so removing index i does not shift items that are still unvisited.
        // Categories with no children are dropped; the others get their children sorted.
        for (int i=categories.size()-1; i>=0; i--) {
            List<FragmentArgs> subItems = categories.get(i).getItems();
            if (subItems.size() == 0) {
                categories.remove(i);
            } else {
                Collections.sort(subItems, itemComp);
            }
        }

        // compare categories
        Collections.sort(categories);

        // return created categories
        return categories;
    }

    private static int compareItems(FragmentArgs lhs, FragmentArgs rhs) {
        // Items sort by sortOrder first, then by numeric id. For example, with equal orders, ids
        // "9" and "12" give 9 before 12, not the string order.
        int lhsO = NumberParser.toInt(lhs.sortOrder);
        int rhsO = NumberParser.toInt(rhs.sortOrder);
        if (lhsO < rhsO) {
            return -1;
        } else if (lhsO > rhsO) {
            return 1;
        }

        int lhsId = NumberParser.parseInt(lhs.getId());
        int rhsId = NumberParser.parseInt(rhs.getId());
        if (lhsId < rhsId) {
            return -1;
        } else if (lhsId > rhsId) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onTopContentBound(LinearLayout container) {
        // check if any unfinished map exists
        if (!OfflineMapManager.isActive()) {
            if (OfflineMapManager.getUnfinishedMap() != null) {
                ColoredHintView.INSTANCE.show(
                        container,
                        "",
                        new ShowUnfinishedAction(this)
                );
            } else {
                ColoredHintView.INSTANCE.show(
                        container,
                        ResourceUtils.getString(R.string.chv_map_manager_online_download),
                        HintActions.DOWNLOAD);
            }
        }
    }

    private VoidResult configureUnfinishedDialog(ColoredHintView hintView) {
        hintView.setTextSec(
                ResourceUtils.format(R.string.unfinished_offline_map_X_exist,
                        OfflineMapManager.getUnfinishedName()));
        hintView.setButton(R.string.continu, new ContinueListener(this));
        return VoidResult.INSTANCE;
    }

    private VoidResult continueUnfinishedMap() {
        OfflineMapManager.continueUnfinished(activity);
        return VoidResult.INSTANCE;
    }

    private static VoidResult configureTapHint(ColoredHintView hintView) {
        hintView.setTextSec(
                ResourceUtils.formatWithIcon(R.string.tap_X_to_download_online_map, R.drawable.ic_more_ver));
        return VoidResult.INSTANCE;
    }

    @Override
    public void onBottomContentBound(LinearLayout container) {
        ViewBinder.INSTANCE.bind(getOwnerView());
        View.inflate(getViewContext(), R.layout.view_floating_menu_br, container);
        setupEmptyButton((FloatingActionMenu) container.findViewById(R.id.fam));
    }

    /**
     * Add providers grouped by their group and shorten titles that list too many items.
     * @param categories list of categories that are filled and checked.
     */
    private void shortenLongNames(final List<PoiItem> categories) {
        FontResolver.INSTANCE.runAsync(true, new ShortenNamesAction(this, categories));

        PoiItem category;
        for (int i = 0, size = categories.size(); i < size; i++) {
            category = categories.get(i);
            // Null or empty titles are left as they are.
            if ((category.getTitle() == null) ||
                    (category.getTitle().length() == 0)) {
                continue;
            }

            // check number of ','
            int len = category.getTitle().length();
            int count = 0;
            for (int j=0; j<len; j++) {
                if (category.getTitle().charAt(j) == ',') {
                    count++;
                }
                if (count > 3) {
                    break;
                }
            }
            if (count > 3) {
                category.setTitle(activity.getString(R.string.various));
            }
        }
    }

    private VoidResult addProvider(final List<PoiItem> categories, MapProvider provider) {
        PoiItem category = null;
        for (PoiItem checkEntry : categories) {
            if (checkEntry.getId().equals(provider.getGroupId())) {
                category = checkEntry;
                break;
            }
        }

        // create category IF needed
        if (category == null) {
            category = new PoiItem(provider.getGroupId(),
                    provider.getOrder(), provider.getGroupId(),
                    FontResolver.INSTANCE.getTitle(provider.getGroupId()));
            categories.add(category);
        } else {
            // A category keeps the lowest order of its providers. For example, providers with
            // orders 5 then 2 leave the category at 2.
            category.setOrder(Math.min(category.getOrder(), provider.getOrder()));
        }

        // add tags
        String[] countries = provider.getCountryNames();
        for (String country : countries) {
            // The default country is never added as a tag.
            if (country.equals(CountryCatalog.INSTANCE.getDefaultCountryId())) {
                continue;
            }

            category.addTag(country, true);
        }

        // add item
        category.getItems().add(createItem(provider, 2001));
        return VoidResult.INSTANCE;
    }

    private void addGroupedProviders(final List<PoiItem> categories) {
        FontResolver.INSTANCE.runAsync(true, new AddGroupedProvidersAction(this, categories));
    }

    private VoidResult addProviderCountries(final List<PoiItem> categories, MapProvider provider) {
        String[] countries = provider.getCountryNames();
        for (int j = 0, jSize = countries.length; j < jSize; j++) {
            addCountryProvider(categories, provider, countries[j]);
        }
        return VoidResult.INSTANCE;
    }

    private void addCountryProvider(final List<PoiItem> categories, MapProvider provider, String
            countryName) {
        PoiItem category = null;
        for (int k = 0, kSize = categories.size(); k < kSize; k++) {
            PoiItem checkEntry = categories.get(k);
            // Case-insensitive match, so "europe" joins an existing "Europe" category; a new
            // category takes the spelling of the first provider that names it.
            if (checkEntry.getId().equalsIgnoreCase(countryName)) {
                category = checkEntry;
                break;
            }
        }

        // create category IF needed
        if (category == null) {
            // Default country -102, "World" -101, "Europe" -100, and every other country 0. Later
            // checks win, so a default id equal to "Europe" ends at -100.
            int order = 0;
            if (countryName.equals(CountryCatalog.INSTANCE.getDefaultCountryId())) {
                order = -102;
            }
            if (countryName.equals("World")) {
                order = -101;
            }
            if (countryName.equals("Europe")) {
                order = -100;
            }
            category = new PoiItem(countryName, order, countryName,
                    OfflineFileRegistry.getIcon(countryName));
            categories.add(category);
        }

        // add provider as child
        category.getItems().add(createItem(provider, 2003));
    }

    private void addSourceGroups(final List<PoiItem> categories) {
        FontResolver.INSTANCE.runAsync(true, new AddSourceGroupsAction(this, categories));
    }

    private VoidResult addProviderIds(final List<PoiItem> categories, MapProvider provider) {
        int[] ids = provider.getCountryIds();
        for (int cnt : ids) {
            addProviderById(categories, provider, cnt);
        }
        return VoidResult.INSTANCE;
    }

    private void addProviderById(final List<PoiItem> categories, MapProvider provider, int
            countryId) {
        // create category if needed
        String categoryId = String.valueOf(countryId);
        PoiItem category = null;
        String name;

        for (PoiItem checkEntry : categories) {
            if (checkEntry.getId().equals(categoryId)) {
                category = checkEntry;
                break;
            }
        }

        // if category does not exists create new
        if (category == null) {
            name = CountryCatalog.INSTANCE.getCountryName(countryId);
            // The country id doubles as the category order.
            category = new PoiItem(categoryId, countryId, name,
                    IconLoader.INSTANCE.load(CountryCatalog.INSTANCE.getCountryCode(countryId)).getImage());
            categories.add(category);
        }

        // add provider to category
        category.getItems().add(createItem(provider, 2004));
    }

    private void addRecentAndPopular(final List<PoiItem> categories) {
        int maxRecentCount = 5;
        int maxPopularCount = 25;

        // create category for last used items
        PoiItem cItemRecent = new PoiItem("0", 0, ResourceUtils.getString(R
                .string.last_used), null);
        cItemRecent.setType(PoiItem.ItemType.HEADER);
        cItemRecent.setSelectable(false);
        addRecentEntries(cItemRecent, maxRecentCount, RecentMaps.INSTANCE.getRecent());
        if (cItemRecent.getItems().size() > 0) {
            categories.add(cItemRecent);
        }

        // create category for most used items
        PoiItem cItemMost = new PoiItem("1", 1, ResourceUtils.getString(R
                .string.most_used), null);
        cItemMost.setType(PoiItem.ItemType.HEADER);
        cItemMost.setSelectable(false);
        addRecentEntries(cItemMost, maxPopularCount, RecentMaps.INSTANCE.getMostUsed());
        if (cItemMost.getItems().size() > 0) {
            categories.add(cItemMost);
        }
    }

    private void addRecentEntries(PoiItem category, int maxCount,
                                  List<RecentMaps.Entry> listSource) {
        if (listSource.size() == 0) {
            return;
        }

        // add recent items
        int counter = 0;
        for (RecentMaps.Entry reItem : listSource) {
            // Stops once maxCount items are added: 5 for the recent header, 25 for the most used
            // one.
            if (counter == maxCount) {
                break;
            }
            MapProvider provider = FontResolver.INSTANCE.findProvider(reItem.getProviderId());
            if (provider != null && provider.isAvailable()) {
                FragmentArgs recentItem = createItem(provider, 2004);
                if (recentItem != null) {
                    // This overrides the provider order set in createItem, so entries keep their
                    // position in the source list.
                    recentItem.sortOrder = counter;
                    category.getItems().add(recentItem);
                    // The counter only grows for items actually added, so missing or unavailable
                    // providers do not use up the limit.
                    counter++;
                }
            }
        }
    }

    private FragmentArgs createItem(MapProvider provider, int mode) {
        // Everything is wrapped because the lookup below can throw checked throwables; they are
        // rethrown unchanged through sneakyThrow.
        try {
            FragmentArgs item = null;
            boolean isActive = provider.getTypeId() == activeTypeId;
            if (mode == 2001) {
                item = createProviderItem(provider, isActive);
            } else if (mode == 2003) {
                item = createCountryItem(provider, isActive);
            } else if (mode == 2004) {
                item = createSourceItem(provider, isActive);
            }

            // if item not exists end here
            if (item == null) {
                return null;
            }

            if (ProviderStore.isStoreProvider(provider)) {
                item.setIcon(DateFormatter.INSTANCE.wrap(
                        IconCatalog.INSTANCE.getDrawable(R.drawable.ic_store)
                ));
            }

            // Both bounds are shown shifted by 8, e.g. a provider with zooms 8 to 25 shows "0 -
            // 25" minus 8 on each side, giving "0 - 17".
            if (FeatureFlags2.SHOW_ZOOMS) {
                String s = ResourceUtils.getString(R.string.zooms) +
                        ": " + (provider.getZoomMin() - 8) +
                        " - " + (provider.getZoomMax() - 8);
                item.setExtraText(s, false);
            }

            // append provider id if the setting is enabled
            Object settings = ((Class) ClassResolver.resolve('\0', 4, 4)).getField("\u0269").get(null);
            DebugSetting debugSetting;
            // Method.invoke wraps a throwable from the target in another exception, so its cause
            // is rethrown when present; a failure without a cause is rethrown as is.
            try {
                debugSetting = (DebugSetting) ((Class) ClassResolver.resolve('\0', 4, 4))
                        .getMethod("\u0399", null).invoke(settings, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (debugSetting.isEnabled()) {
                item.setExtraText(" (" + provider.getTypeId() + ")", false);
            }

            // set another parameters
            item.setCurrent(isActive);
            // The provider order becomes the first sort key in compareItems; addRecentEntries
            // replaces it afterwards.
            item.sortOrder = provider.getOrder();
            return item;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static FragmentArgs createProviderItem(MapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        // countries
        StringBuilder sb = CountryCatalog.INSTANCE.buildCountryNames(provider.getCountryIds());
        item.setTitle(sb.toString());
        return item;
    }

    private static FragmentArgs createCountryItem(MapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        StringBuilder sb = CountryCatalog.INSTANCE.buildCountryNames(provider.getCountryIds());
        sb.append(" (").append(provider.getGroupId()).append(")");
        item.setTitle(sb.toString());
        // title
        item.setTitle(FontResolver.INSTANCE.getTitle(provider.getGroupId()));
        return item;
    }

    private static FragmentArgs createSourceItem(MapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        item.setTitle(CountryCatalog.INSTANCE.appendCountries(new StringBuilder(),
                provider.getCountryNames(), false) + " (" + provider.getGroupId() + ")");
        item.setTitle(FontResolver.INSTANCE.getTitle(provider.getGroupId()));
        return item;
    }

    private static FragmentArgs createBaseItem(MapProvider provider, boolean isActive) {
        // The item id is the provider type id as text; compareItems and isItemLocked parse it back
        // to an int.
        FragmentArgs item = new FragmentArgs(String.valueOf(provider.getTypeId()), 0, provider.getName(), null);
        item.setType(FragmentArgs.ItemType.MENU);
        // showContextMenu, isItemLocked and onContextMenuAction cast this back to MapProvider.
        item.data = provider;
        item.setCurrent(isActive);
        return item;
    }

    @Override
    public boolean isItemLocked(FragmentArgs item) {
        int action = NumberParser.parseInt(item.getId());
        if (action != 1311) {
            MapProvider provider = (MapProvider) item.data;
            startDownload(provider);
            return true;
        } else {
            return true;
        }
    }

    private void startDownload(MapProvider provider) {
        // stop here if the purchase handling takes care of the provider
        if (AppContext.getApp().getPurchases().handleProvider(activity, provider)) {
            return;
        }

        // download provider
        MapDownloader.INSTANCE.download(activity, provider.getTypeId(), false, new
                DownloadCompleteCallback(this));
    }

    private VoidResult onDownloadConfirmed(EmptyStateItem item, MapProvider provider) {
        // Auto-confirm items start the download right away; the others show a confirmation first.
        if (item.isAutoConfirm()) {
            MapDownloader.INSTANCE.downloadProvider(
                    activity,
                    provider,
                    AppContext.getMap(),
                    true,
                    MapDownloader.Mode.NORMAL,
                    DownloadCallbacks.DEFAULT
            );
        } else {
            MapDownloader.INSTANCE.showDownloadConfirm(item, provider);
        }
        return VoidResult.INSTANCE;
    }

    private static VoidResult refreshMapCache(Boolean isSuccess) {
        // Auto-unboxing means a null Boolean throws here.
        if (isSuccess) {
            AppActions.INSTANCE.refresh();
        }
        return VoidResult.INSTANCE;
    }

    private void showProvider(MapProvider provider) {
        // if provider is locked throw error dialog
        if (provider.isLocked()) {
            ErrorLogger.INSTANCE.showError(R.string.online_provider_locked);
        } else {
            if (!MapDownloader.INSTANCE.isLocked(provider)) {
                OnlineMapDetailsDialog.Companion.show(activity, provider.getTypeId(), 2);
            } else {
                OfflineMapManager.openProvider(activity, provider.getTypeId());
            }
        }
    }

    @Override
    public ChooserOptions.ChildOptions createChildOptions() {
        return new ChildOptionsImpl(this);
    }

    private void showContextMenu(final View anchorView, final FragmentArgs item) {
        final MapProvider provider = (MapProvider) item.data;

        // prepare menu
        PopupMenuEx menu = new PopupMenuEx(activity, anchorView);
        menu.addItem(0, R.string.details, R.drawable.ic_info);
        // Menu ids are cast to int in onContextMenuAction.
        menu.addItem(2l, R.string.download, R.drawable.ic_map_download);

        // if is store provider, add menu for it
        if (ProviderStore.isStoreProvider(provider)) {
            menu.addItem(3, R.string.locus_shop, R.drawable.ic_store);
        }

        // if timeout value is available
        if ((provider.getCache().getDefaultTimeout() > 0) && (provider.getCache().isTimeoutSet())) {
            String s = ResourceUtils.getString(R.string.set) + " '" +
                    ResourceUtils.getString(R.string.cache_timeout) + "'";
            menu.addItem(4, s, R.drawable.ic_set_valid_for);
            menu.addItem(5, R.string.clear_cache, R.drawable.ic_delete);
        }

        // add hide item if needed
        menu.addItem(6, R.string.hide, R.drawable.ic_hide);

        // add Wanderreitkarte subscription items
        if (provider.getTypeId() == 64) {
            menu.addItem(7, R.string.prepaid, R.drawable.ic_warning);
            String subId = (String) AppSettings.INSTANCE.getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "");
            // Cancelling is offered only when a subscription value is stored.
            if (subId.length() > 0) {
                menu.addItem(8, R.string.cancel_subscription, R.drawable.ic_warning);
            }
        }

        // on item selected
        menu.setFilter(new MenuItemListener(this, item, provider));
        menu.show();
    }

    private Boolean onContextMenuAction(final FragmentArgs item, final MapProvider provider, final SpinnerItem mi) {
        int selectedItem = (int) mi.getId();
        if (selectedItem == 0) {
            getItemAdapter().notifyItemChanged(item);
        } else if (selectedItem == 2) {
            showProvider((MapProvider) item.data);
        } else if (selectedItem == 3) {
            ProviderStore.openStore(provider, activity);
        } else if (selectedItem == 4) {
            // show dialog for timeout
            int timeout = provider.getCache().getTimeout();
            // When the timeout equals the maximum, the dialog starts empty; an empty result resets
            // the timeout in onActivityResult2.
            String tout = "";
            if (timeout != provider.getCache().getMaxTimeout()) {
                tout = String.valueOf(timeout);
            }

            // store to save, which provider is currently under edit
            selectedProviderId = provider.getTypeId();

            // show validity dialog
            ValidityDialog.Builder tdb = new ValidityDialog.Builder(0);
            tdb.setIcon(R.drawable.ic_hide);
            tdb.setTitle(mi.getTitle().toString());
            tdb.setValue(tout);
            tdb.setFlag(true);
            tdb.setHint(ResourceUtils.getString(R.string.set_validity_of_map_tiles));
            tdb.setType(2);
            ValidityDialog.show(this, tdb);
        } else if (selectedItem == 5) {
            new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
                    .setTitle(R.string.clear_online_map_cache)
                    .setPositive(R.string.clear, new ClearCacheListener(this,
                            provider)).show();

        } else if (selectedItem == 6) {
            // Hides the provider and removes its row without rebuilding the list.
            provider.setVisible(false);
            removeItem(item);
        } else if (selectedItem == 7) {
            startActivityForResult(new Intent(activity, ValidityDialog.class), 64);
        } else if (selectedItem == 8) {
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(AppSettings.INSTANCE.getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION",
                            ""))
                    .setConfirmListener(new CancelSubscriptionListener(this))
                    .show();
        }
        return true;
    }

    private boolean onHideProvider(final MapProvider provider,
                                   Dialog2 dialog2, View view, int action) {
        provider.hide();
        // Local data is removed by map id after hiding.
        MapDownloader.INSTANCE.removeLocal(activity, provider.getMapId(), false);
        return true;
    }

    private boolean onCancelSubscription(Dialog2 dialog2, View view, int action) {
        // remove saved key
        String SP_OSM_WANDERREITKARTE_SUBSCRIPTION = "KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION";
        // Clearing the key to an empty string hides the cancel entry in the context menu.
        AppSettings.INSTANCE.setString(SP_OSM_WANDERREITKARTE_SUBSCRIPTION, "");

        // restart tool
        activity.finish();
        handler.postDelayed(FinishRunnable.INSTANCE, 1000);

        return true;
    }

    @Override
    public void onItemInfo(FragmentArgs item) {

    }

    /**
     * Show the main close dialog.
     */
    private static void showCloseDialog() {
        MainCloseDialog.show(AppContext.getActivity(), 4);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 64) {
            // -1 is Activity.RESULT_OK; other results are ignored.
            if (resultCode == -1) {
                // get text from dialog
                String text = intent.getStringExtra("text");
                // A null or empty text stores nothing and only shows a toast.
                if ((text != null) && (text.length() > 0)) {
                    String SP_OSM_WANDERREITKARTE_SUBSCRIPTION = "KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION";
                    AppSettings.INSTANCE.setString(SP_OSM_WANDERREITKARTE_SUBSCRIPTION, text);

                    // show info toast
                    ErrorLogger.INSTANCE.showSavedInfo();

                    // restart app
                    activity.finish();
                    handler.postDelayed(ReopenRunnable.INSTANCE, 1000);
                } else {
                    ErrorLogger.INSTANCE.showToast(R.string.unexpected_problem);
                }
            }
        } else if (requestCode == 0) {
            if (resultCode == -1) {
                // get real provider
                MapProvider provider = FontResolver.INSTANCE.findProvider(selectedProviderId);
                // The provider may no longer exist; then the result is only logged.
                if (provider == null) {
                    Logger4.d("onActivityResult(" + resultCode + ", " + resultCode + ", " + intent
                            + "), provider object does not exists");
                    return;
                }
                String text = intent.getStringExtra("text");

                // if it is new value, try to set it into cache
                if ((text != null) && (text.length() > 0)) {
                    // parse given timeout
                    int timeout = NumberParser.parseInt(text);

                    // try to set new value
                    boolean success = provider.getCache().setTimeout(timeout, false);
                    if (success) {
                        CharSequence timeFormatted = SizeFormatter.INSTANCE.format(
                                provider.getCache().getTimeout());

                        String msg = ResourceUtils.format(R.string.cache_timeout_set_X, timeFormatted);
                        ErrorLogger.INSTANCE.showInfo(msg);
                    } else {
                        CharSequence timeoutFormatted = SizeFormatter.INSTANCE.format(
                                provider.getCache().getMaxTimeout());
                        String msg = ResourceUtils.getString(R.string.invalid_value) + "\n\n";
                        msg += ResourceUtils.format(R.string.max_value_is_X, timeoutFormatted);

                        ErrorLogger.INSTANCE.showMessage(msg, ErrorLogger.Duration.LONG);
                    }
                } else {
                    // reset timeout
                    provider.getCache().resetTimeout();

                    // show info toast
                    CharSequence timeFormatted = SizeFormatter.INSTANCE.format(
                            provider.getCache().getTimeout());

                    String msg = ResourceUtils.format(R.string.cache_timeout_set_X, timeFormatted);
                    ErrorLogger.INSTANCE.showInfo(msg);
                }
            }
        }
    }

    /**
     * Show the main close dialog.
     */
    private static void showMainCloseDialog() {
        MainCloseDialog.show(AppContext.getActivity(), 4);
    }

    @Override
    public void onStateViewBound(LoadingSwitcher stateView) {
        stateView.setEmpty(R.drawable.ic_map, ResourceUtils.getString(R.string.nothing_here_yet), "");
        setupEmptyButton(stateView.getActionMenu());
    }

    /**
     * Used for both the bottom floating menu and the empty-state menu; without the store the whole
     * menu is hidden.
     */
    private void setupEmptyButton(FloatingActionMenu menu) {
        menu.clear();
        menu.setMainImage(R.drawable.ic_add);

        if (FeatureFlags.isStoreEnabled()) {
            menu.addItem(0, ResourceUtils.getString(R.string.add_new_online_maps), R.drawable.ic_store);
            menu.setOnClickListener(EmptyClickListener.INSTANCE);
        } else {
            menu.setVisibility(View.GONE);
        }
    }

    private static VoidResult showPromoIfEmpty(FloatingActionMenu menu, Integer count) {
        // Auto-unboxing means a null count throws here. A zero count opens the feature screen and
        // shows the promo.
        if (count == 0) {
            // open feature screen
            FeatureIds features = FeatureIds.INSTANCE.build(1, 11, 16);
            ActivityNavigator.INSTANCE.openFeature(
                    ActivityProvider.getActivity(),
                    features
            );

            menu.setPromoVisible(true);
        }
        return VoidResult.INSTANCE;
    }

    @EventHandler(thread = ThreadMode.MAIN)
    public void onEvent(MapEventBuilder.Event event) {
        // Type 1 starts a download, type 2 shows the provider; other types are ignored.
        switch (event.getType()) {
            case 1:
                startDownload(event.getItem());
                break;

            case 2:
                showProvider(event.getItem());
                break;
        }
    }

    /**
     * Static bridges: each one passes straight through to the matching private method.
     */
    public static int compare(FragmentArgs fragmentArgs, FragmentArgs fragmentArgs1) {
        return MapOnlineChooser.compareItems(fragmentArgs, fragmentArgs1);
    }

    public static Boolean forwardContextMenuAction(MapOnlineChooser mapOnlineChooser,
                                                   FragmentArgs fragmentArgs, MapProvider mapProvider, SpinnerItem spinnerItem) {
        return mapOnlineChooser.onContextMenuAction(fragmentArgs, mapProvider, spinnerItem);
    }

    public static VoidResult forwardAddProvider(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, MapProvider mapProvider) {
        return mapOnlineChooser.addProvider(poiItems, mapProvider);
    }

    public static VoidResult forwardDownloadConfirmed(MapOnlineChooser mapOnlineChooser,
                                                      EmptyStateItem emptyStateItem, MapProvider mapProvider) {
        return mapOnlineChooser.onDownloadConfirmed(emptyStateItem, mapProvider);
    }

    public static void forwardShowCloseDialog() {
        MapOnlineChooser.showCloseDialog();
    }

    public static VoidResult forwardAddProviderCountries(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, MapProvider mapProvider) {
        return mapOnlineChooser.addProviderCountries(poiItems, mapProvider);
    }

    public static VoidResult forwardConfigureTapHint(ColoredHintView coloredHintView) {
        return MapOnlineChooser.configureTapHint(coloredHintView);
    }

    public static VoidResult forwardShowPromoIfEmpty(FloatingActionMenu floatingActionMenu, Integer
            integer) {
        return MapOnlineChooser.showPromoIfEmpty(floatingActionMenu, integer);
    }

    public static void forwardShowContextMenu(MapOnlineChooser mapOnlineChooser, View view,
                                              FragmentArgs fragmentArgs) {
        mapOnlineChooser.showContextMenu(view, fragmentArgs);
    }

    public static VoidResult forwardAddProviderIds(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, MapProvider mapProvider) {
        return mapOnlineChooser.addProviderIds(poiItems, mapProvider);
    }

    public static boolean forwardOnCancelSubscription(MapOnlineChooser mapOnlineChooser,
                                                      Dialog2 dialog2, View view, int i) {
        return mapOnlineChooser.onCancelSubscription(dialog2, view, i);
    }

    public static VoidResult forwardContinueUnfinishedMap(MapOnlineChooser mapOnlineChooser) {
        return mapOnlineChooser.continueUnfinishedMap();
    }

    public static boolean forwardOnHideProvider(MapOnlineChooser mapOnlineChooser,
                                                MapProvider mapProvider, Dialog2 dialog2, View view, int i) {
        return mapOnlineChooser.onHideProvider(mapProvider, dialog2, view, i);
    }

    public static VoidResult forwardConfigureUnfinishedDialog(MapOnlineChooser mapOnlineChooser,
                                                              ColoredHintView coloredHintView) {
        return mapOnlineChooser.configureUnfinishedDialog(coloredHintView);
    }

    public static VoidResult forwardRefreshMapCache(Boolean aBoolean) {
        return MapOnlineChooser.refreshMapCache(aBoolean);
    }

    public static void forwardShowMainCloseDialog() {
        MapOnlineChooser.showMainCloseDialog();
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the throwable is rethrown unchanged and unwrapped;
        // it never returns, and the return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
