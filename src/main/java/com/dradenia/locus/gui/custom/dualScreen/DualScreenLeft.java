package com.dradenia.locus.gui.custom.dualScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.util.Collections;
import java.util.List;

import o.AnimationUtils;
import o.AppSettings;
import o.DetailChildClickListener;
import o.ExpandableItemAdapter;
import o.FillViewsRunnable;
import o.FragmentArgs;
import o.ItemLongClickListener;
import o.LoadingSwitcher;
import o.NumberParser;
import o.PoiItem;
import o.ShowViewsRunnable;
import o.SingleChildClickListener;
import o.StringUtils;
import o.StringSplitter;
import o.AndroidComponentsImpl;
import app.Logger4;

/**
 * Implementation of left panel within dual screen definition (fragment).
 * 
 * Contains list of items with possibility to complete action and show next content in right panel.
 * */
public abstract class DualScreenLeft extends DualScreenLeftRightCore {

    // list view items
	private List<PoiItem> items;
	// adapter
	private ExpandableItemAdapter adapter;

	// widgets
	private LoadingSwitcher stateView;
	private LinearLayout topContent;
	private ExpandableListView listView;
	private LinearLayout bottomContent;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// prepare main view
		final View v = inflater.inflate(
				R.layout.dual_screen_fragment_left_list, container, false);

		// prepare state view
		stateView = new LoadingSwitcher(v, R.id.layout_content);
		ViewGroup contentList = (ViewGroup) v.findViewById(R.id.layout_content);
		topContent = (LinearLayout) v.findViewById(R.id.linear_layout_top_content);
		listView = (ExpandableListView) contentList.findViewById(R.id.expandable_list_view_left);
		bottomContent = (LinearLayout) v.findViewById(R.id.linear_layout_bottom_content);

        // Loading starts as soon as the view exists. Later calls to reload() repeat it.
        startLoading(null);

		// return view
		return v;
	}

    /**
     * Build empty UI (for loading), clear old data and start loading items in background
     * @param onDoneTask Code to be executed on UI thread after list is loaded.
     */
    private void startLoading(final Runnable onDoneTask) {
        // stateView is null before createContentView. Calls made before then are ignored with a
        // warning.
        if (stateView == null) {
            Logger4.w("createView(" + onDoneTask + "), view not yet ready!");
            return;
        }

        // Order: show loading, hide top and bottom, run the hooks, then drop the adapter. While
        // the adapter is null, notifyAdapterChanged and refreshItemInAdapter do nothing.
        stateView.showLoading();
        AnimationUtils.INSTANCE.setVisible(topContent, false);
        onTopContentBound(topContent);
        AnimationUtils.INSTANCE.setVisible(bottomContent, false);
        onBottomContentBound(bottomContent);
		adapter = null;

		// load items on a low-priority background thread
		final Thread fillViewsThread = new Thread(new FillViewsRunnable(this, onDoneTask));
		fillViewsThread.setPriority(Thread.MIN_PRIORITY);
		fillViewsThread.start();
	}

    protected boolean isSortEnabled() {
        return true;
    }

	/**
	 * Fill views content with proper data.
	 */
	private void fillViews2(Runnable onDoneTask) {
		// Runs on the background thread. The new list replaces items on the UI thread, right
		// before the views are built from it.
		final List<PoiItem> newItems;
		try {
            // build list of items
            newItems = buildItemList();

            // sort items
            if (isSortEnabled()) {
                // Children of every group are sorted, then the groups themselves. Both element
                // types must be Comparable.
                for (int i = newItems.size() - 1; i >= 0; i--) {
                    Collections.sort(newItems.get(i).getItems());
                }
                Collections.sort(newItems);
            }
		} catch (Exception e) {
			// On failure nothing is posted: the loading view stays and onDoneTask never runs.
			Logger4.e(e, "createView(" + onDoneTask + "), fillViews()");
            return;
        }
        // When Ј() is true, the UI step is not posted.
        if (isRemoving()) {
            return;
        }

        // continue on the UI thread
        handler.post(() -> {
            items = newItems;
            new ShowViewsRunnable(this, onDoneTask).run();
        });
	}

    /**
     * Prepare all views using fetched data
     */
	private void showViewsSafe(Runnable onDoneTask) {
		// Exceptions are logged as errors and dropped, and onDoneTask is then not run.
		try {
			showViews2(onDoneTask);
		} catch (Exception e) {
			Logger4.e(e, "createView(" + onDoneTask + "), showViews()");
		}
	}

    /**
     * Prepare all views using fetched data
     */
	private void showViews2(final Runnable onDoneTask) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// An empty list hands the state view to the hook and hides the right panel. showContent
		// and onDoneTask are skipped.
		if (!hasItems()) {
			onStateViewBound(stateView);
            getDualScreen().hideRightPanel();
			return;
		}

        // prepare adapter
        final boolean isDualScreen = (DualScreenFragment.isDualScreenAllowed(activity));
        adapter = new ExpandableItemAdapter(activity, items, isDualScreen);
        adapter.groupMenuListener = createGroupOptions();
        adapter.childMenuListener = createChildOptions();
        listView.setAdapter(adapter);

        // Width is applied only in dual mode, and after the adapter is set.
        getDualScreen().applyLeftWidth(this);

        if (isDualScreen) {
            listView.setBackgroundResource(R.drawable.var_list_right_symbol_line);
            listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }

        // expand all hidden groups
        if (items.size() == 1 && items.get(0).groupState == PoiItem.GroupState.HIDDEN) {
            adapter.setHideGroups(true);
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            if (items.get(i).groupState == PoiItem.GroupState.HIDDEN) {
                listView.expandGroup(i);
            }
        }

        // expand last expanded groups
        final String lastExpandedGroups = AppSettings.INSTANCE.get(getDualScreen().expandedGroupsKey, "");
        // Stored form is "count|" followed by "|index" for each expanded group: 3 groups with 0
        // and 2 open give "3||0|2". Empty entries are skipped below. Positions apply only if the
        // group count is unchanged.
        if (lastExpandedGroups.length() > 2) {
            List<String> values = StringSplitter.split(lastExpandedGroups, "|");
            if (NumberParser.parseInt(values.get(0)) == items.size()) {
                for (int i = 1, size = values.size(); i < size; i++) {
                    if (StringUtils.isNotEmpty((CharSequence) values.get(i))) {
                        int groupPos = NumberParser.parseInt(values.get(i));
                        listView.expandGroup(groupPos);
                    }
                }
            }
        }

        // expand other groups as default
        for (int i = 0, size = items.size(); i < size; i++) {
            // Non-collapsed groups are expanded whatever was stored. Nothing here collapses a
            // group.
            if (!items.get(i).isCollapsed()) {
                listView.expandGroup(i);
            }
        }

        // scroll down
        final int lastScrolledIndex = AppSettings.INSTANCE.get(getDualScreen().lastScrollIndexKey, 0);
        final int lastScrolledOffset = AppSettings.INSTANCE.get(getDualScreen().lastScrollOffsetKey, 0);
        // Defaults 0 and 0 scroll to the top.
        listView.setSelectionFromTop(lastScrolledIndex, lastScrolledOffset);

        /*
         * click listeners
         */
        if (activity.isSelectionMode()) {
            // clear state of all items, clicks are handed to the activity
            for (int i = 0, size1 = items.size(); i < size1; i++) {
                PoiItem group = items.get(i);
                for (int j = 0, size2 = group.getItems().size(); j < size2; j++) {
                    ((FragmentArgs) group.getItems().get(j)).setLockState(FragmentArgs.LockState.NONE);
                }
            }
            listView.setOnChildClickListener(new DetailChildClickListener(this));
        } else {
            listView.setOnChildClickListener(new SingleChildClickListener(this));
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }

        // When Ј() is true, stop before restoring a detail; the loading view remains.
        if (isRemoving()) {
            return;
        }

        // if we want restore last selected item in right panel, do it
        if (hasItems() && (DualScreenFragment.isDualScreenAllowed(activity)
                || getArguments().getBoolean("restoreLastDetail"))) {
            getDualScreen().selectStoredItem(items);
            getArguments().remove("restoreLastDetail");
        }

        // should be last method after all data are bound
        stateView.showContent();
        onViewsShown();

        // run task
        if (onDoneTask != null) {
            onDoneTask.run();
        }
	}

	/*
	 * LISTENERS
	 */

    /**
     * Listener fired when child was clicked; item is handed to the activity.
     * @param parent Parent view which invoked this
     * @param v View which was clicked
     * @param groupPos Group position
     * @param childPos Child position
     * @param id id of the view which was clicked
     * @return always <code>true</code>
     */
    private boolean onChildClickDetail(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
        FragmentArgs item = (FragmentArgs) items.get(groupPos).getItems().get(childPos);
        activity.onItemSelected(item);
        return true;
    }

	/**
	 * Listener fired when child was clicked and we want show detail, unless
	 * the item is locked.
	 * @param parent Parent view which invoked this
	 * @param v View which was clicked
	 * @param groupPos Group position
	 * @param childPos Child position
	 * @param id id of the view which was clicked
	 * @return always <code>true</code>
	 */
    private boolean onChildClickSingle(ExpandableListView parent, View v, int groupPos,
                                int childPos, long id) {
        FragmentArgs item = (FragmentArgs) items.get(groupPos).getItems().get(childPos);
        // A click on a locked item is still consumed; onItemClick may handle it instead of the detail.
        if (!isItemLocked(item) && !onItemClick(item)) {
			getDualScreen().showItemDetail2(item);
        }
        return true;
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // read selected item
        long packedPos = listView.getExpandableListPosition(position);
        // Long clicks on group headers return false and are not consumed. Child long clicks open
        // the detail without the lock check.
        int itemType = ExpandableListView.getPackedPositionType(packedPos);

        // what should we do?
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // get group and child position
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
            int childPos = ExpandableListView.getPackedPositionChild(packedPos);

            // show detail
			getDualScreen().showItemDetail2((FragmentArgs) items.get(groupPos).getItems().get(childPos));
            return true;
        } else {
            return false;
        }
    }

	/*
 	 * GETTERS / SETTERS
	 */
    protected ExpandableItemAdapter.MenuListener createGroupOptions() {return  null;}

    protected ExpandableItemAdapter.MenuListener createChildOptions() {return  null;}

    protected ExpandableListView getListView() {
		return listView;
	}

    protected abstract boolean isItemLocked(FragmentArgs item);

    /**
     * Hook: a child was clicked (not in selection mode).
     * @return <code>true</code> when handled, so no detail is shown for it
     */
    public boolean onItemClick(FragmentArgs item) {
        return false;
    }

    /**
     * Hook: fired when all related views are shown.
     */
    public void onViewsShown() {}

    protected abstract void onItemRefresh(FragmentArgs item);

    /*
     * HOOKS
     */

    /**
     * @return list of items to be shown (might be empty)
     */
    protected abstract List<PoiItem> buildItemList();

    /**
     * Hook for access to UI after top loading state view is prepared
     *
     * @param topView Top view
     */
    protected void onTopContentBound(LinearLayout topView) {
    }

    /**
     * Hook for access to UI after bottom loading state view is prepared
     *
     * @param bottomView Bottom view
     */
    protected void onBottomContentBound(LinearLayout bottomView) {
    }

    protected void setBottomClickListener(View.OnClickListener clickListener) {
        AndroidComponentsImpl.INSTANCE.insertSpaceForFab(getListView());
        AnimationUtils.INSTANCE.attachClickListener(activity, bottomContent, clickListener);
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    protected abstract void onStateViewBound(LoadingSwitcher stateView);

    public List<PoiItem> getItems() {
        return items;
    }

	public FragmentArgs findItemById(String itemdId) {
        // Matching ignores case, unlike selectStoredItem, which uses equals. Returns null on no
        // match or a null argument.
        if (items!=null && itemdId!=null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                PoiItem group = items.get(i);
                for (int j = 0; j < group.getItems().size(); j++) {
                    FragmentArgs item = (FragmentArgs) group.getItems().get(j);
                    if (item.getId().equalsIgnoreCase(itemdId)) {
                        return item;
                    }
                }
            }
        }
		return null;
	}

	/**
	 * Save current state of expanded groups and scroll position into settings. These saved
	 * values will be restored on next creation of this fragment instance.
	 */
	private void saveExpandState() {
        // Nothing loaded leaves the previously stored state intact.
        if (!hasItems() || listView == null) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(items.size());
		sb.append("|");
		// first save expanded state of all groups
		int size = Math.min(items.size(), listView.getCount());
		for (int i = 0; i < size; i++) {
			if (listView.isGroupExpanded(i)) {
				// sb is never empty here, so each index gets a leading separator, which yields
				// "3||0|2".
				if (sb.length() > 0) {
					sb.append("|");
				}
				sb.append(i);
			}
		}
		AppSettings.INSTANCE.put(getDualScreen().expandedGroupsKey, sb.toString());
		// Saves the first visible row and the top of the first child view, or 0 when there is no
		// child.
		AppSettings.INSTANCE.put(getDualScreen().lastScrollIndexKey, listView.getFirstVisiblePosition());
        // Save also top position of a first group's latest view
        View v = listView.getChildAt(0);
        AppSettings.INSTANCE.put(getDualScreen().lastScrollOffsetKey,(v == null) ? 0 : v.getTop());
	}

    /**
     * Store expand state and scroll position of the list.
     */
    @Override
    public void onStop() {
        // Expand and scroll state are stored every time ɪ() runs.
        super.onStop();
        saveExpandState();
    }

    /**
     * Remove single item in both left and right panel
     *
     * @param removeItem Item to remove
     */
    public void removeItem(FragmentArgs removeItem) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            boolean removed = false;
            List<FragmentArgs> list = items.get(i).getItems();
            int size2 = list.size();
            for (int j = 0; j < size2; j++) {
                FragmentArgs item = list.get(j);
                // Matching is by identity, and only the first match is removed. The break avoids
                // indexing past the shrunken list, and a group left empty is removed too.
                if (item == removeItem) {
                    list.remove(item);
                    removed = true;
                    break;
                }
            }
            if (removed) {
                if (list.size() == 0) {
                    items.remove(i);
                }
                break;
            }
        }

        // refresh both panels
        refreshLeft(false);
        // The right panel refreshes only if it shows the removed item.
        refreshRight(removeItem);
    }

    public void reload(Runnable onDoneTask) {
        refreshItemsOrReload(true, onDoneTask);
    }

    public void refreshItems(boolean getIcons) {
        refreshItemsOrReload(getIcons, null);
    }

	/**
	 * Either reload all items, or refresh information about existing items.
     */
    public void refreshItemsOrReload(boolean reload, Runnable onDoneTask) {
        // reload contents
        if (reload) {
            // State is saved before reloading so the new list can restore it.
            saveExpandState();
            startLoading(onDoneTask);
            return;
        }

		// we do not have anything to refresh
		if (items == null || items.size() == 0) {
			
			// Nothing loaded: the state view goes to the hook instead of refreshing.
			Logger4.w("refreshItemAll(), not existing or incorrect data!");
			onStateViewBound(stateView);
            return;
		}
		
		// refresh also item settings in view adapter
        for (int i = 0, size = items.size(); i < size; i++) {
            PoiItem group = items.get(i);
            for (int j = 0; j < group.getItems().size(); j++) {
                onItemRefresh((FragmentArgs) group.getItems().get(j));
            }
        }
        
		// notify adapter about changes
        notifyAdapterChanged();
	}

    public void notifyAdapterChanged() {
        // skip if no adapter
        if (adapter == null) {
			Logger4.w("refreshAdapter(), adapter is not yet ready");
            return;
        }

        // notify adapter
		adapter.notifyDataSetChanged();
    }
	
	/**
	 * Refresh in adapter data about item
	 * @param item item to refresh
	 */
	protected void refreshItemInAdapter(FragmentArgs item) {
		if (adapter != null) {
			adapter.refreshItem(item.getId());
        }
	}

	/**
	 * Static bridges through which runnables and listeners reach the private methods.
	 */
	public static void fillViewsFor(DualScreenLeft _this, Runnable onDoneTask) {
		_this.fillViews2(onDoneTask);
	}

    public static void showViewsFor(DualScreenLeft _this, Runnable onDoneTask) {
		_this.showViewsSafe(onDoneTask);
    }

    public static boolean onChildClickDetailFor(DualScreenLeft _this, ExpandableListView parent, View v,
                                         int groupPosition, int childPosition, long id) {
        return _this.onChildClickDetail(parent, v, groupPosition, childPosition, id);
    }

    public static boolean onChildClickSingleFor(DualScreenLeft _this, ExpandableListView parent, View v,
                                         int groupPosition, int childPosition, long id) {
        return _this.onChildClickSingle(parent, v, groupPosition, childPosition, id);
    }

    public static boolean onItemLongClickFor(DualScreenLeft _this, AdapterView<?> parent, View view,
                                                     int position, long id) {
        return _this.onItemLongClick(parent, view, position, id);
    }
}
