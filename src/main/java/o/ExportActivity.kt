/*
 * Configures and launches a data export for one job that is held in companion-object static state.
 * The companion's start functions build an ExportJob, load the last used export params from
 * AppSettings, store the job in sharedJob and open this activity with those params as an intent
 * extra. The activity implements ExportTypeHost, whose allowType, showUnavailable and
 * onTypeSelected let a type chooser check a format and apply it. showItem then swaps in a
 * per-format view, cached in itemViews. The positive button runs confirm, which copies the view's
 * settings into fresh params, saves them and runs DataExporter inside a WorkerTaskDialog; a
 * non-null sharedCallback switches to Set/Disable buttons instead.
 */
package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import java.util.Hashtable
import app.Logger4
import app.Strings
import com.dradenia.locus.features.dataExport.ChooseTypeDialog

class ExportActivity : HostActivity(), ExportTypeHost {

    /**
     * Current format and selection. It is non-null once onCreate passes its early exit, and the
     * later methods rely on that through !!.
     */
    private var params: ExportParams? = null

    private lateinit var typeButton: Button
    private lateinit var contentLayout: LinearLayout
    private lateinit var nameEdit: EditText
    private lateinit var dialog: ExportDialog

    /**
     * One view per ExportItem, created lazily by viewFor, so switching away from a format and back
     * reuses the same view instance.
     */
    private var itemViews: Hashtable<ExportItem, ExportItemView>? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // sharedJob is a static, so it is null if this activity is opened without start() or after
        // the process has been recreated; the screen then logs and closes before touching any
        // views.
        if (sharedJob == null) {
            val error = Exception()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(error, LogFormatter.format(logger, null), "onCreate(), 'exportContent' not defined")
            }
            finish()
            return
        }

        val content = ExportDialogBuilder(this) { builder ->
            builder.setScreen(ExportDialogBuilder.ScreenMode.SCREEN_NORMAL)
            builder.setBase(ExportDialogBuilder.LayoutMode.BASE)
            builder.setPrimSec(ExportDialogBuilder.ButtonsMode.PRIM_SEC)
        }.create(R.layout.data_export_activity_inner)

        ExportLauncher.show(content, this, sharedJob!!.items())

        params = null
        itemViews = Hashtable()

        // Saved instance state under "dep" takes precedence over the intent extra written by
        // start(). Any parse failure is logged and falls back to default params.
        try {
            if (bundle != null) {
                params = ExportParams().parse(bundle.getString("dep"))
            } else if (this.intent.hasExtra("DATA_EXPORT_PARAMS")) {
                params = ExportParams().parse(this.intent.getStringExtra("DATA_EXPORT_PARAMS"))
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "load dep")
            }
            params = null
        }

        if (params == null) {
            params = ExportParams()
        }

        // The restored format is offered to the job with silent=false; if the job rejects it, the
        // first entry of ExportDefinitions.formats() is used instead.
        val didChange = checkItem(params!!.item(), false)
        if (!didChange) {
            params!!.setItem(ExportDefinitions.formats()[0])
        }

        nameEdit = findViewById(R.id.edit_text_name)
        ExportLength.apply(nameEdit, ExportLength.Options().apply {
            setMaxLines(1)
            setMode(ExportLength.Mode.EDITING)
            setSingleLine(true)
        })
        typeButton = findViewById(R.id.button_export_type)
        contentLayout = findViewById(R.id.linear_layout_content)

        // On first creation the field gets the job's formatted name; after recreation it restores
        // the text saved in onSaveInstanceState.
        if (bundle == null) {
            nameEdit.setText(Extract.format(sharedJob!!.name()).toString())
        } else {
            nameEdit.setText(bundle.getString("name"))
        }

        dialog = content.dialog()!!
        // Starts with the Export label, since shouldEnable=false.
        showButtons(false)
        typeButton.setOnClickListener(this::onChooseType)

        refresh()
    }

    override fun onResume() {
        super.onResume()

        val ctx = this
        // The format hint is posted with a one-second delay and anchored to typeButton.
        handler.postDelayed(Runnable { showHint(ctx) }, 1000L)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)

        // Only the item plus whatever the current view writes is saved. Here applyTo gets false,
        // whereas confirm passes true and stops on a false result.
        val current = ExportParams()
        current.setItem(params!!.item())
        viewFor(params!!.item())?.applyTo(current, false)

        bundle.putString("name", nameEdit.text.toString())
        bundle.putString("dep", current.serialize())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for request code 12048 are always consumed here and never forwarded to super.
        // Only the first picked entry is stored in params and pushed into an editable view.
        if (requestCode == 12048) {
            if (resultCode == Activity.RESULT_OK) {
                val result = FilePicker.Result(resultCode, data)

                if (result.isValid()) {
                    params!!.setSelection(result.getEntries()[0])

                    val itemView = viewFor(params!!.item())
                    if (itemView is ExportItemViewEditable) {
                        itemView.setSelected(result.getEntries()[0])
                        return
                    }
                }
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        // Item id 1367 is matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1367, Menu.NONE, R.string.help)

        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1367) {
            // Job types 0, 1 and 4 open help page 19, and types 2, 3 and 5 open page 20. Any other
            // type shows nothing but still consumes the click.
            when (sharedJob!!.type()) {
                0, 1 -> HelpButtons.showHelp(this, 19)
                2, 3 -> HelpButtons.showHelp(this, 20)
                4 -> HelpButtons.showHelp(this, 19)
                5 -> HelpButtons.showHelp(this, 20)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun handleBackPress(action: CustomActivity.BackPressType): Boolean {
        // Leaving by back press clears the callback, so callback mode does not carry over to the
        // next launch.
        if (hasSharedCallback()) {
            sharedCallback!!
            sharedCallback = null
        }

        return super.handleBackPress(action)
    }

    /**
     * Without a callback, the positive label is Share when shouldEnable is true, otherwise Export,
     * alongside Cancel. With a callback, the buttons are Set, Cancel and Disable. Every button
     * routes to onDialogButton.
     */
    fun showButtons(shouldEnable: Boolean) {
        if (!hasSharedCallback()) {
            if (shouldEnable) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.get(R.string.share)) { i -> onDialogButton(i) }
            } else {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.get(R.string.export)) { i -> onDialogButton(i) }
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.get(R.string.cancel)) { i -> onDialogButton(i) }
            return
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.get(R.string.set)) { i -> onDialogButton(i) }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.get(R.string.cancel)) { i -> onDialogButton(i) }
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, Strings.get(R.string.disable)) { i -> onDialogButton(i) }
    }

    fun refresh() {
        showItem(params!!.item())
    }

    /**
     * Besides showing the item, this makes it the current params item. Every later view lookup and
     * confirm uses it.
     */
    fun showItem(item: ExportItem) {
        contentLayout.removeAllViews()
        params!!.setItem(item)

        typeButton.setText(item.displayName())
        // Only the left drawable is replaced; index 2, the right-hand drawable, is kept as it is.
        typeButton.setCompoundDrawables(
                item.icon(UserPreferences.ICON_SIZE_STRETCHING),
                null,
                typeButton.compoundDrawables[2],
                null
        )

        // icon padding, 8 dp in pixels
        val padding: Float
        try {
            // A failure's cause is rethrown to surface the real error; the float result is
            // truncated to whole pixels below.
            padding = ScreenMetrics.dpToPx(8.0f)
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        typeButton.compoundDrawablePadding = padding.toInt()

        // The view object is cached, but view(job, params) is called on every switch to build the
        // content.
        contentLayout.addView(viewFor(item)!!.view(sharedJob!!, params!!))

        // Closes the type chooser, if open, once a format has been applied.
        dismissDialog(DIALOG_TAG_CHOOSE_TYPE)

        // The name field is shown only for job types other than 3 and 5 and only outside callback
        // mode; for example, type 3 always hides it.
        if (sharedJob!!.type() != 3
                && sharedJob!!.type() != 5
                && !hasSharedCallback()) {
            findViewById<View>(R.id.subheader_header_name).show()
            nameEdit.show()
            return
        }
        findViewById<View>(R.id.subheader_header_name).hide()
        nameEdit.hide()
    }

    /**
     * Persists params for the next start(). Null params and callback mode are skipped, so settings
     * chosen in callback mode are never written to KEY_S_LAST_EXPORT_PARAMS.
     */
    private fun storeParams(current: ExportParams?) {
        if (current == null || hasSharedCallback()) {
            return
        }

        try {
            AppSettings.putString("KEY_S_LAST_EXPORT_PARAMS", current.serialize())
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "storeCurrentParams()")
            }
        }
    }

    /**
     * interactive is inverted into silent: a user-driven choice calls checkItem with silent=false.
     */
    override fun allowType(def: ExportDefinition, interactive: Boolean): Boolean = checkItem(def, !interactive)

    override fun showUnavailable() {
        ErrorLogger.show(R.string.export_type_unavailable, ErrorLogger.Duration.LONG)
    }

    override fun onTypeSelected(def: ExportDefinition) {
        showItem(def)
    }

    fun hasSharedCallback(): Boolean {
        return sharedCallback != null
    }

    /**
     * Delegates the accept-or-reject decision to the job; a null item throws at item!!.
     */
    fun checkItem(item: ExportItem?, silent: Boolean): Boolean {
        return sharedJob!!.export(this, item!!, silent)
    }

    /**
     * Lookup depends on ExportItem's equals and hashCode, since the Hashtable is keyed by the item
     * itself.
     */
    private fun viewFor(item: ExportItem): ExportItemView? {
        val current = itemViews!![item]
        if (current != null) {
            return current
        }

        val created = item.createView(this)
        itemViews!![item] = created
        return created
    }

    private fun showHint(ctx: ExportActivity) {
        val overlay = Hints.Overlay.HintOverlay(ctx, ctx.typeButton)

        overlay.setKey("VIEW_HINT_OVERLAY_DATA_EXPORT_FORMAT")
        overlay.setTitle(Strings.get(R.string.export_format_hint_title))
        overlay.setDescription(Strings.get(R.string.export_format_hint_desc))
        overlay.setImage(Snapshot.capture(ctx.typeButton, true))
        overlay.show()
    }

    private fun onChooseType(view: View) {
        Dialogs.show(ChooseTypeDialog(), this, DIALOG_TAG_CHOOSE_TYPE)
    }

    /**
     * Neutral, which only exists in callback mode, clears the callback before backing out;
     * negative just backs out. Every branch returns false.
     */
    private fun onDialogButton(i: Int): Boolean {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> confirm()
            DialogInterface.BUTTON_NEUTRAL -> {
                sharedCallback!!
                sharedCallback = null
                onBackPressed()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                onBackPressed()
            }
        }

        return false
    }

    /**
     * The usage is tracked before any validation, so aborted confirmations are counted too.
     */
    private fun confirm() {
        ExportTracker.track(params!!.item().key())

        val view = viewFor(params!!.item())

        val exp = ExportParams()
        exp.setFormat(params!!.format())
        exp.setItem(params!!.item())

        // In callback mode, a successful applyTo clears the callback and closes the screen without
        // storing params or exporting.
        if (hasSharedCallback()) {
            if (!view!!.applyTo(exp, true)) {
                return
            }

            sharedCallback!!
            sharedCallback = null
            finish()
            return
        }

        // An empty name skips name validation. A non-empty name must pass FieldValidator, and it
        // is set on the job only after applyTo succeeds, so a failed view leaves the job name
        // unchanged.
        if (nameEdit.isEmpty()) {
            if (!view!!.applyTo(exp, true)) {
                return
            }
        } else {
            val name = FieldValidator.validate(nameEdit) ?: return

            if (!view!!.applyTo(exp, true)) {
                return
            }

            sharedJob!!.setName(name)
        }

        // Params are stored before the data check below, so they are remembered even if the export
        // then stops for lack of data.
        storeParams(exp)

        // For timed exports, job type 0 counts data by its time and type 3 by its count. A count
        // of 0 shows "no valid data" and stops before launching.
        if (exp.isTimed()) {
            val count: Int
            if (sharedJob!!.type() == 0) {
                count = TrackData.get().timing().compute(sharedJob!!.time())
            } else if (sharedJob!!.type() == 3) {
                count = TrackData.get().bucket().compute(sharedJob!!.count())
            } else {
                count = 0
            }

            if (count == 0) {
                ErrorLogger.show(R.string.no_valid_data, ErrorLogger.Duration.LONG)
                return
            }
        }

        launchExport(sharedJob, exp)
    }

    /**
     * The export runs inside a WorkerTaskDialog that cannot be cancelled. Progress is reported
     * against a maximum of 100.
     */
    private fun launchExport(job: ExportJob?, exp: ExportParams) {
        val group = WorkerTaskDialog()
        group.setTask(object : TaskCallback {
            override fun run(progress: TaskRunner) {
                DataExporter(job!!, exp).export(object : DataExporter.Listener() {
                    override fun activity(): CustomActivity {
                        return this@ExportActivity
                    }

                    override fun onProgress(value: Int) {
                        progress.setProgress(value)
                    }

                    // On success with notify, dismissal and finish are posted through
                    // MainThread.POSTER. Success without notify leaves the screen open, and
                    // failure shows result.message.
                    override fun onFinished(result: ErrorResult, notify: Boolean) {
                        if (result.isSuccess) {
                            if (notify) {
                                MainThread.POSTER.post {
                                    ErrorLogger.dismiss()
                                    this@ExportActivity.finish()
                                }
                                return
                            }
                        } else {
                            ErrorLogger.showError(result.message)
                        }
                    }
                })
            }

            override fun isCancelable(): Boolean {
                return false
            }

            override fun getMaxProgress(): Int {
                return 100
            }

            override fun onCancel() {}
        })
        Dialogs.show(group, this, "DIALOG_TAG_EXPORT_DATA")
    }

    interface ExportCallback

    companion object {

        private const val DIALOG_TAG_CHOOSE_TYPE = "DIALOG_TAG_CHOOSE_TYPE"

        /**
         * One job and one callback at a time: each call to start() replaces the job, and a
         * recreated activity reads whatever is current.
         */
        private var sharedJob: ExportJob? = null
        private var sharedCallback: ExportCallback? = null

        /**
         * settings must be non-null; a null value throws at settings!!.
         */
        fun startForId(activity: BaseActivity, id: Long, settings: ExportJob.Settings?) {
            val job = ExportJob.create(id)
            job.setSettings(settings!!)
            start(activity, job)
        }

        @JvmStatic
        fun startFor(activity: CustomActivity, source: ExportSource?) {
            start(activity, ExportJob.createFor(source!!))
        }

        /**
         * If folder id holds no tracks, an info notice is shown, false is returned and nothing
         * starts.
         */
        fun startForTracks(activity: CustomActivity, id: Long, settings: ExportJob.Settings?): Boolean {
            if (TrackData.get().folders().count(id) == 0) {
                Notice(activity, Notice.Type.INFO)
                        .setText(R.string.no_tracks_to_export)
                        .show()
                return false
            }

            val job = ExportJob.createForTracks(id)
            job.setSettings(settings!!)
            start(activity, job)
            return true
        }

        @JvmStatic
        fun start(activity: Activity, job: ExportJob?) {
            val params: ExportParams
            try {
                params = ExportParams()
                params.parse(AppSettings.getString("KEY_S_LAST_EXPORT_PARAMS", ""))
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "callExport()")
                }
                return
            }

            setSharedJob(job)
            // This path always clears the callback, so activities opened through start() run in
            // normal export mode.
            sharedCallback = null

            val intent = Intent(activity, ExportActivity::class.java)
            try {
                intent.putExtra("DATA_EXPORT_PARAMS", params.serialize())
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "callExport($activity), e:$e")
                }
            }
            activity.startActivity(intent)
        }

        fun setSharedJob(job: ExportJob?) {
            sharedJob = job
        }
    }
}
