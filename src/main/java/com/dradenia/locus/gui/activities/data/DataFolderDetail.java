package com.dradenia.locus.gui.activities.data;

import android.app.Activity;
import android.content.Intent;

import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

/**
 * Detail pane paired with the folder list; subclasses supply a header resource.
 */
public abstract class DataFolderDetail extends DualScreenRight {

    // the folder's items were added or removed since the screen opened
    private boolean resultChanged;

    protected abstract int getHeaderResId();

    /**
     * Back key pressed while the detail is shown.
     * @return true when the detail handled it
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Called from onStop, after the detail stopped. */
    public void onStop2() {
    }

    @Override
    public void onStop() {
        super.onStop();
        onStop2();
    }

    /**
     * Sets the screen's result to OK; its "changed" extra says whether items were added or
     * removed (the opener then reloads them), and stays true once set.
     */
    protected void setResultChanged(boolean changed) {
        resultChanged |= changed;
        Intent data = new Intent();
        data.putExtra("changed", resultChanged);
        activity.setResult(Activity.RESULT_OK, data);
    }
}
