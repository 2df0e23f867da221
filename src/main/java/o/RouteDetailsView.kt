/*
 * Inflates a stub layout under the host's root view and fills a panel of stat cells and a flag
 * group from a DataSource. Construction inflates and binds the views once, and update can then run
 * repeatedly. update hides the whole panel when the source has no sample metric. Otherwise it
 * shows the panel, sets the label cell from parsed JSON, adds flags from collected stat items and
 * fills four numeric cells.
 */
package o

import android.view.ViewGroup
import android.view.ViewStub
import com.dradenia.locus.core.R

class RouteDetailsView(private val host: DetailsHost) {
    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so the stub must still be present when
     * this class is constructed. A second instance on the same host would not find it.
     */
    private val root: ViewGroup = host.rootView()
        .findViewById<ViewStub>(R.id.view_stub_route_details)
        .inflate() as ViewGroup

    /**
     * These views are assigned in bindViews during init. Each update call relies on that having
     * completed.
     */
    private lateinit var statsView1: StatsItemView
    private lateinit var statsView3: StatsItemView
    private lateinit var statsView4: StatsItemView
    private lateinit var statsView5: StatsItemView
    private lateinit var statsView6: StatsItemView
    private lateinit var flagsGroup: TagIconGroup

    init {
        bindViews()
    }

    fun update(provider: DataSource) {
        val metric = provider.sampleMetric()
        // A null metric hides the panel and skips all binding below.
        if (metric == null) {
            root.hide()
            return
        }
        root.show()
        val json = provider.json()

        // With no JSON, statsView1 keeps whatever it showed before. With JSON but no label text,
        // it is hidden.
        if (json != null) {
            val parser = RouteDetailsParser().apply { parse(json) }
            (parser.label()?.text())?.let { label ->
                StatsBinder.bindText(statsView1, label)
                statsView1.show()
            } ?: statsView1.hide()
        }

        // Each collected item goes through bindSupported, which adds a flag only for POSITIVE or
        // NEGATIVE kinds.
        StatsCollector().apply { collect(provider) }.items().forEach { item ->
            bindSupported(item)
        }

        // each cell falls back to a zero value when no metric is available
        val route3 = provider.sampleMetric()
        // sampleMetric is fetched again for each cell instead of reusing metric from the top.
        route3?.let { StatsBinder.bindFloat(statsView3, it.value()) }
            ?: StatsBinder.showDouble(statsView3, 0.0, false)

        val route4 = provider.sampleMetric()
        route4?.let { StatsBinder.bindLong(statsView4, it.timestamp()) }
            ?: StatsBinder.showLong(statsView4, 0L, false)

        val route5 = provider.sampleMetric()
        route5?.let { StatsBinder.bindNumber(statsView5, it.min()) }
            ?: StatsBinder.showNumber(statsView5, 0.0, false)

        val route6 = provider.sampleMetric()
        route6?.let { StatsBinder.bindNumber(statsView6, it.max()) }
            ?: StatsBinder.showNumber(statsView6, 0.0, false)
    }

    private fun bindViews() {
        statsView1 = root.findViewById(R.id.track_stats_01)
        StatsBinder.bindLabel(statsView1, 2) { StatsBinder.bindIcon(it, IconSet.create(R.drawable.ic_track_info).tint(TintColor.itemTint)) }
        statsView1.setTitle(ResourceText.of(R.string.difficulty))

        flagsGroup = root.findViewById(R.id.track_flags)

        statsView3 = root.findViewById(R.id.track_stats_03)
        StatsBinder.bindTextRes(statsView3, 1202)

        statsView4 = root.findViewById(R.id.track_stats_04)
        StatsBinder.bindTextRes(statsView4, 1210)

        statsView5 = root.findViewById(R.id.track_stats_05)
        StatsBinder.bindTextRes(statsView5, 1208)

        statsView6 = root.findViewById(R.id.track_stats_06)
        StatsBinder.bindTextRes(statsView6, 1207)
    }

    private fun bindSupported(item: StatItem) {
        // The two branches differ only in whether item.positive or item.negative is passed. Every
        // other kind adds nothing.
        when (item.kind) {
            StatKind.POSITIVE -> {
                FlagBinder.bind(flagsGroup, TintColor.resultScanner, item.value, item.positive)
            }
            StatKind.NEGATIVE -> {
                FlagBinder.bind(flagsGroup, TintColor.resultScanner, item.value, item.negative)
            }
            else -> {}
        }
    }
}
