package com.dradenia.android.library.core.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import androidx.fragment.app.Fragment;

import o.IntentHelper;
import common.LifecycleFragment;
import app.LifecycleState;
import common.LogConfig;
import app.Logger4;

/**
 * Tracks its own lifecycle state and routes activity results started by nested child fragments
 * back to the child that asked.
 */
public class FragmentEx extends Fragment
        implements LifecycleFragment {

    // fragment lifecycle state
    private LifecycleState lifecycleState = LifecycleState.ON_EMPTY;

    // collection of child request owners
    private final SparseIntArray requestOwners = new SparseIntArray();

    // saved state keys for child request owners
    private static final String KEY_OWNER_CODES = "FragmentEx.ownerCodes";
    private static final String KEY_OWNER_INDEXES = "FragmentEx.ownerIndexes";

    //***********************************************
    //****************     GET-SETTERS    ***********
    //***********************************************

    /**
     * Check if fragment is in resumed or paused state.
     *
     * @return {@code true} if resumed or paused.
     */
    public boolean isResumedOrPaused() {
        return lifecycleState == LifecycleState.ON_RESUME ||
                lifecycleState == LifecycleState.ON_PAUSE;
    }

    /**
     * Check if view of this fragment was already destroyed.
     *
     * @return {@code true} if state is at or after view destruction.
     */
    public boolean isViewDestroyed() {
        // Depends on the declaration order of LifecycleState: ON_DESTROY_VIEW and every constant
        // declared after it count as destroyed.
        return (lifecycleState.ordinal() >= LifecycleState.ON_DESTROY_VIEW.ordinal());
    }

    /**
     * Check if fragment is on resume state.
     *
     * @return {@code true} if on resume.
     */
    public boolean isLifecycleResumed() {
        return (lifecycleState == LifecycleState.ON_RESUME);
    }

    /**
     * Get lifecycle state.
     *
     * @return state
     */
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    //***********************************************
    //**************   LIFECYCLE STATES    **********
    //***********************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onCreateOptionsMenu(" + menu + ", " + inflater + "), id:" + hashCode());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // resolve parent fragment issue
            if (getParentFragment() instanceof FragmentEx) {
                // store request code & owner hash
                ((FragmentEx) getParentFragment()).rememberRequestOwner(requestCode, hashCode());
                // start activity for parent
                getParentFragment().startActivityForResult(intent, requestCode);
            } else {
                // call standard method
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            IntentHelper.handleFragmentActivityError(
                    FragmentEx.this,
                    intent,
                    requestCode,
                    e);
        }
    }

    /**
     * Store unique "hashCode" to particular request.
     *
     * @param requestCode original request code
     * @param ownerHash   owner hash
     */
    private void rememberRequestOwner(int requestCode, int ownerHash) {
        // One owner per request code; a second request with the same code before its result
        // arrives replaces the earlier owner.
        requestOwners.put(requestCode, ownerHash);
    }

    /**
     * Restore request owners saved in {@link #onSaveInstanceState(Bundle)} against recreated children.
     *
     * @param state saved state
     */
    private void restoreRequestOwners(Bundle state) {
        int[] codes = state.getIntArray(KEY_OWNER_CODES);
        int[] indexes = state.getIntArray(KEY_OWNER_INDEXES);
        if (codes == null || indexes == null) {
            return;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (int i = 0; i < codes.length && i < indexes.length; i++) {
            if (indexes[i] >= 0 && indexes[i] < children.size() && children.get(indexes[i]) != null) {
                requestOwners.put(codes[i], children.get(indexes[i]).hashCode());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<Fragment> children = getChildFragmentManager().getFragments();
        int[] codes = new int[requestOwners.size()];
        int[] indexes = new int[requestOwners.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = requestOwners.keyAt(i);
            indexes[i] = -1;
            for (int j = 0; j < children.size(); j++) {
                if (children.get(j) != null && children.get(j).hashCode() == requestOwners.valueAt(i)) {
                    indexes[i] = j;
                }
            }
        }
        outState.putIntArray(KEY_OWNER_CODES, codes);
        outState.putIntArray(KEY_OWNER_INDEXES, indexes);
    }

    /**
     * Redirect activity result to the child fragment that started the request.
     *
     * @param requestCode original request code
     * @param resultCode  original result code returned from activity
     * @param data        data intent that should be given to child
     * @return {@code true} in case activity result was redirected to proper attached fragment
     */
    private boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // get if we contain this event
        int owner = requestOwners.get(requestCode);
        // SparseIntArray returns 0 for a missing key, so 0 means no recorded owner, and an owner
        // whose hash is 0 cannot be told apart.
        if (owner == 0) {
            return false;
        }

        // drop existing code
        requestOwners.delete(requestCode);

        // find owner and dispatch event
        for (Fragment f : getChildFragmentManager().getFragments()) {
            // Fragment hashCode is the identity hash, so a child recreated after the request gets
            // a new value; saved owners are remapped to it when state is restored.
            if (f != null && f.hashCode() == owner) {
                f.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results not claimed by a child fragment get the standard handling.
        if (!dispatchActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onAttach(" + context + "), id:" + hashCode());
        }
        super.onAttach(context);
        // As in every lifecycle callback here, the state is written after super returns.
        lifecycleState = LifecycleState.ON_ATTACH;
        onAttach3(context);
    }

    /**
     * Called at the end of {@link #onAttach(Context)}, for the pages built on this fragment.
     */
    public void onAttach3(Context ctx) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onCreate(" + savedInstanceState + "), id:" + hashCode());
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreRequestOwners(savedInstanceState);
        }
        lifecycleState = LifecycleState.ON_CREATE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onViewCreated(" + inflater + ", " + container + ", " + savedInstanceState +
                    "), id:" + hashCode());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onActivityCreated(" + savedInstanceState + "), id:" + hashCode());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onStart(), id:" + hashCode());
        }
        super.onStart();
        lifecycleState = LifecycleState.ON_START;
    }

    @Override
    public void onResume() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onResume(), id:" + hashCode());
        }
        super.onResume();
        lifecycleState = LifecycleState.ON_RESUME;
        onResume3();
    }

    /**
     * Called at the end of {@link #onResume()}, for the pages built on this fragment.
     */
    public void onResume3() {
    }

    @Override
    public void onPause() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onPause(), id:" + hashCode());
        }
        super.onPause();
        lifecycleState = LifecycleState.ON_PAUSE;
    }

    @Override
    public void onStop() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onStop(), id:" + hashCode());
        }
        super.onStop();
        lifecycleState = LifecycleState.ON_STOP;
    }

    @Override
    public void onDestroyView() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onDestroyView()");
        }
        super.onDestroyView();
        lifecycleState = LifecycleState.ON_DESTROY_VIEW;
    }

    @Override
    public void onDestroy() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onDestroy(), id:" + hashCode() +
                    ", removing: " + isRemoving());
        }
        super.onDestroy();
        lifecycleState = LifecycleState.ON_DESTROY;
    }

    @Override
    public void onDetach() {
        if (LogConfig.instance.isEnabled()) {
            Logger4.d(getLogTag(), "onDetach(), id:" + hashCode());
        }
        super.onDetach();
        lifecycleState = LifecycleState.ON_DETACH;
    }

    //***********************************************
    //****************     INTERFACE    *************
    //***********************************************

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Get log tag.
     */
    public String getLogTag() {
        // Public so subclasses can replace the tag used by all the log lines above.
        return "FragmentEx";
    }

}
