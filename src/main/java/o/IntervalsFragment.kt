/*
 * Shows a track's intervals of one chosen distance as a list, and lets the user pick that distance
 * from an options submenu or type a custom one. setupViews binds the loading switcher and recycler
 * view, and every resume calls loadIntervals, which passes the stored distance to setUnit. Submenu
 * clicks and the custom-distance dialog result also end in setUnit. setUnit rejects values under
 * 100, saves the value, runs an IntervalsAction on the open track, then shows either an empty
 * state or a new adapter. The intervals field keeps that last list so the row popup can open an
 * interval on the map.
 */
package o

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis as MainActivity

/**
 * Display list of intervals.
 */
class IntervalsFragment : TrackActivity.TrackStatsFragment() {

    // currently shown intervals
    private var intervals: MutableList<IntervalsAction.TrackInterval> = ArrayList()

    // UI parts
    private var recyclerView: RecyclerView? = null
    /**
     * Switches the container between the empty state and the list. It is created in setupViews, so
     * setUnit's non-null assertions fail if setupViews has not run first.
     */
    private var frameLayout: LoadingSwitcher? = null

    /**
     * Returns the same layout id as getLayoutResId.
     */
    override fun onCreateOptionsMenuInternal(): Int {
        return getLayoutResId()
    }

    /**
     * Reloads on every resume from the stored distance, so the list follows the current track and
     * unit setting.
     */
    override fun onResumeInternal() {
        // load list of intervals
        loadIntervals()
    }

    override fun onSaveInternal(outState: Bundle?) {
        // setupViews does not read the bundle; it clears intervals and rebuilds the view wrappers
        // from contentView.
        setupViews(outState)
    }

    /**
     * Get distance text depending on current unit.
     */
    private fun distanceTitle(): String {
        // Must stay in step with feetValue. Whenever this text says feet (imperial units), the
        // entered value is divided by 3.2808.
        val unitText = if (!DisplayFormatter.settings.isImperial()) {
            ResourceUtils.getString(R.string.in_meters)
        } else {
            ResourceUtils.getString(R.string.in_feet)
        }
        return ResourceUtils.getString(R.string.distance_of_interval) + " (" + unitText + ")"
    }

    fun getLayoutResId(): Int {
        return R.layout.view_loading_switcher_rv_fab
    }

    /**
     * Requires contentView to hold both frame_layout_container and recycler_view. Clearing
     * intervals first keeps writeInterval from using a list built for older views.
     */
    fun setupViews(savedState: Bundle?) {
        // clear list of intervals
        intervals.clear()

        // create background wrapper
        frameLayout = LoadingSwitcher(contentView, R.id.frame_layout_container)

        // inflate RecycleView
        recyclerView = contentView.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(trackActivity, LinearLayoutManager.VERTICAL, false)

        // The non-null assertion throws if recycler_view was not found in contentView.
        TrackPoints.get.setup(recyclerView!!)
    }

    fun loadIntervals() {
        // start loading intervals
        setUnit(TrackIntervals.readUserIntervalDistance())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val activity = trackActivity as BaseActivity

        // add sub menu
        val sm = MenuHelper.addSubMenu(menu, activity, 0, ResourceUtils.getString(R.string.distance),
            R.drawable.ic_symbol_distance, 2)
        val values = TrackIntervals.getIntervalValues()

        // check for pro version
        val access = FeatureAccess.getHandler()
        // Pro status comes from reflection: ClassResolver.resolve returns a class from computed
        // arguments, and a no-argument method on it is invoked on the access handler, with the
        // result cast to Boolean.
        val isPro = try {
            val count = TextUtils.indexOf("", "") + 12
            val uptimeMillis = SystemClock.uptimeMillis()
            (ClassResolver.resolve(count,
                (53182 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                ImageFormat.getBitsPerPixel(0) + 10) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(access) as Boolean
        } catch (e: Throwable) {
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException.
            // Throwing its cause surfaces the original error, and e itself is thrown when there is
            // no cause.
            throw e.cause ?: e
        }

        for (index in values.indices) {
            val value = values[index]
            // Only index 2 is open without pro. For example, with five values and no pro, indices
            // 0, 1, 3 and 4 are locked and only index 2 stays plain.
            val locked = !isPro && index != 2
            val title: CharSequence = if (locked) {
                val handler = FeatureAccess.getHandler()
                val text = TrackIntervals.formatInterval(value)
                // A locked title is the formatted value passed through the handler's reflected
                // write method, and the returned CharSequence becomes the menu text.
                try {
                    val count = 11 - MotionEvent.axisFromString("")
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    (ClassResolver.resolve(count,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 53180).toChar(),
                        9 - TextUtils.indexOf("", "")) as Class<*>)
                        .getMethod("write", CharSequence::class.java).invoke(handler, text) as CharSequence
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                TrackIntervals.formatInterval(value)
            }

            // append interval item
            sm.add(0, index, 0, title).setOnMenuItemClickListener { _ ->
                // check for pro version
                if (locked) {
                    // Pro status is checked again at click time, so a purchase made after the menu
                    // was built unlocks the item without rebuilding the menu.
                    val handler = FeatureAccess.getHandler()
                    val unlocked = try {
                        (ClassResolver.resolve(12 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (53181 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 9) as Class<*>)
                            .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(handler) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (!unlocked) {
                        val purchaseHandler = FeatureAccess.getHandler()
                        val mainActivity = trackActivity as MainActivity
                        // Starts the handler's reflected purchase method with the fragment's tag
                        // string and the activity. The click is then consumed, and setUnit is not
                        // called.
                        try {
                            val count = 12 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            (ClassResolver.resolve(count,
                                ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 53180).toChar(),
                                9 - KeyEvent.keyCodeFromString("")) as Class<*>)
                                .getMethod("RemoteActionCompatParcelizer", String::class.java, MainActivity::class.java)
                                .invoke(purchaseHandler, "track_fragment_intervals", mainActivity)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
                // Preset values also pass through setUnit's lower bound of 100.
                setUnit(value)
                true
            }
        }

        // add custom item
        val handler = FeatureAccess.getHandler()
        // The custom entry's title comes from the handler's reflected read method, called with
        // R.string.define.
        val defineTitle = try {
            (ClassResolver.resolve(12 - KeyEvent.keyCodeFromString(""),
                (TextUtils.lastIndexOf("", '0', 0, 0) + 53182).toChar(),
                Color.rgb(0, 0, 0) + 16777225) as Class<*>)
                .getMethod("read", Int::class.javaPrimitiveType).invoke(handler, R.string.define) as CharSequence
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Id 1000 keeps the custom entry apart from the preset items, whose ids are the indices of
        // values.
        sm.add(0, 1000, 0, defineTitle).setOnMenuItemClickListener { _ ->
            // check for pro version
            val checkHandler = FeatureAccess.getHandler()
            // The custom entry has no free index, so it is always gated on this check.
            val unlocked = try {
                (ClassResolver.resolve(12 - Gravity.getAbsoluteGravity(0, 0),
                    (53181 - KeyEvent.normalizeMetaState(0)).toChar(),
                    8 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(checkHandler) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!unlocked) {
                val purchaseHandler = FeatureAccess.getHandler()
                val mainActivity = trackActivity as MainActivity
                try {
                    (ClassResolver.resolve(12 - (Process.myPid() shr 22),
                        (Color.alpha(0) + 53181).toChar(),
                        Color.blue(0) + 9) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer", String::class.java, MainActivity::class.java)
                        .invoke(purchaseHandler, "track_fragment_intervals", mainActivity)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                return@setOnMenuItemClickListener true
            }

            // define custom interval
            val ab = IntervalDialog.Builder(12039)
            ab.setIcon(R.drawable.ic_edit)
            ab.setTitle(ResourceUtils.getString(R.string.distance_of_interval))
            // The message names meters or feet, which tells the user how feetValue will read the
            // number.
            ab.setMessage(distanceTitle())
            ab.setFlags(4098)
            ab.setCancelable(false)
            IntervalDialog.show(this, ab)
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A null dialog result does nothing. Otherwise the text is parsed, converted and set.
            // With imperial units, 500 becomes about 152.4 m and is accepted, while 300 becomes
            // about 91.44 m and is rejected by setUnit.
            12039 -> IntervalDialog.result(resultCode, data)?.let { setUnit(feetValue(NumberParser.parseFloat(it))) }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Request for calculation of intervals for new unit.
     */
    private fun setUnit(interval: Float) {
        // validate value
        if (interval < 100f) {
            // Any value below 100 is rejected, for example 99.9, and the toast shows 100 formatted
            // in the current unit.
            app.Logger4.d("setNewInterval($interval), invalid value")
            ToastHelper.showToast(
                ResourceUtils.formatString(R.string.interval_must_be_greater_then_X,
                    DisplayFormatter.settings.formatDistance(100.0, true)),
                ToastHelper.Duration.LONG)
            return
        }

        // store interval value
        TrackIntervals.setUserIntervalDistance(interval)

        // create action
        val action = IntervalsAction(IntervalsAction.Type.DISTANCE, interval)

        // we have to call action on a current track
        if (TrackUtils.isTrackOpen(trackActivity.getCurrentTrack(), true)) {
            // The action is applied only when the current track is open. Otherwise getList is read
            // from an action that was never applied.
            val c = trackActivity.getCurrentTrack()
            action.apply(c)
        }

        // flush action back to list
        intervals = action.getList().toMutableList()
        // When the list is empty, the switcher shows the empty illustration, and the recycler view
        // keeps whatever adapter it had.
        if (intervals.isEmpty()) {
            frameLayout!!.showEmpty(
                R.drawable.ill_empty,
                UiText.Resource(R.string.track_cannot_show_intervals),
                UiText.Resource(R.string.track_cannot_show_intervals_desc))
            return
        }

        // display new data
        val rvd = RecyclerViewDivider("")
        rvd.prepare(recyclerView!!)
        val adapter = IntervalAdapter(trackActivity, intervals)
        val headerView = View.inflate(trackActivity, R.layout.view_list_adapter_track_intervals_header, null)
        // The header is inflated without a parent and added before the adapter is attached to the
        // recycler view.
        adapter.addHeader(headerView)
        recyclerView!!.adapter = adapter
        // The divider header is added after the adapter is set on the same recycler view.
        rvd.addHeader(recyclerView!!)

        // refresh view
        frameLayout!!.show()
    }

    /**
     * Adapter for displaying interval values.
     */
    private inner class IntervalAdapter(context: Context, list: List<IntervalsAction.TrackInterval>)
        : HeaderListAdapter<IntervalsAction.TrackInterval, ItemHolder>(context, list) {

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemHolder {
            val v = inflater.inflate(R.layout.view_adapter_item_track_interval, parent, false)
            return ItemHolder(v)
        }

        override fun onBindViewHolder(holder: ItemHolder, item: IntervalsAction.TrackInterval, position: Int) {
            // A click on a row opens the action popup for that row's interval.
            holder.bind(item) { view ->
                writeInterval(view, item)
            }
        }
    }

    /**
     * Show a popup with actions for the interval.
     */
    private fun writeInterval(view: View, item: IntervalsAction.TrackInterval) {
        // The popup has a single entry, with id 0, for showing the interval on the map.
        ItemPopup(trackActivity, view).also {
            it.setTitle(0L, R.string.show_on_map, R.drawable.ic_map)
            it.setOnClick { v ->
                // show interval on map
                if (v.value().toInt() == 0) {
                    // The whole current list is passed along with the chosen item.
                    TrackIntervals.openOnMap(trackActivity.getCurrentTrack(), intervals, item)
                }
                true
            }
        }.show()
    }

    /**
     * Row of one interval: its number, distance and time. A click on the row calls the action
     * given to [bind] with the row's view.
     */
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each bind looks up the three text views again and replaces the click listener, so a
         * recycled row carries only the latest item.
         */
        fun bind(item: IntervalsAction.TrackInterval, onClick: (View) -> Unit) {
            itemView.findViewById<TextView>(R.id.text_view_interval_index).text = item.index.toString()
            itemView.findViewById<TextView>(R.id.text_view_interval_distance).text =
                DisplayFormatter.distance().format(item.distance, true)
            itemView.findViewById<TextView>(R.id.text_view_interval_time).text =
                DisplayFormatter.formatDuration(item.time, DisplayFormatter.TimeFormat.HH_MM_SS)
            itemView.setOnClickListener { onClick(it) }
        }
    }

    /**
     * Convert a value entered in feet to meters, if feet are the current unit.
     */
    private fun feetValue(value: Float): Float {
        // In imperial mode a value of 1000 becomes about 304.8, and in metric it is returned
        // unchanged.
        return if (DisplayFormatter.settings.isImperial()) {
            value / 3.2808f
        } else {
            value
        }
    }
}
