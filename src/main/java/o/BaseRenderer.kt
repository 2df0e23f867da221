/*
 * Draws an element detail with an optional alpha and shader, and uses an offscreen layer only when
 * one of them needs a paint. Each draw first passes the new alpha, shader and layout direction
 * through setters that act only on change. Subclasses can take over those changes through the
 * on...Changed hooks. The transform is then inset by the size change, the subclass's drawDetail is
 * called, and the inset is undone.
 */
package o

abstract class BaseRenderer {
   abstract fun durationMillis(): Long
   /**
    * Taken from PaintPool by obtainPaint the first time it is needed and kept for later draws; it
    * stays null until a non-default alpha or a shader is set.
    */
   private var paint: ElementPaint? = null
   private var usesPaint = false
   private var shader: ElementShader? = null
   private var alpha = 1.0f
   private var layoutDirection: LayoutDirection = LayoutDirection.Ltr

   private val detailListener: (ElementDetail)->Unit = { drawDetail(it) }

   private fun obtainPaint(): ElementPaint {
      var paint = paint
      if (paint == null) {
         paint = PaintPool.obtain()
         this.paint = paint
      }
      return paint
   }

   protected abstract fun drawDetail(detail: ElementDetail)

   private fun setShader(shader: ElementShader?) {
      if (this.shader != shader) {
         // A subclass returning true takes over the change, so the paint and usesPaint are left as
         // they are; the stored shader is updated either way.
         if (!onShaderChanged(shader)) {
            if (shader == null) {
               paint?.setShader(null)
               usesPaint = false
            } else {
               obtainPaint().setShader(shader)
               usesPaint = true
            }
         }
         this.shader = shader
      }
   }

   private fun setAlpha(alpha: Float) {
      if (this.alpha != alpha) {
         if (!onAlphaChanged(alpha)) {
            if (alpha == 1.0f) {
               paint?.setAlpha(alpha)
               usesPaint = false
            } else {
               obtainPaint().setAlpha(alpha)
               usesPaint = true
            }
         }
         this.alpha = alpha
      }
   }

   private fun setLayoutDirection(direction: LayoutDirection) {
      if (layoutDirection != direction) {
         onLayoutDirectionChanged(direction)
         layoutDirection = direction
      }
   }

   fun draw(curr: ElementDetail, prev: Long, alpha: Float, shader: ElementShader?) {
      setAlpha(alpha)
      setShader(shader)
      setLayoutDirection(curr.layoutDirection());
      // Example: a target of 200x100 and a previous size of 150x80 give offX 50 and offY 20; the
      // matching negative inset after drawing restores the transform.
      val offX: Float = SizeUtils.width(curr.targetSize()) - SizeUtils.width(prev)
      val offY: Float = SizeUtils.height(curr.targetSize()) - SizeUtils.height(prev)
      curr.drawContext().transform().inset(0.0f, 0.0f, offX, offY)
      // Nothing is drawn when the alpha is zero or less, or when the previous width or height is
      // not positive; the transform is still restored below.
      if (alpha > 0.0f && SizeUtils.width(prev) > 0.0f && SizeUtils.height(prev) > 0.0f) {
         if (usesPaint) {
            val layerBounds: Bounds = BoundsFactory.create(OffsetConstants.current.zero(), SizeFactory.of(SizeUtils.width(prev), SizeUtils.height(prev)))
            val canvas: ElementCanvas = curr.drawContext().canvas()
            val paint: ElementPaint = obtainPaint()
            try {
               canvas.saveLayer(layerBounds, paint)
               drawDetail(curr)
            } finally {
               canvas.release()
            }
         } else {
            drawDetail(curr)
         }
      }
      curr.drawContext().transform().inset(0.0f, 0.0f, -offX, -offY)
   }
   
   protected open fun onAlphaChanged(alpha: Float): Boolean {
      return false
   }

   protected open fun onShaderChanged(shader: ElementShader?): Boolean {
      return false
   }

   protected open fun onLayoutDirectionChanged(direction: LayoutDirection): Boolean {
      return false
   }
}
