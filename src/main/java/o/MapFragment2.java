package o;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.dradenia.locus.core.R;

/**
 * Info page of the track screen: the track's name, its main statistics and the line of its style.
 */
public class MapFragment2 extends TrackActivity.BaseTrackFragment {

    /** Statistics shown on the page: distance, time and number of points. */
    private static final int[] STATS = {
            StatsDataLoader.DISTANCE, StatsDataLoader.TIME_TOTAL, StatsDataLoader.POINTS};

    @Override
    int getLayoutId() {
        return R.layout.track_screen_info;
    }

    @Override
    void setup(Bundle savedInstanceState) {
        refresh();
    }

    @Override
    void refresh() {
        if (rootView == null || trackActivity == null) {
            return;
        }
        Catalog2 track = trackActivity.getTrack();
        if (track == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.text_view_track_name)).setText(track.getName());

        LinearLayout stats = rootView.findViewById(R.id.linear_layout_track_stats);
        stats.removeAllViews();
        for (int id : STATS) {
            @SuppressWarnings("unchecked")
            StatView<Object> view = (StatView<Object>) StatViewFactory.INSTANCE.createView(
                    trackActivity, id, 18.0F);
            view.setValue(null, StatsDataLoader.valueText(track, id));
            stats.addView(view, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        }
        showStyle(trackActivity.getStyle());
    }

    /**
     * The style of the track changed: {@code isDefault} when the track has none of its own and
     * is shown with {@code style}.
     */
    public void updateStyle(boolean isDefault, GeoDataStyle style) {
        if (trackActivity != null && trackActivity.getTrack() != null) {
            trackActivity.getTrack().setStyle(isDefault ? null : style);
        }
        showStyle(style);
    }

    /** Shows the line of {@code style} as a bar of its colour and width. */
    private void showStyle(GeoDataStyle style) {
        if (rootView == null) {
            return;
        }
        View line = rootView.findViewById(R.id.view_track_style_line);
        LineStyle lineStyle = style == null ? null : style.getLineStyle();
        if (lineStyle == null) {
            line.setVisibility(View.GONE);
            return;
        }
        line.setVisibility(View.VISIBLE);
        line.setBackgroundColor(lineStyle.getColor());
        line.setMinimumHeight((int) ScreenMetrics.dpToPx(Math.max(1.0F, lineStyle.getWidth())));
    }
}
