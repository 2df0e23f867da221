/*
 * Wraps an Android Paint behind the PaintHolder contract, sending every read and write through
 * PaintAccess. Shader, colorFilter, pathEffect and blendMode keep their last assigned value in a
 * backing field and return that, while the stroke, color, text size, flags and style properties
 * read straight back from the paint. The nested PathMeasureHolder wraps a PathMeasure and works
 * only with paths that are PathWrapper instances.
 */
package common

import android.graphics.Paint
import android.graphics.PathMeasure
import android.graphics.Shader

class PaintAdapter(private val internalPaint: Paint) : PaintHolder {
    /**
     * The no-argument form gets its paint from PaintAccess.newPaint().
     */
    constructor() : this(PaintAccess.newPaint())

    override fun getPaint(): Paint = internalPaint

    /**
     * The getter returns the cached field, so a shader set directly on getPaint() is not seen
     * here.
     */
    override var shader: Shader? = null
        set(value) {
            field = value
            PaintAccess.setShader(internalPaint, value)
        }

    override var colorFilter: ColorFilterWrapper? = null
        set(value) {
            field = value
            PaintAccess.setColorFilter(internalPaint, value)
        }

    override var pathEffect: PathEffectWrapper? = null
        set(value) {
            // The paint is written before the field, so if PaintAccess.setPathEffect throws, the
            // property keeps its old value.
            PaintAccess.setPathEffect(internalPaint, value)
            field = value
        }

    // The paint is only updated when the mode actually changes.
    override var blendMode: Int = IdGenerator.counter.nextId()
        set(value) {
            // Equality is decided by IdGenerator.isSame rather than ==.
            if (!IdGenerator.isSame(field, value)) {
                field = value
                PaintAccess.setBlendMode(internalPaint, value)
            }
        }

    /**
     * This property and those below have no backing field, so changes made directly on the
     * underlying paint show up in their getters.
     */
    override var strokeWidth: Float
        get():Float = PaintAccess.getStrokeWidth(internalPaint)
        set(value) {
            PaintAccess.setStrokeWidth(internalPaint, value)
        }

    override var color: Long
        get() = PaintAccess.getColor(internalPaint)
        set(value) {
            PaintAccess.setColor(internalPaint, value)
        }

    override var strokeMiter: Float
        get() = PaintAccess.getStrokeMiter(internalPaint)
        set(value) {
            PaintAccess.setStrokeMiter(internalPaint, value)
        }

    override var flags: Int
        get() = PaintAccess.getFlags(internalPaint)
        set(value) {
            PaintAccess.setFlags(internalPaint, value)
        }

    override var strokeJoin: Int
        get() = PaintAccess.getStrokeJoin(internalPaint)
        set(value) {
            PaintAccess.setStrokeJoin(internalPaint, value)
        }

    override var textSize: Float
        get() = PaintAccess.getTextSize(internalPaint)
        set(value) {
            PaintAccess.setTextSize(internalPaint, value)
        }

    override var style: Int
        get() = PaintAccess.getStyle(internalPaint)
        set(value) {
            PaintAccess.setStyle(internalPaint, value)
        }

    override fun setFilterQuality(quality: Int) {
        PaintAccess.setFilterQuality(internalPaint, quality)
    }

    /**
     * Adapts a PathMeasure to PathMeasureContract; PathMeasureFactory creates it.
     */
    class PathMeasureHolder(private val internalPathMeasure: PathMeasure) : PathMeasureContract {
        open override fun getLength(): Float {
            return internalPathMeasure.getLength()
        }

        open override fun getSegment(
            startD: Float,
            stopD: Float,
            payment: PathHolder,
            startWithMoveTo: Boolean
        ): Boolean {
            // Only a PathWrapper can give up its android.graphics.Path; any other PathHolder
            // throws UnsupportedOperationException.
            if(payment is PathWrapper){
                return internalPathMeasure.getSegment(startD, stopD, payment.getPath(), startWithMoveTo)
            }
            throw  UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }

        open override fun setPath(payment: PathHolder?, forceClosed: Boolean) {
            // A null path is passed straight through to PathMeasure.setPath, while a non-null path
            // that is not a PathWrapper throws.
            if(payment != null){
                if (payment is PathWrapper) {
                    internalPathMeasure.setPath(payment.getPath(), forceClosed)
                } else {
                    throw  UnsupportedOperationException("Unable to obtain android.graphics.Path")
                }
            } else {
                internalPathMeasure.setPath(null, forceClosed)
            }
        }
    }
}
