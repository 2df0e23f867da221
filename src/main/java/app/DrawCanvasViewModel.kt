/*
 * Holds a drawing canvas's background, current paint and strokes. Strokes begun with beginLine go
 * onto undoStack. undo and redo move them between that list and redoStack and bump drawVersion so
 * observers can redraw. The background setters store a bitmap and post DRAWING to canvasState.
 * readActivityMode is the setup step: it picks the mode, may load a map background, and sets sizes
 * from display density.
 */
package app

import o.AppPreferences
import o.BaseViewModel
import o.ErrorLogger
import o.ErrorReporter
import o.FileUtils2
import o.MapScreenshotGenerator
import o.PaintFactory
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.TypedValue
import java.io.File
import java.util.LinkedList
import java.util.NoSuchElementException

class DrawCanvasViewModel : BaseViewModel() {

    enum class ActivityMode {
        STARTED_FOR_RESULT,
        PRINT_MAP_AND_SHARE
    }

    enum class CanvasState {
        SELECT_BACKGROUND,
        DRAWING
    }

    enum class BgType {
        EMPTY,
        MAP,
        PHOTO
    }

    private var sizePx: Float = 0f
    private var strokeWidth: Float = 0f

    val undoStack = LinkedList<DrawCanvasLine>()
    private var takenPhotoPath: String? = null

    var activityMode = ActivityMode.STARTED_FOR_RESULT
        private set

    /**
     * Each assignment after construction writes the new color back to preferences; the initializer
     * only reads it.
     */
    var penColor: Int = AppPreferences.getInstance().get<Int>(
        "ATT_DRAW_PEN_COLOR",
        Color.argb(174, 255, 0, 0)
    )
        set(value) {
            field = value
            AppPreferences.getInstance().put(
                "ATT_DRAW_PEN_COLOR", value
            )
        }

    /**
     * Each line keeps the Paint reference that was current when it began; switching paints
     * reassigns this field.
     */
    private var currentPaint: Paint = PaintFactory.createPaint(sizePx, penColor)
        private set

    var penActive = true // use pen; false pen -> select cursor
        private set

    private val redoStack = LinkedList<DrawCanvasLine>()

    var background: Pair<BgType, Bitmap?> = BgType.EMPTY to null
        private set

    val drawVersion = LiveValue(0)

    val canvasState = LiveValue(CanvasState.SELECT_BACKGROUND)

    init {
        usePenPaint(true)
    }

    val isRedoEmpty: Boolean
      get() = redoStack.isEmpty()

    fun setPhotoPath(path: String?) {
        takenPhotoPath = path
    }

    fun updateDensity(size: Float, context: Context) {
        // Converts dp to pixels by display density; e.g. size 4.5 at density 2 gives 9 px, so
        // strokeWidth becomes 40.5.
        val newSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size,
            context.getResources().getDisplayMetrics()
        )
        val sizeChanged = newSize == sizePx
        sizePx = newSize
        strokeWidth = 4.5f * newSize
        // The pen paint is rebuilt when newSize differs from the previous sizePx.
        usePenPaint(!sizeChanged)
    }

    fun applyPenColor(newPenColor: Int) {
        val colorChanged = penColor != newPenColor
        penColor = newPenColor
        usePenPaint(colorChanged)
    }

    /**
     * Switches to the pen; if the pen is already active, a new paint is built only when
     * triggerChange is set, e.g. after a color change.
     */
    fun usePenPaint(triggerChange: Boolean = false) {
        if (!penActive || triggerChange) {
            penActive = true
            currentPaint = PaintFactory.createPaint(sizePx, penColor)
        }
    }

    /**
     * Builds a clearing paint of strokeWidth and turns the pen off.
     */
    fun useSelectPaint(triggerChange: Boolean = false) {
        if (penActive or triggerChange) {
            penActive = false
            currentPaint = PaintFactory.createClearPaint(strokeWidth)
        }
    }

    /**
     * Starts a stroke with the current paint and returns its empty Path for the caller to fill.
     * Redo history is cleared because a new stroke replaces the undone ones; drawVersion is not
     * bumped here.
     */
    fun beginLine(): Path {
        undoStack.add(
            DrawCanvasLine(
                Path(),
                currentPaint
            )
        )
        redoStack.clear()
        return undoStack.last.path
    }

    fun bumpVersion() {
        drawVersion.setValue(drawVersion.getValue() + 1)
    }

    /**
     * With an empty undoStack, removeLast throws; the catch leaves both stacks and the version
     * unchanged.
     */
    fun undo() {
        try {
            redoStack.addFirst(undoStack.removeLast())
            bumpVersion()
        } catch (_: NoSuchElementException) {
        }
    }

    /**
     * pop takes the front of redoStack, the stroke undone most recently: with strokes A,B,C, two
     * undos give redo [B,C], and redo restores B.
     */
    fun redo() {
        try {
            undoStack.add(redoStack.pop())
            bumpVersion()
        } catch (_: NoSuchElementException) {
        }
    }

    fun clearBackground() {
        background = BgType.EMPTY to null
        canvasState.postValue(CanvasState.DRAWING)
    }

    fun setMapBackground() {
        val mapImage = MapScreenshotGenerator.capture()
        background = BgType.MAP to BitmapFactory.decodeFile(mapImage!!.absolutePath)
        canvasState.postValue(CanvasState.DRAWING)
    }

    fun setTakenPhotoAsBg() {
        try {
            // A null takenPhotoPath makes File throw, which lands in the catch below.
            val file = File(takenPhotoPath)
                .let {
                    if (it.exists()) it else null
                }

            if (file == null) {
                ErrorReporter.report(
                    "DrawCanvasViewModel#setTakenPhotoAsBg(${takenPhotoPath}), "
                            + "file with image doesn't exists"
                )
                ErrorLogger.showError()
                return
            }

            val photoOrientation = ExifReader.readOrientation(file)
            // Rotates by the EXIF angle when it is nonzero; e.g. 90 turns a 4000x3000 bitmap into
            // 3000x4000.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath).let {
                if (photoOrientation == null || photoOrientation.rotation == 0f) {
                    it
                } else {
                    val width = it.width
                    val height = it.height
                    val matrix = Matrix()
                    matrix.postRotate(photoOrientation.rotation)
                    Bitmap.createBitmap(
                        it, 0, 0, width, height, matrix, true
                    )
                }
            }
            background = BgType.PHOTO to bitmap
            canvasState.postValue(CanvasState.DRAWING)
        } catch (e: Exception) {
            Logger4.e(
                e,
                "DrawCanvasViewModel#setTakenPhotoAsBg(${takenPhotoPath})"
            )
            ErrorLogger.showError()
        }
    }

    fun readActivityMode(context: Context, intent: Intent) {
        // A missing extra defaults to STARTED_FOR_RESULT; an unknown name makes valueOf throw.
        activityMode = ActivityMode.valueOf(
            intent.getStringExtra("activity_mode")
                ?: "STARTED_FOR_RESULT"
        )
        if (activityMode == ActivityMode.PRINT_MAP_AND_SHARE) {
            setMapBackground()
        }
        updateDensity(4.5f, context)
    }

    override fun onCleared() {
        // delete the taken photo file
        takenPhotoPath?.let {
            // The photo file is deleted when the model is cleared, whether or not it became the
            // background.
            FileUtils2.delete(File(it))
        }
        super.onCleared()
    }


    data class DrawCanvasLine(
      public val path: Path, 
      public val paint: Paint
    ) {
      
    }

    companion object {

        @JvmField
        val LINE_LIMIT = 8
    }

}
