/*
 * Offers downloads of missing elevation files for a geometry. offerHgtFiles parses a provider's
 * item into a bGT and passes it to showOfferDialog, which shows a TaskDialog or a toast depending
 * on canOfferHgtFiles. OfferHgtReceiver's doInBackground fills elevationCache using buildCache,
 * which walks one-unit grid cells over the geometry's bounds. Its onPostExecute then either
 * reports that nothing is missing or builds a download dialog, whose positive button hands a
 * download lambda to a reflectively resolved service method.
 */
package app

import o.show
import o.HostActivity
import android.content.Context
import o.ClassResolver
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.TextView
import com.dradenia.locus.core.R
import o.bGF
import o.bGT
import o.bGZ

/**
 * Helper that offers the user to download missing elevation (HGT) files.
 */
object OfferHelper {

    fun offerHgtFiles(data: IProvider, cancellable: Boolean) {
        val provider = GeometryParser.parse(data.item())
        // An empty parse result ends here, so no dialog or toast appears at all.
        if (provider.isEmpty()) {
            return
        }
        // A null conversion result also shows nothing; any non-null result is cast to bGT.
        GeometryConverter.toGeometry(provider)?.let { gGeoBoundsCustom ->
            val tag = data.text()
            // Passing true for acceptPartialOffer means the area limit in canOfferHgtFiles is
            // applied on this path.
            showOfferDialog(tag, gGeoBoundsCustom as bGT, cancellable, true)
        }
    }

    fun showOfferDialog(
        tag: String,
        gt: bGT,
        cancellable: Boolean,
        acceptPartialOffer: Boolean
    ) {
        // A failed check always shows the too-big-area toast, including when the geometry's value
        // is zero.
        if (canOfferHgtFiles(gt, acceptPartialOffer)) {
            // The TaskDialog runs the OfferHgtReceiver; the string is the tag the dialog is shown
            // under.
            Activities.current().showDialog(TaskDialog().apply {
                // prepare action
                val action = OfferHgtReceiver(gt, tag, cancellable)

                // prepare dialog
                setTask(action)
            }, "DIALOG_TAG_OFFER_HGT_FILES")
        } else {
            UiMessages.Toasts.toast.show(R.string.download_elevation_too_big_area, UiMessages.Toasts.Duration.MEDIUM)
        }
    }

    /**
     * Check if we can offer to user HGT elevation files. Geometry without area is never accepted.
     * @param gt geometry to check
     * @param check `true` to also require an area smaller than 250
     * @return `true` if we can show dialog
     */
    private fun canOfferHgtFiles(gt: bGT?, check: Boolean): Boolean {
        // A null geometry or a value of exactly 0.0 is rejected before check is looked at.
        return if (gt == null || gt.`MediaBrowserCompat$SearchResultReceiver`() == 0.0) {
            false
        } else if (!check) {
            true
        } else {
            val area = gt.`MediaBrowserCompat$SearchResultReceiver`()
            Logs.Debug.log("canOfferHgtFiles($gt), area: $area")
            // Only this branch reads the value a second time and logs it; 250 itself is rejected.
            return area < 250
        }
    }

    class OfferHgtReceiver internal constructor(
        /**
         * Geometry to check.
         */
        internal val gt: bGT,
        /**
         * TAG of invoking data.
         */
        internal val tag: String,
        /**
         * If `true`, cancel button is used and the user is informed when nothing is missing.
         */
        internal val cancellable: Boolean
    ) : BackgroundTask() {
        /**
         * Cache of points with missing elevation.
         */
        var elevationCache: ElevationCache? = null
            /**
             * Only doInBackground assigns the cache, so outside code can read it but not replace
             * it.
             */
            private set

        /**
         * Number of points with missing elevation.
         */
        private var missingCount = 0

        /**
         * Fills the cache and the point count that onPostExecute reads; the count is the size of
         * the collected point list.
         */
        override fun doInBackground(control: TaskControl) {
            // prepare missing points and cache
            elevationCache = buildCache(gt)

            // prepare action
            missingCount = elevationCache!!.points.size
        }

        override fun onPostExecute() {
            val activity = Activities.current()
            // With nothing missing, the user sees a message only when cancellable is true;
            // otherwise the method returns silently.
            if (elevationCache == null || missingCount == 0) {
                Logs.Debug.log("doActionOfferOfHgtFiles($tag, $gt), no missing elevation files")
                if (cancellable) {
                    MessageBar(activity as Context, MessageBar.Type.INFO)
                        .message(R.string.download_elevation_all_done)
                        .show()
                }
                return
            }

            // finalize UI
            val context = activity as Context
            // Inflated without a parent; the dialog builder attaches it below.
            val view = View.inflate(context, R.layout.view_get_altitude_download, null)
            // The second message line shows the cache's file names, formatted into the string
            // resource.
            view.findViewById<TextView>(R.id.text_view_message_02).text = ResourceHelper.getString(
                R.string.get_altitude_text_2, elevationCache!!.fileNames
            )
            view.findViewById<TextView>(R.id.text_view_message_03).setHtml(
                "Data <a href=\"https://lta.cr.usgs.gov/SRTM\">SRTM</a>, <a href=\"http://viewfinderpanoramas.org/\">Viewfinder-Panoramas</a> and <a href=\"https://lidar.example\">Alex's European LiDAR DTMs</a>"
            )
            AppDialog.Builder(context, true).apply {
                setView(view, true)

                // button text is resolved through the service object
                val service = Services.provider()
                // The button label comes from reflectively calling a method named read with the
                // download string resource on the service object.
                val positiveText = try {
                    (ClassResolver.resolve(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 12,
                        (53181 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        9 - View.resolveSize(0, 0)
                    ) as Class<*>).getMethod("read", Int::class.javaPrimitiveType)
                        .invoke(service, R.string.download) as CharSequence
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to surface the called method's own error.
                    throw e.cause ?: e
                }

                // add action button
                setPositiveButton(positiveText) { _, _, _ ->
                    val clickService = Services.provider()
                    val host = activity as HostActivity
                    // Deferred action that queues the HGT download for the cached points under the
                    // invoking tag; it is only passed on here, not run.
                    val download: () -> Unit = {
                        ActionExecutor.getInstance()
                            .execute(ActionType.DOWNLOAD_HGT.format(tag, elevationCache!!.points), true)
                    }
                    // The lambda, the host activity and a key string go to a reflectively found
                    // service method; its Boolean result is not used.
                    try {
                        (ClassResolver.resolve(
                            12 - KeyEvent.keyCodeFromString(""),
                            (53181 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 9
                        ) as Class<*>).getMethod(
                            "MediaBrowserCompat\$CustomActionResultReceiver",
                            String::class.java, HostActivity::class.java, Function0::class.java
                        ).invoke(clickService, "get_elevation_download", host, download) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // add close button
                setNegativeButton(if (cancellable) R.string.cancel else R.string.skip, AppDialog.CLOSE_LISTENER)

                // Shown on the builder inside apply, after both buttons are set.
                show()
            }
        }
    }

    /**
     * Collect centers of all unit grid cells over the bounds of [g] whose cell polygon matches [g].
     * @return cache with the collected points
     */
    fun buildCache(g: bGT) = ElevationCache(
        ArrayList<Location2>().also { points ->
            val gridPolygon = Array(5) { bGF() }
            // The nested loops below take their ranges from these bounds.
            val nBounds = g.`MediaSessionCompat$ResultReceiverWrapper`()
            // The upper bound is ceil(max + 1) with until, so a max of 15.7 and a min of 14.3 give
            // minX values 14, 15 and 16, one extra column past the edge.
            for (minX in Math.floor(nBounds.RemoteActionCompatParcelizer()).toInt() until Math.ceil(nBounds.IconCompatParcelizer() + 1).toInt()) {
                // Rows follow the same rule, one extra row included.
                for (minY in Math.floor(nBounds.MediaDescriptionCompat()).toInt() until Math.ceil(nBounds.read() + 1).toInt()) {
                    // prepare grid polygon
                    gridPolygon[0].write = minX.toDouble()
                    // The five vertices trace the cell as a closed ring: top-left, top-right,
                    // bottom-right, bottom-left, then top-left again. The same five bGF objects
                    // are overwritten for every cell.
                    gridPolygon[0].read = minY.toDouble() + 1.0
                    gridPolygon[1].write = minX.toDouble() + 1.0
                    gridPolygon[1].read = minY.toDouble() + 1.0
                    gridPolygon[2].write = minX.toDouble() + 1.0
                    gridPolygon[2].read = minY.toDouble()
                    gridPolygon[3].write = minX.toDouble()
                    gridPolygon[3].read = minY.toDouble()
                    gridPolygon[4].write = minX.toDouble()
                    gridPolygon[4].read = minY.toDouble() + 1.0
                    val gParent = bGZ().write(gridPolygon)
                    // For a cell at minX 14, minY 50, the stored centre is Location2(50.5, 14.5),
                    // with the y coordinate passed first.
                    if (gParent.MediaMetadataCompat(g)) {
                        // cell matches the geometry, store its center
                        points.add(Location2(minY.toDouble() + 0.5, minX.toDouble() + 0.5))
                    }
                }
            }
        })
}
