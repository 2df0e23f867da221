package o

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.DrawCanvasViewModel
import java.io.File
import java.io.FileOutputStream

/**
 * Canvas of the sketch screen: each touch stroke becomes a line of the screen's model (its path
 * drawn with the model's current paint), drawn over the model's background; undo and redo of the
 * model redraw it.
 */
class DrawingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    // the model of the screen (DrawCanvasActivity) that holds this view
    private val model: DrawCanvasViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[DrawCanvasViewModel::class.java]
    }

    // line of the stroke in progress
    private var path: Path? = null
    private var lastX = 0f
    private var lastY = 0f

    init {
        (context as? LifecycleOwner)?.let { owner ->
            model.drawVersion.observe(owner) { invalidate() }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                path = model.beginLine().apply { moveTo(x, y) }
            }
            MotionEvent.ACTION_MOVE -> {
                path?.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                path?.lineTo(x, y)
                path = null
                model.bumpVersion()
            }
            else -> return false
        }
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        drawSketch(canvas, width, height)
    }

    // the background, then the lines on a layer of their own (the eraser clears only lines)
    private fun drawSketch(canvas: Canvas, w: Int, h: Int) {
        val bg = model.background.second
        if (bg == null) {
            canvas.drawColor(Color.WHITE)
        } else {
            canvas.drawBitmap(bg, null, Rect(0, 0, w, h), null)
        }
        val layer = canvas.saveLayer(0f, 0f, w.toFloat(), h.toFloat(), null)
        for (line in model.undoStack) {
            canvas.drawPath(line.path, line.paint)
        }
        canvas.restoreToCount(layer)
    }

    /**
     * Writes the sketch (background and lines, at the size of this view) as a PNG image into the
     * app's temporary folder.
     *
     * @return the written file
     */
    fun exportFile(): File {
        val w = if (width > 0) width else resources.displayMetrics.widthPixels
        val h = if (height > 0) height else resources.displayMetrics.heightPixels
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawSketch(Canvas(bitmap), w, h)
        val file = File(AppDirectories.getDirectory(AppDirectories.Type.TEMP),
                "att_draw_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file
    }
}
