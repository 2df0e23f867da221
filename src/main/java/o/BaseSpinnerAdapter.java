package o;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Spinner adapter over a list of {@link SpinnerItem}s whose values are of type T; each row is a
 * {@link SpinnerTextView}. Subclasses adjust a row in {@link #bindView}.
 */
public class BaseSpinnerAdapter<T> extends BaseAdapter {

    /** One item of the adapter, its value read as T. */
    public static class Entry<T> {
        public final SpinnerItem item;

        Entry(SpinnerItem item) {
            this.item = item;
        }

        @SuppressWarnings("unchecked")
        public T getValue() {
            return (T) item.getValue();
        }
    }

    protected final Context context;
    protected final List<SpinnerItem> items;

    public BaseSpinnerAdapter(Context context, List<SpinnerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Entry<T> getItem(int position) {
        return new Entry<>(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerTextView view = convertView instanceof SpinnerTextView
                ? (SpinnerTextView) convertView : new SpinnerTextView(context);
        SpinnerItem item = items.get(position);
        view.setItem(item);
        bindView(view, item, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /** Adjust the row of the item; by default nothing more. */
    public void bindView(SpinnerTextView view, SpinnerItem item, int position) {
    }
}
