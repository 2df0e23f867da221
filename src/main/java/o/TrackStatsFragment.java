/*
 * Shows a track's statistics as a grid of stat views. buildStatsList turns the track's summary
 * figures into an ordered list of row ids grouped under section headers, adding a section only
 * when the track has data for it, and setupAdapter binds that list to an adapter that creates one
 * view per id and fills them from the track. rebuildStats runs both when the fragment is
 * initialized and again whenever the track data changes.
 */
package o;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the basic statistics of a track.
 */
public class TrackStatsFragment extends TrackActivity.BaseFragment {

    @Override
    int getLayoutId(){
        return R.layout.track_screen_stats_basic;
    }

    @Override
    void onInitialize(Bundle savedInstanceState){
        rebuildStats();
    }

    @Override
    void onDataChanged(){
        // Data can change before the layout exists; rebuilding then would call findViewById on a
        // null root view.
        if (rootView == null) {
            return;
        }
        rebuildStats();
    }

    private void rebuildStats(){
        List<StatsAdapter.StatsItem> statsItems = buildStatsList(track.getSummaryTrack());
        LinearLayout layout = rootView.findViewById(R.id.linear_layout_container);
        FabUtils.setup((FloatingActionButton) rootView.findViewById(R.id.fab));
        setupAdapter(track, layout, track.getSummaryTrack(), statsItems,
                ResourceHelper.getDimension(R.dimen.component_padding));
    }

    public static List<StatsAdapter.StatsItem> buildStatsList(Track2 track){
        RideSummary statistics = track.getStatistics();
        List<StatsAdapter.StatsItem> statsItems = new ArrayList<StatsAdapter.StatsItem>();
        // For an empty track every section flag here is true except weather, which needs a
        // non-empty track, and general, which needs a track count above zero.
        boolean isTimeStatsVisible = TrackUtils.isEmpty(track) || statistics.getDuration() > 0;
        boolean isSpeedStatsVisible = TrackUtils.isEmpty(track) || statistics.getDistance() > 0.0F;
        boolean isAltitudeStatsVisible = TrackUtils.isEmpty(track)
                || statistics.getAscent() != 0.0F || statistics.getDescent() != 0.0F;
        boolean isHeartRateStatsVisible = TrackUtils.isEmpty(track)
                || statistics.getHeartRateAvg() > 0;
        boolean isCadenceStatsVisible = TrackUtils.isEmpty(track)
                || statistics.getCadenceAvg() > 0;
        boolean isPowerStatsVisible = TrackUtils.isEmpty(track)
                || statistics.getPowerAvg() > 0;
        boolean isWeatherStatsVisible = !TrackUtils.isEmpty(track) && Dimensions.enabled;
        boolean isGeneralStatsVisible = statistics.getTrackCount() > 0;
        // The first header row is always present, even when no section follows.
        statsItems.add(new StatsAdapter.StatsItem(1202L, "").setHeader(true));
        if (isTimeStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(1210L, ""));
            statsItems.add(new StatsAdapter.StatsItem(1211L, ""));
        }

        // section header rows use the id -9223372036854775807L
        if (isSpeedStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(-9223372036854775807L,
                    ResourceHelper.getString(R.string.speed)));
            statsItems.add(new StatsAdapter.StatsItem(1212L, ""));
            statsItems.add(new StatsAdapter.StatsItem(1213L, ""));
        }

        if (isAltitudeStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(-9223372036854775807L,
                    ResourceHelper.getString(R.string.elevation)));
            statsItems.add(new StatsAdapter.StatsItem(1207L, ""));
            statsItems.add(new StatsAdapter.StatsItem(1208L, ""));
            statsItems.add(new StatsAdapter.StatsItem(1203L, ""));
            statsItems.add(new StatsAdapter.StatsItem(1204L, ""));
        }

        if (isHeartRateStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(-9223372036854775807L,
                    ResourceHelper.getString(R.string.heart_rate)));
            // Heart-rate rows take their ids from the primary and secondary sensors rather than
            // fixed numbers.
            statsItems.add(new StatsAdapter.StatsItem(HeartRateHelper.instance.getPrimarySensor().getId(), ""));
            statsItems.add(new StatsAdapter.StatsItem(HeartRateHelper.instance.getSecondarySensor().getId(), ""));
        }

        if (isCadenceStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(-9223372036854775807L,
                    ResourceHelper.getString(R.string.cadence)));
            statsItems.add(new StatsAdapter.StatsItem(
                    1220L, ""));
            statsItems.add(new StatsAdapter.StatsItem(
                    1221L, ""));
        }

        // Heart rate and cadence do not count toward showing this section, and power has no
        // section of its own and appears only here. Example: a non-empty track with distance above
        // 0 but zero duration, no elevation change, no heart rate, cadence or power, a track count
        // of 0 and weather disabled gives rows 1202, the speed header, 1212, 1213, the interesting
        // header and 1214.
        if (isSpeedStatsVisible
                || isAltitudeStatsVisible
                || isPowerStatsVisible
                || isTimeStatsVisible
                || isWeatherStatsVisible
                || isGeneralStatsVisible) {
            statsItems.add(new StatsAdapter.StatsItem(-9223372036854775807L,
                    ResourceHelper.getString(R.string.interesting_stats)));
            if (isAltitudeStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1205L, ""));
                statsItems.add(new StatsAdapter.StatsItem(
                        1206L, ""));
            }

            if (isSpeedStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1214L, ""));
            }

            if (isPowerStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1219L, ""));
            }

            if (isTimeStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1216L, ""));
            }

            if (isGeneralStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1222L, ""));
            }

            if (isWeatherStatsVisible) {
                statsItems.add(new StatsAdapter.StatsItem(
                        1223L, ""));
            }
        }

        return statsItems;
    }

    public static void setupAdapter(Context context, LinearLayout layout, Track2 track,
                                    final List<StatsAdapter.StatsItem> rowItems, int padding){
        StatsAdapter statsAdapter = new StatsAdapter(context,
                (int) access$300.read(64.0F), 2,
                false) {
            // Maps each row id to the view created for it, so onBind can hand the loader every
            // view to fill.
            private final LruTileMap<StatView<?>> viewCache =
                    new LruTileMap<StatView<?>>();

            @Override
            public List<StatsAdapter.StatsItem> getItems(){
                return rowItems;
            }

            @Override
            public void onBind(){
                // Fills the cached views with the values of the track passed to setupAdapter.
                StatsDataLoader.instance.load(track, this.viewCache);
            }

            @Override
            public void onItemsLoaded(List<StatsAdapter.StatsItem> identifiers){
            }

            @Override
            public View onCreateView(StatsAdapter.StatsItem item, LinearLayout parent){
                // The long id is narrowed to int as the cache key; ids such as 1212 keep their
                // value.
                int paramKey = (int) item.id;
                StatView<?> tv1 = buildView(paramKey);
                viewCache.put(paramKey, tv1);
                return tv1;
            }

            @Override
            public void onItemBound(View view, StatsAdapter.StatsItem item){
            }

            private StatView<?> buildView(int paramKey){
                StatView<?> tv = StatViewFactory.INSTANCE
                        .createView(context, paramKey, 18.0F);
                tv.setClickable(false);
                FontResolver.setFont(tv, null);
                return tv;
            }
        };
        // The same padding value is given to setColumns, setRows, setPadding and setGap; only the
        // margin uses its own value.
        statsAdapter.setColumns(padding);
        statsAdapter.setRows(padding);
        statsAdapter.setPadding(padding);
        statsAdapter.setGap(padding);
        statsAdapter.setMargin((int) access$300.read(2.0F));
        statsAdapter.attach(layout, layout);
    }
}
