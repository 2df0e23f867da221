package o;

import app.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.locus.core.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Map popup for a track item. It shows the title, an optional attachment icon, either a geocache
 * summary or a basic distance block, and an optional bottom block with logs and distance.
 */
public class CachePopupItem extends MapLabel<ProfileRecord> {

    // views
    private ImageButton bigIconButton;
    private ImageButton menuButton;
    private TextView titleView;

    public CachePopupItem(ProfileRecord track) {
        super(track);
    }

    @Override
    View createView(Context context) {
        View v = View.inflate(context, R.layout.map_popup_item_point, null);

        // Views are looked up before fillView() runs, because fillView() writes into bigIconButton
        // and titleView.
        bigIconButton = (ImageButton) v.findViewById(R.id.image_button_big_icon);
        LinearLayout lvMain = (LinearLayout) v.findViewById(R.id.linear_layout_main_view);
        // isClickable() always returns true here, so this branch only runs where it returns false.
        // That case has no click listener and a transparent background.
        if (!isClickable()) {
            lvMain.setBackgroundColor(Color.TRANSPARENT);
        } else {
            lvMain.setOnClickListener(this::onInfoClicked);
        }

        // setup remaining items
        menuButton = v.findViewById(R.id.image_button_menu);
        titleView = v.findViewById(R.id.text_view_title);

        // build view content
        fillView(v, true);
        return v;
    }

    void onInfoClicked(View view) {
        // open detail of track
        PointActions.getInstance()
                .openDetail(ActivityProvider.getCurrent(), getItem());
    }

    @Override
    Location2 computeLocation(boolean notGenerateArrow, boolean forceUpdateMenu) {
        // check availability of element
        if (!hasContent()) {
            // With no description and no address there is nothing to show, so no location is
            // returned.
            return null;
        }

        // build content
        if (notGenerateArrow) {
            setupButton(menuButton);
            // Refills an existing view, so forceMake is false and no ViewStub is inflated again.
            fillView(getRootView(), false);
        }
        if (forceUpdateMenu) {
            setupButton(menuButton);
        }

        // return location of item
        return getItem().getLocation();
    }

    public boolean hasContent() {
        // for point with no addresses and description we don't have
        // to create any view at all
        return PointHelper.hasDescription(getItem()) ||
                AddressHelper.INSTANCE.hasAddress(getItem());
    }

    public void setupButton(ImageButton bTarget) {
        bTarget.setImageResource(R.drawable.ic_arrow_simple_right);
        bTarget.setOnClickListener(v -> PointActions.getInstance()
                .getMenuHandler().showMenu(
                        CachePopupItem.this, v, getItem()));

        // check visibility
        if (PointActions.getInstance()
                .getMenuHandler().hasMenu(getItem())) {
            ViewUtils.INSTANCE.setVisibility(menuButton, View.VISIBLE);
        } else {
            ViewUtils.INSTANCE.setVisibility(menuButton, View.GONE);
        }
    }

    /**
     * Fill root view with actual content.
     *
     * @param v         root view
     * @param forceMake forced flag to make view
     */
    private void fillView(View v, boolean forceMake) {

        // check GPS visibility
        boolean gpsEnabled = LocationState.INSTANCE.isGpsEnabled();
        // Geocache items get the geocache summary instead of the basic block and never show the
        // attachment icon.
        boolean fillDetails = PointHelper.hasGeocacheData(getItem());

        // prepare title
        SpannableStringBuilder title = new SpannableStringBuilder();
        // An address gives a multi-line title from the description, falling back to the name when
        // the description has no text. Otherwise the title is the styled name on one line.
        if (AddressHelper.INSTANCE.hasAddress(getItem())) {
            // set basic formatting for multi-line title
            titleView.setSingleLine(false);

            // fill title
            String auxDesc = PointDescriptions.INSTANCE.getDescription(getItem(), 0, true);
            if (!Strings.hasText(auxDesc)) {
                // in case description is empty, use name
                auxDesc = getItem().getName();
            }
            title.append(HtmlFormatter.INSTANCE.format(auxDesc));
        } else {
            // set basic formatting for single-line title
            titleView.setSingleLine(true);

            // add name
            title.append(TextStyles.INSTANCE.apply(
                    HtmlFormatter.INSTANCE.format(
                            getItem().getName()), 1, 0));
        }

        // prepare big icon
        List auxWpts = AttachmentUtils.getAttachments(getItem(), false);
        // The icon is hidden and its listener cleared when there are no attachments or the item
        // has geocache data. This keeps a reused view from holding a stale click target.
        if (auxWpts.size() == 0 || fillDetails) {
            // no points available
            ViewUtils.INSTANCE.setVisibility(bigIconButton, View.GONE);
            bigIconButton.setOnClickListener(null);
        } else {
            // make visible
            ViewUtils.INSTANCE.setVisibility(bigIconButton, View.VISIBLE);

            // prepare style for big icon
            ImageLoader.Request styleBuilder =
                    ImageLoader.create(((Attachment) auxWpts.get(0)).getImageSource(), bigIconButton);
            styleBuilder.setSize((int) access$300.read(64F));
            styleBuilder.setAnimation(ImageLoader.AnimationType.ANIMATE_CHANGE_SIZE);

            // make big icon
            ImageLoader.getInstance()
                    .load(styleBuilder);
            IconButtons.setup(bigIconButton);

            // wire button to open content
            bigIconButton.setOnClickListener(v12 -> {
                // open detail of all points
                PhotoPagerDialog.Companion.show(ActivityProvider.getCurrent(),
                        auxWpts, getItem().getName(), 0, false);
            });
        }

        if (fillDetails) {
            // fill geocache details
            if (forceMake) {
                // show GC view stub (type only)
                ViewStub vs = v.findViewById(R.id.view_stub_gc);
                LinearLayout lvCont = (LinearLayout) vs.inflate();

                // fill GC data
                fillGcSummary(lvCont,
                        getItem().getGcData(),
                        ThemeColors.INSTANCE.getTextSecondary());
            } else {
                // just fill current view
                LinearLayout lvCont = (LinearLayout) v.findViewById(R.id.linear_layout_gc_container);
                fillGcSummary(lvCont,
                        getItem().getGcData(),
                        ThemeColors.INSTANCE.getTextSecondary());
            }

            // adjust title
            if (Preferences.INSTANCE.getShowAltitude().isEnabled() &&
                    getItem().getLocation()
                            .hasAltitude()) {
                // The altitude is appended to the title in parentheses only for geocaches, only
                // when the altitude preference is on, and only when the location has an altitude.
                title.append(" (");
                title.append(UnitFormatter.INSTANCE.getAltitudeFormat()
                        .format(getItem()
                                .getLocation().getAltitude()));
                title.append(")");
            }
        } else {
            // update basic view
            LinearLayout lvCont;
            if (forceMake) {
                // show content
                ViewStub vs = v.findViewById(R.id.view_stub_basic);
                lvCont = (LinearLayout) vs.inflate();
            } else {
                lvCont = (LinearLayout) v.findViewById(R.id.linear_layout_cont_basic);
            }
            // fill content
            updateDistance(lvCont, LocationProvider.INSTANCE.getLastLocation());

            // request layout immediately
            v.requestLayout();
        }

        // set visibility and distance of the GC logs block
        boolean addGcLogs = fillDetails && (getItem().getGcData()
                .getLogs().size() > 0);
        // The bottom block may return null when it was never inflated and canBeCreated is false.
        // The else branch handles that null.
        LinearLayout lBottom = findBottomLayout(v, gpsEnabled || addGcLogs);
        // This branch implies canBeCreated was true, so lBottom is non-null here.
        if (fillDetails && (gpsEnabled || addGcLogs)) {
            // line is visible, fill logs
            ViewUtils.INSTANCE.setVisibility(lBottom, View.VISIBLE);
            LinearLayout lvAux = (LinearLayout) lBottom.findViewById(R.id.linear_layout_gc_logs);
            fillGcLogs(lvAux, getItem().getGcData());

            // update distance
            updateDistance(lBottom, LocationProvider.INSTANCE.getLastLocation());
        } else {
            // line is not visible
            if (lBottom != null) {
                ViewUtils.INSTANCE.setVisibility(lBottom, View.GONE);
            }
        }

        Logger4.d("setViewContent(), address: " +
                AddressHelper.INSTANCE.hasAddress(getItem()) + ", title: " + title);

        // fill title
        fillText(titleView, title);
    }

    /**
     * Fill GC logs into view.
     *
     * @param logsCont parent container
     * @param data     geocache data
     */
    private void fillGcLogs(LinearLayout logsCont, EventData data) {
        boolean gpsEnabled = LocationState.INSTANCE.isGpsEnabled();
        // GPS on halves the rows, since distance shares the bottom block. That gives 4 instead of
        // 8 rows, or 5 instead of 10 when access$300.write() is 3 or more.
        int maxRows = access$300.write() < 3 ? (gpsEnabled ? 4 : 8) : (gpsEnabled ? 5 : 10);

        // fill view
        GeocacheHelper.INSTANCE.fillLogs(logsCont, data, maxRows);
    }

    /**
     * Find bottom layout for GPS and logs details.
     *
     * @param v            root view
     * @param canBeCreated flag if layout can be created
     * @return layout
     */
    private LinearLayout findBottomLayout(View v, boolean canBeCreated) {
        LinearLayout lBottom = (LinearLayout) v.findViewById(R.id.linear_layout_cont_bottom);
        // The bottom stub is inflated on first need only. Later calls find the inflated layout by
        // its own id.
        if (lBottom == null && canBeCreated) {
            ViewStub bStub = (ViewStub) v.findViewById(R.id.view_stub_bottom);
            lBottom = (LinearLayout) bStub.inflate();
        }
        return lBottom;
    }

    @Override
    public void onLocationChanged(Location2 newLoc) {
        // just update distance
        if (LocationUtils.isValid(newLoc) && LocationFilter.isUsable(newLoc)) {
            // check visibility of distance item
            if (getRootView() != null && isDisplayed()) {
                updateDistance(getRootView(), newLoc);
            }
        }
    }

    /**
     * Update distance to point.
     */
    private void updateDistance(View v, Location2 loc) {
        if (v == null) {
            return;
        }

        // prepare view layout
        TextView tvDistance = (TextView) v.findViewById(R.id.text_view_param_01);
        TextView tvAltitude = (TextView) v.findViewById(R.id.text_view_param_02);

        // update distance
        boolean visibilityDistance = (LocationUtils.isValid(loc) &&
                LocationFilter.isUsable(loc));
        if (visibilityDistance) {
            // make distances
            double distance = LocationUtils.getDistance(
                    LocationProvider.INSTANCE.getCurrentLocation(false),
                    getItem().getLocation());

            // apply to view
            fillText(tvDistance,
                    UnitFormatter.INSTANCE.getDistanceFormat()
                            .format(distance));
            setIcon(tvDistance, R.drawable.ic_symbol_distance, false);
            tvDistance.setCompoundDrawablePadding((int) access$300.read(8f));
        } else {
            ViewUtils.INSTANCE.setVisibility(tvDistance, View.GONE);
        }

        // altitude can be visible only if logs are not
        View aux = v.findViewById(R.id.linear_layout_gc_logs);
        boolean visibilityLogs = (aux != null && aux.getVisibility() == View.VISIBLE);
        if (visibilityLogs ||
                !Preferences.INSTANCE.getShowAltitude().isEnabled() ||
                !getItem().getLocation()
                        .hasAltitude()) {
            ViewUtils.INSTANCE.setVisibility(tvAltitude, View.GONE);
        } else {
            fillText(tvAltitude,
                    UnitFormatter.INSTANCE.getAltitudeFormat()
                            .format(getItem()
                                    .getLocation().getAltitude()));
            setIcon(tvAltitude, R.drawable.ic_symbol_altitude_max, false);
            tvAltitude.setCompoundDrawablePadding((int) access$300.read(8f));
        }
    }

    public boolean isClickable() {
        return true;
    }

    /**
     * Fill external GC summary view into local summary header.
     *
     * @param lvCont         summary container
     * @param gcData         geocache data
     * @param txtColorSecond second text color
     */
    public static void fillGcSummary(View lvCont, EventData gcData, int txtColorSecond) {
        // GC difficulty
        ImageView ivDiff = (ImageView) lvCont.findViewById(R.id.image_view_gc_diff);
        if (ivDiff != null) {
            ivDiff.setImageBitmap(RatingIcons.INSTANCE.getRatingBitmap(
                    gcData.getDifficulty()));
        }

        // GC terrain
        ImageView ivTerrain = (ImageView) lvCont.findViewById(R.id.image_view_gc_terrain);
        if (ivTerrain != null) {
            ivTerrain.setImageBitmap(RatingIcons.INSTANCE.getRatingBitmap(
                    gcData.getTerrain()));
        }

        // waypoints count
        TextView tvWpts = (TextView) lvCont.findViewById(R.id.text_view_gc_waypoints);
        if (tvWpts != null) {
            tvWpts.setTextColor(txtColorSecond);
            fillText(tvWpts, Integer.toString(gcData.getWaypoints().size()));
        }

        // trackables count
        TextView tvTrackables = (TextView) lvCont.findViewById(R.id.text_view_gc_trackables);
        if (tvTrackables != null) {
            tvTrackables.setTextColor(txtColorSecond);
            fillText(tvTrackables, Integer.toString(gcData.getTrackables().size()));
        }

        // GC size
        ImageView ivSize = (ImageView) lvCont.findViewById(R.id.image_view_gc_size);
        if (ivSize != null) {
            ivSize.setImageBitmap(GeocacheHelper.INSTANCE.getSizeIcon(gcData.getContainer()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.PointUpdated ee) {
        // Refreshes only when the updated point has the same id as this popup's item.
        if (getItem().getId() ==
                ee.getPoint().getId()) {
            updateContent(true);
        }
    }

    /*
     * Members the label's callers use under these names (MapSelection overrides the first three).
     */

    /**
     * @return <code>true</code> while the popup still shows a valid item; a popup of a plain
     * point always is
     */
    public boolean isValid() {
        return true;
    }

    /**
     * @return <code>true</code> if the popup may be closed by the user
     */
    public boolean isDismissible() {
        return true;
    }

    /**
     * @return root view of the popup, <code>null</code> before it is attached
     */
    View getRootView() {
        return getView();
    }

    /**
     * @return <code>true</code> when the popup's view is shown on the map
     */
    boolean isDisplayed() {
        return getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Refresh the popup: with <code>refill</code> its views are filled again (see
     * {@link #computeLocation}) and its position updated.
     */
    void updateContent(boolean refill) {
        update(refill);
    }
}
