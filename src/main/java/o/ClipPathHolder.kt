/*
 * Keeps an Android Outline and an optional clip path in step with a shape, bounds, offset and
 * options, and recomputes them only when asked. update and setBounds just record changes and raise
 * dirty; clipOutline and currentPath call updateIfDirty, which asks the shape for a ClipResult and
 * sends it to the rect, round-rect or path handler. draw takes currentPath first, then a round
 * rect built from lastPosition, lastSize and radius and cached across calls, and otherwise a plain
 * rect. hitTest reads lastResult without recomputing, so it reflects the state as of the last
 * recompute.
 */
package o

import android.graphics.Outline
import android.os.Build
import kotlin.math.roundToInt

/**
 * Holds clipping state and caches the most recent clip result for path operations.
 */
class ClipPathHolder(private var clipOptions: ClipOptions) {

    /**
     * True while the last update had clipping enabled or a positive elevation; without it the
     * outline is emptied and clipOutline returns null.
     */
    private var hasClip = false
    /**
     * Reset to true on each recompute that has a clip, and set to false by setPath for a
     * non-convex path on API 28 or lower.
     */
    private var clipEnabled = true
    private var isEmpty = false
    private var dirty = false
    /**
     * Non-zero only when the outline was set as a native round rect; draw uses it to choose the
     * round-rect branch over the plain rect.
     */
    private var radius = 0f

    private var shapeType: ShapeType = ShapeTypes.default()
    private var clipOffset = ClipOffset.Ltr
    private var lastResult: ClipResult? = null

    private var clipPath: PathWrapper? = null
    private var queuedPath: PathWrapper? = null
    private var customPath: PathWrapper? = null
    private var roundRectPath: PathWrapper? = null
    /**
     * Reused by draw while matchesRoundRect finds lastRoundRectParams equal to the current
     * position, size and radius, so an unchanged round rect is not rebuilt.
     */
    private var cachedRoundRectPath: PathWrapper? = null
    private var lastRoundRectParams: RoundRectParams? = null
    private val outline = Outline().apply { setAlpha(1f) }

    private var bounds = PackedSize.Companion.zero()
    private var lastPosition = PackedXY.Companion.zero()
    private var lastSize = PackedSize.Companion.zero()

    /** Returns the outline for clipping, or `null` when clipping is disabled or empty. */
    fun clipOutline(): Outline? {
        updateIfDirty()
        return if (hasClip && clipEnabled) outline else null
    }

    /** Indicates whether the outline can be used for clipping. */
    fun isNotEmpty(): Boolean = !isEmpty

    /** Returns the current clip path, or `null` when the outline is not described by a path. */
    fun currentPath(): PathWrapper? {
        updateIfDirty()
        return clipPath
    }

    /** Updates the clip parameters. */
    fun update(
        shape: ShapeType,
        alpha: Float,
        clipEnabled: Boolean,
        clipElevation: Float,
        clipOffset: ClipOffset,
        clipOptions: ClipOptions,
    ): Boolean {
        // Alpha does not change geometry, so it is applied at once and does not set dirty.
        outline.setAlpha(alpha)

        val shapeChanged = shape != shapeType
        if (shapeChanged) {
            shapeType = shape
            dirty = true
        }

        // A positive elevation keeps the clip state on even when clipping is disabled, so the
        // outline is still computed.
        val hasUpdatedClip = clipEnabled || clipElevation > 0f
        if (hasClip != hasUpdatedClip) {
            hasClip = hasUpdatedClip
            dirty = true
        }

        if (this.clipOffset != clipOffset) {
            this.clipOffset = clipOffset
            dirty = true
        }

        if (this.clipOptions != clipOptions) {
            this.clipOptions = clipOptions
            dirty = true
        }

        // Only a shape change is reported; changes to clip state, offset or options still set
        // dirty but return false.
        return shapeChanged
    }

    /** Checks whether the packed coordinate lies inside the clip geometry. */
    fun hitTest(packedCoord: Long): Boolean {
        // With no clip, or no result computed yet, every point counts as inside.
        if (!hasClip) return true
        val result = lastResult ?: return true
        return ClipHitTester.contains(
            result,
            PackedXY.x(packedCoord),
            PackedXY.y(packedCoord),
            customPath,
            queuedPath,
        )
    }

    /** Applies the clip geometry to the canvas. */
    fun draw(drawTarget: DrawTarget) {
        val currentPath = currentPath()
        if (currentPath != null) {
            CanvasClipping.clipPath(drawTarget, currentPath)
        } else if (radius > 0f) {
            val cached = cachedRoundRectPath
            val cacheParams = lastRoundRectParams
            if (cached != null && matchesRoundRect(cacheParams, lastPosition, lastSize, radius)) {
                CanvasClipping.clipPath(drawTarget, cached)
            } else {
                val left = PackedXY.x(lastPosition)
                val top = PackedXY.y(lastPosition)
                val params = RoundRectFactory.create(
                    left,
                    top,
                    left + PackedSize.width(lastSize),
                    top + PackedSize.height(lastSize),
                    StrokeDefaults.cornerRadius(radius),
                )
                // The cached path object is reset and refilled rather than replaced, so it is
                // allocated only once.
                val path = cached ?: PathFactory.create()
                if (cached != null) {
                    path.reset()
                }
                path.addRoundRect(params)
                lastRoundRectParams = params
                cachedRoundRectPath = path
                CanvasClipping.clipPath(drawTarget, path)
            }
        } else {
            // With no path and no radius, the clip is the rect at lastPosition with size lastSize;
            // for example, position (0,0) and size 100x50 clip to 0,0,100,50.
            val left = PackedXY.x(lastPosition)
            val top = PackedXY.y(lastPosition)
            val right = left + PackedSize.width(lastSize)
            val bottom = top + PackedSize.height(lastSize)
            CanvasClipping.clipRect(
                drawTarget,
                left,
                top,
                right,
                bottom,
            )
        }
    }

    /** Updates cached bounds and marks the path as dirty when changed. */
    fun setBounds(packedSize: Long) {
        // Only a real change sets dirty, so repeated calls with the same size cost no recompute.
        if (!PackedSize.same(bounds, packedSize)) {
            bounds = packedSize
            dirty = true
        }
    }

    private fun updateIfDirty() {
        if (!dirty) return

        // Defaults come first, so when there is no clip or the bounds are empty, draw still clips
        // to the full bounds from the origin.
        lastPosition = PackedXY.Companion.zero()
        lastSize = bounds
        radius = 0f
        clipPath = null
        dirty = false
        isEmpty = false

        // A clip is computed only when both dimensions are positive; otherwise the outline is
        // emptied.
        if (hasClip && PackedSize.width(bounds) > 0f && PackedSize.height(bounds) > 0f) {
            clipEnabled = true
            val clipResult = shapeType.clip(bounds, clipOffset, clipOptions)
            lastResult = clipResult
            when (clipResult) {
                is ClipResult.RectResult -> setRectParams(clipResult.value())
                is ClipResult.RoundRectResult -> setRoundRectParams(clipResult.value())
                is ClipResult.PathResult -> setPath(clipResult.value())
            }
        } else {
            outline.setEmpty()
        }
    }

    private fun setRectParams(rectParams: RectParams) {
        // Stores position and size for draw, which builds its rect from them.
        lastPosition = XYPacking.pack(rectParams.left, rectParams.top)
        lastSize = SizePacking.pack(rectParams.width, rectParams.height)
        outline.setRect(
            rectParams.left.roundToInt(),
            rectParams.top.roundToInt(),
            rectParams.right.roundToInt(),
            rectParams.bottom.roundToInt(),
        )
    }

    private fun setRoundRectParams(roundRectParams: RoundRectParams) {
        // Only the x component of the packed radius is used, both for the outline and for the draw
        // cache.
        val radius = PackedRadius.x(roundRectParams.radius)
        lastPosition = XYPacking.pack(roundRectParams.left, roundRectParams.top)
        lastSize = SizePacking.pack(roundRectParams.width, roundRectParams.height)

        // When RoundRectFactory.isRoundRect rejects the params, the geometry is written into
        // roundRectPath and handled as a path, and radius stays 0.
        if (RoundRectFactory.isRoundRect(roundRectParams)) {
            outline.setRoundRect(
                roundRectParams.left.roundToInt(),
                roundRectParams.top.roundToInt(),
                roundRectParams.right.roundToInt(),
                roundRectParams.bottom.roundToInt(),
                radius,
            )
            this.radius = radius
            return
        }

        val path = roundRectPath ?: PathFactory.create().also { roundRectPath = it }
        path.reset()
        path.addRoundRect(roundRectParams)
        setPath(path)
    }

    private fun setPath(clipPath: PathWrapper) {
        // On API 28 or lower a non-convex path cannot back the outline, so outline clipping is
        // turned off and the outline emptied, yet the path is still stored for draw.
        if (Build.VERSION.SDK_INT <= 28 && !clipPath.isConvex()) {
            clipEnabled = false
            outline.setEmpty()
            isEmpty = true
        } else {
            // Only an AndroidPath exposes the platform path the outline needs; any other wrapper
            // throws.
            val clipPathAndroid = clipPath as? AndroidPath
                ?: throw UnsupportedOperationException("Unable to obtain android.graphics.Path")

            outline.setConvexPath(clipPathAndroid.internalPath())
            isEmpty = !outline.canClip()
        }
        this.clipPath = clipPath
    }

    /**
     * Exact float comparison: any change in position, size or radius forces draw to rebuild the
     * path.
     */
    private fun matchesRoundRect(
        params: RoundRectParams?,
        position: Long,
        size: Long,
        radius: Float,
    ): Boolean =
        params != null
            && RoundRectFactory.isRoundRect(params)
            && params.left == PackedXY.x(position)
            && params.top == PackedXY.y(position)
            && params.right == PackedXY.x(position) + PackedSize.width(size)
            && params.bottom == PackedXY.y(position) + PackedSize.height(size)
            && PackedRadius.x(params.radius) == radius
}
