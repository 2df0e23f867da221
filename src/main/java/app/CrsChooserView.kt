/*
 * Shows one coordinate reference system and lets the user pick another. A click opens the picker
 * dialog, tagged with this view's instance ID; while attached, the view listens on the EventBus
 * for activity results. A matching result is looked up through the CRS manager, shown in the list
 * item and passed to the listener.
 */
package app

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.cooPicker.CrsPickerDialog
import o.CrsEntity
import o.CrsHelper
import o.CrsViewBinder as CrsViewHelper
import o.EventBusEvents
import o.ListItemView
import app.ViewUtils
import org.greenrobot.eventbus.ThreadMode

class CrsChooserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Instance ID, used to match picker results to this view.
     */
    private var instanceId: Long = System.currentTimeMillis()

    /**
     * Get currently selected CRS.
     */
    lateinit var currentCrs: CrsEntity
        /**
         * Stays unset until setCrs finds a known code, so getSpatialRef checks initialization
         * before reading it.
         */
        private set

    private var crsView: ListItemView? = null

    var onCrsSelected: ((CrsEntity) -> Unit)? = null
        private set

    init {
        ViewUtils.prepareView(this)

        // set click listener
        setOnClickListener {
            // Passing instanceId lets the returned result be matched back to this view.
            CrsPickerDialog.show(ActivityTracker.getCurrent(), 30005, instanceId)
        }

        // configure view
        View.inflate(context, R.layout.crs_chooser_view, this)
        crsView = findViewById(R.id.liv_crs)
    }

    /**
     * Registration is paired with unregistration on detach, so results arrive only while the view
     * is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // register EventBus
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // unregister EventBus listener
        EventBus.getDefault().unregister(this)
    }

    /**
     * Results without data, or whose instanceId is missing (read as -1) or different, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // check if this event is important for us
        if (event.data?.getLongExtra("instanceId", -1L) != instanceId) {
            return
        }

        // For an unknown code, setCrs leaves currentCrs unchanged, and the listener receives
        // whatever value it then holds.
        event.handle({ intent ->
            setCrs(intent.getIntExtra("result", -1))
            onCrsSelected?.invoke(currentCrs)
        })
    }

    /**
     * Set this before the user clicks, because the click sends the current value and results are
     * filtered against it.
     */
    fun setInstanceId(value: Long) {
        instanceId = value
    }

    fun setOnCrsSelectedListener(listener: ((CrsEntity) -> Unit)?) {
        this.onCrsSelected = listener
    }

    /** The CRS chosen, null while none is set. */
    fun getSpatialRef(): CrsEntity? = if (::currentCrs.isInitialized) currentCrs else null

    /**
     * An unknown code changes neither currentCrs nor the view.
     */
    fun setCrs(crsCode: Int) {
        CrsHelper.crsManager.findById(crsCode)?.also {
            currentCrs = it
            CrsViewHelper.bind(it, crsView!!)
        }
    }

}
