/*
 * Lets the user pick a background (blank, map screenshot or camera photo) and then sketch over it
 * with brush, eraser, colour, undo and redo controls. A DrawCanvasViewModel holds the drawing
 * state. Its canvasState drives applyMode, which swaps between the background list and the drawing
 * view, and each drawVersion change refreshes the toolbox. onCreate creates the model before
 * building the toolbox, because setupToolbox reads the pen colour and the undo stack. Saving
 * exports the drawing to a file and then either shares it or returns its path; going back asks
 * before discarding.
 */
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
import androidx.lifecycle.ViewModelProvider
import app.DrawCanvasViewModel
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

        /**
         * Starts the activity for a result under the caller's request code, so the exported path
         * comes back to that caller's result handling.
         */
        fun start(host: Activity, requestCode: Int) {
            val starter = Intent(host, DrawCanvasActivity::class.java)
            host.startActivityForResult(starter, requestCode)
        }
    }

    private lateinit var model: DrawCanvasViewModel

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

    /**
     * Read once in onCreate. It fixes the orientation lock and decides whether exit and done live
     * in the buttons bar instead of the floating back and save buttons.
     */
    private var landscape = false

    /**
     * Registered as a field so it exists before the activity starts. The callback always ends the
     * wait begun in onPhotoClick, but only a successful capture makes the photo the background,
     * using the path handed to the model before launch.
     */
    private val photoLauncher = registerForActivityResult(
            CameraContracts.TakePhoto(), { success ->
        ExternalAppWait.endWait()
        if (success) {
            model.setTakenPhotoAsBg()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this).get(DrawCanvasViewModel::class.java)
        model.readActivityMode(this, intent)

        // Observe changes
        model.canvasState.observe(this) {
            applyMode(it)
        }
        // Every new drawing version can change undo/redo availability and the active tool, so the
        // toolbox is refreshed.
        model.drawVersion.observe(this, false) {
            updateButtons()
        }

        toolbar = ToolbarUtils.setupToolbar(this, R.layout.draw_canvas_activity, getString(R.string.draw_sketch))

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

        // Applies the current state at once, so the views match the model even if no change is
        // delivered, for example when the ViewModel outlives a recreated activity.
        applyMode(model.canvasState.current())
    }

    private fun setupToolbox(bar: ButtonsBar) {
        bar.reset()

        // Exit button
        if (landscape) {
            bar.addButton(CoreR.drawable.ic_cross_2, listener = View.OnClickListener {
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
        // The palette icon is tinted with the current pen colour; onColorPicked re-tints it after
        // each pick.
        colorButton.setColorFilter(model.penColor)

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
            bar.addButton(R.drawable.ic_ok, listener = View.OnClickListener {
                onSaveClick(it)
            })
        }
        updateButtons()
    }

    private fun ButtonsBar.addButton(
            icon: Int,
            weight: Float,
            listener: View.OnClickListener
    ): ImageButton {
        // the bar's own addButton returns the button it appends
        return addButton(icon, ButtonsBar.ButtonParams.fromWeight(weight), listener)
    }

    private fun ButtonsBar.addToggle(
            id: Long,
            icon: Int,
            weight: Float,
            listener: View.OnClickListener
    ): ImageButtonExCheckable {
        // The checkable button is built with the id later used by setChecked, and the click
        // listener is attached separately here.
        val button = createCheckable(id, icon, ButtonsBar.ButtonParams.fromWeight(weight))
        button.setOnClickListener(listener)
        return button
    }

    /**
     * Undo is enabled only while the undo stack has entries and redo only while the redo side has
     * any. When penActive is true the brush is checked and the eraser unchecked, and the reverse
     * when it is false.
     */
    private fun updateButtons() {
        undoButton.isEnabled = !model.undoStack.isEmpty()
        redoButton.isEnabled = !model.isRedoEmpty

        buttonsBar.setChecked(112L, model.penActive)
        buttonsBar.setChecked(111L, !model.penActive)
    }

    /**
     * DRAWING shows the bar, canvas and floating controls. SELECT_BACKGROUND shows the titled
     * toolbar and the background list. Any other state throws.
     */
    private fun applyMode(mode: DrawCanvasViewModel.CanvasState) {
        when (mode) {
            DrawCanvasViewModel.CanvasState.DRAWING -> {
                toolbar.hide()
                buttonsBar.show()
                drawingView.show()
                bgSelectView.hide()
                backButton.show()
                (saveButton as View).show()
            }
            DrawCanvasViewModel.CanvasState.SELECT_BACKGROUND -> {
                toolbar.setTitle(R.string.select_background)
                toolbar.show()
                buttonsBar.hide()
                drawingView.hide()
                bgSelectView.show()
                backButton.hide()
                (saveButton as View).hide()
            }
            else -> throw IllegalStateException(
                    "Invalid state ${model.canvasState.current()} for the model of " +
                            "${this::class.simpleName}")
        }
        // In landscape, exit and done were added to the bar, so the floating back and save buttons
        // stay hidden in both states.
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
        model.usePenPaint()
        updateButtons()
    }

    private fun activateEraser() {
        model.useSelectPaint()
        updateButtons()
    }

    /**
     * Unlike the screenshot choice, this does not set DRAWING here; any state change is left to
     * the model.
     */
    private fun onEmptyBgClick(view: View) {
        model.clearBackground()
    }

    private fun onScreenshotClick(view: View) {
        model.setMapBackground()
        model.canvasState.set(DrawCanvasViewModel.CanvasState.DRAWING)
    }

    private fun onPhotoClick(view: View) {
        // Prepare output file
        val directory = AppDirectories.getDirectory(AppDirectories.Type.TEMP)
        // The timestamp gives each launch its own file name in the temporary directory, so an
        // earlier capture is not overwritten.
        val dateInMillis = System.currentTimeMillis()
        val file = File(directory, "att_draw_bg_$dateInMillis.jpg")
        // The path must reach the model before launch, since setTakenPhotoAsBg runs later in the
        // callback with no file argument.
        model.setPhotoPath(file.absolutePath)
        photoLauncher.launch(file)
        // Paired with endWait in photoLauncher's callback, which runs whether or not the capture
        // succeeded.
        ExternalAppWait.startWait()
    }

    private fun onBackClick(view: View) {
        handleBackPress(CustomActivity.BackPressType.BACK_BUTTON)
    }

    private fun onPaletteClick(view: View) {
        // The dialog opens on the current colour. The clicked view is passed on so its icon can be
        // re-tinted to the new colour.
        ColorPickerDialog(this, model.penColor).apply {
            setListener {
                onColorPicked(view, it)
            }
            show()
        }
    }

    private fun onColorPicked(view: View, color: Int) {
        model.applyPenColor(color)
        // Update icon
        if (view is ImageButton) {
            view.setColorFilter(color)
        }
    }

    /**
     * Only the positive button exports; cancel just closes the dialog and drawing continues.
     */
    private fun onSaveClick(view: View) {
        // Ask for finish or continue
        CustomDialog.Builder(this, true).setTitle(R.string.save_and_finish)
                .setNegativeButton(R.string.cancel, CustomDialog.CLOSE)
                .setPositiveButton(CoreR.string.finish_download) { _, _, _ ->
                    onSaveConfirmed()
                }.show()
    }

    /**
     * In PRINT_MAP_AND_SHARE mode the file is shared and no result is set. Otherwise RESULT_OK
     * carries the absolute path in "exported_file". The activity finishes in both cases.
     */
    private fun onSaveConfirmed(): Boolean {
        val file = drawingView.exportFile()
        // Share the file or set result back
        if (model.activityMode == DrawCanvasViewModel.ActivityMode.PRINT_MAP_AND_SHARE) {
            FileSharer.share(this, file)
        } else {
            Intent().apply {
                putExtra("exported_file", file.absolutePath)
                setResult(Activity.RESULT_OK, this)
            }
        }
        finish()
        return true
    }

    /**
     * Every back press, from the floating button, the landscape exit button or the system, opens
     * the discard dialog. Returning true marks the press as handled, so the activity finishes with
     * RESULT_CANCELED only after the user confirms.
     */
    override fun handleBackPress(source: CustomActivity.BackPressType): Boolean {
        DiscardChangesDialog.show(this) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        return true
    }
}
