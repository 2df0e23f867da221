/*
 * Base for right-panel detail fragments, reading the action id, item id and item name that
 * DualScreenFragment puts into the arguments before showing it. Values are read in onAttach, then
 * onCreate replaces missing strings with empty ones.
 */
package com.dradenia.locus.gui.custom.dualScreen;

import android.app.Activity;
import android.os.Bundle;

public abstract class DualScreenRight extends DualScreenLeftRightCore {

    // id of action which was executed
    private int actionId;

    // id of item
    private String itemId;

    // item name
    private CharSequence itemName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments() != null) {
            actionId = getArguments().getInt("actionId");
            itemId = getArguments().getString("itemId");
            itemName = getArguments().getCharSequence("itemName");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DualScreenFragment.refreshRight calls getItemId().equals(), so the id must not stay
        // null.
        if (itemId == null) {
            itemId = "";
        }
        if (itemName == null) {
            itemName = "";
        }
    }

    public int getActionId() {
        return actionId;
    }

    public String getItemId() {
        return itemId;
    }

    public CharSequence getItemName() {
        return itemName;
    }

    public void refreshContent() {
        // do nothing - implement in child class...
    }

    /**
     * When this returns false, DualScreenFragment.hasRightDetail reports no open detail.
     */
    public boolean shouldKeepOpen() {
        return false;
    }
}
