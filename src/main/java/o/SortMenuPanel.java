/*
 * A list panel whose display mode is stored in preferences under a key built from its settings key
 * id, falling back to the subclass's default mode. showSortMenu builds a popup from the given mode
 * ids. Picking one stores the mode, refreshes the panel and invalidates the options menu. Ids 2001
 * to 2006 each map to a title string. Any other id gets a blank title and changes nothing when
 * picked.
 */
package o;

import android.view.View;

import com.dradenia.locus.core.R;

/**
 * Abstract panel with selectable display modes.
 */
abstract class SortMenuPanel extends ExpandableListPanel {

	public int getDisplayMode() {
		return PrefsStore.INSTANCE.get("KEY_I_" + getSettingsKey().getId() + "_LAST_DISPLAY_MODE2",
				Integer.valueOf(getDefaultMode())).intValue();
	}

	public void setDisplayMode(int displayMode) {
		// Choosing the current mode skips both the store and the refresh, though applySortMode
		// still invalidates the options menu.
		if (displayMode == getDisplayMode()) return;
		PrefsStore.INSTANCE.put("KEY_I_" + getSettingsKey().getId() + "_LAST_DISPLAY_MODE2",
				Integer.valueOf(displayMode));
		refresh(true);
	}

	protected void showSortMenu(View anchor, int[] options) {
		if (activity == null || anchor == null) {
			MapLog.warn("MapChooserWithModes", "showSortMenu(" + anchor + "), invalid state");
			return;
		}
		SortMenuBuilder builder = new SortMenuBuilder(activity, anchor);
		for (int mode : options) {
			addMenuItem(builder, mode, getModeTitleRes(mode), getModeIconRes(mode));
		}
		builder.setOnItemClick(this::onSortItemSelected);
		builder.show();
	}

	Boolean onSortItemSelected(MenuItemEvent e) {
		// The menu item id is the mode id itself. The boolean from applySortMode is discarded, and
		// the click is always reported as handled.
		applySortMode((int) e.getItemId());
		return true;
	}

	private void addMenuItem(SortMenuBuilder builder, int mode, int titleRes, int iconRes) {
		// Only the currently stored mode gets its first letter capitalized, which marks the active
		// choice in the menu.
		builder.addItem(mode, getDisplayMode() == mode
				? TextFormatter.INSTANCE.capitalizeFirst(ResourceUtils.getString(titleRes))
				: ResourceUtils.getString(titleRes), iconRes);
	}

	private int getModeTitleRes(int id) {
		switch(id) {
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

			default:
				return R.string._no_text;
		}
	}

	public static int getModeIconRes(int id) {
		switch (id) {
			// Only mode 2005 gets a distinct icon; every other id uses the sort icon.
			case 2005: return R.drawable.ic_favorites;
			default: return R.drawable.ic_sort;
		}
	}

	/**
	 * Apply required sort mode.
	 * @param id  required mode
	 * @return return flag if method is processed successfully
	 */
	private boolean applySortMode(int id) {
		if (id == 2001) {
			setDisplayMode(2001);
		} else if (id == 2002) {
			setDisplayMode(2002);
		} else if (id == 2003) {
			setDisplayMode(2003);
		} else if (id == 2004) {
			setDisplayMode(2004);
		} else if (id == 2005) {
			setDisplayMode(2005);
		} else if (id == 2006) {
			setDisplayMode(2006);
		} else {
			return false;
		}
		activity.supportInvalidateOptionsMenu();

		return true;
	}

	/**
	 * Get the default display mode for current container. Each concrete implementation has to define this method.
	 * @return      proper default mode, when none is stored
	 */
	protected abstract int getDefaultMode();

}
