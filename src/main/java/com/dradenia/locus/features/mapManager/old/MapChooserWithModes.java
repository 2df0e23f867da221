/*
 * Lets a dual-screen left panel switch between display modes through a sort popup menu, storing
 * the chosen mode per dual screen in app settings. showSortMenu lists the given mode ids with
 * their titles and icons, and marks the stored mode in the accent color. Picking an item goes
 * through selectSortMode to setDisplayMode. setDisplayMode saves the new id and refreshes items
 * only when it differs from the stored one.
 */
package com.dradenia.locus.features.mapManager.old;

import android.view.View;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;

import o.AppSettings;
import o.ResourceUtils;
import o.SpinnerItem;
import o.TextStyler;
import o.ThemeColors;
import app.Logger4;

public abstract class MapChooserWithModes extends DualScreenLeft {

    MapChooserWithModes() {}

	// INNER METHODS

	protected abstract int getDefaultDisplayMode();

	/**
	 * Reads the mode saved under a key built from the dual screen's id, so each dual screen keeps
	 * its own mode; falls back to getDefaultDisplayMode when nothing is stored.
	 */
	public int saveExpandState() {
		return  AppSettings.INSTANCE.get(
				"KEY_I_" + getDualScreen().getId() + "_LAST_DISPLAY_MODE2", getDefaultDisplayMode());
	}
	
	public void setDisplayMode(int displayMode) {
		// Skipping an unchanged mode avoids a needless write and item refresh; e.g. choosing 2003
		// while 2003 is stored does nothing here.
		if (displayMode == saveExpandState()) {
			return;
		} else {
			AppSettings.INSTANCE.setValue(
					"KEY_I_" + getDualScreen().getId() + "_LAST_DISPLAY_MODE2", displayMode);
			refreshItems(true);
		}
	}

    // SORTING
    protected void showSortMenu(View v, int[] a) {
        // check state
        if (activity == null || v == null) {
            Logger4.w("MapChooserWithModes", "showSortMenu(" + v + "), invalid state");
            return;
        }

        // display menu
        PopupMenuEx popupMenu = new PopupMenuEx(activity, v);
        for (int filter : a) {
            addSortMenuItem(popupMenu, filter, getSortTitleRes(filter),
                    getSortIconRes(filter));
        }
        popupMenu.setFilter(menuItem -> onSortItemSelected(menuItem));
        popupMenu.resetAndShow();
    }

    private Boolean onSortItemSelected(SpinnerItem menuItem) {
        int sortTypeId = (int) menuItem.getId();
        selectSortMode(sortTypeId);
        return true;
    }

    private void addSortMenuItem(PopupMenuEx menu, int id, int titleRes, int iconRes) {
        // title, highlighted for the currently active mode
        CharSequence title = ResourceUtils.getString(titleRes);
        // Only the item matching the stored mode is recolored, so the menu shows which mode is
        // active.
        if (saveExpandState() == id) {
            title = TextStyler.colorize(title, 0, ThemeColors.INSTANCE.accentColor());
        }

        // add item
        menu.addItem(id, title, iconRes);
    }

    private int getSortTitleRes(int sortId) {
        switch (sortId) {
            case 2001:
                return R.string.all_maps;

            case 2002:
                return R.string.directories;

            case 2003:
                return R.string.country;

            case 2004:
                return R.string.usage;

            case 2005:
                return R.string.smart_choice;

            case 2006:
                return R.string.last_nearest;

            // Ids outside 2001 to 2006 fall back to the _no_text string resource.
            default:
                return R.string._no_text;
        }
    }

    public static int getSortIconRes(int sortId) {
        switch (sortId) {

            case 2005:
                return R.drawable.ic_favorites;

            default:
                return R.drawable.ic_sort;
        }
    }

	/**
	 * Select sort mode by internal id.
	 * @param sortId id of the mode to select
	 */
	
	private boolean selectSortMode(int sortId) {
		if (sortId == 2001) {
			setDisplayMode(2001);

		} else if (sortId == 2002) {
			setDisplayMode(2002);

		} else if (sortId == 2003) {
			setDisplayMode(2003);
			
		} else if (sortId == 2004) {
			setDisplayMode(2004);
			
		} else if (sortId == 2005) {
			setDisplayMode(2005);
			
		} else if (sortId == 2006) {
			setDisplayMode(2006);
			
		} else {
			return false;
		}

        // Reached only for ids 2001 to 2006, so the options menu is rebuilt after a valid mode
        // change; other ids return false without touching the menu.
        activity.supportInvalidateOptionsMenu();
		return true;
	}
}
