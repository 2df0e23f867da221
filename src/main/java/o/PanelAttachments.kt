package o

import com.dradenia.locus.gui.custom.attachments.AttachmentsDetailDialogFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import app.Logger4
import app.DocumentPicker as DocumentReader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelStoreOwner
import icons.IconBuilder
import com.dradenia.android.library.permissions.PermissionsFragment
import lib.ModelProvider
import util.PermissionsResult

open class PanelAttachments @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLayout(context, attrs, defStyleAttr) {

    /**
     * The reference to Fragment in which this [PanelAttachments] is inflated.
     */
    private var parentFragment: Fragment? = null

    private lateinit var filePathProvider: FilePathProvider

    protected lateinit var activity: HostActivity
    protected lateinit var emptyText: CharSequence
    private var mode = Mode.READ_ONLY
    private lateinit var buttonAdd: ImageButton
    private lateinit var recyclerView: RecyclerView

    private var resizePhotos = false

    private val attachments = mutableListOf<AttachmentMediaItem>()
    private var onItemClicked: ((attachment: Attachment, mode: Mode) -> Boolean)? = null
    private var onItemLongClicked: ((attachment: Attachment, mode: Mode) -> Boolean)? = null
    private lateinit var galleryAdapter: GalleryAdapter
    private var attachmentsLimit = Int.MAX_VALUE

    private var previewWidth = ResourceUtils.dimenPx(R.dimen.panel_attachments_default_width)
    private var previewHeight = ResourceUtils.dimenPx(R.dimen.panel_attachments_default_height)
    private var previewPadding = ResourceUtils.dimenPx(R.dimen.panel_attachments_default_padding)
    private var spacesWidth = 0
    private var paddingInnerLeft = ResourceUtils.dimenPx(R.dimen.component_padding_3q4)
    private var paddingInnerRight = ResourceUtils.dimenPx(R.dimen.component_padding_3q4)
    private var onMenuAddAttachment: ((View) -> Unit) = {
        showMenuAddAttachment(
            it,
            listOf(
                MenuItemType.TAKE_PHOTO,
                MenuItemType.SELECT_PHOTO,
                MenuItemType.RECORD_AUDIO,
                MenuItemType.SELECT_AUDIO,
                MenuItemType.SHOOT_VIDEO,
                MenuItemType.SELECT_VIDEO,
                MenuItemType.SELECT_OTHER,
            ),
        )
    }

    private lateinit var llPanelEmptyContent: LinearLayout
    private lateinit var buttonScrollLeft: ImageButton
    private lateinit var buttonScrollRight: ImageButton
    private var isInitialized = false
    private lateinit var pendingAttachment: PendingAttachment

    init {
        inflate(context, R.layout.view_panel_attachments_inner, this)
        attrs?.let { applyAttributes(it) }
        initView()

        buttonAdd = findViewById(R.id.image_button_add)
        buttonAdd.setOnClickListener {
            handleAddClick(it)
        }

        llPanelEmptyContent = findViewById(R.id.ll_panel_empty_content)
        llPanelEmptyContent.setOnClickListener {
            onEmptyClick(it)
        }

        // The subscription lasts from construction until onDetachedFromWindow, and activity
        // results for every request code arrive here, so handlers filter by requestCode.
        EventBus.getDefault().register(this)
    }

    /**
     * Sets maximum number of attachments that may be added.
     * @param limit maximum number of attachments.
     */
    fun setAttachmentsLimit(limit: Int) {
        attachmentsLimit = limit
    }

    /**
     * Sets custom handler for click on single item.
     *
     * @param handler the custom handler that should return `true` if it handles the event.
     */
    fun setOnItemClicked(handler: ((attachment: Attachment, mode: Mode) -> Boolean)?) {
        this.onItemClicked = handler
    }

    /**
     * Sets custom handler for long click on single item.
     *
     * @param handler the custom handler that should return `true` if it handles the event.
     */
    fun setOnItemLongClicked(handler: ((attachment: Attachment, mode: Mode) -> Boolean)?) {
        this.onItemLongClicked = handler
    }

    /**
     * Set preview width.
     * @param width preview width specifications.
     */
    fun setPreviewWidth(width: Int) {
        previewWidth = width
    }

    /**
     * Set preview height.
     * @param height preview height specification.
     */
    fun setPreviewHeight(height: Int) {
        previewHeight = height
    }

    fun setShowMenuAddAttachment(fn: (View) -> Unit) {
        onMenuAddAttachment = fn
    }

    /**
     * Apply provided attributes.
     * @param attrs the xml attributes.
     */
    private fun applyAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.PanelAttachments).run {
            try {
                // Attributes are applied from init, before setArguments, so these values reach the
                // GalleryAdapter. setPreviewWidth and setPreviewHeight only take effect if called
                // before setArguments builds the adapter.
                previewWidth = getDimensionPixelSize(R.styleable.PanelAttachments_previewWidth, previewWidth)
                previewHeight = getDimensionPixelSize(R.styleable.PanelAttachments_previewHeight, previewHeight)
                previewPadding = getDimensionPixelSize(R.styleable.PanelAttachments_previewPadding, previewPadding)
                spacesWidth = getDimensionPixelSize(R.styleable.PanelAttachments_previewSpaces, spacesWidth)
                paddingInnerLeft = getDimensionPixelSize(R.styleable.PanelAttachments_paddingInnerLeft, paddingInnerLeft)
                paddingInnerRight =
                    getDimensionPixelSize(R.styleable.PanelAttachments_paddingInnerRight, paddingInnerRight)
            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                recycle()
            }
        }
    }

    /**
     * Sets arguments for this [PanelAttachments].
     *
     * @param activity          the activity that hosts this [PanelAttachments].
     * @param fragment          the fragment in which context this [PanelAttachments] is inflated
     *                          . Can be `null` if it was inflated in [Activity]
     *                          ([Activity.getLayoutInflater]).
     * @param list              the initial list of attachments.
     * @param fileProvider      the File path provider.
     * @param noAttachmentsText the text to be shown when there are no attachments.
     * @param resizePhotos      `true` to store added photos as resized copies.
     */
    @JvmOverloads
    fun setArguments(
        activity: HostActivity,
        fragment: Fragment?,
        list: List<Attachment>,
        fileProvider: FilePathProvider,
        noAttachmentsText: CharSequence = ResourceUtils.string(R.string.attachments),
        resizePhotos: Boolean = false,
    ) {
        this.activity = activity
        parentFragment = fragment
        filePathProvider = fileProvider
        emptyText = noAttachmentsText
        this.resizePhotos = resizePhotos
        // Cached so updateViews can detect a later mode change reported by the provider.
        mode = filePathProvider.getMode()
        pendingAttachment =
            ModelProvider(this.activity as ViewModelStoreOwner)
                .get(PendingAttachment::class.java)
        // Set before the adapter is built so the onLayout check passes from here on.
        isInitialized = true

        galleryAdapter = GalleryAdapter(
            filePathProvider = filePathProvider,
            itemWidth = previewWidth,
            itemHeight = previewHeight,
            padding = previewPadding,
            onItemClick = ::handleAttachmentClick,
            onItemLongClick = ::handleItemLongClick,
            onSymbolClick = ::handleItemDelete,
        ).apply {
            // A single insert comes from addAttachment appending to the end, so the list scrolls
            // to show it. Bulk inserts from setContent keep the current position.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    if (itemCount == 1) {
                        // scroll to the end when a single item is inserted
                        recyclerView.scrollToPosition(galleryAdapter.itemCount - 1)
                    }
                    updateButtons()
                }
            })
        }
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).also {
            it.adapter = galleryAdapter
            it.setPadding(paddingInnerLeft, 0, paddingInnerRight, 0)
            it.setHasFixedSize(false)
        }
        // The list height is pinned to the preview height, not wrap_content.
        recyclerView.layoutParams = recyclerView.layoutParams.apply { height = previewHeight }
        // A spacing decoration is only added for a positive spacing; the default 0 adds none.
        if (spacesWidth > 0) {
            recyclerView.addItemDecoration(SpacingDecoration(0, spacesWidth))
        }
        buttonScrollLeft = findViewById(R.id.image_button_scroll_left)
        buttonScrollLeft.setOnClickListener { scrollLeft(it) }
        buttonScrollRight = findViewById(R.id.image_button_scroll_right)
        buttonScrollRight.setOnClickListener { scrollRight(it) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                updateButtons()
            }
        })
        // Must come after the adapter and scroll buttons are assigned, because updateAdapter reads
        // galleryAdapter and updateViews reads filePathProvider.
        setContent(list)
        // Posted so canScrollHorizontally is evaluated after the new items have been laid out.
        postAction { updateButtons() }
    }

    /**
     * Handles click on 'Add' click.
     * @param view clicked view.
     */
    private fun handleAddClick(view: View) {
        onMenuAddAttachment(view)
    }

    /**
     * Handles click on empty View.
     * @param view clicked view.
     */
    private fun onEmptyClick(view: View) {
        onMenuAddAttachment(view)
    }

    /**
     * Smooth scrolls RecyclerView to left direction.
     *
     * @param view Button clicked.
     */
    private fun scrollLeft(view: View) {
        recyclerView.smoothScrollBy(
            -Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null) / 2,
            0,
        )
    }

    /**
     * Smooth scrolls RecyclerView to right direction.
     *
     * @param view Button clicked.
     */
    private fun scrollRight(view: View) {
        recyclerView.smoothScrollBy(
            Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null) / 2,
            0,
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The first layout pass throws IllegalStateException unless setArguments has run, because
        // the adapter, RecyclerView, scroll buttons and file provider are only assigned there.
        check(isInitialized) { "PanelAttachments is not initialized. Have you forgot to call PanelAttachments#setArguments() during initialization?" }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun onContentChanged(path: String, change: FilePathProvider.Change) {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "onContentChanged($path, $change)")
        }
        // The adapter is refreshed before the provider is told about the change.
        updateAdapter()
        filePathProvider.update(path, change)
    }

    /**
     * Sets list of attachments and puts them on [PanelAttachments].
     * @param model list of attachments.
     */
    fun setContent(model: List<Attachment>) {
        // Replaces the whole list rather than merging, so earlier additions are dropped.
        attachments.clear()
        attachments.addAll(model.map {
            AttachmentMediaItem(
                attachment = it,
                fileProvider = filePathProvider,
            )
        })
        updateAdapter()
    }

    private fun updateButtons() {
        // Each arrow is shown only while the list can still scroll in its direction.
        buttonScrollLeft.setVisible(recyclerView.canScrollHorizontally(-1), ViewAnimation.Type.ALPHA)
        buttonScrollRight.setVisible(recyclerView.canScrollHorizontally(1), ViewAnimation.Type.ALPHA)
    }

    // urls of the attachments when editing started (enableEditing), null before
    private var editStartUrls: List<String>? = null

    /** Editing starts: the attachments shown now are kept to tell later changes ([isUnchanged]). */
    fun enableEditing() {
        editStartUrls = getAttachments().map { it.url }
        updateViews()
    }

    /** True when the attachments are those shown when editing started. */
    fun isUnchanged(): Boolean = editStartUrls == null || editStartUrls == getAttachments().map { it.url }

    fun getAttachments(): List<Attachment> {
        return attachments.map { it.attachment() }
    }

    fun isEmpty(): Boolean {
        return getAttachments().isEmpty()
    }

    fun updateViews() {
        val mode = filePathProvider.getMode()
        if (this.mode != mode) {
            // All items are rebound only when the provider's mode actually changed.
            galleryAdapter.notifyDataSetChanged()
        }
        this.mode = mode
        // For a persistent mode, an empty list shows the placeholder and a non-empty list shows
        // the add button instead. In READ_ONLY with no attachments the whole panel is hidden.
        llPanelEmptyContent.setVisible(mode.persistent && attachments.isEmpty())
        buttonAdd.setVisible(mode.persistent && attachments.isNotEmpty())
        setVisible(attachments.isNotEmpty() || mode.persistent)
    }

    /**
     * Refreshes views and passes a copy of current attachments to the adapter.
     */
    private fun updateAdapter() {
        updateViews()
        // A new list is passed each time, so later edits to attachments reach the adapter only
        // through the next updateAdapter call.
        galleryAdapter.setItems(ArrayList(attachments))
    }

    /**
     * Handles click on attachment item.
     *
     * @param view clicked View.
     * @param attachment clicked item.
     */
    private fun handleAttachmentClick(view: View, attachment: AttachmentMediaItem) {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "handleAttachmentClick($view, $attachment)")
        }
        // A custom handler runs first, and returning true skips the mode-based default. The mode
        // is read fresh from the provider, not from the cached field.
        if (onItemClicked?.invoke(attachment.attachment(), filePathProvider.getMode()) == true) {
            // event handled
            return
        }
        when (filePathProvider.getMode()) {
            Mode.EDIT_MODE -> onItemEdit(attachment)
            Mode.HYBRID_MODE,
            Mode.READ_ONLY_WITH_ADD,
            Mode.READ_ONLY,
            -> onItemDefault(view, attachment)
        }
    }

    private fun handleItemLongClick(view: View, attachment: AttachmentMediaItem): Boolean {
        if (onItemLongClicked?.invoke(attachment.attachment(), filePathProvider.getMode()) == true) {
            // event handled
            return true
        }
        when (filePathProvider.getMode()) {
            Mode.READ_ONLY -> Unit // no long click action
            Mode.READ_ONLY_WITH_ADD -> Unit // no long click action
            Mode.EDIT_MODE -> Unit // no long click action
            Mode.HYBRID_MODE -> onItemEdit(attachment)
        }
        // Always reports the long click as consumed, even in modes with no action.
        return true
    }

    private fun handleItemDelete(view: View, attachment: AttachmentMediaItem) {
        when (filePathProvider.getMode()) {
            Mode.READ_ONLY -> Unit // no item delete action
            Mode.READ_ONLY_WITH_ADD -> Unit // no item delete action
            Mode.EDIT_MODE -> Unit // no item delete action
            // In HYBRID_MODE the delete control opens the edit dialog instead of removing the
            // item. Removal itself goes through AttachmentsOnDeleteEvent.
            Mode.HYBRID_MODE -> onItemEdit(attachment)
        }
    }

    private fun onItemEdit(attachment: AttachmentMediaItem) {
        AttachmentsDetailDialogFragment.show(activity, attachment)
    }

    private fun onItemDefault(view: View, attachment: AttachmentMediaItem) {
        if (attachment.attachment().type() == Attachment.Type.PHOTO) {
            // show all displayable photos, starting with the clicked one
            var attachmentPosition = 0
            // attachmentPosition is the index within this filtered list. For example, with [photo
            // A, audio, photo B] and B clicked, photos is [A, B] and the position is 1. If the
            // clicked photo is not displayable, the position stays 0.
            val photos = attachments
                .filter { it.attachment().type() == Attachment.Type.PHOTO && it.isDisplayable() }
                .mapIndexed { index, item ->
                    if (item == attachment) {
                        attachmentPosition = index
                    }
                    (item.attachment().getCopy()!! as Attachment).apply {
                        url = filePathProvider.getPath(item.attachment().url())
                    }
                }
                .toMutableList()
            // When no photo is displayable, the clicked attachment is shown alone with its
            // unresolved url.
            if (photos.isEmpty()) {
                photos.add(attachment.attachment())
            }
            displayAttachmentsPanel(photos, attachmentPosition)
            return
        }
        // Local files are opened through the provider's resolved path, while remote items and
        // links are opened by their url as stored.
        if (!attachment.isRemote() && !attachment.isLink()) {
            FileOpener.open(context, LocalFile(filePathProvider.getPath(attachment.attachment().url())).file())
            return
        }
        FileOpener.openUrl(context, attachment.attachment().url())
    }

    /**
     * Sets attachments then shows them in PictureBox.
     *
     * @param list attachments.
     * @param attachmentPosition position of selected attachment item.
     */
    open fun displayAttachmentsPanel(list: List<Attachment>, attachmentPosition: Int) {
        PhotoPagerDialog.show(activity, list, emptyText, attachmentPosition)
    }

    fun showMenuAddAttachment(anchor: View, list: List<MenuItemType>, handler: (AddMenu) -> Unit = {}) {
        val menu = AddMenu(activity, anchor)
        handleAddMenu(menu) {
            list.forEach { item -> addMenuItem(it, item) }
            handler(it)
        }
    }

    private fun handleAddMenu(menu: AddMenu, handler: (AddMenu) -> Unit) {
        // Checked before the menu is shown, so with the default Int.MAX_VALUE limit the menu
        // always opens. The count is the current attachment list.
        if (attachments.size >= attachmentsLimit) {
            InfoBar.Builder(InfoBar.Style.INFO, InfoBar.Duration.MEDIUM)
                .apply { setText(
                    ResourceUtils.format(R.string.max_attachments_limit_reached, attachmentsLimit.toString()),
                ) }
                .show()
            return
        }
        // The caller's handler fills the menu before the click listener is attached and the menu
        // is shown.
        handler(menu)
        menu.setOnItemClick { handleMenuItem(it) }
        menu.show()
    }

    private fun addMenuItem(menu: AddMenu, item: MenuItemType) {
        when (item) {
            MenuItemType.TAKE_PHOTO ->
                menu.addItem(item.value, R.string.take_photo, R.drawable.ic_photo_add)
            MenuItemType.SELECT_PHOTO ->
                menu.addItem(item.value, R.string.pick_photo, R.drawable.ic_photo_select)
            MenuItemType.RECORD_AUDIO ->
                menu.addItem(item.value, R.string.record_audio, R.drawable.ic_audio_add)
            MenuItemType.SELECT_AUDIO ->
                menu.addItem(item.value, R.string.pick_audio, R.drawable.ic_audio_select)
            MenuItemType.SHOOT_VIDEO ->
                menu.addItem(item.value, R.string.take_video, R.drawable.ic_camera_add)
            MenuItemType.SELECT_VIDEO ->
                menu.addItem(item.value, R.string.pick_video, R.drawable.ic_camera_select)
            MenuItemType.SELECT_OTHER ->
                menu.addItem(item.value, R.string.pick_others, R.drawable.ic_other_files_add)
        }
    }

    fun onMenuItemSelected(item: MenuItemType): Boolean {
        return handleMenuItem(MenuAction(item.value))
    }

    private fun handleMenuItem(action: MenuAction): Boolean {
        val itemId = action.id()
        when (itemId) {
            MenuItemType.TAKE_PHOTO.value -> takePhoto()
            MenuItemType.SELECT_PHOTO.value -> selectPhoto()
            MenuItemType.RECORD_AUDIO.value -> recordAudio()
            MenuItemType.SELECT_AUDIO.value -> selectAudio()
            MenuItemType.SHOOT_VIDEO.value -> shootVideo()
            MenuItemType.SELECT_VIDEO.value -> selectVideo()
            MenuItemType.SELECT_OTHER.value -> selectOther()
            else -> {
                // Ids that match no MenuItemType are posted on the EventBus, so items added
                // through a custom handler can be handled elsewhere.
                EventBus.getDefault().post(MenuEvents.Action(action.id()))
            }
        }
        // Always reports the menu item as handled.
        return true
    }

    /**
     * Set custom info to be shown when there are no attachments.
     *
     * @param icon the icon to be shown.
     * @param text the text to be shown.
     */
    fun setPanelEmptyInfo(icon: Int = 0, text: CharSequence = "") {
        // An icon of 0 or blank text keeps whatever the layout already shows.
        llPanelEmptyContent.findViewById<ImageView?>(R.id.image_view_panel_empty_icon)?.also {
            if (icon != 0) {
                it.setImageResource(icon)
            }
        }
        llPanelEmptyContent.findViewById<TextView?>(R.id.text_view_panel_empty_text)?.also {
            if (!text.isBlank()) {
                it.text = text
            }
        }
    }

    /* Attachment selection */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: EventBusEvents.ActivityResultEvent) {
        // Runs for every activity result, including request codes this panel did not start.
        FileResolver.onResult()
        // These codes must match the ones passed when starting the camera and pickers below, and
        // 105 is reserved for the audio permission request.
        when (e.requestCode) {
            // picked audio
            10019 -> {
                (e.data?.let { getPickedFiles(e.resultCode, it, Attachment.Type.AUDIO) } ?: emptyList()).forEach {
                    validateAndAddAttachment(
                        path = it.absolutePath,
                        fileName = it.name,
                        type = Attachment.Type.AUDIO,
                    )
                }
            }
            // captured photo
            10020 -> {
                if (e.resultCode == Activity.RESULT_OK) {
                    // With resizing on, a resized copy is written to the target name and the
                    // camera's temporary file is deleted. Otherwise the temporary file is copied
                    // unchanged and left in place. If the bitmap cannot be loaded, nothing is
                    // written and validation later rejects the photo as missing.
                    if (resizePhotos) {
                        onTakenPhotoAdded(pendingAttachment.file())
                        File(pendingAttachment.file()).delete()
                    } else {
                        FileUtils2.copy(
                            File(pendingAttachment.file()),
                            File(pendingAttachment.name()),
                        )
                    }
                    // Marked as freshly taken through the isTaken handler.
                    addTakenPhoto(
                        photoRelativePath = pendingAttachment.name(),
                        fileName = FileUtils2.fileName(pendingAttachment.name()),
                        isLatest = true,
                    )
                }
            }
            // picked photos
            10021 -> {
                // getPickedFiles returns an empty list on cancel, so nothing is added.
                (e.data?.let { getPickedFiles(e.resultCode, it, Attachment.Type.PHOTO) } ?: emptyList()).forEach {
                    addTakenPhoto(
                        photoRelativePath = it.absolutePath,
                        fileName = it.name,
                        isLatest = false,
                    )
                }
            }
            // captured video
            10024 -> {
                if (e.resultCode == Activity.RESULT_OK) {
                    FileUtils2.copy(
                        File(pendingAttachment.file()),
                        File(pendingAttachment.name()),
                    )
                    validateAndAddAttachment(
                        path = pendingAttachment.name(),
                        fileName = FileUtils2.fileName(pendingAttachment.name()),
                        type = Attachment.Type.VIDEO,
                    )
                }
            }
            // picked videos
            10025 -> {
                (e.data?.let { getPickedFiles(e.resultCode, it, Attachment.Type.VIDEO) } ?: emptyList()).forEach {
                    validateAndAddAttachment(
                        path = it.absolutePath,
                        fileName = it.name,
                        type = Attachment.Type.VIDEO,
                    )
                }
            }
            // picked other files
            10027 -> {
                // Only an OK result is processed; each picked file is added as type OTHER.
                PickInternal.Result(e.resultCode, e.data)
                    .takeIf { it.isOk() }
                    ?.let { result ->
                        result.files().forEach { picked ->
                            validateAndAddAttachment(
                                path = picked.path(),
                                fileName = picked.name(),
                                type = Attachment.Type.OTHER,
                            )
                        }
                    }
            }
        }
    }

    /**
     * Call system camera to take photo.
     */
    private fun takePhoto() {
        // The camera writes into the temporary file, and the result handler later moves it to the
        // pending name.
        val photoFileName = createFile(Attachment.Type.PHOTO, ".jpg")
        // The fragment is preferred when present, so the result is delivered through it; otherwise
        // the host activity is used.
        parentFragment?.also {
            DocumentReader.startImageCapture(parentFragment!!, 10020, photoFileName)
        } ?: DocumentReader.startImageCapture(activity as Activity, 10020, photoFileName)
        FileResolver.clear()
    }

    /**
     * Pick photo from local storage.
     */
    private fun selectPhoto() {
        parentFragment?.also {
            DocumentReader.startImagePicker(parentFragment!!, 10021, true)
        } ?: DocumentReader.startImagePicker(activity as Activity, 10021, true)
        FileResolver.clear()
    }

    /**
     * Add taken photo into [PanelAttachments].
     * @param photoRelativePath local path of photo.
     * @param isLatest `true` if the photo was just taken by camera, `false` otherwise.
     */
    private fun addTakenPhoto(photoRelativePath: String, fileName: String, isLatest: Boolean) {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "addTakenPhoto($photoRelativePath, $isLatest)")
        }
        validateAndAddAttachment(photoRelativePath, fileName, Attachment.Type.PHOTO) {
            it.isTaken = isLatest
        }
    }

    /**
     * Call mic to take audio.
     */
    private fun recordAudio() {
        // Without permission, the request below uses code 105, and the PermissionResultEvent
        // handler starts recording once it is granted.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            startAudioRecording()
            return
        }
        PermissionsFragment.request(
            activity,
            arrayOf("android.permission.RECORD_AUDIO"),
            105,
        )
    }

    /**
     * Starts recording of audio and shows dialog to stop or cancel it.
     */
    private fun startAudioRecording() {
        // The return value is unused: the recorder writes straight to the final pending name, not
        // to the temporary file.
        createFile(Attachment.Type.AUDIO, ".m4a")
        val recorder = AudioRecorder(File(pendingAttachment.name())).apply {
            start()
        }

        val view = View.inflate(context, R.layout.point_screen_attach_record_audio, null)
        val imageView = view.findViewById<ImageView>(R.id.image_view_add_audio)
        IconBuilder.create(R.drawable.ic_audio_add)
            .tint(ThemeColors.getIconColor())
            .size(IconSize.INFO)
            .into(imageView)
        val dialog = SimpleDialog.Builder(context, false)
        dialog.setView(view, false)
        dialog.setPositive(R.string.record_stop) { _, _, _ ->
            recorder.stop()
            // An empty file name is passed for recorded audio.
            validateAndAddAttachment(pendingAttachment.name(), "", Attachment.Type.AUDIO)
            true
        }
        dialog.setNegative(R.string.cancel) { _, _, _ ->
            recorder.stop()
            // Cancelling stops the recorder and deletes the partial recording, so nothing is
            // added.
            FileUtils2.delete(File(pendingAttachment.name()))
            true
        }
        dialog.show()
    }

    /**
     * Call system camera to record video.
     */
    private fun shootVideo() {
        val videoFileName = createFile(Attachment.Type.VIDEO, ".mp4")
        parentFragment?.also {
            DocumentReader.startVideoCaptureFragment(parentFragment!!,
                10024,
                videoFileName,
            )
        } ?: DocumentReader.startVideoCapture(activity as Activity, 10024, videoFileName)
        FileResolver.clear()
    }

    /**
     * Call system attachments manager to select video.
     */
    private fun selectVideo() {
        parentFragment?.also {
            DocumentReader.startVideoPicker(parentFragment!!, 10025)
        } ?: DocumentReader.startVideoPicker(activity as Activity, 10025)
        FileResolver.clear()
    }

    /**
     * Call system attachments manager to select audio.
     */
    private fun selectAudio() {
        parentFragment?.also {
            DocumentReader.startAudioPicker(parentFragment!!, 10019)
        } ?: DocumentReader.startAudioPicker(activity as Activity, 10019)
        FileResolver.clear()
    }

    private fun selectOther() {
        // Limited to a single file with directories excluded. The tag and the code 10027 route the
        // result back to this panel.
        val actionBuilder = ActionBuilder(10027, intArrayOf(0)).apply {
            setMultiSelect(false)
            setDirsAllowed(false)
            setTag("FK_ATTACHMENT")
        }
        parentFragment?.also {
            PickInternal.pickFiles(parentFragment!!, actionBuilder)
        } ?: PickInternal.pickFiles(activity as Activity, actionBuilder)
    }

    /**
     * Removes attachment with [attachmentUrlFull].
     * @param attachmentUrlFull attachment URL.
     * @param deleteFile if set to `true`, also tries to remove related file from disk.
     * @return `true` if attachment was removed, `false` otherwise.
     */
    private fun removeAttachment(attachmentUrlFull: String, deleteFile: Boolean): Boolean {
        // Only the first entry whose url equals attachmentUrlFull is removed.
        attachments.iterator().run {
            while (hasNext()) {
                if (attachmentUrlFull == next().attachment().url()) {
                    if (deleteFile) {
                        // A failed file delete shows an error, but the entry is still removed from
                        // the list.
                        if (!FileUtils2.delete(File(filePathProvider.getPath(attachmentUrlFull)))) {
                            Notifier.showProblem(attachmentUrlFull, ResourceUtils.string(R.string.unable_to_delete_item))
                        }
                    }
                    remove()
                    onContentChanged(attachmentUrlFull, FilePathProvider.Change.DELETE)
                    return true
                }
            }
            return false
        }
    }

    /**
     * Update info of selected attachment.
     *
     * @param attachmentUrlFull tag for [PanelAttachments] side.
     * @param attachmentDescription description of attachment.
     * @param attachmentTitle title of attachment.
     */
    private fun updateAttachment(
        attachmentUrlFull: String,
        attachmentDescription: String? = null,
        attachmentTitle: String? = null,
    ) {
        // A null title or description leaves that field untouched, and values are trimmed.
        // Listeners are notified only if at least one field was set.
        attachments.firstOrNull {
            it.attachment().url() == attachmentUrlFull
        }?.also { item ->
            var updated = false
            attachmentTitle?.also {
                item.attachment().setTitle(it.trim())
                updated = true
            }
            attachmentDescription?.also {
                item.attachment().description = it.trim()
                updated = true
            }
            if (updated) {
                onContentChanged(attachmentUrlFull, FilePathProvider.Change.UPDATE)
            }
        }
    }

    /**
     * Add attachment to gallery if it is valid and can be added.
     *
     * @param path     attachment URI.
     * @param fileName attachment name.
     * @param type     attachment type.
     * @param handler  if attachment is new and is added, passes attachment into [handler].
     * @return `true` if validation was successfully passed and item was added, otherwise - `false`.
     */
    private fun validateAndAddAttachment(
        path: String,
        fileName: String,
        type: Attachment.Type,
        handler: ((f: LocalFile) -> Unit)? = null,
    ): Boolean {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "validateAndAddAttachment($path, $fileName, $type, $handler)")
        }

        return try {
            val result = validateNewAttachmentPath(path)
            if (result.valid) {
                // The handler runs before addAttachment, so flags such as isTaken are already set
                // when the ADD change is reported.
                handler?.let {
                    // Invoked before call to any method that calls onContentChanged()
                    it(result.file!!)
                }
                addAttachment(result.relativePath, fileName, type)
            }
            result.valid
        } catch (e: Exception) {
            LogCategory.get().takeIf { it.level().value <= LogLevel.ERROR.value }?.also {
                Logger4.e(e, LogFormatter.format(it, null), "validateAndAddAttachment($path, $fileName, $type, $handler)")
            }
            false
        }
    }

    private fun validateNewAttachmentPath(filePath: String): NewAttachmentValidationResult {
        // Duplicates are detected by comparing stored urls with the provider's relative form of
        // the path, not with the absolute path.
        val relativePath = filePathProvider.relativePath(filePath)
        val file = LocalFile(filePath)

        if (!LocalFiles.exists(file)) {
            LogCategory.get().takeIf { it.level().value <= LogLevel.ERROR.value }?.also {
                TagLogger.logError(
                    null,
                    LogFormatter.format(it, null),
                    "validateNewAttachmentPath($filePath), unable to add a new attachment. File does not exists. (Relative path $relativePath)",
                )
            }
            // An invalid result carries a null file and an empty relative path.
            return NewAttachmentValidationResult(false, null, "")
        }

        // Checks if user already added that file.
        attachments.forEach { item ->
            if (item.attachment().url() == relativePath) {
                Notifier.showMessage(ResourceUtils.string(R.string.attachment_already_exists))
                LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
                    Logger4.d(null, LogFormatter.format(it, null), "File $filePath already attached. Could not add again.")
                }
                return NewAttachmentValidationResult(false, null, "")
            }
        }

        return NewAttachmentValidationResult(true, file, relativePath)
    }

    /**
     * Returns list of files which were picked and copied into the directory for [type].
     */
    private fun getPickedFiles(resultCode: Int, intent: Intent, type: Attachment.Type): List<File> {
        // Picked files are copied into the provider's directory for the given type.
        if (resultCode != Activity.RESULT_OK) {
            return emptyList()
        }
        return try {
            DocumentReader.getSelectedResultAsFiles(
                intent,
                File(filePathProvider.relativePath(type)),
            )
        } catch (e: Exception) {
            LogCategory.get().takeIf { it.level().value <= LogLevel.ERROR.value }?.also {
                Logger4.e(e, LogFormatter.format(it, null), "getPickedFiles($resultCode, $intent, $type)")
            }
            emptyList()
        }
    }

    /**
     * Prepares new pending attachment of [type] and returns path of its temporary file.
     */
    private fun createFile(type: Attachment.Type, ext: String): String {
        // The temporary file keeps the target's file name but lives in the TEMP_V2 directory. For
        // example, a new name ending in x.jpg gives a temporary file <TEMP_V2>/x.jpg.
        return filePathProvider.newName(type, ext).let {
            val file = File(AppDirs.getDirCache(AppDirs.CacheDir.TEMP_V2), FileUtils2.fileName(it))
            pendingAttachment.setFile(file.absolutePath)
            pendingAttachment.setName(it)
            pendingAttachment.file()
        }
    }

    fun addAttachmentFile(file: File, type: Attachment.Type): Boolean {
        // Only the pending name set by createFile is used here; the returned temporary path is
        // not.
        createFile(type, file.extension)

        if (type == Attachment.Type.PHOTO && resizePhotos) {
            onTakenPhotoAdded(file.absolutePath)
        } else {
            FileUtils2.copyFile(
                file,
                File(pendingAttachment.name()),
            )
        }

        val path = pendingAttachment.name()
        val name = FileUtils2.fileName(pendingAttachment.name())
        // The stored type is derived from the target name, not taken from the type argument.
        val fileType = Attachment.Type.fromValue(pendingAttachment.name())
        return validateAndAddAttachment(
            path = path,
            fileName = name,
            type = fileType,
        )
    }

    /**
     * Stores resized copy of image at [imagePath] into pending attachment, including its metadata.
     */
    private fun onTakenPhotoAdded(
        imagePath: String,
    ) {
        // If the bitmap cannot be loaded, no output is written. Otherwise the image metadata is
        // copied onto the resized file.
        BitmapUtils.loadBitmap(File(imagePath), true, 2048, -1)?.also {
            FileOutputStream(pendingAttachment.name()).use { outputStream ->
                outputStream.write(BitmapUtils.compress(it, 80))
            }

            ImageMetadata.load(File(imagePath))?.also { info ->
                ImageMetadata.save(File(pendingAttachment.name()), info)
            }
        }
    }

    /**
     * Adds attachment with specified [relativePath], [fileName] and [type] to [PanelAttachments].
     *
     * @param relativePath attachment relative path.
     * @param fileName     attachment file name.
     * @param type         attachment type.
     */
    private fun addAttachment(relativePath: String, fileName: String, type: Attachment.Type) {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "addAttachment($relativePath, $fileName, $type)")
        }
        // Appended at the end, so the adapter observer scrolls to it after the next update.
        attachments.add(AttachmentMediaItem(
            attachment = Attachment(url = relativePath, name = fileName, type = type),
            fileProvider = filePathProvider,
        ))
        onContentChanged(relativePath, FilePathProvider.Change.ADD)
    }

    /* Internal events handling. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: AttachmentsOnDeleteEvent) {
        removeAttachment(event.attachmentUrlFull, event.deleteFile)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: AttachmentsOnUpdateEvent) {
        updateAttachment(
            attachmentUrlFull = event.updatedAttachment.url(),
            attachmentDescription = event.updatedAttachment.description,
            attachmentTitle = event.updatedAttachment.getTitle(),
        )
    }

    /* Invoked on response from permission dialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PermissionsResult) {
        LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
            Logger4.d(null, LogFormatter.format(it, null), "onEvent($event)")
        }
        // Only the audio permission request is handled. A denial is logged and nothing else
        // happens.
        if (event.requestCode == 105) {
            if (event.isGranted) {
                startAudioRecording()
            } else {
                LogCategory.get().takeIf { it.level().value <= LogLevel.DEBUG.value }?.also {
                    TagLogger.log(null, LogFormatter.format(it, null), "onEvent(${event.requestCode}," +
                        " ${event.permissions.contentToString()})," +
                        " permission not granted",
                    )
                }
            }
        }
    }

    /**
     * These values serve as menu item ids, and handleMenuItem dispatches by value, so they must
     * stay distinct.
     */
    enum class MenuItemType(val value: Long) {
        TAKE_PHOTO(1L),
        SELECT_PHOTO(2L),
        RECORD_AUDIO(3L),
        SELECT_AUDIO(4L),
        SHOOT_VIDEO(5L),
        SELECT_VIDEO(6L),
        SELECT_OTHER(7L),
    }

    /**
     * Used for handling various data set modes.
     */
    enum class Mode(val persistent: Boolean) {
        /**
         * Will **not** show "add attachment" button.
         * Will **not** show "empty" text.
         */
        READ_ONLY(persistent = false),

        /**
         * Will show "add attachment" button.
         * Will show "empty" text if no attachments present.
         */
        READ_ONLY_WITH_ADD(persistent = true),

        /**
         * Will show "add attachment" button.
         * Will show "empty" text if no attachments present.
         */
        EDIT_MODE(persistent = true),

        /**
         * Will show "add attachment" button.
         * Will show "empty" text if no attachments present.
         */
        HYBRID_MODE(persistent = true),
    }

    /**
     * Event used to delete attachment.
     *
     * @property attachmentUrlFull the file URI.
     * @property deleteFile `true` if the actual file should be deleted from file system.
     * @constructor Creates new instance.
     */
    data class AttachmentsOnDeleteEvent(val attachmentUrlFull: String, val deleteFile: Boolean)

    /**
     * Event used to update attachment description or title.
     *
     * @property updatedAttachment the updated attachment.
     * @constructor Creates new instance.
     */
    data class AttachmentsOnUpdateEvent(val updatedAttachment: Attachment)

    /**
     * relativePath is empty and file is null whenever valid is false.
     */
    private data class NewAttachmentValidationResult(val valid: Boolean, val file: LocalFile?, val relativePath: String)
}
