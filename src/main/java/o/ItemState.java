package o;

import android.view.View;

/**
 * Item state class. Holds position, selection state, offset and view.
 */

public class ItemState {

    /**
     * Only the view has a setter; position, selection and offset are read-only here.
     */
    private int position;
    private boolean selected;
    private float offset;
    private View view;

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public float getOffset() {
        return offset;
    }

    View getView() {
        return view;
    }

    void setView(View view) {
        this.view = view;
    }

}
