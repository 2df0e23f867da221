package o

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.Logger4
import app.StoreActivity
import app.ViewContent
import com.dradenia.locus.core.R
import com.google.android.material.card.MaterialCardView
import org.greenrobot.eventbus.EventBus
import org.locationtech.jts.geom.Geometry
import kotlin.concurrent.thread

// Written for the first commit's store map page (features/store/gui/map/StoreFragmentMap.kt):
// the classes and members it calls that no built or first-commit file holds.

/**
 * Model of the store's map page: the store items of the visible area of the map ([refreshItems]),
 * read from the store server ([StoreMapItems]), and the icons of the items drawn.
 */
class StoreFragmentMapModel(private val region: ViewContent?) : ViewModel() {

    /** Items of the last visible area asked for. */
    val items = MutableLiveData<LoadState<List<StoreItemBase>>>()

    /** Styles of the items' icons, by the icons' web address. */
    val iconCache = HashMap<String, GeoDataStyle?>()

    /** Number of the last request of [refreshItems]; read and written on the main thread. */
    private var requestId = 0

    /** Asks the store server for the items of [area] (of the page's [region]). */
    fun refreshItems(area: MapArea) {
        items.value = LoadState.Loading()
        val id = ++requestId
        thread {
            val result: LoadState<List<StoreItemBase>> = try {
                LoadState.Success(StoreMapItems.load(area, region?.id()))
            } catch (e: Exception) {
                Logger4.w("StoreFragmentMapModel", "refreshItems($area), ${e.message}")
                LoadState.Error(UiText.Plain(e.message ?: e.javaClass.simpleName))
            }
            Handler(Looper.getMainLooper()).post { if (id == requestId) items.value = result }
        }
    }

    /** Asks the store server for the detail of [item]; told by [StoreEvents.ItemDetailLoaded]. */
    fun loadItemDetail(item: StoreItemBase) {
        thread {
            try {
                EventBus.getDefault().post(StoreEvents.ItemDetailLoaded(StoreMapItems.loadDetail(item)))
            } catch (e: Exception) {
                Logger4.w("StoreFragmentMapModel", "loadItemDetail($item), ${e.message}")
            }
        }
    }
}

/** The panel of the item selected on the store's map: its name and text; a tap opens its page. */
class ItemDetailController(private val activity: StoreActivity, private val rootView: View) {

    private var item: StoreItemBase? = null

    fun initialize() {
        rootView.setOnClickListener {
            item?.let { activity.navigator.openItem(it) }
        }
        hide()
    }

    fun setItem(item: StoreItemBase) {
        this.item = item
        rootView.findViewById<TextView>(R.id.text_view_description)?.text = item.name
    }

    fun show() {
        rootView.visibility = View.VISIBLE
    }

    fun hide() {
        rootView.visibility = View.GONE
    }
}

/** Tells [viewAreaChangeCallback] each time the view of [mapContent] changes, until [unregister]. */
class MapPanelController(private val mapContent: MapContent, private val viewAreaChangeCallback: () -> Unit) {

    private val listener = MapContent.Listener { viewAreaChangeCallback() }

    init {
        mapContent.addListener(listener)
    }

    fun unregister() {
        mapContent.removeListener(listener)
    }
}

/** The map buttons of a panel: zoom in and out, and the move to the GPS location. */
class MapButtons(private val panel: View) {

    private var content: MapContent? = null

    fun attachMapContent(content: MapContent): MapButtons {
        this.content = content
        return this
    }

    fun showZoomButtons(show: Boolean): MapButtons {
        button(R.id.button_zoom_in, show) { zoomBy(1) }
        button(R.id.button_zoom_out, show) { zoomBy(-1) }
        return this
    }

    fun showGpsButton(show: Boolean): MapButtons {
        button(R.id.button_gps, show) {
            val content = content ?: return@button
            content.location?.let { content.addAnimation(CameraAnimator(it)) }
        }
        return this
    }

    private fun zoomBy(step: Int) {
        val content = content ?: return
        content.addAnimation(CameraAnimator(content.getCenter(),
                ZoomValue.of((content.zoom + step).coerceIn(MapContent.MIN_ZOOM, MapContent.MAX_ZOOM))))
    }

    private fun button(id: Int, show: Boolean, action: () -> Unit) {
        val view = panel.findViewById<View>(id) ?: return
        view.visibility = if (show) View.VISIBLE else View.GONE
        view.setOnClickListener { action() }
    }
}

/** Card of the store's map page with its line of information. */
class InfoCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        MaterialCardView(context, attrs)

/** Loads an item by its ID and selects it on a map. */
object ItemSelectionHelper {

    enum class Mode { NORMAL }

    /** Result of [loadItem]. */
    class ResultInfo(val isSuccess: Boolean, private val message: String) {
        override fun toString(): String = "ResultInfo[$isSuccess, $message]"
    }

    /** Finds the point [id] among the main map's items and gives it to [callback] (null if none). */
    fun loadItem(act: Activity, id: Long, onMap: Boolean, callback: (ResultInfo, Track?) -> Unit) {
        val point = if (id < 0) null else AppContext.mapContent().getItemManager().findPoint(id)?.trackById(id)
        if (point != null) {
            callback(ResultInfo(true, ""), point)
        } else {
            callback(ResultInfo(false, "no item $id"), null)
        }
    }

    /** Selects [item] on the map of [content], centred on it with [center]; [callback] gets the result. */
    fun selectItem(act: Activity, item: Track, content: MapContent, center: Boolean, mode: Mode,
            callback: (Boolean) -> Unit) {
        if (center) {
            content.addAnimation(CameraAnimator(item.location))
        }
        content.redraw()
        callback(true)
    }
}

/** Move of a map to show all of [geometry], at [setScale] of the view and [setPadding] pixels within its edges. */
class GeometryAnimation(private val geometry: Geometry) {

    /** Move to show the points of [geometry] (of the app's geometries). */
    constructor(geometry: o.Geometry) : this(org.locationtech.jts.geom.GeometryFactory().createMultiPointFromCoords(
            geometry.coordinates().map { org.locationtech.jts.geom.Coordinate(it.x, it.y) }.toTypedArray()))

    private var scale = 1f
    private var duration = CameraAnimator.Duration.MEDIUM
    private var padding = 0

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setDuration(duration: CameraAnimator.Duration) {
        this.duration = duration
    }

    fun setPadding(padding: Int) {
        this.padding = padding
    }

    /** The move on [content]: its centre, and the greatest zoom at which the area fits the view. */
    fun toTask(content: MapContent): CameraAnimator {
        val env = geometry.envelopeInternal
        val center = Location2(env.centre().y, env.centre().x)
        val width = ((content.viewWidth - 2 * padding) * scale).coerceAtLeast(1f)
        val height = ((content.viewHeight - 2 * padding) * scale).coerceAtLeast(1f)
        // web mercator: 256 pixels span 360 degrees at zoom 0
        val zoomX = Math.log(360.0 * width / (256.0 * env.width.coerceAtLeast(1e-9))) / Math.log(2.0)
        val zoomY = Math.log(180.0 * height / (256.0 * env.height.coerceAtLeast(1e-9))) / Math.log(2.0)
        val zoom = Math.floor(Math.min(zoomX, zoomY)).toInt().coerceIn(MapContent.MIN_ZOOM, MapContent.MAX_ZOOM)
        return CameraAnimator(center, ZoomValue.of(zoom)).apply { setDuration(duration) }
    }
}

/** Runs the move [task] on the map. */
fun MapContent.animateTo(task: AbstractTask): Boolean = addAnimation(task)

/** Moves the map to show [animation]'s area. */
fun MapContent.animateTo(animation: GeometryAnimation): Boolean = addAnimation(animation.toTask(this))

/** Time taken by a piece of work, logged at [stop]. */
class PerformanceTrace(private val name: String) {

    private var start = 0L

    fun start(): PerformanceTrace {
        start = System.nanoTime()
        return this
    }

    fun stop() {
        Logger4.d("PerformanceTrace", "$name: ${(System.nanoTime() - start) / 1_000_000} ms")
    }
}

/** Paints of labels drawn on map symbols: the text and its border. */
object TextPaints {

    val labelPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = ScreenMetrics.dpToPixels(14f)
            isFakeBoldText = true
        }
    }

    val labelBorderPaint: Paint by lazy {
        Paint(labelPaint).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = ScreenMetrics.dpToPixels(2f)
        }
    }

    /** [text] fills in [textColor]; [halo] strokes the same text in [outlineColor] beneath it. */
    fun applyOutline(text: Paint, halo: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.color = textColor
        halo.isAntiAlias = true
        halo.color = outlineColor
        halo.style = Paint.Style.STROKE
        halo.strokeWidth = text.textSize / 5f
    }
}

/** Hashes of texts and places, as stable IDs; conversions of display units. */
object DisplayUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * AppContext.context.resources.displayMetrics.density

    fun hashString(text: String): Long {
        var h = 1125899906842597L
        for (c in text) {
            h = 31 * h + c.code
        }
        return h
    }

    fun hashLocation(lat: Double, lon: Double, text: String): Long =
            Math.abs(hashString("$lat,$lon,$text"))
}

/** Bitmaps resized and the loading picture. */
object BitmapHelper {

    /** [bitmap] scaled to [px] pixels on its longer side. */
    fun resize(bitmap: Bitmap, px: Int): Bitmap {
        val ratio = px.toFloat() / Math.max(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * ratio).toInt()),
                Math.max(1, (bitmap.height * ratio).toInt()), true)
    }

    /** [bitmap] scaled to [size]. */
    fun scale(bitmap: Bitmap, size: Size): Bitmap = resize(bitmap, size.widthPx())

    /** The picture shown while something loads. */
    fun getLoadingDrawable(context: Context): Drawable? =
            ContextCompat.getDrawable(context, android.R.drawable.progress_indeterminate_horizontal)
}

/** Pictures of the app's resources as bitmaps. */
object UtilsImages {

    /** The drawable [resId] drawn on a bitmap of its size (48 dp for shapes of no size). */
    fun getImageB(resId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(AppContext.get(), resId)!!
        val def = ScreenMetrics.dpToPixels(48f).toInt()
        val w = drawable.intrinsicWidth.takeIf { it > 0 } ?: def
        val h = drawable.intrinsicHeight.takeIf { it > 0 } ?: def
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}

/** Holds the bounds of a layer's area ([area]) once the layer is made. */
class LayerHolder(val index: Int) {
    var area: RectD = RectD()
}

/** The area of a store item on a map: its outline filled; a tap on it runs [onClick]. */
class StoreAreaLayer(private val geometry: Geometry, val onClick: Runnable) {

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(64, 229, 57, 53)
        style = Paint.Style.FILL
    }
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(229, 57, 53)
        style = Paint.Style.STROKE
        strokeWidth = ScreenMetrics.dpToPixels(2f)
    }

    fun drawContent(canvas: Canvas, transform: ViewportTransform) {
        for (i in 0 until geometry.numGeometries) {
            val coords = geometry.getGeometryN(i).coordinates
            if (coords.isEmpty()) {
                continue
            }
            val path = Path()
            coords.forEachIndexed { j, c ->
                val p = transform.geoToScreen(c.x, c.y)
                if (j == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            path.close()
            canvas.drawPath(path, fill)
            canvas.drawPath(path, line)
        }
    }
}

/** Hides the view with the animation [type], keeping its place. */
fun View.setInvisible(type: ViewAnimation.Type) {
    hideAnimated(type)
    visibility = View.INVISIBLE
}

/** Shows [image] in the view. */
fun ImageView.setImage(image: Drawable?) {
    setImageDrawable(image)
}
