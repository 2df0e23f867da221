/*
 * Adapts CanvasOperations calls onto the android.graphics.Canvas held in canvas, one framework
 * call each. Points, offsets and sizes arrive packed into Longs and are unpacked through
 * PackedFloats, IntOffsets and IntSizes; Paint goes through asFrameworkPaint and clip ops through
 * toRegionOp. Paths must be AndroidPath instances, or clipPath and drawPath throw. Besides the
 * canvas, the only state is the pair of scratch Rects that drawImageRect reuses.
 */
package o

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Region

internal class AndroidCanvas : CanvasOperations {
  /**
   * Every operation acts on whatever Canvas this holds at that moment; being a var, it can be
   * pointed at another Canvas between draws.
   */
  var canvas: Canvas = CanvasFactory.create()

  // Allocated on first use by drawImageRect and reused afterwards
  private var srcRect: Rect? = null
  /**
   * Always assigned together with srcRect, so a non-null srcRect means dstRect is non-null too,
   * which the !! in drawImageRect relies on.
   */
  private var dstRect: Rect? = null

  override fun save() {
    canvas.save()
  }

  override fun restore() {
    canvas.restore()
  }

  override fun saveLayer(bounds: Bounds, paint: Paint) {
    // The layer has to be closed by a matching restore(), which composites it back using the given
    // paint.
    @Suppress("DEPRECATION")
    canvas.saveLayer(
        bounds.left, bounds.top, bounds.right, bounds.bottom,
        paint.asFrameworkPaint(), Canvas.ALL_SAVE_FLAG
    )
  }

  override fun translate(dx: Float, dy: Float) {
    canvas.translate(dx, dy)
  }

  override fun scale(sx: Float, sy: Float) {
    canvas.scale(sx, sy)
  }

  override fun rotate(degrees: Float) {
    canvas.rotate(degrees)
  }

  override fun concat(values: FloatArray) {
    // When values.isIdentity() holds, no Matrix is allocated and the canvas transform is left as
    // it is.
    if (!values.isIdentity()) {
      val m = Matrix()
      m.set(values)
      canvas.concat(m)
    }
  }

  override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
    canvas.clipRect(left, top, right, bottom, clipOp.toRegionOp())
  }

  override fun clipPath(path: PathShape, clipOp: Int) {
    // Only AndroidPath exposes a native Path; any other PathShape is rejected with an exception
    // instead of being skipped.
    if (path is AndroidPath) {
      canvas.clipPath(path.nativePath, clipOp.toRegionOp())
    } else {
      throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
    }
  }

  /**
   * Has only two outcomes: DIFFERENCE when ClipOps.isDifference accepts this value against the
   * intersect value, and INTERSECT for every other int.
   */
  fun Int.toRegionOp(): Region.Op {
    return if (ClipOps.isDifference(this, ClipOps.intersect.value())) {
      Region.Op.DIFFERENCE
    } else {
      Region.Op.INTERSECT
    }
  }

  override fun drawLine(
    p1: Long,
    p2: Long,
    paint: Paint
  ) {
    canvas.drawLine(
        PackedFloats.x(p1), PackedFloats.y(p1),
        PackedFloats.x(p2), PackedFloats.y(p2), paint.asFrameworkPaint()
    )
  }

  override fun drawRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    paint: Paint
  ) {
    canvas.drawRect(left, top, right, bottom, paint.asFrameworkPaint())
  }

  override fun drawRoundRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    radiusX: Float,
    radiusY: Float,
    paint: Paint
  ) {
    canvas.drawRoundRect(
        left,
        top,
        right,
        bottom,
        radiusX,
        radiusY,
        paint.asFrameworkPaint()
    )
  }

  override fun drawCircle(center: Long, radius: Float, paint: Paint) {
    canvas.drawCircle(PackedFloats.x(center), PackedFloats.y(center), radius, paint.asFrameworkPaint())
  }

  override fun drawArc(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    startAngle: Float,
    sweepAngle: Float,
    useCenter: Boolean,
    paint: Paint
  ) {
    canvas.drawArc(
        left,
        top,
        right,
        bottom,
        startAngle,
        sweepAngle,
        useCenter,
        paint.asFrameworkPaint()
    )
  }

  override fun drawPath(path: PathShape, paint: Paint) {
    if (path is AndroidPath) {
      canvas.drawPath(path.nativePath, paint.asFrameworkPaint())
    } else {
      throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
    }
  }

  override fun drawImage(image: ImageBitmap, offset: Long, paint: Paint) {
    canvas.drawBitmap(
        image.asAndroidBitmap(),
        PackedFloats.x(offset),
        PackedFloats.y(offset),
        paint.asFrameworkPaint()
    )
  }

  override fun drawImageRect(
    image: ImageBitmap,
    srcOffset: /* IntOffset */ Long,
    srcSize: /* IntSize */ Long,
    dstOffset: /* IntOffset */ Long,
    dstSize: /* IntSize */ Long,
    paint: Paint
  ) {
    if (srcRect == null) {
      srcRect = Rect()
      dstRect = Rect()
    }
    val bitmap = image.asAndroidBitmap()
    val src = srcRect!!
    // Right and bottom are offset plus size, e.g. offset (10, 20) with size 30x40 gives Rect(10,
    // 20, 40, 60); a dst size that differs from src scales that region.
    src.left = IntOffsets.x(srcOffset)
    src.top = IntOffsets.y(srcOffset)
    src.right = IntOffsets.x(srcOffset) + IntSizes.width(srcSize)
    src.bottom = IntOffsets.y(srcOffset) + IntSizes.height(srcSize)
    val dst = dstRect!!
    dst.left = IntOffsets.x(dstOffset)
    dst.top = IntOffsets.y(dstOffset)
    dst.right = IntOffsets.x(dstOffset) + IntSizes.width(dstSize)
    dst.bottom = IntOffsets.y(dstOffset) + IntSizes.height(dstSize)
    // drawBitmap reads both Rects during this call; the next call overwrites them.
    canvas.drawBitmap(bitmap, src, dst, paint.asFrameworkPaint())
  }

  override fun enableZ() {
    // enableZ and disableZ differ only in the flag they pass to ZCanvas.setEnabled for the current
    // canvas.
    ZCanvas.setEnabled(canvas, true)
  }

  override fun disableZ() {
    ZCanvas.setEnabled(canvas, false)
  }

  override fun inset(bounds: Bounds, op: Int) {
    // Hands this adapter, not the raw canvas, to CanvasHelpers.
    CanvasHelpers.inset(this, bounds, op)
  }

  override fun drawInset(bounds: Bounds, paint: Paint) {
    CanvasHelpers.drawInset(this, bounds, paint)
  }
}
