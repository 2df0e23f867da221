package o

import app.Group

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import common.IconNameInput
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog

/**
 * Dialog used for adding of new folder for points or tracks in database. This
 * class also handles editation of given folder.
 */
class GroupSettingsActivity : HostActivity() {

    /**
     * Type of action (0 = add new folder, 1 = edit existing folder).
     */
    private var action: Int = 0

    /**
     * Type of items in folder (1 = points, 2 = tracks).
     */
    private var type: Int = 0

    /**
     * Folder ID (needed just for edition).
     */
    private var folderId = 0L

    /**
     * Current style.
     */
    private var style: PolylineStyle? = null

    /**
     * Layout with input for name and icon.
     */
    private var iconNameLayout: IconNameInput? = null

    /**
     * Flag if style on map was changes or not.
     */
    private var styleChanged: Boolean = false

    /**
     * Style overview view for showing style of the track.
     */
    private var trackStyleOverview: LineStyleView? = null

    /**
     * ID of group the folder belongs to.
     */
    private var groupId: Long = 0

    /**
     * Selected labels mode.
     */
    private var labelsMode = 0

    /**
     * Storage of folders for current type.
     */
    private fun getFolderStorage(): ItemStorage<*> {
        return FolderRegistry.getInstance(type)
    }

    /**
     * Names of items in labels mode spinner.
     */
    private val labelsNames: Array<CharSequence>
        get() = if (type == 2) {
            arrayOf<CharSequence>(
                ResourceUtils.getString(R.string.global_settings),
                ResourceUtils.getString(R.string.do_not_show),
                ResourceUtils.getString(R.string.track_start_point_label_simple),
                ResourceUtils.getString(R.string.track_start_point_label_complex)
            )
        } else {
            arrayOf<CharSequence>(
                ResourceUtils.getString(R.string.global_settings),
                ResourceUtils.getString(R.string.never),
                ResourceUtils.getString(R.string.on_hower),
                ResourceUtils.getString(R.string.always)
            )
        }

    /**
     * Name of currently selected labels mode.
     */
    private val labelsText: CharSequence
        get() = if (type == 2) {
            // Track modes are the plain values 0..2. Any other value, including the -1 used for a
            // new folder, is shown as "global settings".
            when (labelsMode) {
                0 -> ResourceUtils.getString(R.string.do_not_show)
                1 -> ResourceUtils.getString(R.string.track_start_point_label_simple)
                2 -> ResourceUtils.getString(R.string.track_start_point_label_complex)
                else -> ResourceUtils.getString(R.string.global_settings)
            }
        } else {
            // Point modes come from integer resources, so they are compared with `when` branches
            // instead of constants. An unknown value falls back to "global settings".
            when (labelsMode) {
                ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_NEVER) -> ResourceUtils.getString(R.string.never)
                ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ON_HOVER) -> ResourceUtils.getString(R.string.on_hower)
                ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS) -> ResourceUtils.getString(R.string.always)
                else -> ResourceUtils.getString(R.string.global_settings)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // temporary data
        val folderName: String
        val icon: String

        // load basic data
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // recovering state after recreation
            action = savedInstanceState.getInt("EXTRA_I_ACTION")
            type = savedInstanceState.getInt("EXTRA_I_TYPE")
            folderId = savedInstanceState.getLong("EXTRA_L_FOLDER_ID")
            // Missing strings fall back to empty text.
            folderName = savedInstanceState.getString("EXTRA_S_NAME") ?: ""
            icon = savedInstanceState.getString("EXTRA_S_ICON") ?: ""
            savedInstanceState.getByteArray("EXTRA_B_STYLE")?.let {
                val st = PolylineStyle()
                st.read(it)
                style = st
            }
            groupId = savedInstanceState.getLong("EXTRA_L_GROUP_ID")
            styleChanged = savedInstanceState.getBoolean("EXTRA_B_STYLE_CHANGED")
            labelsMode = savedInstanceState.getInt("EXTRA_I_LABELS_MODE")
        } else {
            // first creation
            action = intent.getIntExtra("EXTRA_I_ACTION", 0)
            // Without extras this is "add a point folder" with folderId -1.
            type = intent.getIntExtra("EXTRA_I_TYPE", 1)
            folderId = intent.getLongExtra("EXTRA_L_FOLDER_ID", -1L)
            if (action == 0) {
                // for new folder, start with default icon
                icon = if (type == 2) {
                    IconLoader.DEFAULT_ICON
                } else {
                    PrefsRegistry.pointDefaultIcon.readValue()
                }
                // -1 means "no group" and matches the dummy spinner entry. For labels it means
                // global settings.
                groupId = -1
                labelsMode = -1
                if (type == 2) {
                    style = StyleDefaults.getDefaultStyle()
                }
                folderName = ""
            } else {
                // load current folder data
                getFolderStorage().getFolder(folderId).let {
                    // If the folder is missing, name and icon are empty, while groupId and
                    // labelsMode keep their initial 0.
                    if (it != null) {
                        // get all folder data
                        folderName = it.name
                        icon = it.icon
                        groupId = it.parentId
                        labelsMode = it.labelsMode
                        if (type == 2) {
                            val styleBytes = it.extraStyle
                            val st: PolylineStyle
                            // A track folder with no stored style bytes starts with the default
                            // track style.
                            if (styleBytes != null) {
                                st = PolylineStyle()
                                st.read(styleBytes)
                            } else {
                                st = StyleDefaults.getDefaultStyle()
                            }
                            style = st
                        }
                    } else {
                        // folder missing - abnormal state
                        folderName = ""
                        icon = ""
                    }
                }
            }
            // Only first creation resets this flag. After recreation the restored value is kept,
            // so a pending style change is not lost.
            styleChanged = false
        }

        // create basic layout
        setContentView(R.layout.db_group_settings_activity)

        // connect window
        FontResolver.applyTo(window)

        HeaderBuilder(this).apply {

            // setup title
            if (action == 0) {
                setTitle(getString(R.string.add_new_folder))
            } else {
                setTitle(getString(R.string.edit_folder))
            }

            // show main text-view icon
            setIcon(R.drawable.ic_folder_add)
        }

        // setup icon
        iconNameLayout = findViewById(R.id.input_text_layout_icon_name)
        iconNameLayout!!.setIconOnClick {

            val listener = object : IconPickListener {

                override fun onIconPicked(icon: ChooseIconDialog.SelectedIcon) {

                    // set new icon
                    iconNameLayout!!.setIcon(icon.iconName)
                }
            }

            // Types other than 1 or 2 open no icon picker.
            when (type) {
                1 -> ChooseIconDialog.showPointsDialog(this@GroupSettingsActivity, listener)
                2 -> ChooseIconDialog.showTracksDialog(
                    this@GroupSettingsActivity,
                    listener
                )
            }
        }
        iconNameLayout!!.setIcon(icon)
        // Only a brand-new folder on first creation uses the plain text setup. Editing, or any
        // recreation, goes through LengthController in editing mode with focus at start.
        if (action == 0 && savedInstanceState == null) {
            iconNameLayout!!.setText(folderName, true)
        } else {
            GroupAnimator.EditTextConfig().apply {
                setText(folderName)
                setInputType(InputType.TYPE_CLASS_TEXT)
                setMode(GroupAnimator.Mode.EDITING)
                setRequestFocus(true)
            }.let {
                GroupAnimator
                    .setupEditText(iconNameLayout!!.getInputView(), it)
            }
        }

        // setup group type
        val spinGroups = findViewById<Spinner>(R.id.spinner_group)
        val groups = getFolderStorage().getFolders(false).toMutableList()
        // With no folders there is nothing to choose from, so the group header and spinner are
        // hidden and groupId keeps its loaded value.
        if (groups.isEmpty()) {
            findViewById<View>(R.id.list_header_group).hide()
            spinGroups.hide()
        } else {

            // add dummy group for NULL value
            val noGroup = Group()
            noGroup.id = -1L
            noGroup.name = ResourceUtils.getString(R.string.no_groups)
            noGroup.icon = ResourceUtils.getDrawableName(R.drawable.ic_cross)
            groups.add(0, noGroup)

            // setup spinner
            var posGroup = 0
            for (i in 0 until groups.size) {
                if (groups[i].id == groupId) {
                    posGroup = i
                }
            }
            spinGroups.adapter = ListSpinnerAdapter(this, groups.map { it.createEvent() })
            spinGroups.setSelection(posGroup)
            spinGroups.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                    // groupId takes the adapter's item ID for the chosen row, so the dummy entry
                    // has to report -1.
                    groupId = id
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        // setup labels mode
        findViewById<InfoTextView>(R.id.header_style_on_map).text =
            (if (type == 1) {
                ResourceUtils.getString(R.string.pref_point_label_content)
            } else {
                ResourceUtils.getString(R.string.pref_track_label_content)
            })
        val spinLabelMode = findViewById<Spinner>(R.id.spinner_labels_mode)
        SpinnerHelper.setupSpinner(
            spinLabelMode,
            labelsNames,
            labelsText,
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    labelsMode = getLabelsIndex(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        )

        // setup track style
        val headTrackStyle = findViewById<InfoTextView>(R.id.header_track_style)
        trackStyleOverview = findViewById(R.id.track_style_overview_folder)
        // The style overview is only used for tracks. For points, both the header and the view are
        // hidden.
        if (type == 2) {
            trackStyleOverview?.setStyle(style, false)
            trackStyleOverview?.setOnClickListener { onStyleClick(it) }
        } else {
            headTrackStyle.hide()
            trackStyleOverview?.let {
                it.hide()
            }
        }

        // setup main buttons
        with(findViewById<ButtonPanel>(R.id.panel_buttons)) {

            setButton(
                DialogInterface.BUTTON_POSITIVE,
                ResourceUtils.getString(if (action == 0) R.string.add else R.string.save)
            ) {

                // perform operation
                val gId = save()
                // Save failed because the name was empty or the insert/update failed. The screen
                // is not finished, so the user can correct the input.
                if (gId < 0) {
                    return@setButton false
                }

                // update basic folder style
                // The map of this build shows no layer of a whole points folder, so only the
                // layers of a tracks folder's tracks take the new style and labels.
                if (type == 2) {
                    // Visible tracks are re-registered and clusters refreshed only when the style
                    // editor returned a new style. Labels mode is applied to loaded track layers
                    // in every case.
                    setStyleOnMap(gId, styleChanged, labelsMode)
                }

                // on success return to caller with new folder data
                setGroupId(gId)
                true
            }

            setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.cancel)) {

                cancelAndFinish()
            }
        }
    }

    /**
     * Converts position in labels mode spinner to labels mode value.
     */
    private fun getLabelsIndex(spinnerPos: Int): Int {

        // Spinner position 0 is always "global settings", so real modes start at position 1. This
        // mapping, labelsNames and labelsText must stay in the same order. For example, for tracks
        // position 2 gives mode 1, and labelsText shows mode 1 as the simple start-point label,
        // which is item 2 in labelsNames.
        return if (type == 2) {
            when (spinnerPos) {
                1 -> 0
                2 -> 1
                3 -> 2
                else -> -1
            }
        } else {
            when (spinnerPos) {
                1 -> ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_NEVER)
                2 -> ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ON_HOVER)
                3 -> ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS)
                else -> ResourceUtils.getInteger(R.integer.VALUE_LABEL_SHOW_GLOBAL)
            }
        }
    }

    /**
     * Starts style editor on track style click.
     */
    private fun onStyleClick(view: View) {
        // style is always set for track folders, and only track folders make this view clickable,
        // so `!!` holds here.
        StyleEditorLauncher.launch(
            this@GroupSettingsActivity,
            20301,
            style!!,
            -1L,
            false,
            true,
            true
        )
    }

    /**
     * Set labels mode on track layers contained in folder with specified ID.
     *
     * @param dbId       folder ID
     * @param register   should register changes and refresh map view
     * @param labelsMode labels mode to be set
     */
    private fun setStyleOnMap(dbId: Long, register: Boolean, labelsMode: Int) {
        val regManager = TrackDatabase.getInstance()
        for (trackId in regManager.getItemIds(dbId)) {
            val track = AppContext.mapContent().getItemManager().findTrackLayer(trackId)
            // Only tracks that currently have a layer on the map get their style reloaded and
            // labels set (the track layer's labelMode). Visibility in
            // storage is checked separately for the reload.
            if (track != null) {
                track.refresh()
                track.labelMode = labelsMode
            }
            if (register && TrackStateManager.isVisible(trackId)) {
                TrackStateManager.show(trackId, false, true)
                track?.refresh()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // save basic data
        outState.putInt("EXTRA_I_ACTION", action)
        outState.putInt("EXTRA_I_TYPE", type)
        outState.putLong("EXTRA_L_FOLDER_ID", folderId)
        // Name and icon are read from the view, so the user's edits survive recreation rather than
        // the values loaded at start.
        outState.putString("EXTRA_S_NAME", iconNameLayout!!.getName())
        outState.putString("EXTRA_S_ICON", iconNameLayout!!.getIcon())
        // Point folders have no style, so the key is absent and style stays null after restore.
        style?.let { outState.putByteArray("EXTRA_B_STYLE", it.getAsBytes()) }
        outState.putLong("EXTRA_L_GROUP_ID", groupId)
        outState.putBoolean("EXTRA_B_STYLE_CHANGED", styleChanged)
        outState.putInt("EXTRA_I_LABELS_MODE", labelsMode)
    }

    /**
     * Return valid data back to caller.
     */
    private fun setGroupId(groupId: Long) {
        val data = Intent()
        data.putExtra("EXTRA_L_FOLDER_ID", groupId)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Perform save action
     *
     * @return new ID of folder or ERROR ID (-1)
     */
    private fun save(): Long {
        val folderName = iconNameLayout!!.getText(false)
        if (folderName.isNullOrEmpty()) {
            return -1
        }

        var result: Long = -1
        // For a new folder, the event is posted before the commit. A negative ID from the insert
        // rolls the transaction back and leaves the result at -1.
        if (action == 0) {
            val newId = getFolderStorage().insertFolder(
                Group {
                    writeKey(it, folderName)
                }
            )
            if (newId >= 0) {
                EventBus.getDefault().post(
                    FolderEvents.FolderAdded(type, newId)
                )
                DbTransaction.commit()
                result = newId
            } else {
                DbTransaction.rollback()
            }
        } else if (action == 1) {
            // This is null if the folder no longer exists in storage when saving an edit.
            val folder = getFolderStorage().getFolder(folderId)
            folder?.let { writeKey(it, folderName) }
            // folderId is -1 when the edit was started without a folder ID, or the folder is
            // missing. Then nothing is stored, and the method only logs and returns -1.
            if (folderId != -1L && folder != null) {
                // set ID of edited folder
                folder.id = folderId
                // A failed update does not commit, and the method returns -1.
                if (getFolderStorage().updateFolder(folder)) {
                    DbTransaction.commit()
                    result = folderId
                }
            } else {
                // folder ID missing - abnormal value
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        null, LogFormatter.format(category, null),
                        "clickOk(), action:" + action
                    )
                }
            }
        }
        return result
    }

    /**
     * Fill folder data with current values from the screen.
     */
    private fun writeKey(key: Group, folderName: String) {
        key.name = folderName
        key.icon = iconNameLayout!!.getIcon()
        key.parentId = groupId
        key.labelsMode = labelsMode
        // Style bytes are written only for track folders. A null style writes null.
        if (type == 2) {
            key.extraStyle = style?.getAsBytes()
        }
    }

    /**
     * Request finish of activity with cancelled result.
     *
     * @return `true` to say that call was consumed
     */
    private fun cancelAndFinish(): Boolean {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish()
        return true
    }

    /**
     * Receives new information about changed style from style editor activity.
     *
     * @param action incoming event with new track style
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: EventBusEvents.ActivityResultEvent) {
        // 20301 must match the request code passed in onStyleClick. Results for other requests are
        // ignored.
        if (action.requestCode == 20301
            && action.resultCode == Activity.RESULT_OK
        ) {
            // Marking the style as changed makes the save step reload the visible tracks of this
            // folder.
            styleChanged = true
            style = StyleEditorLauncher.getStyle(action.data)
            trackStyleOverview?.setStyle(style, false)
        }
    }

    companion object {

        const val REQUEST_CODE = 8

        private fun createIntent(activity: Activity, type: Int): Intent {
            return Intent(activity, GroupSettingsActivity::class.java)
                .apply {
                    // Always starts in add mode. startForGroup overrides the action to 1 and adds
                    // the folder ID.
                    putExtra("EXTRA_I_ACTION", 0)
                    putExtra("EXTRA_I_TYPE", type)
                }
        }

        /**
         * Open new dialog for entering name and type of new group to be added.
         *
         * @param activity      current caller activity
         * @param type          type of items in folder
         * @param requestCode   request code for adding new group
         */
        fun start(activity: Activity, type: Int, requestCode: Int) {
            activity.startActivityForResult(createIntent(activity, type), requestCode)
        }

        /**
         * Open new dialog for group editation.
         *
         * @param activity      current caller activity
         * @param type          type of items in folder
         * @param folderId      ID of folder for editation
         * @param requestCode   request code for editing of group
         */
        fun startForGroup(activity: Activity, type: Int, folderId: Long, requestCode: Int) {
            activity.startActivityForResult(
                createIntent(activity, type).apply {
                    putExtra("EXTRA_I_ACTION", 1)
                    putExtra("EXTRA_L_FOLDER_ID", folderId)
                }, requestCode, null
            )
        }
    }
}
