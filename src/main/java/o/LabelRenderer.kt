package o

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import com.dradenia.locus.core.R
import app.Logger4
import util.TextWrapper

/**
 * Collects labels of map items and tracks and draws them on the map. Labels
 * that are close to each other are merged into one.
 */
object LabelRenderer {

    // static constants
    // sizes are converted over access$300.read()
    private val LABEL_MAX_WIDTH = try {
        // Evaluated once when the object is first used; the converted width is truncated to whole
        // pixels.
        Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 170f) as Float
    } catch (e: Throwable) {
        // Method.invoke wraps exceptions thrown by read in InvocationTargetException; rethrowing
        // the cause surfaces the original failure during object initialization.
        throw e.cause ?: e
    }.toInt()
    const val CLUSTER_SIZE = 8
    private val LABEL_MAX_COUNT = 100

    // label margin
    private val LABEL_PADDING = try {
        Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 4f) as Float
    } catch (e: Throwable) {
        throw e.cause ?: e
    }

    // if too many labels are found
    private var tooMany = false

    private var mapLabels: MutableList<Label> = ArrayList()
    private var trackLabels: MutableList<Label> = ArrayList()
    private val messages = ArrayList<String>()
    private val MAX_POINT_LABEL_LENGTH = 30

    fun addLabel(ms: MeasureState, track: Boolean, x: Float, y: Float,
            text: String, desc: Array<String>?, point: TrackPoint?,
            showTime: Boolean = true) {
        // Plain labels carry no entry, no slot and full scale.
        addLabelInternal(ms, null, track, x, y, text,
                desc, point, showTime, -1,
                1.0f)
    }

    // PUBLIC METHODS
    fun addTrackLabel(ms: MeasureState, track: Track, x: Float, y: Float,
            selected: Boolean = false, showRelativeDistance: Boolean = false,
            showTime: Boolean = false) {
        // get drawing slot
        val queueStyle = track.highlightStyle
        val ratingStyle = track.styleOrNull()
        var ptIndex = -1
        var alpha = 1.0f
        if (selected) {
            if (queueStyle?.slot() != null) {
                ptIndex = queueStyle.slot()!!.index()
                alpha = queueStyle.slot()!!.alpha()
            } else if (ratingStyle?.slot() != null) {
                ptIndex = ratingStyle.slot()!!.index()
                if (ptIndex != -1) {
                    // A rating slot index is remapped only for selected tracks; -1 means no slot
                    // and is kept.
                    ptIndex = PaintStyles.lighterColor(ptIndex)
                }
                alpha = ratingStyle.slot()!!.alpha()
            }
        } else {
            if (ratingStyle?.slot() != null) {
                ptIndex = ratingStyle.slot()!!.index()
                alpha = ratingStyle.slot()!!.alpha()
            }
        }

        // prepare details
        val lines: Array<String>?
        if (showRelativeDistance) {
            // Distance from the track's point to the current location.
            val distText = DisplayFormatter.instance.distanceFormatter().format(
                    GeoMath.distance(track.point(), LocationProvider.getLastLocation()),
                    true)
            lines = arrayOf(StringResources.getString(R.string.distance) + ": " + distText)
        } else {
            lines = null
        }

        // add label
        addLabelInternal(ms, track, selected, x, y, track.name, lines,
                track.point(), showTime, ptIndex, alpha)
    }

    private fun addLabelInternal(ms: MeasureState, entry: EntryBuilder?,
            track: Boolean, x: Float, y: Float, text: String?, desc: Array<String>?,
            point: TrackPoint?, showTime: Boolean, ptIndex: Int,
            alpha: Float) {
        // Null or empty text and a non-positive alpha produce no label; alpha later becomes the
        // canvas scale.
        if (TextUtils.isEmpty(text) || alpha <= 0f) return
        // Once the limit was hit, only track labels are still accepted, and only while trackLabels
        // has no more than LABEL_MAX_COUNT entries.
        if (tooMany) {
            if (!track) {
                return
            } else {
                // limit number of selected labels
                if (trackLabels.size > LABEL_MAX_COUNT) {
                    return
                }
            }
        }

        // if we are at too wide zoom level, don't add labels
        if (!isScaleVisible(ms) && !track) return

        // check if to add label, or we are out of the view
        if (!MapItemLayer.isInsideScreen(x, y, 0f, 0f)) return

        // create label
        val l = Label(x, y)
        l.text = text!!.trimIndent()
        l.lines = desc
        l.point = point
        l.entry = entry
        l.showTime = showTime
        // Without a slot the label keeps the default colors read from AppSettings when it was
        // created.
        if (ptIndex != -1) {
            l.textColor = ColorHelper.contrastColor(ptIndex)
            l.bgColor = ptIndex
            l.selectedColor = ptIndex
        }

        // add scaling
        l.scale = alpha

        // add to list of labels
        if (track) {
            trackLabels.add(l)
        } else {
            mapLabels.add(l)
        }
        // Every add that leaves the total above LABEL_MAX_COUNT calls this again and appends
        // another message.
        if (mapLabels.size + trackLabels.size > LABEL_MAX_COUNT) {
            markTooManyLabels()
        }
    }

    fun isScaleVisible(ms: MeasureState): Boolean {
        return ms.mapState().scale().value() > 0.0025f
    }

    /**
     * Inform label collector, that too many labels are available on screen and
     * to draw required zoom message.
     */
    @JvmStatic
    fun markTooManyLabels() {
        tooMany = true
        messages.add(StringResources.getString(R.string.too_many_labels_to_draw))
    }

    /**
     * Inform label collector, that too many items are available on screen and
     * to draw required zoom message.
     */
    @JvmStatic
    fun markTooManyItems() {
        tooMany = true
        messages.add(StringResources.getString(R.string.too_many_items_to_draw))
    }

    /**
     * Draw all available labels. If too many icons are visible at zoom level,
     * draw message.
     *
     * @param canvas android canvas
     * @param ms current measure state
     */
    fun drawLabels(canvas: Canvas, ms: MeasureState) {
        synchronized(this@LabelRenderer) {
            try {
                // check zoom level compare to allowed value
                if (MapItemLayer.zoomLevel - CLUSTER_SIZE < HardwareButtonPrefs.labelsMinZoom().resolveFloat().toInt()) {
                    return
                }

                // check maybe drawn is hidden
                if (!ms.isDrawEnabled()) {
                    return
                }

                // if for some reason is available some moving option, stop drawing
                if (!ms.moveState().isReady() || ms.isMoving()) {
                    return
                }

                // here we have approved drawing process
                if (tooMany) {
                    val tmpX = Class.forName("o.access\$300")
                            .getField("RemoteActionCompatParcelizer").getInt(null) / 2f
                    val tmpY = try {
                        Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                                .invoke(null, 60f) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val l = Label(tmpX, tmpY)
                    for (i in messages.indices) {
                        if (l.text != null) {
                            l.text = l.text!! + "\n\n"
                        }
                        l.text = (l.text ?: "") + messages[i]
                    }
                    l.lines = null
                    l.point = null
                    drawLabel(canvas, ms, l, true)
                    // draw also collected labels
                    if (trackLabels.size <= LABEL_MAX_COUNT) {
                        for (i in trackLabels.indices) {
                            drawLabel(canvas, ms, trackLabels[i], true)
                        }
                    }
                } else {
                    // sort map labels by z order and merge close points together
                    mapLabels = sortAndMerge(mapLabels)

                    // draw collected map labels
                    for (i in mapLabels.indices) {
                        drawLabel(canvas, ms, mapLabels[i], false)
                    }
                    // sort selected labels by z order and merge close points together
                    trackLabels = sortAndMerge(trackLabels)
                    // on the end draw all selected labels
                    for (i in trackLabels.indices) {
                        drawLabel(canvas, ms, trackLabels[i], true)
                    }
                }

            } catch (e: Exception) {
                // error was thrown on label draw
                val config = LogCategory.default
                // Logs only when the configured level admits ERROR.
                if (config.minPriority.priority <=
                                LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "drawLabels($canvas, $ms)")
                }
            } finally {
                // finish method, so clear list of any item
                mapLabels.clear()
                trackLabels.clear()
                messages.clear()
                tooMany = false
            }
        }
    }

    /**
     * Sort list of labels by Z order. After sorting some grouping is processed into.
     *
     * @param list original list
     * @return sorted list
     */
    private fun sortAndMerge(list: MutableList<Label>): MutableList<Label> {
        // Lists of zero or one label are returned as the same instance.
        if (list.size <= 1)
            return list

        // sort this claster order by Z order
        list.sortWith(Comparator { o1, o2 -> compareLabels(o1, o2) })
        val out = ArrayList<Label>()
        val sD = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 72f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var dx: Float
        var dy: Float
        var distanceSquared: Float
        val maxDist = sD.toInt()
        var next: Label
        var current: Label

        // merge labels that are close to each other
        var i = list.size - 1
        // Walk from the last label back so out.add(0, ...) rebuilds ascending order. Each label is
        // compared only with its predecessor. When they merge, both are consumed by the extra i--,
        // so a run of three close labels gives one merged pair plus the first label on its own.
        while (i >= 0) {
            // store next item and current
            current = list[i]
            if (i == 0) {
                out.add(0, current)
            } else {
                next = list[i - 1]
                // compare and if points are closer, merge it
                dx = next.x - current.x
                dy = next.y - current.y
                distanceSquared = dx * dx + dy * dy
                // distanceSquared is the squared pixel offset, e.g. dx 3 and dy 4 give 25, and it is compared
                // with the square of maxDist.
                if (distanceSquared < maxDist * maxDist) {
                    // The current label's text is appended to its predecessor, which is emitted in
                    // place of both.
                    next.text = next.text + ("\n"
                            + "                    " + "\n"
                            + "                    " + current.text + "\n"
                            + "                    ").trimIndent()
                    out.add(0, next)
                    // skip merged item
                    i--
                } else {
                    out.add(0, current)
                }
            }
            i--
        }
        // finally return list
        return out
    }

    /**
     * Compare two points on screen according to Z order.
     *
     * @param l1 first label
     * @param l2 second label
     * @return compare result
     */
    private fun compareLabels(l1: Label, l2: Label): Int {
        if (l1.y < l2.y) {
            return -1
        } else if (l1.y > l2.y) {
            return 1
        } else if (l1.x < l2.x) {
            return -1
        } else if (l1.x > l2.x) {
            return 1
        } else {
            return 0
        }
    }

    private fun drawLabel(canvas: Canvas, state: MeasureState,
            label: Label, selected: Boolean) {
        // check common state, if this POI is currently in use point
        val s = MapItemManager.currentPointId
        // The label of the entry that is currently selected is not drawn.
        if (s != 0L && label.entry != null) {
            if (s == (label.entry as? Track)?.id()) {
                return
            }
        }
        // Save before scaling about the label's own point so restore() removes the scale for the
        // next label.
        canvas.save()
        canvas.scale(label.scale, label.scale, label.x, label.y)

        // update screen Y
        label.y += (LABEL_PADDING * 1.5f)

        // prepare time to show if required
        val point = label.point
        if (label.showTime && point != null) {
            if (point.time > 0L) {
                label.text = label.text + " (" + DisplayFormatter.instance.formatClock(point.time(), true) + ")"
            }
        }

        // prepare lines to display
        val out = label.text!!.split("\n").toTypedArray()
        // lineBuffer is shared by all labels and is rebuilt for each one.
        lineBuffer.clear()
        for (t in out) {
            TextWrapper.wrap(lineBuffer, t, LABEL_MAX_WIDTH, 4,
                    MapStyles.textPaint)
        }

        // get index to render separator, if is set
        var lineSeparatorIndex = -1
        if (label.lines != null) {
            // The separator goes under the last wrapped text line, before the description lines.
            lineSeparatorIndex = lineBuffer.size - 1
            // fill rest of lines passed into method in usual way. Also check
            // maximum label length
            for (i in label.lines!!.indices) {
                var line = label.lines!![i]
                // check length of line
                if (line.length > MAX_POINT_LABEL_LENGTH) {
                    // Example: a 40-character line becomes its first 30 characters plus "...", 33
                    // in all.
                    line = line.substring(0, MAX_POINT_LABEL_LENGTH) + "..."
                }
                // add line
                lineBuffer.add(line)
            }
        }

        // set text height
        val textHeight = MapStyles.textPaint.textSize
        // Baseline of the first text line: one text height and half a padding below the box top.
        val textPosY = (label.y + textHeight + LABEL_PADDING * 0.5f).toInt()

        // get text width
        var maxTextWidth = 0f
        for (i in 0..lineBuffer.size - 1) {
            maxTextWidth = Math.max(maxTextWidth,
                    MapStyles.textPaint.measureText(lineBuffer[i]))
        }

        val labelPaint: Paint
        val fillPaint: Paint
        val outlinePaint: Paint
        if (selected) {
            labelPaint = MapStyles.textPaint
            fillPaint = MapStyles.fillPaintCopy
            outlinePaint = MapStyles.strokePaintCopy
        } else {
            labelPaint = MapStyles.textPaint
            fillPaint = MapStyles.bgFillPaint
            outlinePaint = MapStyles.bgStrokePaint
        }

        // paints are shared, so keep original colors for restore
        val labelColor = labelPaint.color
        val fillColor = fillPaint.color
        labelPaint.color = label.textColor
        fillPaint.color = if (selected) label.selectedColor else label.bgColor

        // get inner Rect
        val box = RectF(label.x - maxTextWidth / 2 - LABEL_PADDING,
                label.y,
                label.x + maxTextWidth / 2 + LABEL_PADDING,
                label.y + 0.5f * LABEL_PADDING
                        + lineBuffer.size * (textHeight + LABEL_PADDING)
                        + 0.5f * LABEL_PADDING
                        + if (lineSeparatorIndex >= 0) LABEL_PADDING else 0f)
        // Corner radius used for both the fill and the outline.
        val cornerRadius = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 1f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The fill is drawn before the outline so the border stays visible.
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, outlinePaint)

        // draw text lines
        for (i in 0..lineBuffer.size - 1) {
            canvas.drawText(lineBuffer[i], label.x,
                    (textPosY + i * (textHeight + LABEL_PADDING)).toInt().toFloat(),
                    labelPaint)
            // eventually draw separator
            if (lineSeparatorIndex >= 0 && i == lineSeparatorIndex) {
                canvas.drawLine(label.x - maxTextWidth / 2,
                        (textPosY + i * (textHeight + LABEL_PADDING))
                                .toInt().toFloat()
                                + LABEL_PADDING,
                        label.x + maxTextWidth / 2,
                        (textPosY + i * (textHeight + LABEL_PADDING)).toInt()
                                .toFloat() + LABEL_PADDING,
                        labelPaint)
            }
        }

        // restore paints and canvas
        labelPaint.color = labelColor
        fillPaint.color = fillColor
        canvas.restore()
    }

    /**
     * Internal label class for storing data needed for rendering.
     */
    private class Label
    /**
     * Constructor.
     *
     * @param x X screen position
     * @param y Y screen position
     */
    (var x: Float, var y: Float) {

        // Only text may be null when a label is created; drawLabel requires it to be set.
        var text: String? = null
        var lines: Array<String>? = null
        var point: TrackPoint? = null
        var entry: EntryBuilder? = null
        var scale = 1.0f
        var showTime: Boolean = false
        var textColor = HardwareButtonPrefs.textColor().value()

        var bgColor = HardwareButtonPrefs.bgFillColor().value()
        var selectedColor = HardwareButtonPrefs.bgFillAltColor().value()
    }

    /**
     * List for label text parts.
     */
    private val lineBuffer = ArrayList<String>()

}
