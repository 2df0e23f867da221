package o

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the coordinate reference system chosen for a project or layer ([crs], set by [setCrs]).
 */
class CrsChooseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** A coordinate reference system, by its EPSG code. */
    class Crs(val id: Int) {

        /** EPSG code of the system. */
        val epsg: Int
            get() = id

        /** Name shown for the system. */
        val name: String
            get() = "EPSG:$id"
    }

    /** The chosen system. */
    var crs: Crs = Crs(LayerScheme.DEFAULT_CRS)
        private set

    /** ID of this view, matched with the results of the picker it opens. */
    private val instanceId = System.nanoTime()

    init {
        text = crs.name
        // a tap opens the coordinate system picker; its result comes back by [onEvent]
        setOnClickListener {
            com.dradenia.locus.gis.features.cooPicker.CrsPickerDialog.show(app.ActivityTracker.getCurrent(), 30005, instanceId)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /** The system picked in the picker this view opened. */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        if (event.data?.getLongExtra("instanceId", -1L) != instanceId) {
            return
        }
        event.handle { setCrs(it.getIntExtra("result", crs.id)) }
    }

    /** Choose the system of EPSG code [epsg] (null keeps the current one). */
    fun setCrs(epsg: Int?) {
        if (epsg == null) {
            return
        }
        crs = Crs(epsg)
        text = crs.name
    }
}
