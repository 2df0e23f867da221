package o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.util.Collections;
import java.util.List;

/**
 * Base for a panel that shows groups of items in an expandable list. Groups are built on a
 * background thread by createGroups() and bound to the list on the UI thread through the handler.
 */
abstract public class ExpandableListPanel extends DualScreenCore {

    /** Holder of the panel content. */
    private PanelHolder panelHolder;

    /** List view, root content. */
    private ExpandableListView listView;

    /** Top content wrapper. */
    private LinearLayout topContent;

    /** Bottom content wrapper. */
    private LinearLayout bottomContent;

    /** Adapter of the list. */
    private ExpandableItemAdapter adapter;

    /** List of internal groups, that are in list. */
    private List<Group2> groups;

    @Override
    public void onStop2() {
        super.onStop2();
        // Expanded groups and scroll position are saved on every stop, so the next populate can
        // restore them.
        saveState();
    }

    @Override
    protected View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        // create main view
        View view = i.inflate(R.layout.dual_screen_fragment_left_list, container, false);

        // inflate panel stub
        panelHolder = new PanelHolder(view, R.id.layout_content);

        // inflate content
        ViewGroup content = view.findViewById(R.id.layout_content);
        topContent = view.findViewById(R.id.linear_layout_top_content);

        listView = content.findViewById(R.id.expandable_list_view_left);
        bottomContent = view.findViewById(R.id.linear_layout_bottom_content);

        // populate and return
        populate(null);
        return view;
    }

    /**
     * Initialize panel. Groups are loaded on a background thread and shown on UI thread.
     *
     * @param onDataAvail
     *            runnable on available data load
     */
    private void populate(final Runnable onDataAvail) {
        // validate view state
        if (panelHolder == null) {
            // Calls made before onCreateView has created panelHolder are dropped, and no load
            // starts.
            DebugLog.warn("createView(" + onDataAvail + "), view not yet ready!");
            return;
        }

        // prepare panel
        panelHolder.prepare();

        // hide and prepare top and bottom content
        FabHelper.setVisible(topContent, false);
        // Both wrappers are hidden before their hooks run, so a subclass that wants one visible
        // must show it inside the hook.
        onTopContentReady(topContent);
        FabHelper.setVisible(bottomContent, false);
        onBottomContentReady(bottomContent);

        // prepare groups in background
        adapter = null;
        // The adapter is cleared first, so refreshAdapter() and notifyItemChanged() do nothing
        // until showViews() builds a new one.
        Thread fillT = new Thread(() -> {
            final List<Group2> newGroups;
            try {
                // get groups
                newGroups = createGroups();

                // sort, if needed
                if (shouldSortGroups()) {
                    // Children are sorted inside each group before the groups themselves are
                    // sorted. Both element types must be Comparable for these calls to compile.
                    for (int i = newGroups.size() - 1; i >= 0; i--) {
                        Collections.sort(newGroups.get(i).getChildren());
                    }
                    Collections.sort(newGroups);
                }
            } catch (Exception e) {
                // A failure in createGroups() or in sorting is only logged. showViews() is not
                // called, so the panel is never shown and onDataAvail never runs.
                DebugLog.warn(e, "createView(" + onDataAvail + "), fillViews()");
                return;
            }
            // A view destroyed during the load gets no UI callback.
            if (isViewDestroyed())
                return;

            // call of updater view on UI thread
            handler.post(() -> {
                try {
                    groups = newGroups;
                    showViews(onDataAvail);
                } catch (Exception e) {
                    DebugLog.error(e, "createView(" + onDataAvail + "), showViews()");
                }
            });
        });

        // start thread
        fillT.setPriority(Thread.MIN_PRIORITY);
        // Minimum priority keeps the load from competing with the UI thread.
        fillT.start();
    }

    /**
     * Finish population on UI thread.
     */
    private void showViews(Runnable onDataAvail) {
        // if we are not loaded, return
        if (!hasData()) {
            // With no groups the adapter is not created and panelHolder.show() is not called. The
            // subclass and the keys handle the empty state.
            onPanelReady(panelHolder);
            getKeys().onDataEmpty();
            return;
        }

        // associate list with data
        final boolean isDualPane = DualPaneFragment.isDualPane(host);
        // The adapter gets the same list object as the groups field, so later changes such as
        // removeItem() are seen by the adapter after a refresh.
        adapter = new ExpandableItemAdapter(host, groups, isDualPane);
        adapter.itemListener = createItemListener();
        adapter.groupListener = createGroupListener();
        adapter.adapterListener = createAdapterListener();
        listView.setAdapter(adapter);
        getKeys().bindTo(this);

        // mark list in dual-pane mode
        if (isDualPane) {
            listView.setBackgroundResource(R.drawable.var_list_right_symbol_line);
            listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }

        // expand specific groups
        if (groups.size() == 1 && groups.get(0).visibility == Group2.Visibility.HIDDEN) {
            // HIDDEN groups are expanded regardless of saved state. A single hidden group also
            // switches the adapter to expand-all.
            adapter.setExpandAll(true);
        }
        for (int i = 0, size = groups.size(); i < size; i++) {
            if (groups.get(i).visibility == Group2.Visibility.HIDDEN) {
                listView.expandGroup(i);
            }
        }

        // expand group according last state
        String exGroups = AppSettings.INSTANCE.get(getKeys().expanded, "");
        // The stored format comes from saveState(): the group count, then the expanded indices.
        // For example, 3 groups with 0 and 2 open are saved as "3||0|2". Tokens that are not
        // integers, such as the empty one, are skipped by the isInteger check.
        if (exGroups.length() > 2) {
            List<String> gr = Strings.split(exGroups, "|");
            // Saved indices are applied only when the group count still matches, so indices from a
            // different list are not used.
            if (NumberParser.INSTANCE.parseInt(gr.get(0)) == groups.size()) {
                for (int i = 1; i < gr.size(); i++) {
                    if (Validator.isInteger(gr.get(i))) {
                        int groupIndex = NumberParser.INSTANCE.parseInt(gr.get(i));
                        listView.expandGroup(groupIndex);
                    }
                }
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }

        // set list scroll to last recorded index
        int scrollPosition = AppSettings.INSTANCE.get(getKeys().scrollPosition, 0);
        int scrollTop = AppSettings.INSTANCE.get(getKeys().scrollTop, 0);
        // Without saved values the list starts at row 0 with no offset.
        listView.setSelectionFromTop(scrollPosition, scrollTop);

        // When the host has a detail, all child states are reset to NONE and a click only selects
        // the item on the host. No long-click listener is set in this branch.
        if (host.hasDetail()) {
            for (int i = 0; i < groups.size(); i++) {
                Group2 g = groups.get(i);
                for (int j = 0; j < g.getChildren().size(); j++) {
                    g.getChildren().get(j).setState(DualAdapterItemSub.State.NONE);
                }
            }

            // add child click listener
            listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                DualAdapterItemSub item = groups.get(groupPosition).getChildren().get(childPosition);
                host.selectItem(item);
                return true;
            });
        } else {
            // add child click listener
            listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                // get information about item
                DualAdapterItemSub item = groups.get(groupPosition).getChildren().get(childPosition);

                // check if call parent, or our delegate
                if (!handleItemClick(item)) {
                    // The keys get the click only when the subclass's handleItemClick() returns
                    // false.
                    getKeys().onItemClick(item);
                }
                return true;
            });

            // add long click listener
            listView.setOnItemLongClickListener((parent, v, position, id) -> {
                // The flat row position is converted to a packed group/child position. Only child
                // rows are consumed, and a long press on a group header returns false.
                long elp = listView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(elp);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupIndex = ExpandableListView.getPackedPositionGroup(elp);
                    int childIndex = ExpandableListView.getPackedPositionChild(elp);

                    // get information about item
                    DualAdapterItemSub item = groups.get(groupIndex).getChildren().get(childIndex);
                    getKeys().onItemClick(item);
                    return true;
                }
                return false;
            });
        }

        // exit if view is no longer valid
        if (isViewDestroyed()) {
            // The view may have been destroyed while listeners were being set, so the restore and
            // show steps are skipped.
            return;
        }

        // restore last selected detail
        if (hasData()) {
            // The last detail is restored on every load in dual pane, but only once in single
            // pane, because the flag is removed here.
            if (DualPaneFragment.isDualPane(host) || getPreferences().getBoolean("restoreLastDetail")) {
                getKeys().restoreGroups(groups);

                // remove flag
                getPreferences().remove("restoreLastDetail");
            }
        }

        // enable panel
        panelHolder.show();

        // finished
        onViewsShown();
        if (onDataAvail != null) {
            onDataAvail.run();
        }
    }

    /**
     * Called before data are loaded, to prepare components in the top content.
     *
     * @param layout top content
     */
    protected void onTopContentReady(LinearLayout layout) {
    }

    /**
     * Called before data are loaded, to prepare components in the bottom content.
     *
     * @param layout bottom content
     */
    protected void onBottomContentReady(LinearLayout layout) {
    }

    /**
     * Creates groups shown in the list. Called on a background thread.
     *
     * @return prepared groups
     */
    protected abstract List<Group2> createGroups();

    /**
     * @return true if groups and their items should be sorted
     */
    protected boolean shouldSortGroups() {
        // Sorting is on by default; subclasses return false to keep the order from createGroups().
        return true;
    }

    /**
     * This method is called always, when panel content is finally filled with panel
     * data.
     */
    protected void onViewsShown() {
    }

    /**
     * Called with the panel holder when there are no data to show.
     *
     * @param panel panel holder
     */
    abstract protected void onPanelReady(PanelHolder panel);

    /**
     * Handle item click on screen itself (not in dual-panel mode on detail
     * screen or right panel).
     *
     * @param item clicked item
     * @return true if click was handled
     */
    abstract protected boolean handleItemClick(DualAdapterItemSub item);

    /**
     * Null means the adapter gets no item listener. The same holds for the two factories below.
     */
    protected ExpandableItemAdapter.ItemListener createItemListener() {
        return null;
    }

    protected ExpandableItemAdapter.GroupListener createGroupListener() {
        return null;
    }

    protected ExpandableItemAdapter.GroupListener createAdapterListener() {
        return null;
    }

    protected ExpandableListView getListView() {
        return listView;
    }

    /**
     * Set empty view on the list and bind click listener to the bottom content.
     *
     * @param listener listener to correct events
     */
    public void setEmptyListener(View.OnClickListener listener) {
        ListUtils.INSTANCE.setEmptyView(getListView());
        ViewUtils.INSTANCE.bindClick(host, bottomContent, listener);
    }

    /**
     * @return true if there are data available to show, otherwise false
     */
    public boolean hasData() {
        return groups != null && groups.size() > 0;
    }

    public List<Group2> getGroups() {
        return this.groups;
    }

    /**
     * Try to find item among items in this panel.
     *
     * @param itemKey item that is looked for
     * @return instance of found item or null
     */
    public DualAdapterItemSub findItem(String itemKey) {
        // The match ignores case and the first one wins. A null key or groups that are not loaded
        // return null.
        if (groups != null && itemKey != null) {
            for (int i = 0, size = groups.size(); i < size; i++) {
                Group2 group = groups.get(i);
                for (int j = 0; j < group.getChildren().size(); j++) {
                    DualAdapterItemSub item = group.getChildren().get(j);
                    if (item.getKey().equalsIgnoreCase(itemKey)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Refresh data of item with inserted value.
     *
     * @param item value to be refreshed
     */
    abstract protected void updateItem(DualAdapterItemSub item);

    /**
     * Save currently expanded groups and scroll position into application parameters.
     */
    private void saveState() {
        // Nothing is written before the view exists or when there is no data, so previously saved
        // state is kept.
        if (!hasData() || listView == null)
            return;

        // prepare map of opened groups
        StringBuilder exGroups = new StringBuilder();
        exGroups.append(groups.size()).append("|");
        // The loop is also bounded by the list's row count.
        for (int i = 0, j = Math.min(groups.size(), listView.getCount()); i < j; i++) {
            if (listView.isGroupExpanded(i)) {
                if (exGroups.length() > 0) {
                    exGroups.append("|");
                }
                exGroups.append(i);
            }
        }
        AppSettings.INSTANCE.put(getKeys().expanded, exGroups.toString());

        // save current list scroll position
        AppSettings.INSTANCE.put(getKeys().scrollPosition, listView.getFirstVisiblePosition());
        View firstItem = listView.getChildAt(0);
        // The pixel offset of the first visible row is saved so the scroll can be restored
        // exactly. It is 0 when the list has no rows.
        AppSettings.INSTANCE.put(getKeys().scrollTop, firstItem != null ? firstItem.getTop() : 0);
    }

    /**
     * Remove item from the list. In case that there are no items left in group,
     * group itself is removed.
     *
     * @param item item that will be removed
     */
    public void removeItem(DualAdapterItemSub item) {
        // search item inside list of groups
        for (int i = 0, size = groups.size(); i < size; i++) {
            List<DualAdapterItemSub> list = groups.get(i).getChildren();

            boolean isOk = false;
            for (int j = 0, size2 = list.size(); j < size2; j++) {
                DualAdapterItemSub item2 = list.get(j);
                // Items are matched by identity, not by equality or key.
                if (item2 == item) {
                    list.remove(item2);
                    isOk = true;
                    // The inner loop stops right after removing, so the shifted indices are never
                    // read.
                    break;
                }
            }

            // if found, continue with processing
            if (isOk) {
                // removed item from list, check if group should be removed
                // too
                if (list.size() == 0) {
                    // An emptied group is dropped. The outer loop stops at once, so its stale size
                    // bound is never used.
                    groups.remove(i);
                }
                break;
            }
        }
        // The refresh and the onItemRemoved() callback run even when the item was not found.
        refresh(false);
        onItemRemoved(item);
    }

    /**
     * Reload all data and recreate the whole list.
     */
    public void refreshAll(Runnable onDataReady) {
        // This overload always rebuilds the list.
        refreshAll(true, onDataReady);
    }

    public void refreshAll(boolean recreateList) {
        refreshAll(recreateList, null);
    }

    public void refreshAll(boolean recreateList, Runnable onDataReady) {
        if (recreateList) {
            // State is saved before reloading so the rebuilt list reopens the same groups and
            // scroll position.
            saveState();
            populate(onDataReady);
        } else {
            // Without a rebuild, existing items are updated in place and the adapter is notified.
            // When there are no groups, only the empty-panel callback runs.
            if (groups == null || groups.size() == 0) {
                DebugLog.warn("refreshItemAll(), not existing or incorrect data!");
                onPanelReady(panelHolder);
                return;
            }

            // refresh data of each item
            for (int i = 0, size = groups.size(); i < size; i++) {
                Group2 g = groups.get(i);
                for (int j = 0; j < g.getChildren().size(); j++) {
                    updateItem(g.getChildren().get(j));
                }
            }

            // notify data change
            refreshAdapter();
        }
    }

    /**
     * Refresh list adapter. Useful when only data of item are changed and not
     * a whole list.
     */
    public void refreshAdapter() {
        // The adapter is null until the first showViews() completes and during each reload.
        if (adapter == null) {
            DebugLog.warn("refreshAdapter(), adapter is not yet ready");
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Refresh item.
     *
     * @param item item to be refreshed
     */
    protected void notifyItemChanged(DualAdapterItemSub item) {
        if (adapter == null)
            return;

        // refresh item in adapter
        adapter.refreshItem(item.getKey());
    }
}
