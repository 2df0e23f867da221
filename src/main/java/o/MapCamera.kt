/*
 * Holds a map view's camera state (centre longitude and latitude, shift mode and fractions, rotate
 * mode and angle, tilt, and scale with its limits) and reports most changes to its Observable
 * observers with a bit flag: 1 map size, 2 position, 4 shift mode, 8 rotate mode, 16 rotation
 * angle, 32 tilt, 64 scale. Scale limits are layered. setScaleRange sets absolute bounds,
 * setMinScale and setMaxScale clamp the working bounds to them, and setScale clamps to the working
 * bounds, or to bounds derived from lockedScale while locked. setScreenSize derives the map size,
 * which becomes a square of the screen diagonal when rotation, tilt or a shift is in use. load,
 * save and copyInto carry the whole state across a settings store or another camera.
 */
package o

import java.util.Observable
import kotlin.math.pow
import kotlin.math.sqrt

class MapCamera : Observable() {

    companion object {

        const val PADDING = 8
        /**
         * Two raised to an integer resource, so a resource value of 3 gives 8.0, and lowestScale
         * then gives 0.125.
         */
        private val maxZoomScale = 2.0.pow(ResourceReader.readInt(com.dradenia.locus.core.R.integer.param_maps_zoom_max_rescale))
        /**
         * Equals 1024.0.
         */
        private val BASE_SCALE = 2.0.pow(10.0)

        /**
         * Uses the current map's minScaleFactor, or lowestScale when the map holder has no current
         * map. Locked scaling multiplies lockedScale by this value to get its lower bound.
         */
        fun worldSize(): Double = AppContext.mapHolder().currentMap()?.minScaleFactor() ?: lowestScale()

        fun halfWorldSize(): Double = worldSize() / 2.0

        /**
         * The fixed companion ceiling, not the instance property maxScale, which is the working
         * upper bound.
         */
        fun maxScale(): Double = maxZoomScale

        /** Largest scale a calibration may be drawn at (same as [maxScale]). */
        fun defaultMaxScale(): Double = maxZoomScale

        /** Smallest scale a calibration may be drawn at. */
        fun lowestScale(): Double = 1.0 / maxZoomScale

        /** Smallest scale of the camera while nothing else limits it. */
        fun defaultMinScale(): Double = 0.5

    }

    /**
     * DISABLED and BASIC never shift horizontally, and BASIC shifts vertically only while
     * rotating. The other two modes turn shiftX and shiftY into pixels.
     */
    enum class ShiftMode { DISABLED, BASIC, CUSTOM_AUTOMATIC, MOVED_BY_CONTENT }

    /**
     * Only DISABLED hides rotationAngle from rotation and lets the map size follow the plain
     * screen size.
     */
    enum class RotateMode { DISABLED, AUTO, MANUAL }

    /** Settings of the camera a rotation task keeps while it turns and sets at its end. */
    data class Params(val rotateMode: RotateMode)

    /** The camera's [Params]; setting them applies their rotate mode. */
    var params: Params
        get() = Params(rotateMode)
        set(value) = setRotateMode(value.rotateMode)

    /**
     * Set only by updateMapSize and copyInto. It equals screenDiagonal whenever usesDiagonal held
     * at the last setScreenSize.
     */
    var mapWidth: Int = ScreenSize.width; private set

    var mapHeight: Int = ScreenSize.height; private set

    var screenWidth: Int = ScreenSize.width; private set

    var screenHeight: Int = ScreenSize.height; private set

    /**
     * Diagonal of a square whose side is the longer screen side. It stays 0 until setScreenSize
     * runs.
     */
    var screenDiagonal: Int = 0; private set

    var longitude: Double = ResourceReader.readString(com.dradenia.locus.core.R.string.param_map_default_longitude).toDouble(); private set

    var latitude: Double = ResourceReader.readString(com.dradenia.locus.core.R.string.param_map_default_latitude).toDouble(); private set

    var shiftMode: ShiftMode = ShiftMode.BASIC; private set

    var rotateMode: RotateMode = RotateMode.DISABLED; private set

    /**
     * Not clamped here. setScale applies the bounds only on a later call with a different value.
     */
    var scale: Double = ZoomValue.Companion.zoomToScale(
        ResourceReader.readInt(com.dradenia.locus.core.R.integer.param_map_default_scale)
    ); private set

    /**
     * Ratio of scale to lockedScale, recorded by each locked setScale. Locking reapplies it when
     * Dimensions.applyScaleLockFactor is set, and it is saved and loaded.
     */
    private var scaleLockFactor: Double = 1.0

    /**
     * Working lower bound. After setMinScale it is never below absoluteMinScale.
     */
    var minScale: Double = 0.5; private set

    var maxScale: Double = Double.POSITIVE_INFINITY; private set

    /**
     * Changed only by setScaleRange. The absolute bounds cap what setMinScale and setMaxScale
     * accept.
     */
    private var absoluteMinScale: Double = 0.5

    private var absoluteMaxScale: Double = Double.POSITIVE_INFINITY

    /**
     * The scale captured when locking. While locked, setScale keeps scale within lockedScale times
     * worldSize() and lockedScale times maxZoomScale. Unlocking returns to this value.
     */
    var lockedScale: Double = 0.0; private set

    var scaleLocked: Boolean = false; private set

    var rotationAngle: Float = 0f; private set

    var tilt: Float = 0f; private set

    /**
     * Fractions of screen width and height, used only by CUSTOM_AUTOMATIC and MOVED_BY_CONTENT.
     * Setting them notifies no observer. For example, 0.25 on a 1080 px wide screen gives 270 px.
     */
    var shiftX: Float = 0f
    var shiftY: Float = 0f

    val location: TrackPoint
        get() = TrackPoint(latitude, longitude)

    val rotation: Float
        get() = if (rotateMode == RotateMode.DISABLED) 0f else rotationAngle

    fun getShiftXPx(): Float {
        return when (shiftMode) {
            ShiftMode.DISABLED -> {
                0f
            }

            ShiftMode.BASIC -> {
                0f
            }

            ShiftMode.CUSTOM_AUTOMATIC -> {
                shiftX * screenWidth
            }

            ShiftMode.MOVED_BY_CONTENT -> {
                shiftX * screenWidth
            }
        }
    }

    fun getShiftYPx(): Float {
        return when (shiftMode) {
            ShiftMode.DISABLED -> {
                0f
            }

            ShiftMode.BASIC -> {
                // Integer division, so a height of 1919 gives 479 px. The shift applies only while
                // rotating and the rotation-shift preference is on.
                if (rotateMode != RotateMode.DISABLED && PrefsRegistry.mapPrefs.rotationShiftEnabled().value()) {
                    (screenHeight / 4).toFloat()
                } else {
                    0f
                }
            }

            ShiftMode.CUSTOM_AUTOMATIC -> {
                shiftY * screenHeight
            }

            ShiftMode.MOVED_BY_CONTENT -> {
                shiftY * screenHeight
            }
        }
    }

    /**
     * Each coordinate that NumberCheck.isValid rejects is kept unchanged. For a valid new
     * longitude with an invalid latitude, only longitude changes and flag 2 is sent. Nothing is
     * sent when no valid coordinate differs.
     */
    fun setPosition(lon: Double, lat: Double) {
        if ((NumberCheck.isValid(lon) && longitude != lon)
            || (NumberCheck.isValid(lat) && latitude != lat)
        ) {
            if (NumberCheck.isValid(lon)) longitude = lon
            if (NumberCheck.isValid(lat)) latitude = lat
            notifyChanged(2)
        }
    }

    /**
     * Notifies even when the mode is unchanged, unlike setRotateMode.
     */
    fun setShiftMode(mode: ShiftMode) {
        shiftMode = mode
        notifyChanged(4)
    }

    fun setRotateMode(mode: RotateMode) {
        if (mode != rotateMode) {
            rotateMode = mode
            notifyChanged(8)
        }
    }

    /**
     * Stores the angle as given, without normalising, and notifies on every call.
     */
    fun setRotationAngle(angle: Float) {
        rotationAngle = angle
        notifyChanged(16)
    }

    // the given value is ignored, tilt is always reset to zero
    fun setTilt(value: Float) {
        tilt = 0f
        notifyChanged(32)
    }

    /**
     * The early return compares the raw value with the current scale, so passing the current scale
     * never re-clamps it. Unlocked with minScale 0.5, a value of 0.2 becomes 0.5. Locked with
     * lockedScale 4, worldSize 0.125 and maxZoomScale 8, values are kept within 0.5 and 32. Flag
     * 64 is sent even if the clamped value equals the old scale.
     */
    fun setScale(value: Double) {
        var clamped = value
        if (clamped == scale) {
            return
        }
        if (!scaleLocked) {
            if (clamped < minScale) {
                clamped = minScale
            } else if (clamped > maxScale) {
                clamped = maxScale
            }
        } else {
            if (clamped < lockedScale * worldSize()) {
                clamped = lockedScale * worldSize()
            } else if (clamped > lockedScale * maxZoomScale) {
                clamped = lockedScale * maxZoomScale
            }
        }
        if (scaleLocked) {
            // For example, clamped 8 with lockedScale 4 records a factor of 2.
            scaleLockFactor = clamped / lockedScale
        }
        scale = clamped
        notifyChanged(64)
    }

    /**
     * Locking captures the current scale, then may scale it by the stored factor within the locked
     * range. Unlocking calls setScale with lockedScale, which the working bounds clamp.
     */
    fun setScaleLocked(isLocked: Boolean) {
        if (scaleLocked == isLocked) {
            return
        }
        scaleLocked = isLocked
        if (isLocked) {
            lockedScale = scale
            if (Dimensions.applyScaleLockFactor) {
                setScale(lockedScale * scaleLockFactor)
            }
        } else {
            setScale(lockedScale)
        }
    }

    /**
     * Neither checks against the other bound, notifies, nor re-clamps the current scale.
     */
    fun setMinScale(value: Double) {
        minScale = if (value < absoluteMinScale) absoluteMinScale else value
    }

    fun setMaxScale(value: Double) {
        maxScale = if (value > absoluteMaxScale) absoluteMaxScale else value
    }

    /**
     * The absolute bounds are set first so that passing the current working bounds through the
     * setters pulls them into the new range. Raising absoluteMinScale from 0.5 to 1.0 lifts a
     * minScale of 0.5 to 1.0. Loosening the range does not widen the working bounds. While locked,
     * scale is passed unchanged, so setScale returns at once.
     */
    fun setScaleRange(min: Double = 0.5, max: Double = Double.POSITIVE_INFINITY) {
        absoluteMinScale = min
        absoluteMaxScale = max
        setMinScale(minScale)
        setMaxScale(maxScale)
        setScale(if (scaleLocked) scale else maxOf(minScale, minOf(maxScale, scale)))
    }

    fun usesDiagonal(): Boolean {
        if (rotateMode != RotateMode.DISABLED) {
            return true
        }
        if (tilt != 0f) {
            return true
        }
        // Shifts in MOVED_BY_CONTENT mode do not need the diagonal.
        if ((getShiftXPx() != 0f || getShiftYPx() != 0f) && shiftMode != ShiftMode.MOVED_BY_CONTENT) {
            return true
        }
        return false
    }

    /**
     * Returns whether the map size changed. For 1080 by 1920, size is 1920 and the diagonal is
     * sqrt(2 × 1920²) ≈ 2715.3, which truncates to 2715.
     */
    fun setScreenSize(width: Int, height: Int): Boolean {
        screenWidth = width
        screenHeight = height
        val size = maxOf(width, height)
        screenDiagonal = sqrt((size * size + size * size).toDouble()).toInt()
        val diagonal: Int
        val diagonal2: Int
        // Runs after the screen fields are set because getShiftXPx and getShiftYPx read the new
        // width and height.
        if (usesDiagonal()) {
            diagonal = screenDiagonal
            diagonal2 = diagonal
        } else {
            diagonal = screenWidth
            diagonal2 = screenHeight
        }
        return updateMapSize(diagonal, diagonal2)
    }

    /**
     * Non-positive sizes are ignored per axis, and flag 1 is sent once if either axis changed.
     */
    private fun updateMapSize(width: Int, height: Int): Boolean {
        var changed = false
        if (width > 0 && mapWidth != width) {
            mapWidth = width
            changed = true
        }
        if (height > 0 && mapHeight != height) {
            mapHeight = height
            changed = true
        }
        if (changed) {
            notifyChanged(1)
        }
        return changed
    }

    /**
     * True only when every bit of flag is set, and always when flag is 0. Flags 66 (64 or 2)
     * contain 64.
     */
    fun hasFlags(flags: Int, flag: Int): Boolean {
        return (flags and flag) == flag
    }

    private fun notifyChanged(what: Int) {
        // Observable.notifyObservers does nothing unless the changed mark is set, and it clears
        // the mark afterwards.
        setChanged()
        notifyObservers(what)
    }

    /**
     * Each key defaults to the current value, so missing keys keep the state and the enum parse
     * falls back to the current mode. setScaleLocked runs before lockedScale and scaleLockFactor
     * are read, so the stored values replace the ones it derived. The bounds are restored before
     * scale, so the stored scale is clamped to them.
     */
    fun load(prefix: String, store: AppSettings) {
        setPosition(
            store.get("KEY_D_CAMERA_${prefix}_X", longitude).toDouble(),
            store.get("KEY_D_CAMERA_${prefix}_Y", latitude).toDouble()
        )
        setShiftMode(
            IntParser.parseEnum(
                ShiftMode::class.java,
                store.get("KEY_S_CAMERA_${prefix}_SHIFT_MODE", shiftMode.name),
                shiftMode
            )
        )
        shiftX = store.get("KEY_D_CAMERA_${prefix}_SHIFT_X", shiftX).toFloat()
        shiftY = store.get("KEY_D_CAMERA_${prefix}_SHIFT_Y", shiftY).toFloat()
        setRotateMode(
            IntParser.parseEnum(
                RotateMode::class.java,
                store.get("KEY_S_CAMERA_${prefix}_ROTATE_MODE", rotateMode.name),
                rotateMode
            )
        )
        setRotationAngle(store.get("KEY_F_CAMERA_${prefix}_ROTATION", rotationAngle).toFloat())
        setTilt(store.get("KEY_F_CAMERA_${prefix}_TILT2", tilt).toFloat())
        setScaleLocked(store.get("KEY_B_CAMERA_${prefix}_SCALE_LOCK_ENABLED", scaleLocked))
        lockedScale = store.get("KEY_D_CAMERA_${prefix}_SCALE_LOCK", lockedScale).toDouble()
        scaleLockFactor = store.get("KEY_D_CAMERA_${prefix}_SCALE_LOCK_FACTOR", scaleLockFactor).toDouble()
        setMinScale(store.get("KEY_D_CAMERA_${prefix}_SCALE_MIN", minScale).toDouble())
        setMaxScale(store.get("KEY_D_CAMERA_${prefix}_SCALE_MAX", maxScale).toDouble())
        setScale(store.get("KEY_D_CAMERA_${prefix}_SCALE", scale).toDouble())
    }

    /**
     * Writes every key that load reads, under the same names, so load with the same prefix reads
     * each field back.
     */
    fun save(prefix: String, store: AppSettings) {
        store.put("KEY_D_CAMERA_${prefix}_X", longitude)
        store.put("KEY_D_CAMERA_${prefix}_Y", latitude)
        store.put("KEY_S_CAMERA_${prefix}_SHIFT_MODE", shiftMode.name)
        store.put("KEY_D_CAMERA_${prefix}_SHIFT_X", shiftX)
        store.put("KEY_D_CAMERA_${prefix}_SHIFT_Y", shiftY)
        store.put("KEY_S_CAMERA_${prefix}_ROTATE_MODE", rotateMode.name)
        store.put("KEY_F_CAMERA_${prefix}_ROTATION", rotationAngle)
        store.put("KEY_F_CAMERA_${prefix}_TILT2", tilt)
        store.put("KEY_B_CAMERA_${prefix}_SCALE_LOCK_ENABLED", scaleLocked)
        store.put("KEY_D_CAMERA_${prefix}_SCALE_LOCK", lockedScale)
        store.put("KEY_D_CAMERA_${prefix}_SCALE_LOCK_FACTOR", scaleLockFactor)
        store.put("KEY_D_CAMERA_${prefix}_SCALE_MIN", minScale)
        store.put("KEY_D_CAMERA_${prefix}_SCALE_MAX", maxScale)
        store.put("KEY_D_CAMERA_${prefix}_SCALE", scale)
    }

    fun scale(): Double = scale

    /** Width of the map in px. */
    fun width(): Int = mapWidth

    /** Height of the map in px. */
    fun height(): Int = mapHeight

    /** Width of the screen the camera shows the map on, in px. */
    fun getWidth(): Int = screenWidth

    /** Height of the screen the camera shows the map on, in px. */
    fun getHeight(): Int = screenHeight

    /** Rotation of the map in degrees (0 while rotating is off). */
    @JvmName("rotationValue")
    fun getRotation(): Float = rotation

    /** Bearing the map would turn to, even while rotating is off. */
    fun getBearing(): Float = rotationAngle

    @JvmName("tiltValue")
    fun getTilt(): Float = tilt

    /**
     * Returns the scale as a Float, the same value as getResolution.
     */
    fun getZoom(): Float = scale.toFloat()

    /** Longitude of the centre. */
    fun centerX(): Double = longitude

    /** Latitude of the centre. */
    fun centerY(): Double = latitude

    fun getCenterLon(): Double = longitude

    fun getCenterLat(): Double = latitude

    /** Centre of the camera (as [getCenterLat], [getCenterLon]). */
    fun getCenter(): Location2 = Location2(latitude, longitude)

    fun getResolution(): Double = scale

    fun getOffsetX(): Float = getShiftXPx()

    fun getOffsetY(): Float = getShiftYPx()

    /** The camera moves by jumps: it is never between two positions. */
    fun isAnimating(): Boolean = false

    /** Scale the camera ends at (the current one, see [isAnimating]). */
    fun targetScale(): Double = scale

    /** Same as [hasFlags]. */
    fun hasFlag(flags: Int, flag: Int): Boolean = hasFlags(flags, flag)

    /** Same as [copyInto]. */
    fun copyTo(target: MapCamera) = copyInto(target)

    /**
     * Size, diagonal and position are assigned directly and send no flags to the target's
     * observers. Modes, angle, tilt and scale go through the setters and notify. Bounds are
     * clamped by the target's own absolute range, and scale is set last so it is clamped to them.
     */
    fun copyInto(target: MapCamera) {
        target.mapWidth = mapWidth
        target.mapHeight = mapHeight
        target.screenWidth = screenWidth
        target.screenHeight = screenHeight
        target.screenDiagonal = screenDiagonal
        target.longitude = longitude
        target.latitude = latitude
        target.setShiftMode(shiftMode)
        target.shiftX = shiftX
        target.shiftY = shiftY
        target.setRotateMode(rotateMode)
        target.setRotationAngle(rotationAngle)
        target.setTilt(tilt)
        target.setScaleLocked(scaleLocked)
        target.lockedScale = lockedScale
        target.scaleLockFactor = scaleLockFactor
        target.setMinScale(minScale)
        target.setMaxScale(maxScale)
        target.setScale(scale)
    }

    /**
     * Zooms to a map scale setting given in [percent] (100 is the scale of zoom level 8, see
     * [MapControl.toMapScale]), then runs [onDone] when one is given.
     */
    fun setScale(percent: Int, onDone: Runnable?) {
        // Converts the percentage with MapControl.toMapScale, then applies the usual clamping.
        setScale(MapControl.toMapScale(percent))
        onDone?.run()
    }

    /**
     * Centers the camera on [location], the center moved [offsetDp] dp down the screen (up when
     * negative), as a custom shift of the screen's height.
     */
    fun setCenter(location: Location2, offsetDp: Float) {
        setPosition(location.lon, location.lat)
        // Converts dp to px as a fraction of the screen height, so 100 px on a 2000 px screen
        // gives 0.05. A zero height gives 0 instead of dividing. Observers get the position flag
        // before the shift is updated.
        shiftY = if (screenHeight > 0) ScreenSize.toPixels(offsetDp) / screenHeight else 0f
        setShiftMode(ShiftMode.CUSTOM_AUTOMATIC)
    }
}
