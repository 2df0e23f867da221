package o

import common.CustomDialog

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.gis.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import com.dradenia.locus.core.R as CoreR

/**
 * Activity for drawing a sketch over a chosen background. The absolute path of the exported
 * image is returned in the "exported_file" string extra, unless the drawing is shared directly.
 */
class DrawCanvasActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 8

        fun start(host: ActivityHost, requestCode: Int) {
            val starter = Intent(host, DrawCanvasActivity::class.java)
            host.startActivityForResult(starter, requestCode)
        }
    }

    private lateinit var model: DrawingModel

    private lateinit var toolbar: Toolbar
    private lateinit var buttonsBar: ButtonsBar
    private lateinit var drawingView: DrawingView
    private lateinit var bgSelectView: View
    private lateinit var undoButton: ImageButton
    private lateinit var redoButton: ImageButton
    private lateinit var emptyBgView: ListItemView
    private lateinit var screenshotView: ListItemView
    private lateinit var photoView: ListItemView
    private lateinit var saveButton: FloatingActionButton
    private lateinit var backButton: ImageView

    private var landscape = false

    private val photoLauncher = registerForActivityResult(
            CameraContracts.TakePhoto(), { success ->
        ExternalAppWait.endWait()
        // On a failed or cancelled photo the mode and background stay unchanged.
        if (success) {
            model.onBackgroundPhotoTaken()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this).get(DrawingModel::class.java)
        model.init(this, intent)

        // Observe changes
        model.modeFlow().observe(this) {
            applyMode(it)
        }
        model.colorFlow().observe(this, false) {
            updateButtons()
        }

        toolbar = setupToolbar(R.layout.draw_canvas_activity, R.string.draw_sketch.label())

        drawingView = findViewById(R.id.drawing_view)
        bgSelectView = findViewById(R.id.bg_select)

        emptyBgView = findViewById(R.id.liv_empty_bg)
        emptyBgView.setOnClickListener {
            onEmptyBgClick(it)
        }
        screenshotView = findViewById(R.id.liv_screenshot)
        screenshotView.setOnClickListener {
            onScreenshotClick(it)
        }
        photoView = findViewById(R.id.liv_photo)
        photoView.setOnClickListener {
            onPhotoClick(it)
        }
        saveButton = findViewById(R.id.fab_ok)
        saveButton.setOnClickListener {
            onSaveClick(it)
        }

        // Orientation is read before setupToolbox, which adds the exit and done buttons to the bar
        // only in landscape.
        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        buttonsBar = findViewById(R.id.buttons_bar)
        setupToolbox(buttonsBar)

        // set screen orientation
        requestedOrientation = if (landscape) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        backButton = findViewById(R.id.button_back)
        backButton.setOnClickListener {
            onBackClick(it)
        }

        // Applies the current mode once every view used by applyMode has been assigned.
        applyMode(model.modeFlow().current())
    }

    private fun setupToolbox(bar: ButtonsBar) {
        // Clearing first prevents buttons being added twice when the toolbox is rebuilt.
        bar.clear()

        // Exit button
        if (landscape) {
            bar.addItem(CoreR.drawable.ic_cross_2, listener = View.OnClickListener {
                onBackClick(it)
            })
        }

        // Brush
        bar.addToggle(112L, R.drawable.ic_brush, 1.0f) {
            activateBrush()
        }

        // Color
        val colorButton = bar.addButton(R.drawable.ic_palette, 1.0f) {
            onPaletteClick(it)
        }
        colorButton.setColorFilter(model.currentColor())

        // Eraser
        bar.addToggle(111L, R.drawable.ic_eraser, 1.0f) {
            activateEraser()
        }

        // Undo/Redo
        undoButton = bar.addButton(R.drawable.ic_undo, 1.0f) {
            undo()
        }
        redoButton = bar.addButton(R.drawable.ic_redo, 1.0f) {
            redo()
        }

        // Done
        if (landscape) {
            bar.addItem(R.drawable.ic_ok, listener = View.OnClickListener {
                onSaveClick(it)
            })
        }
        // Needs undoButton and redoButton to be assigned, so it must stay after they are created.
        updateButtons()
    }

    private fun ButtonsBar.addButton(
            icon: Int,
            weight: Float,
            listener: View.OnClickListener
    ): ImageButton {
        addItem(icon, ButtonsBar.Params.create(weight), listener)
        // addItem appends, so the new button is the last child; this breaks if ButtonsBar ever
        // inserts elsewhere.
        return getChildAt(childCount - 1) as ImageButton
    }

    private fun ButtonsBar.addToggle(
            id: Long,
            icon: Int,
            weight: Float,
            listener: View.OnClickListener
    ): ToggleImageButton {
        addToggleItem(id, icon, ButtonsBar.Params.create(weight))
        val button = getChildAt(childCount - 1) as ToggleImageButton
        button.setOnClickListener(listener)
        return button
    }

    private fun updateButtons() {
        undoButton.isEnabled = !model.undoSteps().isEmpty()
        redoButton.isEnabled = !model.redoEmpty()

        // Brush and eraser toggles are kept mutually exclusive; the ids must match those passed to
        // addToggle in setupToolbox.
        buttonsBar.setChecked(112L, model.isDrawing())
        buttonsBar.setChecked(111L, !model.isDrawing())
    }

    private fun applyMode(mode: DrawingModel.Mode) {
        when (mode) {
            DrawingModel.Mode.DRAWING -> {
                toolbar.hide()
                buttonsBar.show()
                drawingView.show()
                bgSelectView.hide()
                backButton.show()
                (saveButton as View).show()
            }
            DrawingModel.Mode.SELECT_BACKGROUND -> {
                toolbar.setTitle(R.string.select_background)
                toolbar.show()
                buttonsBar.hide()
                drawingView.hide()
                bgSelectView.show()
                backButton.hide()
                (saveButton as View).hide()
            }
            else -> throw IllegalStateException(
                    "Invalid state ${model.modeFlow()} for the model of " +
                            "${this::class.simpleName}")
        }
        // In landscape, back and save live in the buttons bar, so the floating ones stay hidden in
        // every mode.
        if (landscape) {
            backButton.hide()
            (saveButton as View).hide()
        }
    }

    private fun undo() {
        model.undo()
        updateButtons()
    }

    private fun redo() {
        model.redo()
        updateButtons()
    }

    private fun activateBrush() {
        model.setBrush()
        updateButtons()
    }

    private fun activateEraser() {
        model.setEraser()
        updateButtons()
    }

    private fun onEmptyBgClick(view: View) {
        model.useEmptyBackground()
    }

    private fun onScreenshotClick(view: View) {
        model.prepareScreenshot()
        model.modeFlow().set(DrawingModel.Mode.DRAWING)
    }

    private fun onPhotoClick(view: View) {
        // Prepare output file
        val directory = FileResolver.directory(FileResolver.DirType.TEMP)
        // The millisecond timestamp gives each photo its own temp file name.
        val dateInMillis = System.currentTimeMillis()
        val file = File(directory, "att_draw_bg_$dateInMillis.jpg")
        // The path is stored before launching the camera, so the model knows where the photo is
        // when the result arrives.
        model.setBackgroundPath(file.absolutePath)
        photoLauncher.launch(file)
        // Ended in the photo callback whether or not the photo was taken.
        ExternalAppWait.startWait()
    }

    private fun onBackClick(view: View) {
        handleBackPress(ActivityHost.BackSource.BACK_BUTTON)
    }

    private fun onPaletteClick(view: View) {
        ColorPicker(this, model.currentColor()).apply {
            setOnColorSelected {
                onColorPicked(view, it)
            }
            show()
        }
    }

    private fun onColorPicked(view: View, color: Int) {
        model.setColor(color)
        // Update icon
        if (view is ImageButton) {
            view.setColorFilter(color)
        }
    }

    private fun onSaveClick(view: View) {
        // Ask for finish or continue
        ConfirmDialog(this, ConfirmDialog.Type.QUESTION).setTitle(R.string.save_and_finish)
                .setNegativeButton(R.string.cancel, CustomDialog.CLOSE)
                .setPositiveButton(CoreR.string.finish_download) { _, _, _ ->
                    onSaveConfirmed()
                }.show()
    }

    private fun onSaveConfirmed(): Boolean {
        val file = drawingView.exportFile()
        // Share the file or set result back
        if (model.usage() == DrawingModel.Usage.PRINT_MAP_AND_SHARE) {
            FileSharer.share(this, file)
        } else {
            // The caller reads the path from the "exported_file" extra.
            Intent().apply {
                putExtra("exported_file", file.absolutePath)
                setResult(Activity.RESULT_OK, this)
            }
        }
        finish()
        return true
    }

    override fun handleBackPress(source: ActivityHost.BackSource): Boolean {
        // Back always asks first; the result is set to cancelled and the activity finishes only
        // when discarding is confirmed.
        DiscardChangesDialog.show(this) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // Returning true consumes the back press, so the activity does not close on its own.
        return true
    }
}
