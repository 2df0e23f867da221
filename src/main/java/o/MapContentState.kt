package o

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/*
 * State of a map content as the map's FAB panel reads and changes it: following the location
 * (tracking), turning with the heading (rotation), the location button's actions. Kept on the
 * content's location mode and camera; the session's callbacks hear of changes.
 */

/** The map follows the current location ([isActive]); [isLocked] holds it in the centre. */
class TrackingState internal constructor(content: MapContent) {

    private val contentRef = WeakReference(content)
    private val content: MapContent
        get() = contentRef.get()!!

    /** True in the modes that keep the map on the location. */
    var isActive: Boolean
        get() = when (content.locationMode) {
            MapContent.LocationMode.CENTER, MapContent.LocationMode.CENTER_ROTATE,
            MapContent.LocationMode.CENTERING, MapContent.LocationMode.CENTERING_ROTATE -> true
            else -> false
        }
        set(value) {
            if (value == isActive) return
            val rotating = content.isSensorEnabled()
            content.locationMode = when {
                value && rotating -> MapContent.LocationMode.CENTER_ROTATE
                value -> MapContent.LocationMode.CENTER
                rotating -> MapContent.LocationMode.ROTATE
                else -> MapContent.LocationMode.FREE
            }
            if (value) content.location?.let { content.setCenter(it) }
            SessionCallbacksList.forEach { it.onTrackingChanged(value) }
            content.notifyChanged()
        }

    /** The centre is held on the location: moving the map does not stop the tracking. */
    var isLocked: Boolean = false
}

/**
 * How the map turns: its camera's rotate [mode] and the angle it is turned by. A change of the
 * camera's rotate mode (here or by a rotation task) moves the location mode to its rotating or
 * still variant and tells the session's callbacks.
 */
class RotationState internal constructor(content: MapContent) {

    private val contentRef = WeakReference(content)
    private val content: MapContent
        get() = contentRef.get()!!

    init {
        // the camera tells a change of its rotate mode with the flag 8
        content.camera().addObserver { _, what -> if (what == 8) onModeChanged() }
    }

    /** Rotate mode of the camera. */
    var mode: MapCamera.RotateMode
        get() = content.camera().rotateMode
        set(value) = content.camera().setRotateMode(value)

    /** Angle the map is turned by (0 while rotating is off). */
    fun angle(): Float = content.camera().rotation

    private fun onModeChanged() {
        val value = mode
        val rotating = value == MapCamera.RotateMode.AUTO
        content.locationMode = when (content.locationMode) {
            MapContent.LocationMode.FREE, MapContent.LocationMode.ROTATE ->
                if (rotating) MapContent.LocationMode.ROTATE else MapContent.LocationMode.FREE
            MapContent.LocationMode.CENTER, MapContent.LocationMode.CENTER_ROTATE ->
                if (rotating) MapContent.LocationMode.CENTER_ROTATE else MapContent.LocationMode.CENTER
            MapContent.LocationMode.CENTERING, MapContent.LocationMode.CENTERING_ROTATE ->
                if (rotating) MapContent.LocationMode.CENTERING_ROTATE else MapContent.LocationMode.CENTERING
        }
        SessionCallbacksList.forEach { it.onRotationStateChanged(value != MapCamera.RotateMode.DISABLED) }
        content.notifyChanged()
    }
}

/** Actions of the map's location button. */
class MapLocationState internal constructor(content: MapContent) {

    private val contentRef = WeakReference(content)
    private val content: MapContent
        get() = contentRef.get()!!

    /** Starts following the location (centred on it), or stops following it. */
    fun toggle() {
        val tracking = content.trackingState()
        tracking.isActive = !tracking.isActive
    }

    /** One zoom level closer. */
    fun zoomIn() {
        content.zoom = content.zoom + 1
    }

    /** One zoom level farther. */
    fun zoomOut() {
        content.zoom = content.zoom - 1
    }
}

private val trackingStates = WeakHashMap<MapContent, TrackingState>()

private val rotationStates = WeakHashMap<MapContent, RotationState>()

private val locationStates = WeakHashMap<MapContent, MapLocationState>()

/** Whether the map follows the location (one state for each content). */
fun MapContent.trackingState(): TrackingState =
    synchronized(trackingStates) { trackingStates.getOrPut(this) { TrackingState(this) } }

/** How the map turns (one state for each content). */
fun MapContent.rotationState(): RotationState =
    synchronized(rotationStates) { rotationStates.getOrPut(this) { RotationState(this) } }

/** The location button's actions on this map. */
fun MapContent.locationState(): MapLocationState =
    synchronized(locationStates) { locationStates.getOrPut(this) { MapLocationState(this) } }

/** The map may turn with the heading: the device has an orientation sensor. */
val MapContent.isRotationAllowed: Boolean
    get() {
        val sensors = AppContext.get().getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            ?: return false
        return sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                || sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
    }

/** The map's camera turns (its rotate mode is not DISABLED). */
fun MapContent.isRotationActive(): Boolean = camera().rotateMode != MapCamera.RotateMode.DISABLED

/** How the map follows the location now (same as [MapContent.locationMode]). */
fun MapContent.locationMode(): MapContent.LocationMode = locationMode

/** Starts [task] on the map (as [MapContent.runTask]). */
fun MapContent.startAnimation(task: AbstractTask): Boolean = runTask(task)

/** The map must be drawn again (as [MapContent.redraw]). */
fun MapContent.requestRedraw() = redraw()

/** Registers [callbacks] with the map's session (see [SessionCallbacksList]). */
fun MapContent.addCallbacks(callbacks: SessionCallbacks) = SessionCallbacksList.register(callbacks)

/** The setting that lets the map turn with the heading. */
val AppSettings.rotateMap: MapRotationPreference
    get() = PrefsRegistry.mapRotation

/** Current value of the setting (as [StoredPreference.getValue]). */
val <T : Any> StoredPreference<T>.value: T
    get() = getValue()

/** [angle] in degrees brought into 0..360. */
fun normalizeAngle(angle: Float): Float = AngleUtils.normalize(angle.toDouble(), false, true).toFloat()
