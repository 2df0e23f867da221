package com.dradenia.locus.gui.custom.dualScreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;

import java.util.List;

import o.AppSettings;
import o.FragmentArgs;
import o.HostActivity;
import o.InfoPanelView;
import o.NumberParser;
import o.PoiItem;
import o.ResourceUtils;
import o.ThemeColors;
import app.Logger4;

/**
 * Fragment with two panels - left list of items and right detail.
 * */
public abstract class DualScreenFragment extends FragmentEx {

	// activity
	public HostActivity activity;

	// handler for posting actions
	protected Handler handler;

	// keys of stored state (last item in right panel, expanded groups, scroll position)
	private String lastRightDetailKey;
	protected String expandedGroupsKey;
	protected String lastScrollIndexKey;
	protected String lastScrollOffsetKey;

	// width on panel in dual panel view
	private int panelWidth;

	// tab id
	private long tabId;

	// left and right panels
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;

	/**
	 * Panel width is computed once, when the fragment is constructed, by a reflective call with
	 * base value 400; the float result becomes getPanelWidth().
	 */
	public DualScreenFragment() {
		try {
			float floatValue;
			try {
				// preferred panel width, computed from base value 400
				Object[] args = {400.0F};
				floatValue = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class).invoke(null, args);
			} catch (Throwable e) {
				// Reflection wraps an exception thrown by the invoked method, so its cause is
				// rethrown when present so that the original error surfaces.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// The cast truncates toward zero, so 412.7 becomes 412.
			panelWidth = (int) floatValue;
		} catch (Throwable thrown) {
			// rethrow lets any throwable leave the constructor unchanged, with no throws clause
			// and no wrapping.
			throw rethrow(thrown);
		}
	}

	/**
	 * Prefix of the preference keys under which state of this screen is stored.
	 */
	public abstract String getStateKeyPrefix();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuVisibility(false);

		// init handler
		handler = new Handler();
		
		// read current tab ID
		tabId = getArguments().getLong("tabId");

		// init string identifiers
		lastRightDetailKey = "KEY_S_" + getStateKeyPrefix() + "_LAST_RIGHT_DETAIL";
		// Keys depend on getStateKeyPrefix(), so subclasses returning the same prefix share stored
		// state. "KEY_S_" keys hold strings and "KEY_I_" keys hold ints. The keys stay null until
		// this method has run.
		expandedGroupsKey = "KEY_S_" + getStateKeyPrefix() + "_EXPANDED_GROUPS";
		lastScrollIndexKey = "KEY_I_" + getStateKeyPrefix() + "_LAST_SCROLL_INDEX";
		lastScrollOffsetKey = "KEY_I_" + getStateKeyPrefix() + "_LAST_SCROLL_OFFSET";
		setHasOptionsMenu(true);
	}
	
	/**
	 * Get unique tab ID.
	 * @return unique tab ID
	 */
	public long getTabId() {
		return tabId;
	}

	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);

		// fetch our activity
		this.activity = (HostActivity) activity;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// prepare main view
		View v = inflater.inflate(R.layout.dual_screen_fragment, null);

        // prepare panels
        leftContainer = (LinearLayout) v.findViewById(R.id.linear_layout_left);
        rightContainer = (LinearLayout) v.findViewById(R.id.linear_layout_right);
        // The right panel stays hidden until showItemDetailInMode shows a detail in DUAL mode.
        rightContainer.setVisibility(View.GONE);

		// prepare main fragment within left panel
        DualScreenLeft fragment = createLeftFragment();
        // we always need argument
        if (fragment.getArguments() == null) {
            // The left fragment may arrive without arguments, and a bundle is needed for tabId and
            // the restore flag.
            fragment.setArguments(new Bundle());
        }
		// set tabId into left panel
        fragment.getArguments().putLong("tabId", getTabId());
		// check if we should restore last viewed detail
		if (savedInstanceState != null) {
			// The flag is true only if ǃ(outState) stored true before; it defaults to false.
			fragment.getArguments().putBoolean("restoreLastDetail", savedInstanceState.getBoolean("restoreLastDetail", false));
		} else {
			fragment.getArguments().putBoolean("restoreLastDetail", false);
		}
		// add fragment to fragment manager
		getChildFragmentManager().beginTransaction().replace(leftContainer.getId(), fragment, "TAG_FRAGMENT_LEFT").commit();

		// return view
		return v;
	}

    /**
	 * Create fragment which will be placed to the left panel
	 * @return fragment to be placed to left panel
	 */
	protected abstract DualScreenLeft createLeftFragment();

    /**
     * Set width of the left fragment based on current screen size.
     * @param leftFrag Fragment to resize.
     */
    protected void applyLeftWidth(DualScreenLeft leftFrag) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // set correct width of left panel
        if (isDualScreen()) {
            // The screen width is read from a static int field. The left panel gets the smaller of
            // the panel width and half the screen: 400 and 720 give 360. Outside dual mode the
            // layout params are left untouched.
            int screenWidth = Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    (int) Math.min(getPanelWidth(), screenWidth / 2),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            leftContainer.setLayoutParams(param);
        }
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// inform fragment ready for restore of last viewed detail
		if (!isDualScreen() && activity.getCurrentActionId() == 2
                && activity.getCurrentFragment() == this) {
			outState.putBoolean("restoreLastDetail", true);
		} else {
			outState.putBoolean("restoreLastDetail", false);
		}
    }

	/**
	 * Get preferred width of one panel.
	 * @return preferred width of one panel
	 */
	public int getPanelWidth() {
		return panelWidth;
	}

    /**
     * Check if we are in dual-screen mode.
     * @return <code>true</code> if we are working with dual-screen
     */
    public boolean isDualScreen() {
        return isDualScreenAllowed(activity);
    }

	/**
	 * Finds if dual screen mode is allowed for the device and the activity.
	 * @return TRUE if dual screen view is currently allowed
	 */
	public static boolean isDualScreenAllowed(HostActivity activity) {
		// Selection mode always forces single-screen behaviour.
		if (!NumberParser.isDualScreenSupported()) return false;
		if (activity.isSelectionMode()) return false;
		return true;
	}

    /**
     * @return <code>true</code> if right fragment exists and should stay open
     */
    public boolean hasRightDetail() {
        DualScreenRight rightFrag = getRightFragment();
        // With no right fragment this is false.
        if(rightFrag!=null && rightFrag.shouldKeepOpen()) {
            return true;
        } else {
            return false;
        }
    }

    public HostActivity getAct() {
        return activity;
    }

    public DualScreenLeft getLeftFragment() {
        // Returns null whenever ϳ() is false.
        if (!isAdded()) {
            return null;
        }
        return (DualScreenLeft) getChildFragmentManager().findFragmentByTag("TAG_FRAGMENT_LEFT");
    }

    public DualScreenRight getRightFragment() {
        if (!isAdded()) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag("TAG_FRAGMENT_RIGHT");
        // The tagged fragment may not extend DualScreenRight, because createRightFragment returns
        // any Fragment. In that case this returns null.
        return fragment instanceof DualScreenRight ? ((DualScreenRight)fragment) : null;
    }

    public void refreshItem(FragmentArgs item) {
        refreshLeft(true);
        refreshRight(item);
    }

    protected void refreshLeft(boolean reloadIcons) {
        DualScreenLeft fragLeft = getLeftFragment();
        if (fragLeft == null) {
            // fragment do not exists
            Logger4.w("refreshFragmentLeft(), left fragment do not exists");
            return;
        }
        fragLeft.refreshItems(reloadIcons);
    }

    protected void refreshRight(FragmentArgs item) {
        DualScreenRight fragRight = getRightFragment();
        if (fragRight == null) {
            // fragment do not exists
            Logger4.w("refreshFragmentRight(), right fragment do not exists");
        } else {
            // refresh if no item is given or fragment has same item opened
            if (item == null || fragRight.getItemId().equals(item.getId())) {
                fragRight.refreshContent();
            }
        }
    }

    public void hideRightPanel(){
        rightContainer.setVisibility(View.GONE);
    }

	/**
	 * Restore last selection of items in right panel.
	 */
	public void restoreSelection() {
		// Precondition: the left fragment exists and its items are loaded, otherwise this throws.
		selectStoredItem(getLeftFragment().getItems());
	}

    protected void selectStoredItem(List<PoiItem> items) {
        // Returns "" when nothing is stored. The first child in list order is the fallback.
        final String previousId = getStoredItemId();
        FragmentArgs firstItem = null;
        // restore previous selected item in right detail or select first item
        for (int i = 0, size1 = items.size(); i < size1; i++) {
            PoiItem group = items.get(i);
            for (int j = 0, size2 = group.getItems().size(); j < size2; j++) {
                FragmentArgs item = (FragmentArgs) group.getItems().get(j);
                if (item.getId().equals(previousId)) {
                    showItemDetail2(item);
                    return;
                }
                if (firstItem == null) {
                    firstItem = item;
                }
            }
        }
        // no item was found with last opened detail
        showItemDetail2(firstItem);
    }


    public void showItemDetail2(FragmentArgs item) {
        // Action id 2 is also what ǃ(outState) checks to request restoring the detail.
        showItemDetailAuto(item, 2);
    }

    public void showItemDetailAuto(FragmentArgs item, int actionId) {
        if (isDualScreen()) {
            showItemDetailInMode(item, actionId, DetailMode.DUAL);
        } else {
            showItemDetailInMode(item, actionId, DetailMode.SINGLE);
        }
    }

    public void showItemDetailSingle(FragmentArgs item, int actionId) {
        showItemDetailInMode(item, actionId, DetailMode.SINGLE);
    }

	public void destroyLastRight() {
        try {
            activity.onBeforeDetailDestroy();
            // Exceptions are logged and dropped, so showing the next detail continues.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Logger4.e(e, "destroyLastDualScreenRight()");
        }
	}

	public String getStoredItemId() {
		return AppSettings.INSTANCE.get(lastRightDetailKey, "");
	}

	/**
	 * Store item as last one opened in right panel.
	 */
	public void storeItemId(FragmentArgs item) {
        AppSettings.INSTANCE.put(lastRightDetailKey, item.getId());
	}

	/**
	 * Create empty view for right panel, used if no fragment is created for the item.
	 */
    protected DualScreenRight createEmptyRight() {
        return new DualScreenRightEmpty();
    }

	/**
	 * Create right fragment for selected item.
	 * @return fragment to show in right panel
	 */
    protected abstract Fragment createRightFragment(FragmentArgs item);

    private void showItemDetailInMode(FragmentArgs item, int actionId, DetailMode mode) {
        // Does nothing when Ј() or с() is true or the item is null. The order matters: drop the
        // old detail, store the id, then build the new one.
        if (isRemoving() || isDetached() || item == null) {
            Logger4.w("showItemDetail(" + item + ", " + actionId + ", " + mode + "), invalid state, removing:" + isRemoving());
            return;
        }

        // remove previous detail
        destroyLastRight();
        // store item
        storeItemId(item);

        // create right panel and store argument
        Fragment f = createRightFragment(item);
        // A null from createRightFragment falls back to a placeholder, so the panel is never left
        // empty.
        if (f == null) {
            // we do not show anything there
            f = createEmptyRight();
        }

        // always bundle, even empty
        if (f.getArguments() == null) {
            f.setArguments(new Bundle());
        }
        // These keys must match the ones DualScreenRight.onAttach reads.
        f.getArguments().putInt("actionId", actionId);
        f.getArguments().putLong("tabId", getTabId());
        f.getArguments().putString("itemId", item.getId());
        f.getArguments().putCharSequence("itemName",item.getName());

        // add fragment
        if (mode == DetailMode.DUAL) {
            // DUAL puts the detail into the right container and reveals it. SINGLE hands it to the
            // activity under actionId.
            getChildFragmentManager().beginTransaction().replace(rightContainer.getId(), f, "TAG_FRAGMENT_RIGHT").commit();
            // show detail in right panel
            rightContainer.setVisibility(View.VISIBLE);
            rightContainer.setBackgroundColor(ThemeColors.INSTANCE.getBackgroundColor());
        } else if (mode == DetailMode.SINGLE) {
            activity.showFragment(actionId, f);
        }

        // refresh item in left adapter, if left fragment exists
        DualScreenLeft leftFragment = getLeftFragment();
        if (leftFragment != null) {
            // Lets the left list redraw the newly selected item.
            leftFragment.refreshItemInAdapter(item);
        }
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass through
        // uncast. This method never returns, and its return type only allows "throw rethrow(...)".
        throw (T) thrown;
    }

    enum DetailMode {
        SINGLE,
        DUAL
    }

    /**
     * Placeholder shown when createRightFragment returns null.
     */
    public static class DualScreenRightEmpty extends DualScreenRight {

        @Override
        public CharSequence getItemName() {
            return ResourceUtils.getString(R.string.empty_item);
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout content = new LinearLayout(activity);

            InfoPanelView.INSTANCE.setContent(content, R.drawable.var_panel_info_empty_01,
                    ResourceUtils.getString(R.string.nothing_here_yet), "");

            return content;
        }
    }
}
