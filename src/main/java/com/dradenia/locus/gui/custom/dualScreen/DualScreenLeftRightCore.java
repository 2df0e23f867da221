package com.dradenia.locus.gui.custom.dualScreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenia.android.library.core.gui.FragmentEx;

import o.FragmentArgs;
import o.HostActivity;
import app.Logger4;

/**
 * Core class for both Left and Right fragments within dual screen.
 * */
public abstract class DualScreenLeftRightCore extends FragmentEx {

	// activity
	public HostActivity activity;

	// handler for posting actions
	protected Handler handler;
	
	// tab id
	private long tabId;

	// dual screen to which fragment belongs to
	private DualScreenFragment dualFragment;

	/*
	 * DEFAULTS
	 */
	
	/**
	 * Internal initialization.
	 */
	DualScreenLeftRightCore() {
		super();
	}

	@Override
    public void onAttach(Context context) {
		// The context must be a HostActivity, otherwise the cast throws.
		super.onAttach(context);

		// fetch our activity
		this.activity = (HostActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Precondition: arguments exist and carry tabId, which getDualScreen needs for its
		// fallback lookup. DualScreenFragment supplies both.
		super.onCreate(savedInstanceState);
		
		// read current tab id
		tabId = getArguments().getLong("tabId");
		
        // prepare default
		setMenuVisibility(false);

		// init handler
		handler = new Handler();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create wanted view
		View view = createContentView(inflater, container, savedInstanceState);

		// return built view
		return view;
	}

    /**
     * Hook: create content view for this fragment. Called from onCreateView() method.
     * @param inflater LayoutInflater object that can be used to inflate
     *      any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *      UI should be attached to.  The fragment should not add the view itself,
     *      but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *      from a previous saved state as given here.
     * @return view created for CORE of fragment
     */
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public void onResume() {
		// The menu is invalidated only when the owning dual screen is the activity's current
		// fragment.
		super.onResume();

		// check current activity and update menu if required
        if (activity.getCurrentFragment() == getDualScreen()) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Get dual screen fragment to which this fragment belongs to.
	 * @return parent dual screen for this fragment
	 */
	public DualScreenFragment getDualScreen() {
		// Cached after the first non-null result. ϲ() is preferred, then a lookup by tab id. The
		// result may still be null.
		if (dualFragment == null) {
			if (getParentFragment() != null) {
                dualFragment = (DualScreenFragment)getParentFragment();
			} else {
				dualFragment = activity.getDualScreenFragment(tabId);
			}
		}
		return dualFragment;
	}

    public void refreshLeft(boolean reloadIcons) {
        DualScreenFragment dualFragment = getDualScreen();
        // A missing dual screen is tolerated and only logged.
        if (dualFragment == null) {
            Logger4.d("DualScreenLeftRightCore", "refreshFragmentLeft(), DualScreenFragment not ready", new Object[0]);
            return;
        }
        dualFragment.refreshLeft(reloadIcons);
    }

    public void refreshRight(FragmentArgs item){
        DualScreenFragment dualFragment = getDualScreen();
        if (dualFragment == null) {
            Logger4.d("DualScreenLeftRightCore", "refreshFragmentRight(), DualScreenFragment not ready", new Object[0]);
            return;
        }
        dualFragment.refreshRight(item);
    }

	/** The hosting activity, under the name the Kotlin lists use. */
	public HostActivity getAct() {
		return activity;
	}
}
