/*
 * Gives popup menus a shared base. It supplies fixed defaults for several interface methods: setup
 * does nothing, both item callbacks return false and RemoteActionCompatParcelizer() returns 0.
 * Display settings are left to subclasses as abstract methods, and an epicenter rectangle is
 * stored here. Clicks on the list are sent back to the menu adapter's read object. The static
 * helpers measure items, unwrap a header-wrapped adapter and check for visible icons.
 */
package o;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopupBase implements getMenuInflater, dispatchKeyEvent, AdapterView.OnItemClickListener {
    private Rect epicenter;

    MenuPopupBase() {
    }

    @Override
    public void IconCompatParcelizer(Context context, R$styleable menu) {
    }

    @Override
    public boolean MediaBrowserCompat$CustomActionResultReceiver(R$styleable menu, getDrawerToggleDelegate menuItemImpl) {
        return false;
    }

    @Override
    public boolean RemoteActionCompatParcelizer(R$styleable menu, getDrawerToggleDelegate menuItemImpl) {
        return false;
    }

    public abstract void addMenu(R$styleable menu);

    public abstract void IconCompatParcelizer(boolean z);

    public abstract void MediaBrowserCompat$CustomActionResultReceiver(int i);

    public abstract void MediaBrowserCompat$CustomActionResultReceiver(View view);

    public abstract void RemoteActionCompatParcelizer(int i);

    public abstract void RemoteActionCompatParcelizer(boolean z);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void write(int i);

    protected boolean shouldShowChildren() {
        return true;
    }

    @Override
    public int RemoteActionCompatParcelizer() {
        return 0;
    }

    public void setEpicenterBounds(Rect rect) {
        // The rectangle is kept by reference, so later changes by the caller show through
        // getEpicenterBounds(). It stays null until this is called.
        this.epicenter = rect;
    }

    public Rect getEpicenterBounds() {
        return this.epicenter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // The item comes from the adapter the view holds, which may be a HeaderViewListAdapter,
        // while the call goes to the unwrapped adapter's read. The last argument is 0 when
        // shouldShowChildren() is true and 4 otherwise.
        toMenuAdapter(listAdapter).read.IconCompatParcelizer((MenuItem) listAdapter.getItem(i), this, shouldShowChildren() ? 0 : 4);
    }

    // Returns the widest item width, capped at the given maximum.
    protected static int measureContentWidth(ListAdapter listAdapter, ViewGroup viewGroup, Context context, int i) {
        View view;
        // Both specs use mode 0, View.MeasureSpec.UNSPECIFIED, so each item reports the width it
        // wants without a limit from the parent.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = listAdapter.getCount();
        ViewGroup viewGroup3 = viewGroup;
        View view2 = null;
        int i3 = 0;
        int i4 = 0;
        for (int i5 = 0; i5 < count; i5++) {
            int itemViewType = listAdapter.getItemViewType(i5);
            // A view is reused as convertView only within a run of items of the same view type. A
            // type change drops it, so the adapter is never handed a view of the wrong kind.
            if (itemViewType != i3) {
                view2 = null;
                i3 = itemViewType;
            }
            if (viewGroup3 == null) {
                viewGroup3 = new FrameLayout(context);
            }
            view = listAdapter.getView(i5, view2, viewGroup3);
            view.measure(makeMeasureSpec, makeMeasureSpec2);
            itemViewType = view.getMeasuredWidth();
            // Stops at the first item as wide as the cap. Widths 120 then 300 with a cap of 250
            // return 250 at the second item; widths 120 and 200 return 200; an empty adapter
            // returns 0.
            if (itemViewType >= i) {
                return i;
            }
            if (itemViewType > i4) {
                i4 = itemViewType;
            }
            view2 = view;
        }
        return i4;
    }

    protected static attachBaseContext toMenuAdapter(ListAdapter listAdapter) {
        // ListView wraps its adapter in HeaderViewListAdapter when headers or footers are added,
        // so the inner adapter is taken out first. Either way, the cast throws if the adapter is
        // not an attachBaseContext.
        if (listAdapter instanceof HeaderViewListAdapter) {
            return (attachBaseContext) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        return (attachBaseContext) listAdapter;
    }

    protected static boolean hasVisibleIcons(R$styleable menu) {
        // True as soon as one item is both visible and has an icon. An empty menu, or one whose
        // icons are all on hidden items, gives false.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }
}
