package o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.core.R;

import app.EditCoordinatesActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Panel of a point's location on its screen: the coordinates, a line of time or information, and
 * (where the point may be changed) a button that opens the coordinates editor; the location
 * chosen there comes back through {@link #handleActivityResult}.
 */
public class PointInfoPanel {

    /** Whether the location may be changed, and how the change is told. */
    public enum Notify {
        NOT_SILENT,
        NOT_NOTIFY,
        ALLOW
    }

    /** Request code of the coordinates editor opened for a panel (see ActivityLauncher.openLocation). */
    public static final int REQUEST_LOCATION = 11021;

    private final Activity activity;
    private final Fragment fragment;
    private final LinearLayout view;
    private final TextView coordinatesView;
    private final TextView infoView;
    private final Button editButton;
    private Location2 location;
    private Function1<Location2, Unit> callback;
    private boolean silent = true;

    public PointInfoPanel(WaypointActivity activity, Fragment fragment, ViewGroup container) {
        this.activity = activity;
        this.fragment = fragment;
        this.location = new Location2(activity.getWaypoint().getLocation());
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        coordinatesView = new TextView(activity);
        coordinatesView.setId(R.id.text_view_coordinates);
        infoView = new TextView(activity);
        editButton = new Button(activity);
        editButton.setText(R.string.edit_location);
        editButton.setOnClickListener(v -> ActivityLauncher.openLocation(activity,
                activity.getWaypoint().getId(), true));
        view.addView(coordinatesView);
        view.addView(infoView);
        view.addView(editButton);
        container.addView(view, 0);
        showLocation();
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setNotify(Notify notify) {
        editButton.setVisibility(notify == Notify.NOT_NOTIFY ? View.GONE : View.VISIBLE);
    }

    /** Called with the location each time it was changed in the editor. */
    public void setCallback(Function1<Location2, Unit> callback) {
        this.callback = callback;
    }

    public void setText(CharSequence text) {
        infoView.setText(text);
    }

    /**
     * Shows the time of {@code loc}.
     *
     * @param mode 10104 for the current time of a new point, 10105 for the time it was updated
     * @param style 20070 for the date and time (with seconds)
     */
    public void setTime(Location2 loc, int mode, int style) {
        long time = mode == 10104 && loc.getTime() <= 0L ? System.currentTimeMillis() : loc.getTime();
        if (time <= 0L) {
            infoView.setText("");
            return;
        }
        infoView.setText(DisplayFormatter.INSTANCE.formatDateTime(time, style == 20070));
    }

    /** The location shown (a copy when {@code copy}). */
    public Location2 getLocation(boolean copy) {
        return copy ? new Location2(location) : location;
    }

    public void copyFrom(PointInfoPanel other) {
        location = new Location2(other.location);
        infoView.setText(other.infoView.getText());
        showLocation();
    }

    public void saveState(Bundle outState) {
        outState.putDouble("KEY_D_PANEL_LAT", location.getLatitude());
        outState.putDouble("KEY_D_PANEL_LON", location.getLongitude());
        outState.putCharSequence("KEY_S_PANEL_INFO", infoView.getText());
    }

    public void restore(Bundle state) {
        if (state.containsKey("KEY_D_PANEL_LAT")) {
            location.setLatitude(state.getDouble("KEY_D_PANEL_LAT"));
            location.setLongitude(state.getDouble("KEY_D_PANEL_LON"));
        }
        infoView.setText(state.getCharSequence("KEY_S_PANEL_INFO", ""));
        showLocation();
    }

    /**
     * Takes the result of the coordinates editor.
     *
     * @return whether the result was the panel's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            ProfileRecord result = EditCoordinatesActivity.Companion.parseResult(data);
            if (result != null) {
                location = new Location2(result.getLocation());
                showLocation();
                if (callback != null) {
                    callback.invoke(location);
                }
            }
        }
        return true;
    }

    private void showLocation() {
        coordinatesView.setText(CoordinateFormatter2.INSTANCE.formatLatLon(location.getLatitude(),
                location.getLongitude(), false));
    }
}
