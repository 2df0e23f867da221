package com.dradenia.locus.gui.activities.data;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;

import common.ActionDispatcher;
import o.DataFilterLauncher;
import o.FolderType;
import o.FragmentArgs;
import o.MainActivityLocker;
import o.MenuHelper;
import o.ResourceUtils;
import o.SpinnerItem;
import o.ThemeColors;
import app.Logger4;
import kotlin.Unit;

public abstract class DataFragment extends DualScreenFragment {
	
	// reference to counter view into top/actionBar menu
	private Button folderCountView;
	/**
	 * -1 means no folder is selected. Search passes the id on only when it is >= 0.
	 */
	private long selectedFolderId;

	/**
	 * Default constructor
	 */
	public DataFragment() {
		folderCountView = null;
		selectedFolderId = -1;
	}
	
	/**
	 * Update information about total number of items in this folder and amount of
	 * item in this folder.
	 */
	void refreshFolderCounts() {
		// reset information about selected folder
		selectedFolderId = -1;
		
		// check if we have everything needed
		DualScreenLeft left = getLeftFragment();
		// Before onCreateOptionsMenu() the counter is null, so there is nothing to update yet.
		if (left == null || folderCountView == null) {
			// action bar was not yet created, onCreateOptionsMenu() was not called.
			Logger4.i(Logger4.callerTag(-1), "refreshFolderCounts(), layout '" + left + "' or counter '" +
					folderCountView + "', not yet ready");
			return;
		}
		
		// first, refresh items in left fragment
		left.refreshItems(false);
		
		// reset current state
		if (left instanceof DataFolderChooser) {
			CharSequence stats = buildFolderInfo((DataFolderChooser) left);
			folderCountView.setText(stats);
		} else {
			folderCountView.setText("");
		}
	}
	
	/**
	 * Returns "" when there is nothing to show. Otherwise builds "first / second" from
	 * countFolderItems(). For example, {12, 40} gives "12 / 40". A non-zero detail value that
	 * differs from the second number is appended, so 7 gives "12 / 40 (7)".
	 */
	private CharSequence buildFolderInfo(DataFolderChooser chooser) {
		// drop if right fragment does not exists
		if (isDualScreenAllowed(activity) && getRightFragment() == null) {
			return "";
		}
		
		// detect current selected fragment
		FragmentArgs folder = chooser.findItemById(getStoredItemId());

		// reset current folder state
		selectedFolderId = -1;

		// create new text
		if (folder != null) {
			// save current folder ID
			selectedFolderId = ((SpinnerItem) folder.data).getId();
		}
		// selectedFolderId stays set even when one of the checks below returns "", so search can
		// still be scoped to the folder.
		if (selectedFolderId != -1) {
			// get currently visible items in current folder
			int[] countA = chooser.saveExpandState().getCounts(selectedFolderId);
			String item = countA[0] + " / " + countA[1];
			
			// if we have filtration, try to set right filtration information (only for filter info)
			if (activity.getCurrentTab() != getTabId() 
					&& activity.getDisplayMode() != 1) {
				return "";
			}
			DataFolderDetail detail;
			// The detail comes from the activity when the display mode is not 1, and from the
			// right fragment otherwise. Both casts assume a DataFolderDetail.
			if (activity.getDisplayMode() != 1) {
				Object o = activity.getDetailFragment();
				detail = (DataFolderDetail) o;
			} else {
				detail = (DataFolderDetail) getRightFragment();
			}
			if (detail != null) {
				int visibleItems = detail.getHeaderResId();
				if (visibleItems != countA[1] && visibleItems != 0) {
					item = item + " (" + visibleItems + ")";
				}
			}
			
			// compile text info
			return item;
		}
		
		// there is no item available
		return "";
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MainActivityLocker locker = (MainActivityLocker) activity;
		// While the activity is busy or locked, no items are added to the menu.
		if (locker.isBusy() || locker.isLocked() || !isMenuVisible()) {
			return;
		}

		// search button
		MenuHelper.addItem(menu, activity, 1324,
				ResourceUtils.getString(R.string.search),
				R.drawable.ic_search, 2);

		// counter is not displayed in single screen mode
		boolean singleScreen = ((!isDualScreen()) && (activity.getDisplayMode() == 1));
		// In single screen mode the counter stays null, so refreshFolderCounts() returns early and
		// search is not limited to a folder.
		if (singleScreen) {
			// no counter
			folderCountView = null;
			// reset information about selected folder
			selectedFolderId = -1;
		} else {
			// add counter
			folderCountView = MenuHelper.addTextItem(menu, ThemeColors.INSTANCE.getOnPrimaryColor(activity),
					2010, "");
			folderCountView.setClickable(false);
			// This call must come after folderCountView is assigned, or refreshFolderCounts()
			// returns early.
			refreshFolderCounts();
		}

		if (activity.getDisplayMode() == 1) {
			MenuHelper.addItem(menu, activity, 1000,
					ResourceUtils.getString(R.string.groups),
					R.drawable.ic_add_group, MenuItem.SHOW_AS_ACTION_NEVER);
		}

		if (activity.getDisplayMode() == 1) {
			MenuHelper.addItem(menu, activity, 1001,
					R.string.deselect_all, R.drawable.ic_visibility, MenuItem.SHOW_AS_ACTION_NEVER);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1324: {
				// prepare options
				DataFilterLauncher.Options options = new DataFilterLauncher.Options();
				// For type 0 no type is set, and search runs without a folder id.
				if (getFragmentType() == 1) {
					options.setType(FolderType.POINTS);
					if (selectedFolderId >= 0) {
						options.folderId = String.valueOf(selectedFolderId);
					}
				} else if (getFragmentType() == 2) {
					options.setType(FolderType.TRACKS);
					if (selectedFolderId >= 0) {
						options.folderId = String.valueOf(selectedFolderId);
					}
				}

				// call start activity
				DataFilterLauncher.launch(activity, options);
				return true;
			}

			case 1001: {
				// deselect all items in left fragment
				DataFolderChooser leftFragment = (DataFolderChooser) getLeftFragment();
				leftFragment.deselectAll();
				return true;
			}

			case 1000: {
				ActionDispatcher.getInstance().dispatch(
						"data_manager_groups",
						activity,
						this::showGroupsDialog
				);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

    private Unit showGroupsDialog() {
        DataGroupsDialog.Companion.show(activity, getFragmentType());
        return Unit.INSTANCE;
    }

    /**
	 * Get data type of this fragment.
	 * @return 1 for points, 2 for tracks, 0 otherwise
	 */
	private int getFragmentType() {
		if (this instanceof PointsFragment) {
			return 1;
		} else if (this instanceof TracksFragment) {
			return 2;
		} else {
			return 0;
		}
	}

}
