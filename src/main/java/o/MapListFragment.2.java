/*
 * Builds the grouped, sorted list of online map providers for a list screen and handles what the
 * user does with them. buildItems picks one of four grouping strategies by the current mode:
 * provider group, country, map type or usage. Each strategy walks the provider registry and fills
 * Group2 objects with items made by createItem, then empty non-header groups are dropped and items
 * and groups are sorted. Clicks, context-menu choices and EventBus events lead to openProvider or
 * onProviderAction, which request access, select a provider or open the offline download chooser.
 * Text input for the cache timeout and the prepaid credit comes back through onActivityResult, and
 * mapProviderId carries the edited provider from the menu to that result.
 */
package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.DialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class MapListFragment extends BaseFragment {

    /**
     * ID of the locally used provider type, read once at construction; createItem compares each
     * provider's ID with it to mark the matching item as highlighted, and it does not follow later
     * changes.
     */
    private final int localProviderType;

    /**
     * ID of the provider whose cache timeout is being edited.
     */
    private int mapProviderId;

    public MapListFragment() {
        super();

        // The map core must already be reachable when the fragment is instantiated, since the
        // constructor reads from it directly.
        localProviderType = AppContext.getMapCore().getLocalProviderType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onEvent receives ActionEvents.Token
        // events only while the fragment exists; the two calls must stay paired or the bus keeps a
        // reference to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected List<Group2> buildItems() {
        // create default list
        ArrayList<Group2> groups = new ArrayList<>();

        // load proper items
        int listMode = getMode();
        // Mode 2001 groups by provider group, 2003 by country, 2004 by map type and 2005 by usage;
        // any other mode leaves the list empty.
        if (listMode == 2001) {
            addOnlineGroups(groups);

        } else if (listMode == 2003) {
            addCountryGroups(groups);

        } else if (listMode == 2004) {
            addMapTypeGroups(groups);

        } else if (listMode == 2005) {
            addUsageGroups(groups);
        }

        // sort provider items
        Comparator<DualAdapterItemSub> comparator = (i1, i2) -> {
            // Orders items by numeric priority ascending, then by numeric ID, so equal priorities
            // with IDs "12" and "7" put 7 first, unlike a plain string comparison would.
            int w1 = NumberParser.INSTANCE.toInt(i1.priority);
            int w2 = NumberParser.INSTANCE.toInt(i2.priority);
            if (w1 < w2) {
                return -1;
            } else if (w1 > w2) {
                return 1;
            }

            int f1 = NumberParser.INSTANCE.toInt(i1.getId());
            int f2 = NumberParser.INSTANCE.toInt(i2.getId());
            if (f1 < f2) {
                return -1;
            } else if (f1 > f2) {
                return 1;
            }

            return 0;
        };
        // - check items size
        Group2 group;
        List<DualAdapterItemSub> ls;
        // Walks backwards so removing index i does not shift the indices still to be visited;
        // header groups survive even when empty because they act as section titles.
        for (int i = groups.size() - 1; i >= 0; i--) {
            group = groups.get(i);
            ls = group.getItems();
            if (ls.size() == 0 && group.style !=
                    Group2.Style.HEADER) {
                groups.remove(i);
                continue;
            }
            // - sort group items
            Collections.sort(ls, comparator);
        }

        // sort groups
        Collections.sort(groups);

        List<Group2> groups2 = groups;
        return groups2;
    }

    @Override
    protected void populateHeader(LinearLayout lay) {
        // While an offline download is running, no resume bar is offered.
        if (OfflineMapDownloads.isRunning()) {
            return;
        }

        // show if there is non-running process
        String fileProvName = OfflineMapDownloads.getUnfinishedFile();
        if (fileProvName != null) {
            // The info bar starts with empty text; buildUnfinishedDialog fills in its message and
            // button when the bar is built.
            InfoBarBuilder.Companion.addTo(lay, "", this::buildUnfinishedDialog);
        }
    }

    /**
     * Build unfinished dialog.
     */
    kotlin.Unit buildUnfinishedDialog(InfoBarBuilder builder) {
        // The secondary text names the unfinished map, and the Continue button resumes the
        // download through onContinueClicked.
        builder.setTextSec(Strings.format(R.string.unfinished_offline_map_X_exist, OfflineMapDownloads.getUnfinishedName()));
        builder.setButton(R.string.continu, this::onContinueClicked);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Invoked when button is clicked.
     */
    kotlin.Unit onContinueClicked() {
        OfflineMapDownloads.resume(activity);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Content setup is delegated to the hosting activity; the cast throws ClassCastException if
     * the fragment is hosted by any other activity type.
     */
    @Override
    protected void populateContent(LinearLayout lay) {
        ((MapListActivity) activity).setupContent(this);
    }

    private void addOnlineGroups(List<Group2> groups) {
        // A one-element array lets the lambda change the flag, since captured locals must be
        // effectively final; it makes the user-maps header appear at most once, before the first
        // new group of a provider with ID 1000 or more.
        final boolean[] userAdded = {false};

        MapProviderRegistry.INSTANCE.forEach(true, provider -> {
            // find existing group
            Group2 group;
            int groupsSize = groups.size();
            group = null;
            // Linear search for the group whose ID equals the provider's group name; group is
            // reset to null on each miss so it stays null when nothing matches.
            for (int i = 0; i < groupsSize; i++) {
                group = groups.get(i);
                if (group.getId().equals(provider.getGroupName())) {
                    break;
                }
                group = null;
            }
            if (group == null) {
                // For this one group name a non-expandable header with priority one below the
                // provider's is added before the group, and a partner header with priority one
                // above is added after it.
                if (provider.getGroupName().equals("Acme")) {
                    String groupName = Strings.get(R.string.base_maps);
                    group = new Group2(
                            groupName, provider.getPriority() - 1, groupName, null);
                    group.setStyle(Group2.Style.HEADER);
                    group.setExpandable(false);
                    groups.add(group);
                }

                // add user maps section
                if (provider.getId() >= 1000 && !userAdded[0]) {
                    userAdded[0] = true;

                    String groupName = Strings.get(R.string.user_maps);
                    group = new Group2(
                            groupName, provider.getPriority() - 1, groupName, null);
                    group.setStyle(Group2.Style.HEADER);
                    group.setExpandable(false);
                    groups.add(group);
                }

                group = new Group2(provider.getGroupName(), provider.getPriority(),
                        provider.getGroupName(),
                        MapProviderRegistry.INSTANCE.getGroupIcon(provider.getGroupName()));
                // The group's style comes from the stored provider states, the same source
                // createOnlineItem checks for the HIDDEN style.
                group.setStyle(AppContext.getMaps().getProviderStates()
                        .getGroupStyle(provider.getGroupName()));
                groups.add(group);

                // add partner section
                if (provider.getGroupName().equals("Acme")) {
                    String groupName = Strings.get(R.string.partner_maps);
                    Group2 partner = new Group2(
                            groupName, provider.getPriority() + 1, groupName, null);
                    partner.setStyle(Group2.Style.HEADER);
                    partner.setExpandable(false);
                    groups.add(partner);
                }

            } else {
                // An existing group takes the lowest priority of its providers; providers with
                // priorities 40 and 25 leave the group at 25.
                group.setPriority(Math.min(
                        group.getPriority(), provider.getPriority()));
            }

            // get supported countries
            String[] countries = provider.getCountries();
            for (String country : countries) {
                // skip the internal country code
                if (country.equals(MapTypes.INSTANCE.getInternalCountry())) {
                    continue;
                }

                group.addDescription(country, true);
            }

            // Every provider adds exactly one item, to the group found or just created.
            group.getItems().add(createItem(provider, 2001));
            return kotlin.Unit.INSTANCE;
        });

        // optimize group name
        Group2 group;
        int charFound;
        int len;
        int groupsSize = groups.size();
        // Runs once after all providers are in; a description with more than three commas is
        // replaced by the generic "various" text. "A, B, C, D" has three commas and stays, "A, B,
        // C, D, E" has four and is replaced.
        for (int i = 0; i < groupsSize; i++) {
            group = groups.get(i);
            if (group.getDescription() == null || group.getDescription().length() == 0) {
                continue;
            }

            // count country separators
            charFound = 0;
            len = group.getDescription().length();
            // Counting stops as soon as a fourth comma is found, since the exact number beyond
            // that does not matter.
            for (int a = 0; a < len; a++) {
                if (group.getDescription().charAt(a) == ',') {
                    charFound++;
                }

                // shortcut, we must find more than three
                if (charFound > 3) {
                    break;
                }
            }

            // check if we have more than three separators
            if (charFound > 3) {
                group.setDescription(activity.getString(R.string.various));
            }
        }
    }

    /**
     * A provider is added once per supported country, so the same provider can appear in several
     * country groups.
     */
    private void addCountryGroups(final List<Group2> groups) {
        MapProviderRegistry.INSTANCE.forEach(true, provider -> {
            for (String country : provider.getCountries()) {
                addCountryItem(groups, provider, country);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    private void addCountryItem(
            List<Group2> groups, OnlineMapProvider provider, String country) {
        Group2 group;
        int groupsSize = groups.size();
        group = null;
        for (int i = 0; i < groupsSize; i++) {
            group = groups.get(i);
            // The match ignores case, so "europe" and "Europe" share a group, while the priority
            // checks below compare exactly.
            if (group.getId().equalsIgnoreCase(country)) {
                break;
            }
            group = null;
        }

        if (group == null) {
            // New groups get priority 0 except the internal code at -102, "World" at -101 and
            // "Europe" at -100, giving those regions the lowest values.
            int priority = 0;
            if (country.equals(MapTypes.INSTANCE.getInternalCountry())) {
                priority = -102;
            }
            if (country.equals("World")) {
                priority = -101;
            }
            if (country.equals("Europe")) {
                priority = -100;
            }

            group = new Group2(
                    country, priority, country, IconLoader.getCountryIcon(country));

            groups.add(group);
        }

        // Built in country mode, so the item shows map type names plus the group name.
        group.getItems().add(createItem(provider, 2003));
    }

    private void addMapTypeGroups(final List<Group2> groups) {
        MapProviderRegistry.INSTANCE.forEach(true, provider -> {
            for (int type : provider.getMapTypes()) {
                addMapTypeItem(groups, provider, type);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    private void addMapTypeItem(
            List<Group2> groups, OnlineMapProvider provider, int type) {
        // The numeric type doubles as the group ID, as text, and as the group priority passed
        // below.
        String typeStr = String.valueOf(type);
        Group2 group = null;
        for (Group2 g : groups) {
            if (g.getId().equals(typeStr)) {
                group = g;
                break;
            }
        }

        if (group == null) {
            String groupName;

            groupName = MapTypes.INSTANCE.getTypeName(type);

            group = new Group2(
                    typeStr, type, groupName, ImageSource.Companion.of(MapTypes.INSTANCE.getTypeIcon(type))
                            .build());
            groups.add(group);
        }

        group.getItems().add(createItem(provider, 2004));
    }

    private void addUsageGroups(List<Group2> groups) {
        // add last used group
        Group2 group = new Group2("0", 0, Strings.get(R.string.last_used), null);
        group.setStyle(Group2.Style.HEADER);
        group.setExpandable(false);
        addUsageItems(group, 5, MapUsageCounter.INSTANCE.getLastUsed());
        if (group.getItems().size() > 0) {
            groups.add(group);
        }

        // add most used group
        group = new Group2("1", 1, Strings.get(R.string.most_used), null);
        group.setStyle(Group2.Style.HEADER);
        group.setExpandable(false);
        addUsageItems(group, 25, MapUsageCounter.INSTANCE.getMostUsed());
        if (group.getItems().size() > 0) {
            groups.add(group);
        }
    }

    private void addUsageItems(
            Group2 group, int maxCount, List<MapUsageCounter.Usage> usages) {
        // check if we have usage data to work with
        if (usages.size() == 0) {
            return;
        }

        int c = 0;
        OnlineMapProvider provider;
        for (MapUsageCounter.Usage usage : usages) {
            // check if we've reached limit of maximum count
            if (c == maxCount) {
                return;
            }

            provider = MapProviderRegistry.INSTANCE.getProvider(usage.getProviderId());
            if (provider == null) {
                continue;
            }
            if (!provider.isEnabled()) {
                continue;
            }

            // Usage items are built in map-type mode, so they carry the countries description.
            DualAdapterItemSub item = createItem(provider, 2004);
            if (item != null) {
                // The running position overrides the provider priority set in createItem, so the
                // comparator in buildItems keeps usage order: the first added item gets 0, the
                // second 1.
                item.priority = c;
                group.getItems().add(item);
                c++;
            }
        }
    }

    /**
     * Create one map item from provided parameters.
     *
     * @param provider map provider for which item should be created
     */
    private DualAdapterItemSub createItem(OnlineMapProvider provider, int listMode) {
        try {
            // Compared with the local provider type read in the constructor.
            boolean isLocal = (provider.getId() == localProviderType);
            DualAdapterItemSub item = null;

            // create proper item
            if (listMode == 2001) {
                item = createOnlineItem(provider, isLocal);

            } else if (listMode == 2003) {
                item = createCountryItem(provider, isLocal);

            } else if (listMode == 2004) {
                item = createTypeItem(provider, isLocal);

            }
            // Null only when listMode is none of 2001, 2003 or 2004.
            if (item == null) {
                return null;
            }

            // check if provider can be downloaded in store
            if (provider.isPurchasable() && MapStoreHelper.isAvailable(provider)) {
                item.setTitleExtra(SpanFactory.INSTANCE.fromDrawable(
                        DrawableCache.INSTANCE.get(R.drawable.ic_store)));
            }

            // access state is read through classes resolved at runtime
            Object access = provider.getAccess();
            boolean hasAccess;
            try {
                // Reads a boolean from the provider's access object by invoking a no-argument
                // method found by reflection on the class that ClassLookup.resolve returns.
                hasAccess = (Boolean) ((Class) ClassLookup.resolve(11
                        - TextUtils.lastIndexOf("", '0', 0, 0),
                        (char) (53181 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                        TextUtils.indexOf("", "", 0) + 9))
                        .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(access, null);
            } catch (Throwable e) {
                // Reflective failures arrive wrapped; rethrowing the cause lets the underlying
                // exception propagate when there is one, otherwise the original error is rethrown,
                // and either way it reaches the outer catch.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Without access, the title extra is set from a span built out of a value read
            // reflectively from the access state; this call comes after the store-icon call, so
            // when both apply it is the later one.
            if (!hasAccess) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                Object accessState = provider.getAccess();
                Object oColor;
                try {
                    int index = 12 - TextUtils.getTrimmedLength("");
                    char key = (char) (53181 - Color.red(0));
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    oColor = ((Class) ClassLookup.resolve(index, key,
                            (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 8))
                            .getMethod("IconCompatParcelizer", null).invoke(accessState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                TextStyler.append(ssb, oColor, null, 0);
                item.setTitleExtra(ssb);
            }

            // show zoom levels if needed
            if (Dimensions.showZoomInfo) {
                item.addDescription(Strings.get(R.string.zooms) + ": " +
                                (provider.getZoomMin() - 8) + " - " +
                                (provider.getZoomMax() - 8),
                        false);
            }

            // show provider ID if enabled in settings resolved at runtime
            float minVolume = AudioTrack.getMinVolume();
            int index = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 14;
            char key = (char) (-1 - TextUtils.lastIndexOf("", '0'));
            long uptime = SystemClock.uptimeMillis();
            // A holder object is read from a static field, which is why get receives null, of a
            // runtime-resolved class; a settings object is then read from it, and a boolean from
            // that decides whether the ID is shown.
            Object holder = ((Class) ClassLookup.resolve(index, key,
                    (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 34))
                    .getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
            Object settings;
            try {
                int settingsIndex = (ViewConfiguration.getLongPressTimeout() >> 16) + 14;
                float complexValue = TypedValue.complexToFloat(0);
                settings = ((Class) ClassLookup.resolve(settingsIndex,
                        (char) (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1), 35 - Color.green(0)))
                        .getMethod("RemoteActionCompatParcelizer", null).invoke(holder, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean showIds;
            try {
                showIds = (Boolean) ((Class) ClassLookup.resolve((ViewConfiguration.getKeyRepeatTimeout()
                        >> 16) + 12, (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 53181),
                        9 - Gravity.getAbsoluteGravity(0, 0)))
                        .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(settings, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // When set, the provider ID is appended to the description, for example " (64)".
            if (showIds) {
                item.addDescription(" (" + provider.getId() + ")", false);
            }

            ((DualAdapterItem) item).setHighlighted(isLocal);

            // set default priority
            item.priority = provider.getPriority();

            // Before returning, the item is highlighted when local, as createBaseItem already did,
            // and given the provider's priority, the first key of the comparator in buildItems.
            return item;
        } catch (Throwable t) {
            // Any throwable, including checked ones rethrown from the reflective calls, leaves
            // undeclared through sneakyThrow; the throw keyword only ends this path in Java's
            // control flow, because sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Online-mode item: a note with the provider's state text appears only when the provider's
     * group style is HIDDEN, and the description lists the provider's map type names.
     */
    private static DualAdapterItemSub createOnlineItem(
            OnlineMapProvider provider, boolean isLocal) {

        DualAdapterItemSub item = createBaseItem(provider, isLocal);

        // hidden state check
        if (AppContext.getMaps().getProviderStates()
                .getGroupStyle(provider.getGroupName())
                == Group2.Style.HIDDEN) {
            item.setNote(provider.getStateText());
        }

        // description
        item.setDescription(MapTypes.INSTANCE.getTypeNames(
                provider.getMapTypes()).toString());

        return item;
    }

    /**
     * Country-mode item: the description is the map type names followed by the group name in
     * parentheses, and the icon comes from the provider's icon source.
     */
    private static DualAdapterItemSub createCountryItem(
            OnlineMapProvider provider, boolean isLocal) {

        DualAdapterItemSub item = createBaseItem(
                provider, isLocal);
        item.setDescription(MapTypes.INSTANCE.getTypeNames(
                provider.getMapTypes()) + " (" + provider.getGroupName() + ")");
        item.setIcon(IconHelper.getIcon(
                provider.getIconSource()));
        return item;
    }

    /**
     * Type-mode item: the description lists the provider's countries followed by the group name in
     * parentheses.
     */
    private static DualAdapterItemSub createTypeItem(
            OnlineMapProvider provider, boolean isLocal) {

        DualAdapterItemSub item = createBaseItem(
                provider, isLocal);
        item.setDescription(MapTypes.INSTANCE.appendCountries(new StringBuilder(),
                provider.getCountries(), false) + " (" +
                provider.getGroupName() + ")");
        item.setIcon(IconHelper.getIcon(
                provider.getIconSource()));
        return item;
    }

    /**
     * Create shared map item for all cases.
     *
     * @param provider  provider to be shown
     * @return          newly created item
     */
    private static DualAdapterItemSub createBaseItem(
            OnlineMapProvider provider, boolean isLocal) {

        // create item
        int pid = provider.getId();
        // The item ID is the provider ID as text, which the comparator and handleItemClick parse
        // back; the 0 priority is replaced in createItem, and data holds the provider for the
        // casts in click and menu handling.
        DualAdapterItemSub item = new DualAdapterItemSub(String.valueOf(pid), 0,
                provider.getName(), null);
        item.setActionType(DualAdapterItemSub.ActionType.MENU);
        item.data = provider;
        ((DualAdapterItem) item).setHighlighted(isLocal);
        return item;
    }

    @Override
    protected boolean handleItemClick(DualAdapterItemSub item) {
        // A click on the item with ID 1311 is consumed without action; every other item is treated
        // as a provider, and the cast fails if its data is anything else.
        if (NumberParser.INSTANCE.toInt(item.getId()) == 1311) {
            return true;
        }

        openProvider((OnlineMapProvider) item.data);
        return true;
    }

    private void openProvider(OnlineMapProvider provider) {
        // When the provider states handle the open themselves, nothing more happens; otherwise
        // access is requested and the flow continues in handleProviderResult.
        if (AppContext.getMaps().getProviderStates()
                .handleOpen(activity, provider)) {
            return;
        }

        MapController.INSTANCE.requestAccess(activity, provider.getId(),
                false, this::handleProviderResult);
    }

    /**
     * Handle result of the access request for a provider.
     */
    kotlin.Unit handleProviderResult(ErrorResult permission, OnlineMapProvider provider) {
        // On success the provider is selected in normal mode and the launcher is reloaded only if
        // the selection callback reports true; on failure the error goes to the controller's
        // handler.
        if (permission.isSuccess()) {
            MapController.INSTANCE.selectProvider(
                    activity, provider,
                    AppContext.getMapCore(), true, MapController.Mode.NORMAL, b -> {
                        if (b) {
                            AppLauncher.INSTANCE.reload();
                        }

                        return kotlin.Unit.INSTANCE;
                    });

        } else {
            MapController.INSTANCE.handleError(permission, provider);
        }

        return kotlin.Unit.INSTANCE;
    }

    private void onProviderAction(OnlineMapProvider provider) {
        // Checks run in order: locked shows a warning, not ready opens the validity screen, and
        // only a ready, unlocked provider reaches the download chooser.
        if (provider.isLocked()) {
            Toaster.INSTANCE.showWarning(R.string.online_provider_locked);
            return;
        }

        // check state
        if (!provider.isReady()) {
            ProviderValidity.INSTANCE.show(
                    activity, provider.getId(), 2);
            return;
        }

        // open chooser
        OfflineMapDownloads.openChooser(activity, provider.getId());
    }

    @Override
    protected ExpandableItemAdapter.OnItemMenuListener getContextMenuListener() {
        // The listener routes through the static showContextMenu helper to buildContextMenu on
        // this fragment.
        return (view, item) -> showContextMenu(MapListFragment.this, view, item);
    }

    private void buildContextMenu(View v, final DualAdapterItemSub item) {
        final OnlineMapProvider provider = (OnlineMapProvider) item.data;

        PopupMenuBuilder cm = new PopupMenuBuilder(activity, v);
        // Menu IDs: 0 details, 9 legend, 2 download, 3 store, 4 cache timeout, 5 clear cache, 6
        // hide, 7 prepaid, 8 cancel subscription; the click callback below switches on these
        // numbers.
        cm.addItem(0, R.string.details, R.drawable.ic_info_outline);

        // legend
        if (LegendHelper.hasLegend(provider.getLegend())) {
            cm.addItem(9, R.string.legend, R.drawable.ic_map_legend);
        }

        // - download
        cm.addItem(2, R.string.download, R.drawable.ic_map_download);
        if (provider.isPurchasable() && MapStoreHelper.isAvailable(provider)) {
            cm.addItem(3, R.string.locus_shop, R.drawable.ic_store);
        }

        // - cache time
        if (provider.getCache().getDefaultTimeout() > 0 && provider.getCache().isEditable()) {
            cm.addItem(4, Strings.get(R.string.set) + " '" + Strings.get(R.string.cache_timeout) + "'", R.drawable.ic_set_valid_for);
            cm.addItem(5, R.string.clear_cache, R.drawable.ic_delete);
        }

        // - hide
        cm.addItem(6, R.string.hide, R.drawable.ic_hide);

        // - prepaid credit
        if (provider.getId() == 64) {
            cm.addItem(7, R.string.prepaid, R.drawable.ic_warning);
            String subs = (String) Preferences.INSTANCE.get("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION", "");
            if (subs.length()>0) {
                cm.addItem(8, R.string.cancel_subscription, R.drawable.ic_warning);
            }
        }

        // set callback
        cm.setOnItemClick(menuItem -> {
            int menuId = (int) menuItem.getId();
            if (menuId == 0) {
                getItemActions().showDetail(item);

            } else if (menuId == 9)  {
                MapLegendDialogFr.Companion.show(
                        getFragmentHost(), provider.getLegend());

            } else if (menuId == 2) {
                onProviderAction((OnlineMapProvider) item.data);

            } else if (menuId == 3) {
                MapStoreHelper.openStore(provider, activity);

            } else if (menuId == 4) {
                int cacheTime = provider.getCache().getTimeout();
                // The input starts empty when the current timeout equals the maximum, otherwise
                // with the number; timeout 30 with maximum 365 prefills "30".
                String inValue = (cacheTime != provider.getCache()
                        .getMaxTimeout() ? String.valueOf(cacheTime) : "");
                // Stored so onActivityResult can find the provider again when the entered text
                // returns.
                mapProviderId = provider.getId();

                TextInputActivity.Builder inBuilder = new TextInputActivity.Builder(0);
                inBuilder.setIcon(R.drawable.ic_hide);
                inBuilder.setTitle(menuItem.getTitle().toString());
                inBuilder.setValue(inValue);
                inBuilder.setSingleLine(true);
                inBuilder.setDescription(Strings.get(
                        R.string.set_validity_of_map_tiles));
                inBuilder.setInputType(0x02);
                TextInputActivity.start(this, inBuilder);

            } else if (menuId == 5) {
                new DialogBuilder(
                        activity, DialogBuilder.DialogType.QUESTION)
                        .setMessage(R.string.clear_online_map_cache)
                        .setPositive(R.string.clear, (dialog, view, which) ->
                                onClearCacheConfirmed(provider, dialog, view, which))
                        .show();

            } else if (menuId == 6) {
                // Hiding marks the provider invisible and removes only this item from the shown
                // list, without rebuilding the groups.
                provider.setVisible(false);
                removeItem(item);

            } else if (menuId == 7) {
                // Opens the text input with request code 64, whose result onActivityResult saves
                // as the subscription value.
                Intent intent = new Intent(activity, TextInputActivity.class);
                startActivityForResult(intent, 64);

            } else if (menuId == 8) {
                // The dialog shows the stored subscription value; confirming clears it, finishes
                // the activity and posts the app exit one second later.
                new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                        .setMessage(Preferences.INSTANCE.
                                get("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION",""))
                        .setPositiveAction((dialog, view1, which) -> {
                            // clear subscription
                            Preferences.INSTANCE.set("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION","");
                            activity.finish();
                            handler.postDelayed(MapListFragment::exitApp, 1000L);

                            return true;
                        })
                        .show();
            }

            return true;
        });

        // show menu
        cm.show();
    }

    /**
     * Clears the provider's cache and returns true; the dialog arguments are not used.
     */
    boolean onClearCacheConfirmed(
            OnlineMapProvider provider, AppDialog dialog, View view, int which) {
        // clear cache
        MapStoreHelper.clearCache(provider, activity);
        return true;
    }

    static void exitApp() {
        ExitDialogFragment.exit(
                (MainActivity) AppContext.getMainActivity(), 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request 64 a non-empty text is stored as the subscription, the activity is finished
        // and the app exits after one second; empty text shows an error, and a non-OK result does
        // nothing.
        if (requestCode == 64) {
            if (resultCode == Activity.RESULT_OK) {
                String svalue = intent.getStringExtra("text");
                if (svalue != null && svalue.length() > 0) {
                    Preferences.INSTANCE.set("KEY_S_OSM_WANDERREITKARTE_SUBSCRIPTION",svalue);
                    Toaster.INSTANCE.showDone();
                    activity.finish();
                    handler.postDelayed(MapListFragment::exitAppOnResult, 1000L);
                } else {
                    Toaster.INSTANCE.showError(R.string.unexpected_problem);
                }
                return;
            }
        } else if (requestCode == 0) {
            // check result code
            if (resultCode == Activity.RESULT_OK) {
                // get provider by stored ID
                OnlineMapProvider provider = MapProviderRegistry.INSTANCE.getProvider(mapProviderId);
                // The provider is looked up by the ID saved when the timeout editor was opened; if
                // it no longer exists, a warning is logged and the input is dropped.
                if (provider == null) {
                    Logger4.w("onActivityResult(" + requestCode + ", " +
                            resultCode + ", " + intent + "), provider object does not exists");
                    return;
                }

                // get value from intent
                String svalue = intent.getStringExtra("text");
                if (svalue != null && svalue.length() > 0) {
                    // If setTimeout rejects the value, the toast shows the invalid-value text with
                    // the formatted maximum; an accepted value shows the new timeout.
                    int ivalue = NumberParser.INSTANCE.toInt(svalue);
                    if (provider.getCache().setTimeout(ivalue, false)) {
                        CharSequence cs = OnlineMapValidity.INSTANCE.format(provider.getCache().getTimeout());
                        Toaster.INSTANCE.show(Strings.format(R.string.cache_timeout_set_X, cs));
                        return;
                    }

                    // show text that value is invalid
                    CharSequence cs = OnlineMapValidity.INSTANCE.format(provider.getCache().getMaxTimeout());
                    String msg = Strings.format(R.string.max_value_is_X, cs);
                    Toaster.INSTANCE.showFor(Strings.get(R.string.invalid_value) + "\n\n" + msg, Toaster.Duration.LONG);
                    return;

                }  else {
                    // load default value
                    provider.getCache().resetTimeout();
                    CharSequence cs = OnlineMapValidity.INSTANCE.format(provider.getCache().getTimeout());
                    Toaster.INSTANCE.show(Strings.format(R.string.cache_timeout_set_X, cs));
                    return;
                }
            }
        }
    }

    static void exitAppOnResult() {
        ExitDialogFragment.exit(
                (MainActivity) AppContext.getMainActivity(), 4);
    }

    @Override
    protected void addEmptyState(EmptyStateView holder) {
        holder.setContent(R.drawable.ic_map,
                new UiText.Resource(R.string.nothing_here_yet),
                null);
        ((MapListActivity) activity).setupEmptyState(holder);
    }

    /**
     * Delivered on the main thread; action 1 opens the provider, action 2 runs the download flow,
     * and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.Token event) {
        // switch operation
        switch (event.getAction()) {
            case 1:
                openProvider(event.getProvider());
                break;

            case 2:
                onProviderAction(event.getProvider());
                break;

            default:
                break;
        }
    }

    /**
     * Static entry point used by the context-menu listener; it only forwards to buildContextMenu.
     */
    public static void showContextMenu(MapListFragment target, View view, DualAdapterItemSub item) {
        target.buildContextMenu(view, item);
    }

    @Override
    protected int getDefaultMode() {
        // Without another mode the list groups providers by provider group.
        return 2001;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void onItemBound(DualAdapterItemSub item) {

    }

    /**
     * Because generics are erased, the cast to T never checks anything at run time, so any
     * Throwable is thrown without being declared; the RuntimeException return type lets callers
     * write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
