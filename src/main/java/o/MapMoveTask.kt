package o

/**
 * A move and zoom of the main map asked by a task from another app ("map_move_zoom"):
 * [setup] sets the move (by screen px or to a point), the zoom, the speed and the centering when
 * the map starts the task; the map then applies them and redraws.
 */
class MapMoveTask(private val setup: (MapMoveTask) -> Unit) : AbstractTask() {

    /** How fast the map moves: NO_ANIMATION at once, the others over their time. */
    enum class Speed(val millis: Long) {
        NO_ANIMATION(0),
        SHORT(100),
        MEDIUM(250),
        LONG(500)
    }

    /** Whether the map keeps following the current location after the move. */
    enum class Centering {
        KEEP_CENTERING,
        DISABLE_CENTERING
    }

    private var dx = 0
    private var dy = 0
    private var target: Location2? = null
    private var zoom: ZoomValue? = null
    private var speed = Speed.NO_ANIMATION
    private var centering = Centering.KEEP_CENTERING

    /** Moves the map by [dx], [dy] px of the screen. */
    fun moveBy(dx: Int, dy: Int) {
        this.dx = dx
        this.dy = dy
    }

    /** Moves the map center to [location]. */
    fun moveTo(location: Location2) {
        target = location
    }

    fun setZoom(zoom: ZoomValue) {
        this.zoom = zoom
    }

    fun setSpeed(speed: Speed) {
        this.speed = speed
    }

    fun setCentering(centering: Centering) {
        this.centering = centering
    }

    override fun onStart(content: MapContent) {
        setup(this)
        if (centering == Centering.DISABLE_CENTERING) {
            MapTaskState.centering.setEnabled(false)
        }
        val to = target
        val z = zoom
        val steps = (speed.millis / STEP_MS).toInt()
        if (steps <= 0) {
            apply(content, dx.toFloat(), dy.toFloat(), to, z)
            content.redraw()
            finish(true)
            return
        }
        // animated: the move is split into equal steps on the main thread, the zoom comes last
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        val start = content.getCenter()
        for (i in 1..steps) {
            handler.postDelayed({
                if (!isRunning) return@postDelayed
                val last = i == steps
                if (to != null && dx == 0 && dy == 0) {
                    val f = i.toDouble() / steps
                    content.setCenter(Location2(start.lat + (to.lat - start.lat) * f,
                            start.lon + (to.lon - start.lon) * f))
                } else {
                    apply(content, dx.toFloat() / steps, dy.toFloat() / steps, null, null)
                }
                if (last && z != null) {
                    content.zoom = z.level
                }
                content.redraw()
                if (last) {
                    finish(true)
                }
            }, i * STEP_MS)
        }
    }

    private fun apply(content: MapContent, mx: Float, my: Float, to: Location2?, z: ZoomValue?) {
        if (mx != 0f || my != 0f) {
            MapTaskState.mapController().moveBy(mx, my, false, false)
        } else if (to != null) {
            content.setCenter(to)
        }
        if (z != null) {
            content.zoom = z.level
        }
    }

    private companion object {
        const val STEP_MS = 25L
    }
}
