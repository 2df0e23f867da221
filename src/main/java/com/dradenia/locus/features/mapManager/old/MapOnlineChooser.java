/*
 * Builds and drives a list of online map providers grouped into expandable categories, using one
 * of four display modes: 2001 groups by provider group, 2003 by country, 2004 by type id, and 2005
 * shows recent and most used entries. buildItemList fills the categories through
 * MapProviderRegistry callbacks, which the static forward methods route into the add helpers; each
 * helper makes child rows with createItem, and then empty categories are dropped and everything is
 * sorted. Each child row carries its OnlineMapProvider in FragmentArgs.data, which the tap,
 * context-menu and event-bus handlers cast back to download, show details, edit cache validity or
 * hide it. Text-input results return through onActivityResult: request code 64 stores a
 * subscription key and restarts, while request code 0 applies a cache timeout to the provider
 * saved in selectedProviderId. The event-bus registration made in onCreate is removed in
 * onDestroy.
 */
package com.dradenia.locus.features.mapManager.old;

import app.DialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.features.mapManager.details.OnlineMapDetailsDialog;
import o.ExpandableItemAdapter;
import com.dradenia.locus.gui.fragments.MainCloseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import o.ActivityBase;
import o.AndroidComponentsImpl;
import o.AppActions;
import app.OfflineMapManager;
import o.AppContext;
import o.AppSettings;
import o.ClassResolver;
import app.ColoredHintView;
import o.ErrorResult;
import o.ErrorLogger;
import o.FeatureFlags;
import o.FeatureFlags2;
import o.FlagReader;
import o.FloatingActionMenu;
import o.FragmentArgs;
import o.IconLoader;
import o.LoadingSwitcher;
import o.MapController;
import o.MapPrefs;
import o.MapTypes;
import o.MapEventBuilder;
import o.MapProviderRegistry;
import o.MapUsageCounter;
import o.NumberParser;
import o.OfflineFileRegistry;
import o.OnlineMapProvider;
import o.PoiItem;
import o.ResourceUtils;
import o.ServiceLauncher;
import o.LaunchRequest;
import app.ActivityTracker;
import o.OnlineMapValidity;
import o.SpinnerItem;
import o.StoreLauncher;
import o.TextInputActivity;
import o.UnfinishedMaps;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;

/**
 * List fragment for online maps on top of MapChooserWithModes, which supplies the display mode,
 * the activity, the handler and the list plumbing used here.
 */
public class MapOnlineChooser extends MapChooserWithModes {

    /** Currently active map type id. */
    private final int activeTypeId;
    /** Selected map provider id. */
    private int selectedProviderId;


    /**
     * Captures the active online map once, so rows built later by this instance mark that provider
     * as selected even if the active map changes meanwhile.
     */
    public MapOnlineChooser() {
        OnlineMapProvider active = AppContext.INSTANCE.mapContent().getOnlineMap();
        // -1 stands for no active online map, so no row is marked selected.
        activeTypeId = active != null ? active.getId() : -1;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration is needed for onEvent to receive MapEventBuilder events; onDestroy undoes
        // it so a destroyed fragment gets no further events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getDefaultDisplayMode() {
        // Mode 2001 groups providers by their group name when no other mode has been chosen.
        return 2001;
    }

    @Override
    public List<PoiItem> buildItemList() {
        // Categories start empty; only the helper for the current mode fills them, so an unknown
        // mode yields an empty list.
        List<PoiItem> categories = new ArrayList();

        // build map categories for current display mode
        int mode = saveExpandState();
        // saveExpandState returns the mode value that picks the grouping; mode 2001 both adds
        // providers and shortens long category titles.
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
        java.util.Comparator<FragmentArgs> itemComp = MapOnlineChooser::compare;
        // Iterating backwards lets remove(i) run without skipping the category that moves into the
        // freed index; categories left without rows are dropped before the final sort.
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

    /**
     * Orders rows by their numeric sort value first and falls back to the numeric id. For example,
     * sort values 3 and 5 give -1; with equal sort values, ids "12" and "7" compare as 12 against
     * 7 and give 1, not the text order.
     */
    private static int compareItems(FragmentArgs lhs, FragmentArgs rhs) {
        // The sort value goes through NumberParser.toInt before comparing, while ids are parsed
        // from their string form.
        int lhsO = NumberParser.INSTANCE.toInt(lhs.getSortValue());
        int rhsO = NumberParser.INSTANCE.toInt(rhs.getSortValue());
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
        if (!UnfinishedMaps.INSTANCE.isHidden()) {
            // A pending unfinished map gets a hint with empty text, which
            // configureUnfinishedDialog then fills with the map name and a continue button.
            // Without one, the hint explains how to download an online map. When UnfinishedMaps is
            // hidden, no hint is added at all.
            if (UnfinishedMaps.INSTANCE.pending() != null) {
                ColoredHintView.Companion.addInfo(
                        container,
                        "",
                        v -> forwardConfigureUnfinishedDialog(this, v)
                );
            } else {
                ColoredHintView.Companion.addInfo(
                        container,
                        ResourceUtils.INSTANCE.getString(R.string.chv_map_manager_online_download),
                        MapOnlineChooser::forwardConfigureTapHint);
            }
        }
    }

    /**
     * Configures the unfinished-map hint: the secondary text names the pending map and the
     * continue button calls continueUnfinishedMap.
     */
    private Unit configureUnfinishedDialog(ColoredHintView hintView) {
        hintView.setTextSec(
                ResourceUtils.INSTANCE.format(R.string.unfinished_offline_map_X_exist,
                        UnfinishedMaps.INSTANCE.name()));
        hintView.setButton(R.string.continu, () -> forwardContinueUnfinishedMap(this));
        return Unit.INSTANCE;
    }

    private Unit continueUnfinishedMap() {
        // Hands the pending map to UnfinishedMaps.dismiss with the current activity and returns
        // Unit for the Kotlin callback.
        UnfinishedMaps.INSTANCE.dismiss(activity);
        return Unit.INSTANCE;
    }

    /**
     * Static because it needs no fragment state; the text embeds the overflow-menu icon that users
     * tap to download.
     */
    private static Unit configureTapHint(ColoredHintView hintView) {
        hintView.setTextSec(
                ResourceUtils.INSTANCE.formatWithIcon(R.string.tap_X_to_download_online_map, R.drawable.ic_more_ver));
        return Unit.INSTANCE;
    }

    @Override
    public void onBottomContentBound(LinearLayout container) {
        // Reserves space at the end of the list so the floating menu inflated next does not hide
        // the last row.
        AndroidComponentsImpl.INSTANCE.insertSpaceForFab(getListView());
        View.inflate(getActivity(), R.layout.view_floating_menu_br, container);
        // The floating menu is looked up by R.id.fam inside the layout that was just inflated into
        // the container.
        setupEmptyButton((FloatingActionMenu) container.findViewById(R.id.fam));
    }

    /**
     * Add providers grouped by their group and shorten titles that list too many items.
     * @param categories list of categories that are filled and checked.
     */
    private void shortenLongNames(final List<PoiItem> categories) {
        // Each provider from the registry goes through addProvider, which fills categories keyed
        // by group name; the true flag is passed to forEach unchanged.
        MapProviderRegistry.INSTANCE.forEach(true, p -> forwardAddProvider(this, categories, p));

        PoiItem category;
        // A category whose name holds more than three commas is retitled as various. For example,
        // "A, B, C, D, E" has four commas, so count reaches 4 and the title changes; "A, B, C"
        // keeps its title.
        for (int i = 0, size = categories.size(); i < size; i++) {
            category = categories.get(i);
            if ((category.getName() == null) ||
                    (category.getName().length() == 0)) {
                continue;
            }

            // check number of ','
            int len = category.getName().length();
            int count = 0;
            for (int j=0; j<len; j++) {
                if (category.getName().charAt(j) == ',') {
                    count++;
                }
                // Counting stops as soon as a fourth comma is seen, because more commas do not
                // change the outcome.
                if (count > 3) {
                    break;
                }
            }
            // Only the title is replaced; the name that was checked stays as it is.
            if (count > 3) {
                category.setTitle(activity.getString(R.string.various));
            }
        }
    }

    /**
     * Finds or creates the category for the provider's group, matching ids exactly, then adds the
     * provider's countries as tags and appends its row.
     */
    private Unit addProvider(final List<PoiItem> categories, OnlineMapProvider provider) {
        PoiItem category = null;
        for (PoiItem checkEntry : categories) {
            if (checkEntry.getId().equals(provider.getGroupName())) {
                category = checkEntry;
                break;
            }
        }

        // create category IF needed
        if (category == null) {
            // A new group category starts with this provider's sort order and the icon registered
            // for the group name.
            category = new PoiItem(provider.getGroupName(),
                    provider.getSortOrder(), provider.getGroupName(),
                    IconLoader.INSTANCE.load(OfflineFileRegistry.INSTANCE.getIconResource(provider.getGroupName())).build());
            categories.add(category);
        } else {
            // The group keeps the lowest sort order of its providers. For example, providers with
            // orders 30 and 10 leave the category at 10.
            category.setSortValue(Math.min(category.getSortValue(), provider.getSortOrder()));
        }

        // add tags
        String[] countries = provider.getCountries();
        // The unspecified-country name is left out of the tags, while every other country is added
        // with the flag true.
        for (String country : countries) {
            if (country.equals(MapTypes.INSTANCE.getUnspecifiedName())) {
                continue;
            }

            category.addDesc(country, true);
        }

        // add item
        category.getItems().add(createItem(provider, 2001));
        return Unit.INSTANCE;
    }

    /**
     * Country mode: a provider with several countries appears once under each of them.
     */
    private void addGroupedProviders(final List<PoiItem> categories) {
        MapProviderRegistry.INSTANCE.forEach(true, p -> forwardAddProviderCountries(this, categories, p));
    }

    /**
     * Adds the provider to one category per country in its countries array, in array order.
     */
    private Unit addProviderCountries(final List<PoiItem> categories, OnlineMapProvider provider) {
        String[] countries = provider.getCountries();
        for (int j = 0, jSize = countries.length; j < jSize; j++) {
            addCountryProvider(categories, provider, countries[j]);
        }
        return Unit.INSTANCE;
    }

    /**
     * Matches existing categories by country name without regard to case, so "europe" and "Europe"
     * share one category.
     */
    private void addCountryProvider(final List<PoiItem> categories, OnlineMapProvider provider, String
            countryName) {
        PoiItem category = null;
        for (int k = 0, kSize = categories.size(); k < kSize; k++) {
            PoiItem checkEntry = categories.get(k);
            if (checkEntry.getId().equalsIgnoreCase(countryName)) {
                category = checkEntry;
                break;
            }
        }

        // create category IF needed
        if (category == null) {
            // Every new country category gets order 0 except three: the unspecified name gets
            // -102, "World" gets -101 and "Europe" gets -100. Each value is passed in the same
            // constructor slot that addProvider fills with a sort order.
            int order = 0;
            if (countryName.equals(MapTypes.INSTANCE.getUnspecifiedName())) {
                order = -102;
            }
            if (countryName.equals("World")) {
                order = -101;
            }
            if (countryName.equals("Europe")) {
                order = -100;
            }
            // The country name serves as both id and title, and the icon is the one registered for
            // that name.
            category = new PoiItem(countryName, order, countryName,
                    IconLoader.INSTANCE.load(OfflineFileRegistry.INSTANCE.getIconResource(countryName)).build());
            categories.add(category);
        }

        // add provider as child
        category.getItems().add(createItem(provider, 2003));
    }

    /**
     * Type mode: each provider is listed under every type id in its getTypeIds array.
     */
    private void addSourceGroups(final List<PoiItem> categories) {
        MapProviderRegistry.INSTANCE.forEach(true, p -> forwardAddProviderIds(this, categories, p));
    }

    /**
     * Adds the provider under each of its type ids; an empty array adds no row for it.
     */
    private Unit addProviderIds(final List<PoiItem> categories, OnlineMapProvider provider) {
        int[] ids = provider.getTypeIds();
        for (int cnt : ids) {
            addProviderById(categories, provider, cnt);
        }
        return Unit.INSTANCE;
    }

    /**
     * Categories here are keyed by the decimal string of the type id, so type 7 matches the
     * category with id "7".
     */
    private void addProviderById(final List<PoiItem> categories, OnlineMapProvider provider, int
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
            // A new category takes its title and icon from MapTypes and uses the type id itself as
            // its order.
            name = MapTypes.INSTANCE.nameForType(countryId);
            category = new PoiItem(categoryId, countryId, name,
                    IconLoader.INSTANCE.load(MapTypes.INSTANCE.iconForType(countryId)).build());
            categories.add(category);
        }

        // add provider to category
        category.getItems().add(createItem(provider, 2004));
    }

    /**
     * Recent mode shows at most 5 last-used and at most 25 most-used providers, under categories
     * with ids "0" and "1" and orders 0 and 1.
     */
    private void addRecentAndPopular(final List<PoiItem> categories) {
        int maxRecentCount = 5;
        int maxPopularCount = 25;

        // create category for last used items
        PoiItem cItemRecent = new PoiItem("0", 0, ResourceUtils.INSTANCE.getString(R
                .string.last_used), null);
        // Both categories are disabled and are added only when at least one row made it in.
        cItemRecent.setEnabled(false);
        addRecentEntries(cItemRecent, maxRecentCount, MapUsageCounter.INSTANCE.getOnlineStatsByLastUsed());
        if (cItemRecent.getItems().size() > 0) {
            categories.add(cItemRecent);
        }

        // create category for most used items
        PoiItem cItemMost = new PoiItem("1", 1, ResourceUtils.INSTANCE.getString(R
                .string.most_used), null);
        cItemMost.setEnabled(false);
        addRecentEntries(cItemMost, maxPopularCount, MapUsageCounter.INSTANCE.getOnlineStatsByUsage());
        if (cItemMost.getItems().size() > 0) {
            categories.add(cItemMost);
        }
    }

    /**
     * Copies usage stats in the order given into the category and stops after maxCount rows have
     * been added.
     */
    private void addRecentEntries(PoiItem category, int maxCount,
                                  List<MapUsageCounter.OnlineMapStats> listSource) {
        // An empty source adds nothing and leaves the category empty, so the caller skips it.
        if (listSource.size() == 0) {
            return;
        }

        // add recent items
        int counter = 0;
        for (MapUsageCounter.OnlineMapStats reItem : listSource) {
            // Only rows that were actually added advance counter, so unknown or unavailable
            // providers do not use up a slot.
            if (counter == maxCount) {
                break;
            }
            OnlineMapProvider provider = MapProviderRegistry.INSTANCE.getProvider(reItem.getMapId());
            // A provider missing from the registry or not available is skipped.
            if (provider != null && provider.isAvailable()) {
                FragmentArgs recentItem = createItem(provider, 2004);
                if (recentItem != null) {
                    // This overrides the provider sort order that createItem set, so rows keep
                    // their position in the stats list. For example, the third added row gets 2.
                    recentItem.setSortValue(counter);
                    category.getItems().add(recentItem);
                    counter++;
                }
            }
        }
    }

    /**
     * Builds one child row for the provider in the style of the given mode, then adds the store
     * icon, the optional zoom range, the optional id suffix, the selection flag and the sort
     * order.
     */
    private FragmentArgs createItem(OnlineMapProvider provider, int mode) {
        try {
            FragmentArgs item = null;
            boolean isActive = provider.getId() == activeTypeId;
            // Mode 2001 uses the provider-style row, 2003 the country-style row and 2004 the
            // source-style row; recent mode also passes 2004.
            if (mode == 2001) {
                item = createProviderItem(provider, isActive);
            } else if (mode == 2003) {
                item = createCountryItem(provider, isActive);
            } else if (mode == 2004) {
                item = createSourceItem(provider, isActive);
            }

            // if item not exists end here
            if (item == null) {
                // Any other mode yields no row, and callers must handle the null.
                return null;
            }

            // A provider with a store id gets the store icon.
            if (provider.getStoreId() != null) {
                item.setImageRes(R.drawable.ic_store);
            }

            // When FeatureFlags2 is enabled, the zoom range is shown shifted down by 8. For
            // example, min zoom 10 and max zoom 25 read "2 - 17".
            if (FeatureFlags2.INSTANCE.isEnabled()) {
                String s = ResourceUtils.INSTANCE.getString(R.string.zooms) +
                        ": " + (provider.getMinZoom() - 8) +
                        " - " + (provider.getMaxZoom() - 8);
                item.addDesc(s, false);
            }

            // append provider id if the setting is enabled
            Object settings = ((Class) ClassResolver.resolve('\0', 4, 4)).getField("\u0269").get(null);
            // The FlagReader is fetched reflectively from the object read just above; its
            // isEnabled result decides whether the provider id is appended.
            FlagReader debugSetting;
            try {
                debugSetting = (FlagReader) ((Class) ClassResolver.resolve('\0', 4, 4))
                        .getMethod("\u0399", null).invoke(settings, null);
            } catch (Throwable e) {
                // Reflective invoke wraps failures thrown inside the target, so the wrapped cause
                // is rethrown when present and the original throwable otherwise.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The id is appended in parentheses. For example, id 42 adds " (42)" to the
            // description.
            if (debugSetting.isEnabled()) {
                item.addDesc(" (" + provider.getId() + ")", false);
            }

            // set another parameters
            item.setSelected(isActive);
            // The provider's sort order replaces the 0 that createBaseItem set; addRecentEntries
            // overwrites it again for recent mode.
            item.setSortValue(provider.getSortOrder());
            return item;
        } catch (Throwable t) {
            // Any throwable, including checked ones from reflection, leaves this method unchanged
            // through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Provider-style row: the subtitle lists the provider's type names.
     */
    private static FragmentArgs createProviderItem(OnlineMapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        // countries
        StringBuilder sb = MapTypes.INSTANCE.formatTypes(provider.getTypeIds());
        item.setSubtitle(sb.toString());
        return item;
    }

    /**
     * Country-style row: the subtitle lists the type names followed by the group name in
     * parentheses, and the icon is the group's icon.
     */
    private static FragmentArgs createCountryItem(OnlineMapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        StringBuilder sb = MapTypes.INSTANCE.formatTypes(provider.getTypeIds());
        // Example subtitle shape: the formatted type names, then " (" group ")".
        sb.append(" (").append(provider.getGroupName()).append(")");
        item.setSubtitle(sb.toString());
        // title
        item.setIcon(IconLoader.INSTANCE.load(OfflineFileRegistry.INSTANCE.getIconResource(provider.getGroupName())).build());
        return item;
    }

    /**
     * Source-style row: the subtitle lists the provider's country names followed by the group name
     * in parentheses, with the group's icon.
     */
    private static FragmentArgs createSourceItem(OnlineMapProvider provider, boolean isActive) {
        FragmentArgs item = createBaseItem(provider, isActive);
        item.setSubtitle(MapTypes.INSTANCE.appendNames(new StringBuilder(),
                provider.getCountries(), false) + " (" + provider.getGroupName() + ")");
        item.setIcon(IconLoader.INSTANCE.load(OfflineFileRegistry.INSTANCE.getIconResource(provider.getGroupName())).build());
        return item;
    }

    /**
     * Common row base: the id is the decimal provider id, which isItemLocked parses back, and the
     * title is the provider name.
     */
    private static FragmentArgs createBaseItem(OnlineMapProvider provider, boolean isActive) {
        // Sort value 0 is a placeholder that createItem replaces.
        FragmentArgs item = new FragmentArgs(String.valueOf(provider.getId()), 0, provider.getName(), null);
        item.setType(FragmentArgs.Type.MENU);
        // showContextMenu, isItemLocked and onContextMenuAction cast this back to OnlineMapProvider.
        item.data = provider;
        // createItem sets the selection flag again, so both places must agree on isActive.
        item.setSelected(isActive);
        return item;
    }

    @Override
    public boolean isItemLocked(FragmentArgs item) {
        // A tap on any row whose id is not 1311 starts the download flow for its provider; both
        // branches report true.
        int action = NumberParser.parseInt(item.getId());
        if (action != 1311) {
            OnlineMapProvider provider = (OnlineMapProvider) item.data;
            startDownload(provider);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Store providers that are not available yet open the store instead of downloading.
     */
    private void startDownload(OnlineMapProvider provider) {
        // stop here if the purchase handling takes care of the provider
        if (provider.getStoreId() != null && !provider.isAvailable()) {
            StoreLauncher.MapHelper.INSTANCE.openStore(activity);
            return;
        }

        // download provider
        MapController.INSTANCE.showMapOnline(activity, provider.getId(), false,
                (item, p) -> forwardDownloadConfirmed(this, item, p));
    }

    /**
     * Callback of showMapOnline: on success the map is offered for selection with
     * SetMapMode.NORMAL; otherwise the result goes to MapController.handleMapCallback together
     * with the provider.
     */
    private Unit onDownloadConfirmed(ErrorResult item, OnlineMapProvider provider) {
        // The final true argument and the refreshMapCache callback go to showMapSelection
        // unchanged.
        if (item.isSuccess()) {
            MapController.INSTANCE.showMapSelection(
                    activity,
                    provider,
                    AppContext.INSTANCE.mapContent(),
                    true,
                    MapController.SetMapMode.NORMAL,
                    MapOnlineChooser::forwardRefreshMapCache
            );
        } else {
            MapController.INSTANCE.handleMapCallback(item, provider);
        }
        return Unit.INSTANCE;
    }

    /**
     * Loading starts only when the selection reports success.
     */
    private static Unit refreshMapCache(Boolean isSuccess) {
        if (isSuccess) {
            AppActions.INSTANCE.startLoading();
        }
        return Unit.INSTANCE;
    }

    /**
     * Locked providers only show a warning. Unconfirmed ones open the details dialog with mode 2,
     * and confirmed ones are opened directly.
     */
    private void showProvider(OnlineMapProvider provider) {
        // if provider is locked throw error dialog
        if (provider.isLocked()) {
            ErrorLogger.INSTANCE.showWarning(R.string.online_provider_locked);
        } else {
            if (!provider.isConfirmed()) {
                OnlineMapDetailsDialog.Companion.show(activity, provider.getId(), 2);
            } else {
                OfflineMapManager.openProvider(activity, provider.getId());
            }
        }
    }

    @Override
    public ExpandableItemAdapter.MenuListener createChildOptions() {
        // Returns the listener that opens the per-row context menu through forwardShowContextMenu.
        return (v, item) -> forwardShowContextMenu(this, v, item);
    }

    /**
     * Builds the row's popup menu; the item ids used here are the values that onContextMenuAction
     * switches on.
     */
    private void showContextMenu(final View anchorView, final FragmentArgs item) {
        final OnlineMapProvider provider = (OnlineMapProvider) item.data;

        // prepare menu
        PopupMenuEx menu = new PopupMenuEx(activity, anchorView);
        // Ids 0 (details), 2 (download) and 6 (hide) are always present. Id 3 appears only for
        // store providers, ids 4 and 5 only when the cache has a max-hours limit, and ids 7 and 8
        // only for provider id 64.
        menu.addItem(0, (Object) R.string.details, R.drawable.ic_info);
        // The id is passed as a long literal here; onContextMenuAction narrows it back to int.
        menu.addItem(2l, (Object) R.string.download, R.drawable.ic_map_download);

        // if is store provider, add menu for it
        if (provider.getStoreId() != null) {
            menu.addItem(3, (Object) R.string.locus_shop, R.drawable.ic_store);
        }

        // if timeout value is available
        if (provider.getCache().hasMaxHours()) {
            String s = ResourceUtils.INSTANCE.getString(R.string.set) + " '" +
                    ResourceUtils.INSTANCE.getString(R.string.cache_timeout) + "'";
            menu.addItem(4, s, R.drawable.ic_set_valid_for);
            menu.addItem(5, (Object) R.string.clear_cache, R.drawable.ic_delete);
        }

        // add hide item if needed
        menu.addItem(6, (Object) R.string.hide, R.drawable.ic_hide);

        // add Wanderreitkarte subscription items
        if (provider.getId() == 64) {
            // Id 7 always appears for provider 64, and id 8 appears as well once a subscription
            // key has been saved.
            menu.addItem(7, (Object) R.string.prepaid, R.drawable.ic_warning);
            // The stored key defaults to an empty string, so a missing value means no
            // subscription.
            String subId = (String) AppSettings.INSTANCE.getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "");
            if (subId.length() > 0) {
                menu.addItem(8, (Object) R.string.cancel_subscription, R.drawable.ic_warning);
            }
        }

        // on item selected
        menu.setFilter(mi -> forwardContextMenuAction(this, item, provider, mi));
        // The filter routes every selection to onContextMenuAction for this row and provider.
        menu.show(false);
    }

    private Boolean onContextMenuAction(final FragmentArgs item, final OnlineMapProvider provider, final SpinnerItem mi) {
        // Dispatches on the menu id set in showContextMenu; every branch returns true.
        int selectedItem = (int) mi.getId();
        if (selectedItem == 0) {
            // Shows the row details through the dual-screen helper.
            getDualScreen().showItemDetail2(item);
        } else if (selectedItem == 2) {
            // The download entry goes through showProvider, which checks the locked and confirmed
            // state first.
            showProvider((OnlineMapProvider) item.data);
        } else if (selectedItem == 3) {
            StoreLauncher.MapHelper.INSTANCE.openStore(activity);
        } else if (selectedItem == 4) {
            // show dialog for timeout
            int timeout = provider.getCache().getValidHours();
            // The input starts empty when the current validity equals the maximum; otherwise it
            // holds the current hours.
            String timeoutText = "";
            if (timeout != provider.getCache().getMaxHours()) {
                timeoutText = String.valueOf(timeout);
            }

            // store to save, which provider is currently under edit
            selectedProviderId = provider.getId();

            // show validity dialog
            TextInputActivity.DialogParams dialogParams = new TextInputActivity.DialogParams(0);
            // The dialog allows empty input, and onActivityResult treats an empty result as a
            // reset to the default validity.
            dialogParams.setIcon(R.drawable.ic_hide);
            dialogParams.setTitle(mi.getTitle().toString());
            dialogParams.setPreValue(timeoutText);
            dialogParams.setAllowEmptyReturn(true);
            dialogParams.setHint(ResourceUtils.INSTANCE.getString(R.string.set_validity_of_map_tiles));
            dialogParams.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The result arrives in onActivityResult's request-code-0 branch, which looks up the
            // provider saved in selectedProviderId just before.
            TextInputActivity.startForResult(this, dialogParams);
        } else if (selectedItem == 5) {
            // After confirmation the map's tile cache file is deleted through onHideProvider.
            new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
                    .setTitle(R.string.clear_online_map_cache)
                    .setPositiveButton(R.string.clear, (d, v, w) -> forwardOnHideProvider(this,
                            provider, d, v, w)).show(null);

        } else if (selectedItem == 6) {
            // Hiding marks the provider invisible and removes only its row; a rebuild applies the
            // hidden state elsewhere.
            provider.setVisible(false);
            removeItem(item);
        } else if (selectedItem == 7) {
            // Request code 64 makes onActivityResult store the entered text as the subscription
            // key.
            startActivityForResult(new Intent(activity, TextInputActivity.class), 64);
        } else if (selectedItem == 8) {
            // The confirmation dialog shows the saved subscription key, and confirming clears it.
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(AppSettings.INSTANCE.getString("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION",
                            ""))
                    .setPositiveListener((d, v, w) -> forwardOnCancelSubscription(this, d, v, w))
                    .show(null);
        }
        return true;
    }

    private boolean onHideProvider(final OnlineMapProvider provider,
                                   DialogBuilder dialog, View view, int action) {
        // Only the map's tile cache, stored by its map id, is removed; the map stays offered.
        MapController.INSTANCE.deleteMapPath(activity, new java.io.File(MapPrefs.INSTANCE.onlineMapsFolder().getDir().getPath(),
                provider.getMapId() + ".sqlitedb").getAbsolutePath(), false);
        return true;
    }

    /**
     * Clears the saved subscription, finishes the activity and shows the close dialog one second
     * later.
     */
    private boolean onCancelSubscription(DialogBuilder dialog, View view, int action) {
        // remove saved key
        String SP_OSM_WANDERREITKARTE_SUBSCRIPTION = "KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION";
        // Writing an empty string is the same value the menu code reads as no subscription.
        AppSettings.INSTANCE.setString(SP_OSM_WANDERREITKARTE_SUBSCRIPTION, "");

        // restart tool
        activity.finish();
        // The delayed call runs after finish, so the close dialog is shown on the activity
        // ActivityTracker reports as current, not on this one.
        handler.postDelayed(MapOnlineChooser::forwardShowCloseDialog, 1000);

        return true;
    }

    @Override
    public void onItemRefresh(FragmentArgs item) {

    }

    /**
     * Show the main close dialog.
     */
    private static void showCloseDialog() {
        // Uses the activity that is current at run time, because the one that scheduled this call
        // has been finished.
        MainCloseDialog.show((ActivityBase) ActivityTracker.INSTANCE.current(), 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 64 comes from menu id 7 and request code 0 from the timeout dialog; any
        // other code is ignored.
        if (requestCode == 64) {
            // Other results are ignored.
            if (resultCode == Activity.RESULT_OK) {
                // get text from dialog
                String text = intent.getStringExtra("text");
                // A non-empty key is saved, confirmed with a toast and followed by a restart:
                // finish now and the close dialog one second later. Empty text only shows an
                // error.
                if ((text != null) && (text.length() > 0)) {
                    String SP_OSM_WANDERREITKARTE_SUBSCRIPTION = "KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION";
                    AppSettings.INSTANCE.setString(SP_OSM_WANDERREITKARTE_SUBSCRIPTION, text);

                    // show info toast
                    ErrorLogger.INSTANCE.showSavedInfo();

                    // restart app
                    activity.finish();
                    handler.postDelayed(MapOnlineChooser::forwardShowMainCloseDialog, 1000);
                } else {
                    // The error is shown only for an OK result with empty or missing text.
                    ErrorLogger.INSTANCE.show(R.string.unexpected_problem);
                }
            }
        } else if (requestCode == 0) {
            // A cancelled timeout dialog changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                // get real provider
                OnlineMapProvider provider = MapProviderRegistry.INSTANCE.getProvider(selectedProviderId);
                // The provider may have left the registry while the dialog was open; in that case
                // nothing is changed.
                if (provider == null) {
                    Logger4.d("onActivityResult(" + resultCode + ", " + resultCode + ", " + intent
                            + "), provider object does not exists");
                    return;
                }
                // An empty result means the user cleared the field, which the dialog allows.
                String text = intent.getStringExtra("text");

                // if it is new value, try to set it into cache
                if ((text != null) && (text.length() > 0)) {
                    // parse given timeout
                    int timeout = NumberParser.parseInt(text);

                    // try to set new value
                    boolean success = provider.getCache().updateValidity(timeout, false);
                    // updateValidity reports whether the parsed hours were accepted. On success
                    // the new validity is shown; on failure the message states the maximum hours
                    // allowed.
                    if (success) {
                        CharSequence timeFormatted = OnlineMapValidity.Companion.formatHours(
                                provider.getCache().getValidHours());

                        String msg = ResourceUtils.INSTANCE.format(R.string.cache_timeout_set_X, timeFormatted);
                        ErrorLogger.INSTANCE.showInfo(msg);
                    } else {
                        CharSequence timeoutFormatted = OnlineMapValidity.Companion.formatHours(
                                provider.getCache().getMaxHours());
                        // The invalid-value text and the maximum are joined with a blank line
                        // between them.
                        String msg = ResourceUtils.INSTANCE.getString(R.string.invalid_value) + "\n\n";
                        msg += ResourceUtils.INSTANCE.format(R.string.max_value_is_X, timeoutFormatted);

                        ErrorLogger.INSTANCE.showMessage(msg, ErrorLogger.Duration.LONG);
                    }
                } else {
                    // reset timeout
                    provider.getCache().reload();

                    // show info toast
                    CharSequence timeFormatted = OnlineMapValidity.Companion.formatHours(
                            provider.getCache().getValidHours());

                    // After reload the validity is read back, so the toast shows the hours now in
                    // effect.
                    String msg = ResourceUtils.INSTANCE.format(R.string.cache_timeout_set_X, timeFormatted);
                    ErrorLogger.INSTANCE.showInfo(msg);
                }
            }
        }
    }

    /**
     * Show the main close dialog.
     */
    private static void showMainCloseDialog() {
        MainCloseDialog.show((ActivityBase) ActivityTracker.INSTANCE.current(), 4);
    }

    @Override
    public void onStateViewBound(LoadingSwitcher stateView) {
        // The empty view offers the same floating menu as the list footer when it contains one.
        stateView.showEmpty(R.drawable.ic_map, ResourceUtils.INSTANCE.getString(R.string.nothing_here_yet), "");
        FloatingActionMenu fam = stateView.getContainer().findViewById(R.id.fam);
        // Not every empty-state layout is assumed to contain the menu, hence the null check.
        if (fam != null) setupEmptyButton(fam);
    }

    private void setupEmptyButton(FloatingActionMenu menu) {
        // Clearing first means the repeated calls from onBottomContentBound and onStateViewBound
        // do not stack duplicate entries.
        menu.clearItems();
        menu.setMainImage(R.drawable.ic_add);

        // Without store support the whole menu is hidden, since its only entry opens the store
        // screen.
        if (FeatureFlags.INSTANCE.isStoreEnabled()) {
            menu.addItem(0, ResourceUtils.INSTANCE.getString(R.string.add_new_online_maps), R.drawable.ic_store);
            // Clicks go to showPromoIfEmpty with the menu and the payload it reports.
            menu.setOnClickListener((v, payload) -> forwardShowPromoIfEmpty(v, payload));
        } else {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the feature screen only for payload 0, which is the id of the single entry added
     * above, and then closes the menu.
     */
    private static Unit showPromoIfEmpty(FloatingActionMenu menu, Integer count) {
        // The Integer payload is unboxed for this comparison.
        if (count == 0) {
            // open feature screen
            ServiceLauncher.INSTANCE.open(ActivityTracker.INSTANCE.current(),
                    LaunchRequest.Companion.create(1, 11, 16));

            // Closing uses the animated variant by passing true.
            menu.close(true);
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs on the main thread because both actions open screens or dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEventBuilder.Event event) {
        // Action 1 starts the download flow and action 2 shows the provider; other actions are
        // ignored.
        switch (event.getAction()) {
            case 1:
                startDownload(event.getMap());
                break;

            case 2:
                showProvider(event.getMap());
                break;
        }
    }

    /**
     * Static bridges used by the lambdas and method references above; each passes its arguments
     * unchanged to the matching private method and returns its result.
     */
    public static int compare(FragmentArgs fragmentArgs, FragmentArgs fragmentArgs1) {
        return MapOnlineChooser.compareItems(fragmentArgs, fragmentArgs1);
    }

    public static Boolean forwardContextMenuAction(MapOnlineChooser mapOnlineChooser,
                                                   FragmentArgs fragmentArgs, OnlineMapProvider mapProvider, SpinnerItem spinnerItem) {
        return mapOnlineChooser.onContextMenuAction(fragmentArgs, mapProvider, spinnerItem);
    }

    public static Unit forwardAddProvider(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, OnlineMapProvider mapProvider) {
        return mapOnlineChooser.addProvider(poiItems, mapProvider);
    }

    public static Unit forwardDownloadConfirmed(MapOnlineChooser mapOnlineChooser,
                                                      ErrorResult emptyStateItem, OnlineMapProvider mapProvider) {
        return mapOnlineChooser.onDownloadConfirmed(emptyStateItem, mapProvider);
    }

    public static void forwardShowCloseDialog() {
        MapOnlineChooser.showCloseDialog();
    }

    public static Unit forwardAddProviderCountries(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, OnlineMapProvider mapProvider) {
        return mapOnlineChooser.addProviderCountries(poiItems, mapProvider);
    }

    public static Unit forwardConfigureTapHint(ColoredHintView coloredHintView) {
        return MapOnlineChooser.configureTapHint(coloredHintView);
    }

    public static Unit forwardShowPromoIfEmpty(FloatingActionMenu floatingActionMenu, Integer
            integer) {
        return MapOnlineChooser.showPromoIfEmpty(floatingActionMenu, integer);
    }

    public static void forwardShowContextMenu(MapOnlineChooser mapOnlineChooser, View view,
                                              FragmentArgs fragmentArgs) {
        mapOnlineChooser.showContextMenu(view, fragmentArgs);
    }

    public static Unit forwardAddProviderIds(MapOnlineChooser mapOnlineChooser, List<PoiItem>
            poiItems, OnlineMapProvider mapProvider) {
        return mapOnlineChooser.addProviderIds(poiItems, mapProvider);
    }

    public static boolean forwardOnCancelSubscription(MapOnlineChooser mapOnlineChooser,
                                                      DialogBuilder dialog, View view, int action) {
        return mapOnlineChooser.onCancelSubscription(dialog, view, action);
    }

    public static Unit forwardContinueUnfinishedMap(MapOnlineChooser mapOnlineChooser) {
        return mapOnlineChooser.continueUnfinishedMap();
    }

    public static boolean forwardOnHideProvider(MapOnlineChooser mapOnlineChooser,
                                                OnlineMapProvider mapProvider, DialogBuilder dialog, View view, int action) {
        return mapOnlineChooser.onHideProvider(mapProvider, dialog, view, action);
    }

    public static Unit forwardConfigureUnfinishedDialog(MapOnlineChooser mapOnlineChooser,
                                                              ColoredHintView coloredHintView) {
        return mapOnlineChooser.configureUnfinishedDialog(coloredHintView);
    }

    public static Unit forwardRefreshMapCache(Boolean isSuccess) {
        return MapOnlineChooser.refreshMapCache(isSuccess);
    }

    public static void forwardShowMainCloseDialog() {
        MapOnlineChooser.showMainCloseDialog();
    }

    /**
     * Rows here act on tap and through the menu, and list selection is reported as off.
     */
    public boolean isSelectionEnabled() {
        return false;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast into a no-op, so the original throwable is rethrown
        // unchanged while the declared RuntimeException return lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
