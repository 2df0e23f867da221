package o;

import app.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * This represents one pop-up label for Map element (track, cache, ...). This
 * element is usually opened in {@link MapLabelView} that performs another
 * jobs for map view layer.
 *
 * @param <T> Item that is represented by this label.
 */
public abstract class MapLabel<T extends Element> implements ViewTreeObserver.OnGlobalLayoutListener {

    // map view
    private MapView mapView;
    // root view
    private View view;
    // item
    private T item;
    // associated location
    private Location2 location;

    /**
     * Constructor.
     *
     * @param item record that is represented by this popup item
     */
    MapLabel(T item) {
        // Registered on the event bus for the label's lifetime; detach unregisters it.
        this.item = item;

        // register for events
        EventBus.getDefault().register(this);
    }

    /**
     * @return associated map view
     */
    public MapView getMapView() {
        return mapView;
    }

    /**
     * @return associated map view (as {@link #getMapView()})
     */
    public MapView getMap() {
        return getMapView();
    }

    /**
     * Close this label (as {@link #remove()}).
     */
    public void dismiss() {
        remove();
    }

    /**
     * @return the location the label was added at (see {@link #getLocation()})
     */
    Location2 getDefaultLocation() {
        return getLocation();
    }

    /**
     * Same as {@link #setIcon(TextView, int, boolean)}.
     */
    static void setTextIcon(TextView tv, int resId, boolean isAbove) {
        setIcon(tv, resId, isAbove);
    }

    /**
     * @return <code>true</code> if this label is the one currently attached to map view.
     */
    public boolean isAttachedToMap() {
        if (getMapView() == null) {
            return false;
        }
        // Identity check, so an equal but separate label does not count.
        return (getMapView().getLabelView().getLabel() == this);
    }

    /**
     * @return associated profile item record
     */
    public T getItem() {
        return item;
    }

    /**
     * Some specific label types contains specific types of profile item records.
     * By calling this method, this class can be returned to property value.
     *
     * @param item new item to be associated with this label type.
     */
    protected void setItem(T item) {
        this.item = item;
    }

    /*
     * GENERAL
     */

    /**
     * Text of the label: the name of its item, {@code null} without an item.
     */
    public CharSequence getText() {
        return item == null ? null : nameOf(item);
    }

    /**
     * Name of a label's item: a stored record ({@link RecordBase}) or a map entry
     * ({@link EntryBuilder}) both have one; {@code null} for other items.
     */
    static String nameOf(Element item) {
        if (item instanceof RecordBase) {
            return ((RecordBase) item).getName();
        }
        if (item instanceof EntryBuilder) {
            return ((EntryBuilder) item).getName();
        }
        return null;
    }

    /**
     * @return popup label base view.
     */
    public View getView() {
        return view;
    }

    /**
     * Attach item to view.
     *
     * @param mapView new map view
     */
    void attach(MapView mapView) {
        this.mapView = mapView;

        // create and add label
        this.view = createView(mapView.getContext());
        // Without a view the label stays assigned, but update does nothing.
        if (view == null) {
            return;
        }

        // set elevation
        view.setElevation(ResourceUtils.getDimension(com.dradenia.locus.core.R.dimen.elevation_medium));
        // add global listener to view
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.addOnLayoutChangeListener((
                v,
                left, top,
                right, bottom,
                oldLeft, oldTop,
                oldRight, oldBottom) -> {
            // Layout changes during a map animation are ignored, so the map is not panned
            // mid-animation.
            if (getMapView().getMap().isAnimating()) {
                // while in animation, do nothing
                return;
            }

            // check if view moved or changed size
            boolean isWidthChanged = left - right - (oldLeft - oldRight) != 0;
            boolean isHeightChanged = bottom - top - (oldBottom - oldTop) != 0;
            if (isWidthChanged || isHeightChanged) {
                // moved
                updatePosition();
            }
        });

        // default visibility
        view.setVisibility(View.GONE);

        // add label to the labels view
        mapView.getLabelView().addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // apply animation
        ViewUtils.setAnimation(view, ViewAnimations.Type.ALPHA);

        // request layout of main view
        mapView.requestLayout();
    }

    /**
     * Update position on global layout.
     */
    @Override
    public void onGlobalLayout() {
        // remove from global listener
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // update view position
        update(false);
    }

    /**
     * Set new location to which is label attached. It can be used outside map
     * view manager to keep trace reference to location.
     *
     * @param location new reference
     */
    void setLocation(Location2 location) {
        this.location = location;
    }

    /**
     * @return reference to location where label is actually attached to
     */
    Location2 getLocation() {
        return location;
    }

    /**
     * Place location item on new position. This method is called when internal view size
     * is changed and layout must be recomputed.
     */
    void updatePosition() {
        // update map position for actual location
        if (PointUtils.isValid(location)) {
            // update position
            mapView.centerToLabelLocation(location, view.getWidth(), view.getHeight());
        }
    }

    /**
     * Basic method to update the position of label on map. This method should
     * be used if map was performed and view must be placed in other position.
     *
     * @param animatedPan passed as first argument of {@link #computeLocation}
     */
    public void update(boolean animatedPan) {
        // check view
        if (view == null) {
            return;
        }

        // request location
        Location2 fl = computeLocation(animatedPan, true);
        // A null location removes the label at once, without animation.
        if (fl == null) {
            // remove label
            mapView.getLabelView().removeLabel(false);
            return;
        }

        // move view
        android.graphics.PointF p = mapView
                .getMap()
                .getProjection()
                .toPixels(
                        fl.getLongitude(),
                        fl.getLatitude());
        // The view is centred horizontally on the point and its top edge sits on it; width 200 at
        // x 500 gives left 400.
        view.setX(p.x - view.getWidth() / 2f);
        view.setY(p.y);
    }

    /**
     * Remove this label from attached view with animation.
     */
    public void remove() {
        // Requires the label to be attached; mapView is null before attach.
        mapView.getLabelView().removeLabel(true);
    }

    /**
     * This method is called to remove label from map view.
     *
     * @param performAction determine if custom action should be performed on item
     */
    void detach(boolean performAction) {
        // The item action runs before unregistering from events; removing the view is left to
        // MapLabelView.
        if (performAction) {
            mapView.getMap()
                    .getActions()
                    .perform(item);
        }

        // unregister from events
        EventBus.getDefault().unregister(this);
    }

    /*
     * INTERFACE
     */

    /**
     * Compute location for this label view.
     *
     * @return location for this label or <code>null</code> if label should be removed.
     */
    abstract Location2 computeLocation(boolean changeMap, boolean addHorizOfset);

    /**
     * Create view to be attached to map view.
     *
     * @param context context at which is view created
     * @return label view
     */
    abstract View createView(Context context);

    /**
     * If view supports movements, method should be defined here.
     *
     * @param ld updated item
     */
    public void onLocationChanged(Location2 ld) {
    }

    /**
     * Event handler, labels that need this event override it.
     *
     * @param ustd received event
     */
    @Subscribe
    public void onEvent(LabelEvents.Update ustd) {
        // if you want to receive this event, overwrite this method
    }

    /*
     * INNER METHODS
     */

    /**
     * Set text to specific TextView. If text already assigned, it's not set again.
     * The view is made visible.
     *
     * @param tv   text view which is used
     * @param text new text to be assigned to view
     */
    static void setText(TextView tv, CharSequence text) {
        // Text is only reset when it differs, but visibility is always set.
        if (!tv.getText().equals(text)) {
            tv.setText(text);
        }
        ViewUtils.setVisibility(tv, View.VISIBLE);
    }

    /**
     * Set icon to specific TextView. If icon resource already assigned, this operation
     * is ignored.
     *
     * @param tv      text view which is used
     * @param resId   new resource id from drawable assets
     * @param isAbove if icon is above or at the left side
     */
    static void setIcon(TextView tv, int resId, boolean isAbove) {
        // check if icon is already set
        if (tv.getTag() == Integer.toString(resId)) {
            return;
        } else {
            // set new icon
            Drawable drawable = IconFactory.INSTANCE.create(resId).getDrawable();
            if (!isAbove) {
                tv.setCompoundDrawables(drawable, null, null, null);
            } else {
                tv.setCompoundDrawables(null, drawable, null, null);
            }
            // The tag records the resource id that the check above compares against.
            tv.setTag(Integer.toString(resId));
        }
    }

    /**
     * Same as {@link #setText(TextView, CharSequence)} (the popup items call it by this name).
     */
    static void fillText(TextView tv, CharSequence text) {
        setText(tv, text);
    }
}
