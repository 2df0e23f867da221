/*
 * Abstract cursor adapter that inflates one layout, given once in the constructor, for both list
 * rows and drop-down rows. The inflater comes from the context's layout_inflater service, and
 * views are inflated against the parent without being attached to it. Binding cursor data to the
 * views is left to subclasses.
 */
package o;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.cursoradapter.widget.CursorAdapter;

public abstract class MaterialButton$SavedState extends CursorAdapter {
    private int layoutResource;
    private int layoutResourceDropDown;
    private LayoutInflater inflater;

    @Deprecated
    public MaterialButton$SavedState(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        layoutResource = layoutResourceDropDown = layout;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResourceDropDown, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResource, parent, false);
    }
}
