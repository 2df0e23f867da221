/*
 * Builds and refreshes the map popup for a track. createView inflates the layout and caches its
 * views. computeLocation looks up the track marks for the item's id and returns the selected
 * point, or a default location when the index is -1; when asked, it also refreshes the views and
 * the menu button. Distance and elevation stats are recomputed only when the selected index
 * matches the one seen on the previous update, tracked in lastIndex. The menu button either adds
 * the point to an editable planned route or opens the item menu.
 */
package o;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import app.Logger4;

/**
 * Popup item that belongs to the track or track mark.
 */
public class TrackPopupItem extends MapLabel<TrackRecord> {

    // views
    private LinearLayout bottomLayout;

    /**
     * These view fields are assigned only in createView, so that must run before any
     * computeLocation call with updateView set.
     */
    private ImageButton menuButton;
    private TextView titleText;
    private TextView pointNumText;

    private TextView distBackText;
    private TextView distForwardText;

    private LinearLayout altitudeLayout;
    private TextView altitudeText;
    private TextView eleBackText;
    private TextView eleForwardText;

    // helper variable for detecting change of selected point index
    private int lastIndex = Integer.MIN_VALUE;

    /**
     * Constructor for track popup.
     * @param item container with item details
     */
    protected TrackPopupItem(TrackRecord item) {
        super(item);
    }

    @Override
    View createView(Context context) {
        // Inflated with no parent view; the root is returned to the caller, which places it.
        @SuppressLint("InflateParams")
        View inf = View.inflate(context, R.layout.map_popup_item_track, null);

        LinearLayout mainContent = inf.findViewById(R.id.linear_layout_main_view);
        // The click listener is added only when isClickable is true; it opens the track detail in
        // the current activity.
        mainContent.setClickable(isClickable());
        if (isClickable()) {
            mainContent.setOnClickListener(view -> TrackItemActions.getInstance().showDetail(
                    ActivityProvider.getCurrentActivity(), getItem()));
        }

        // get controls
        menuButton = inf.findViewById(R.id.image_button_menu);
        titleText = inf.findViewById(R.id.text_view_title);
        pointNumText = inf.findViewById(R.id.text_view_point_num);
        distBackText = inf.findViewById(R.id.text_view_dist_back);
        distForwardText = inf.findViewById(R.id.text_view_dist_forward);
        altitudeLayout = inf.findViewById(R.id.linear_layout_altitude);
        altitudeText = inf.findViewById(R.id.text_view_altitude);
        eleBackText = inf.findViewById(R.id.text_view_ele_back);
        eleForwardText = inf.findViewById(R.id.text_view_ele_forward);
        bottomLayout = inf.findViewById(R.id.linear_layout_cont_bottom);
        return inf;
    }

    @Override
    Location2 computeLocation(boolean asMarker, boolean updateView) {

        // get track
        TrackMarksLayer tml = getMap().getContent()
                .getTracksLayer()
                .getTrackMarks(getItem().getId());
        // A missing track-marks layer or an invalid track yields null, so callers get no location.
        if (tml == null || !tml.getTrack().isValid()) {
            Logger4.d(
                    "getLocation(), unable to find track with ID:" +
                    getItem().getId());
            return null;
        }

        // check if track is selected
        if (!tml.isPointSelected()) {
            // Without a selected point the popup has no location to show.
            Logger4.d("performUpdate(), track not selected");
            return null;
        }

        // get current track point
        int index = tml.getSelectedIndex();
        Location2 loc;
        // -1 means no specific point; updateViews treats it as the track start, and the default
        // location is used here.
        if (index == -1) {
            loc = getDefaultLocation();
        } else {
            loc = tml.getTrack().getPoint(index);
        }

        // perform graphical update
        if (updateView) {
            // Views and the menu button are refreshed only on request; onItemClick passes false to
            // get the point without touching the views.
            updateViews(tml, index, loc);
            setupMenuButton(menuButton);
        }

        return loc;
    }

    public void setupMenuButton(ImageButton v) {
        RoutePlanner ele = getMap()
                .getContent().getRoutePlanner();
        // Route-planner mode needs all three conditions: the planner is active, it is editing, and
        // its route is editable. In that mode the button adds this point to the route.
        if (getMap().getContent().isRoutePlannerActive() &&
                ele.isEditing() &&
                ele.route.isEditable()) {
            v.setImageResource(R.drawable.ic_path_add_point_end);
            v.setOnClickListener(this::onItemClick);
            FabHelper.show(v);
        } else {
            v.setImageResource(R.drawable.ic_arrow_simple_right);
            v.setOnClickListener(view -> TrackItemActions.getInstance()
                    .getItemMenu()
                    .show(this, view, getItem()));
            // The button stays visible only if the item menu has entries for this track.
            if (TrackItemActions.getInstance()
                    .getItemMenu()
                    .hasItems(getItem())) {
                FabHelper.show(v);
            } else {
                FabHelper.hide(v);
            }
        }
    }

    void onItemClick(View v) {
        // Recomputes the current point without updating the views, then closes the popup.
        getMap().getContent().getRoutePlanner().addPoint(computeLocation(false, false));
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void updateViews(TrackMarksLayer tml, int index, Location2 loc) {
        // check if recently selected index is equal to current index
        boolean isPointActual = (lastIndex == index);
        lastIndex = index;

        // update title
        if (!getItem().getName().equals(titleText.getTag())) {

            // The title's tag holds the name last shown, so the HTML formatting runs again only
            // when the name changes.
            setText(titleText,
                    UiUtils.INSTANCE.formatText(HtmlFormatter.INSTANCE
                    .format(getItem()
                            .getName()), 1, 0));
            titleText.setTag(getItem().getName());
        }
        FabHelper.setVisible(titleText, isTitleEnabled(), null);

        // update point numbers
        if (index == -1) {
            // Point numbers are shown 1-based: index 4 displays "5".
            setText(pointNumText, "-");
        } else {
            setText(pointNumText, Integer.toString(index + 1));
        }

        // update stats only if the selected index is the same as during the previous update
        if (isPointActual) {

            // The first value is shown as elevation back with a down arrow, the second as
            // elevation forward with an up arrow.
            float[] ele;
            // track start, so total length
            if (index == -1) {
                // At the track start there is no elevation change; the total length goes in the
                // back slot and the forward slot shows "-".
                ele = new float[]{0.0f, 0.0f};

                // display total length
                setText(distBackText, DisplayFormatter.INSTANCE
                        .getDistanceFormatter()
                        .format(getItem().getStats().getTotalLength()));
                setText(distForwardText, "-");
            } else {
                // get distance back and forward
                double distBack = TrackStatsHelper.calc.getDistanceToPoint(tml.getTrack(), index);
                // The forward distance is the total length minus the distance to the point; a 10
                // km track with 3.2 km to the point shows 6.8 km forward.
                double length = getItem().getStats().getTotalLength();

                // get elevation back and forward
                ele = TrackStatsHelper.calc.getElevationChanges(tml.getTrack(),
                        index,
                        tml.getTrack().getPointsCount() - 1);

                // display distance back
                SpannableStringBuilder backDist = new SpannableStringBuilder();
                // The back text puts the icon before the distance; the forward text below puts the
                // distance first and the arrow icon after it.
                UiUtils.INSTANCE.appendIcon(backDist,
                        R.drawable.ic_circle_small);
                backDist.append(" ");
                backDist.append(DisplayFormatter.INSTANCE
                        .getDistanceFormatter()
                        .format(distBack));
                setText(distBackText, backDist);

                // display distance forward
                backDist = new SpannableStringBuilder();
                backDist.append(DisplayFormatter.INSTANCE
                        .getDistanceFormatter()
                        .format(length - distBack));
                backDist.append(" ");
                UiUtils.INSTANCE.appendIcon(backDist,
                        R.drawable.ic_arrow_complex_right);
                setText(distForwardText, backDist);
            }

            // The altitude row is hidden only when the point has no altitude and both elevation
            // changes are zero; otherwise it shows, with "~" standing in for a missing altitude.
            boolean isAltVisible = true;
            // point has no altitude and there is no elevation change
            if (!loc.hasAltitude() && ele[0] == 0 && ele[1] == 0) {
                isAltVisible = false;
            }
            if (isAltVisible) {
                FabHelper.show(altitudeLayout);
                // display altitude
                SpannableStringBuilder backAlt = new SpannableStringBuilder();
                if (loc.hasAltitude()) {
                    backAlt.append(DisplayFormatter.INSTANCE
                            .getAltitudeFormatter()
                            .format(loc.getAltitude()));
                } else {
                    backAlt.append("~");
                }
                setText(altitudeText, backAlt);

                // display elevation back
                backAlt = new SpannableStringBuilder();
                UiUtils.INSTANCE.appendIcon(backAlt, R.drawable.ic_arrow_complex_down);
                backAlt.append(" ");
                backAlt.append(DisplayFormatter.INSTANCE
                        .getAltitudeFormatter()
                        .format(ele[0]));
                setText(eleBackText, backAlt);

                // display elevation forward
                backAlt = new SpannableStringBuilder();
                UiUtils.INSTANCE.appendIcon(backAlt, R.drawable.ic_arrow_complex_up);
                backAlt.append(" ");
                backAlt.append(DisplayFormatter.INSTANCE
                        .getAltitudeFormatter()
                        .format(ele[1]));
                setText(eleForwardText, backAlt);
            } else {
                FabHelper.hide(altitudeLayout);
            }
        }

        // modify bottom layout
        if (bottomLayout != null) {
            // The extra-info row depends on a popup preference; when it is off, the whole bottom
            // layout is hidden.
            if (PrefsRegistry.INSTANCE.getPopupPrefs().isExtraInfoVisible()) {
                TextView distFromStart = bottomLayout.findViewById(R.id.text_view_param_01);
                TextView timeToEnd = bottomLayout.findViewById(R.id.text_view_param_02);

                // Distance from the last location reported by LocationTracker to this point; the
                // field is hidden when no location is known.
                Location2 locFirst = LocationTracker.INSTANCE.getLastLocation(false);
                if (locFirst != null) {
                    double tempDist;
                    tempDist = PointUtils.distanceBetween(locFirst, loc);
                    setText(distFromStart,
                            DisplayFormatter.INSTANCE
                                    .getDistanceFormatter()
                                    .format(tempDist));
                    setTextIcon(distFromStart,
                            R.drawable.ic_symbol_distance,
                            false);
                } else {
                    FabHelper.hide(distFromStart);
                }

                // display time of the point
                if (loc.getTime() > 0) {
                    // The time is formatted in the time zone found for the point's own
                    // coordinates; a time of zero or less hides the field.
                    setText(timeToEnd,
                            DisplayFormatter.INSTANCE
                                    .formatTime(loc.getTime(),
                                            true,
                                            TimeUtils.getTimeZone(
                                                    loc.getLatitude(),
                                                    loc.getLongitude())));
                    setTextIcon(timeToEnd,
                            R.drawable.ic_symbol_time,
                            false);
                } else {
                    FabHelper.hide(timeToEnd);
                }

                // hide whole bottom layout if both parameters are hidden
                if (distFromStart.getVisibility() == View.GONE &&
                        timeToEnd.getVisibility() == View.GONE) {

                    // The bottom layout is hidden when both parameter views report GONE, and shown
                    // otherwise.
                    FabHelper.hide(bottomLayout);
                } else {
                    FabHelper.show(bottomLayout);
                }
            } else {
                FabHelper.hide(bottomLayout);
            }
        }
    }

    /**
     * Determines if this view should have visible title layout.
     * @return <code>true</code> if title layout is visible
     */
    public boolean isTitleEnabled() {
        // Always true here; updateViews uses it to set the title's visibility on each refresh.
        return true;
    }

    /**
     * Indicates if this popup item is clickable.
     */
    public boolean isClickable() {
        // Read by createView to decide whether the main content accepts clicks and opens the track
        // detail.
        return true;
    }

}
