package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.fragments.GetElevationDialog
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadHgt

/**
 * Point altitude filler.
 */
object AltitudeFiller {

    abstract class Callback {
        open fun isEnabled(): Boolean = true

        abstract fun write(isComputed: Boolean)
    }

    private var lastRunTime: Long = 0L

    /**
     * Tell, at most once per given interval, if current content needs altitude data.
     * Returns `null` if the check was skipped.
     */
    fun write(minMillis: Long): Boolean? {
        val t = System.currentTimeMillis()
        // The check runs only when at least minMillis have passed since the last run that found
        // the feature available.
        if (t - lastRunTime >= minMillis) {
            // check availability over reflective call
            val handle = ReflectiveHandleCache.getHandle()
            val available = try {
                (ClassResolver.resolve(
                    12 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (TextUtils.indexOf("", "", 0, 0) + 53181).toChar(),
                    TextUtils.lastIndexOf("", '0') + 10
                ) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(handle) as Boolean
            } catch (e: Throwable) {
                // Exceptions from the reflective call are unwrapped, so callers see the underlying
                // exception rather than the reflection wrapper.
                throw e.cause ?: e
            }
            if (available) {
                // The timestamp is stored only when the feature is available, so an unavailable
                // result is checked again on the next call.
                lastRunTime = t

                val mapRepaint =
                    AppContext.mapContent().mapItems()
                        .getItem("MAP_CURRENT_LOCATION_BASIC") as? FillCheck
                // This is true only when the layer item exists, is enabled, and no
                // ActionDownloadHgt task is queued.
                val recRepaint =
                    mapRepaint?.isEnabled() == true && TaskQueueManager.instance.write().countTasks(ActionDownloadHgt::class.java, true) <= 0

                val content = AppContext.mapContent()
                // The visible and ready track layer must also hold at least one track for the
                // current geometry.
                val trackRepaint =
                    LayerRegistry.instance.isVisible(content.ratingState().mediaMetadata()) &&
                        PrefsRegistry.instance.style().isReady(content.state()) &&
                        geometry()?.let { ListUtils.instance.getTracks(it).tracks().isNotEmpty() } == true

                return recRepaint || trackRepaint
            }
        }
        // Null covers both a throttled call and an unavailable feature, so callers cannot tell the
        // two apart.
        return null
    }

    /**
     * If the current content needs altitude data, checked at most once per [minMillis] (see
     * [write]); `null` if the check was skipped.
     */
    fun getState(minMillis: Long): Boolean? = write(minMillis)

    /**
     * Geometry of the current map object (see [geometry]).
     */
    fun getPoint(): Geometry? = geometry()

    fun geometry(): Geometry? {
        val ref = MapObject.current
        return ref as Geometry?
    }

    /**
     * Fill altitude of given points directly if all files are available, otherwise over a dialog.
     */
    fun fill(fragmentManager: DialogHost, tag: String?, regAux: List<TrackPoint>, callback: Callback) {
        val fillHelper = ElevationCache(regAux)
        // check availability over reflective call
        val handle = ReflectiveHandleCache.getHandle()
        val available = try {
            (ClassResolver.resolve(
                12 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                (53181 - KeyEvent.keyCodeFromString("")).toChar(),
                MotionEvent.axisFromString("") + 10
            ) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(handle) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (available) {
            // check files
            if (fillHelper.missingFiles().isEmpty()) {
                write(fragmentManager, tag, fillHelper, callback)
                return
            }
        }

        val dialog = GetElevationDialog()
        dialog.setData(tag, fillHelper, regAux, callback)
        Dialogs.show(dialog, fragmentManager, "DIALOG_TAG_FILL_ALTITUDE")
    }

    /**
     * Compute small batches directly, bigger ones in a progress dialog.
     */
    fun write(fragmentManager: DialogHost, tag: String?, fillHelper: ElevationCache, callback: Callback) {
        // Fewer than 100 points are computed on the calling thread with no extractor; 100 or more
        // run in a progress dialog.
        if (fillHelper.size() < 100) {
            callback.write(fillHelper.write(null))
        } else {
            val dialog = WorkerTaskDialog()
            dialog.setTask(Compute(fillHelper, callback))
            Dialogs.show(dialog, fragmentManager, "DIALOG_TAG_COMPUTE_ALTITUDE")
        }
    }

    /**
     * Compute altitude for given point if points are in valid area.
     */
    fun write(pointList: List<TrackPoint>): String? {
        if (pointList.isEmpty()) {
            return null
        }
        return fillMissing(ElevationCache(pointList))
    }

    /**
     * Compute altitude for given point if points are in valid area.
     */
    fun read(point: Array<TrackPoint>, forceRecreate: Boolean = true): String? {
        if (point.isEmpty()) {
            return null
        }
        return fillMissing(ElevationCache(point, forceRecreate))
    }

    /** Same as [read]: fills the altitudes of the points, `null` when all were filled. */
    fun fill(points: Array<TrackPoint>): String? = read(points)

    /**
     * Compute altitude for given batch.
     */
    private fun fillMissing(
        d: ElevationCache
    ): String? {
        // check if we have altitude available
        val handle = ReflectiveHandleCache.getHandle()
        val available = try {
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            (ClassResolver.resolve(
                12 - ExpandableListView.getPackedPositionGroup(0L),
                (53182 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                TextUtils.getTrimmedLength("") + 9
            ) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(handle) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (available) {
            // no missing file, we can write values
            return if (d.missingFiles().isEmpty()) {
                // Null means success, and also the unavailable case below; a non-null result is a
                // user message naming the missing file.
                d.write(null)
                null
            } else {
                ResourceUtils.getString(R.string.missing_file) + " " + d.fileName()
            }
        } else {
            return null
        }
    }

    class Compute(
        d: ElevationCache,
        callback: Callback
    ) : ProgressTask() {

        private val d: ElevationCache = d
        private val callback: Callback = callback
        /**
         * This stays false if read() never ran before write().
         */
        private var result: Boolean = false

        /**
         * read() computes the values and write() later delivers the stored result to the callback.
         */
        override fun read(extractor: GroupExtractor) {
            result = d.write(extractor)
        }

        override fun write() {
            callback.write(result)
        }

        override fun itemCount(): Int {
            return d.size()
        }

        /**
         * Once started, the computation cannot be cancelled by the user.
         */
        override fun isCancelable(): Boolean = false
    }

    /**
     * Same as [fill] for the points of a track: points that are not track points are filled
     * through copies whose altitudes are then taken over.
     */
    fun fill(points: List<Location2>): String? {
        val trackPoints = points.map { it as? TrackPoint ?: TrackPoint(it) }
        val result = fill(trackPoints.toTypedArray())
        for (i in points.indices) {
            if (points[i] !== trackPoints[i] && trackPoints[i].hasAltitude()) points[i].altitude = trackPoints[i].altitude
        }
        return result
    }
}
