package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * View that holds the label, the little item popup that is opened on item
 * tap on map screen.
 */
public class MapLabelView extends FrameLayout {

    // map view
    private final MapView mapView;

    // assigned item
    private MapLabel label;

    /**
     * Constructor.
     *
     * @param context context for view
     * @param mapView associated map view, needed for complete performance
     */
    public MapLabelView(Context context, MapView mapView) {
        super(context);

        // FrameLayout skips onDraw otherwise, and onDraw is what keeps the label following the
        // map.
        setWillNotDraw(false);

        this.mapView = mapView;
    }

    /*
     * EVENTS
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Not registered in edit mode; detach unregisters in every case.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void addLabel(Element dbItem, Location2 location) {
        if (dbItem == null) {
            return;
        }

        // run popup binding as a task
        UiHandler.runOnUi(() -> {
            // check existing label
            if (label != null && label.getItem() == dbItem) {
                // same item, re-create position (some layers needs location relative to view)
                label.update(false);
                // The location is replaced after update and before updatePosition, so the map pans
                // to the new location.
                label.setLocation(location);
                label.updatePosition();
            }
            // create new label
            else {
                // The record is wrapped in its label type; other record types are logged and
                // ignored.
                if (dbItem instanceof ProfileRecord) {
                    addLabel(new CachePopupItem((ProfileRecord) dbItem), location);
                } else if (dbItem instanceof TrackRecord) {
                    addLabel(new TrackPopupItem((TrackRecord) dbItem), location);
                } else if (dbItem instanceof RunnableItem) {
                    addLabel(new CacheActionPopupItem((RunnableItem) dbItem), location);
                } else {
                    Logger4.d("MapViewLabels", "addLabel(" + dbItem + ", " + location + "), invalid item");
                }
            }

            // return
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * location must be non-null; invalid coordinates are rejected with a log entry.
     */
    public void addLabel(MapLabel popupItem, Location2 location) {
        if (popupItem == null
                || !JtsGeometryUtils.INSTANCE.isValid(location.getLongitude(), location.getLatitude())) {
            Logger4.d("MapViewLabels", "addLabel(" + popupItem + ", " + location
                    + "), invalid item or it's location");
            return;
        }

        removeLabel(false);
        LayoutUtils.INSTANCE.refresh(this, false);
        label = popupItem;
        label.setLocation(location);
        label.attach(mapView);
        invalidate();
    }

    public MapLabel getLabel() {
        return label;
    }

    public boolean isLabelOf(Element item) {
        if (label == null) {
            return false;
        } else if (!(item instanceof RecordBase)) {
            // map entries have no id: only the same entry
            return label.getItem() == item;
        } else {
            // Labels match by class and id, not identity; item must be non-null.
            return label.getItem().getClass() == item.getClass()
                    && ((RecordBase) label.getItem()).getId() == ((RecordBase) item).getId();
        }
    }

    public boolean removeLabel(boolean useAnimation) {
        return removeLabel(useAnimation, true);
    }

    public boolean removeLabel(boolean useAnimation, boolean performAction) {
        if (label == null) {
            return false;
        }

        // get view
        final View lv = label.getView();

        // save reference to remove and call remove method
        label.detach(performAction);
        // The label is detached and cleared at once, while the view is removed later in a task.
        // The return value only tells whether a view existed.
        label = null;

        // run removal as a task
        UiHandler.runOnUi(() -> {
            // exit if no view is associated
            if (lv == null) {
                LayoutUtils.INSTANCE.refresh(this, false);
                return kotlin.Unit.INSTANCE;
            }

            // check if remove with animation
            if (useAnimation) {
                // With animation the view fades out and is removed when the fade ends.
                ViewAnimations.INSTANCE.hide(lv, ViewAnimations.Type.ALPHA,
                        250L, view -> removeView(lv));
            } else {
                removeView(lv);
            }

            // redraw map
            mapView.getMap().redraw();

            return kotlin.Unit.INSTANCE;
        });

        return lv != null;
    }

    public void updateLabel(boolean animation) {
        UiHandler.runOnUi(() -> {
            if (label != null && mapView != null) {
                label.update(animation);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every draw schedules a position update.
        if (label != null && mapView != null) {
            updateLabel(false);
        }
    }

    /*
     * EVENTS
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationEvents.LocationChanged levm) {
        if (label != null) {
            label.onLocationChanged(levm.getLocation());
        }
    }
}
