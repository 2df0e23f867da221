/*
 * A full-screen dialog fragment that shows several photo attachments in a swipeable pager, with a
 * per-page name, a description and a collapsible section of file details. The companion's show
 * method writes the attachment list into a byte array in the fragment arguments, along with the
 * title, first index and share flag, and onAttach reads them back. onCreateDialog builds the
 * views, pager adapter, page indicator and listeners. Each page change calls setView, which fills
 * the texts and then posts bindAttachment to rebuild the detail rows. The lateinit views exist
 * only after onCreateDialog, so onStart checks viewPager before using it.
 */
package o

import common.CustomDialog
import app.ExifReader
import app.Logger4
import androidx.compose.ui.platform.ComposeView as ContentFrame
import androidx.core.view.doOnLayout
import android.text.util.Linkify
import app.LicenseScreen as S08ThemeBase
import o.IntentHelper as FileHelper
import o.ResourceUtils as ResHelper
import o.TransformViewPager as CustomViewPager

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dradenia.android.library.core.gui.views.pageIndicators.CirclePageIndicator
import com.dradenia.locus.core.R
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException

/**
 * Pop-up window to show details info of multiple photos.
 */
open class PhotoPagerDialog : BaseDialogFragment() {

    /**
     * Set to true once composeContent returns true, and never reset; from then on setView hides
     * the description on every page.
     */
    private var hideDescription = false
    /**
     * Initial pager page taken from the arguments; it is not checked against the size of
     * attachments here.
     */
    private var firstIndex: Int = 0
    override var title: CharSequence = ""
    /**
     * When true, onCreateDialog adds the share and cancel buttons; otherwise the dialog has no
     * buttons.
     */
    private var showShare: Boolean = false

    // store attached data
    lateinit var attachments: List<Attachment>

    // main ViewPager with photos
    private lateinit var viewPager: CustomViewPager

    // vertical main top and bottom text
    private lateinit var topText: TextView
    private lateinit var bottomText: TextView

    // expand button and layout
    private var expanded: Boolean = false
    /**
     * Toggles extraLayout; it stays hidden until bindAttachment finds at least one detail row.
     */
    private lateinit var expandButton: ImageButton
    private lateinit var extraLayout: LinearLayout

    /**
     * Default style is fullscreen.
     */
    override fun getDialogMode(): BaseDialogFragment.DialogMode {
        return BaseDialogFragment.DialogMode.FULLSCREEN
    }

    /**
     * Runs before onCreateDialog, so attachments is always set by the time the dialog is built.
     * Missing arguments fall back to an empty list, an empty title, index 0 and no share.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // load main photos
        val items = arguments?.getByteArray("items")?.let {
            // Reads the bytes written by SerializableBase.write in show, rebuilding the list as
            // Attachment objects.
            ByteReader(it).readList(Attachment::class.java)
        }
        attachments = items ?: ArrayList()
        // get title
        title = arguments?.getCharSequence("title") ?: ""
        // get first index
        firstIndex = arguments?.getInt("firstIndex") ?: 0
        // load share information
        showShare = arguments?.getBoolean("share") ?: false
    }

    /**
     * Builds the dialog only when there is something to show; the views assigned here are the
     * lateinit fields used later by setView and bindAttachment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // first of all we must have at least one photo, otherwise we
        // have nothing to show
        if (attachments.isEmpty()) {
            // An empty list, including one from missing "items" bytes, yields no dialog: the
            // fragment dismisses itself (onCreateDialog may not return null).
            return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        }

        // inflate view from layout
        val view = View.inflate(
            requireContext(), R.layout.dialog_image_view, null
        )

        // load text fields
        viewPager = view.findViewById(R.id.view_pager)
        topText = view.findViewById(R.id.text_view_top)
        bottomText = view.findViewById(R.id.text_view_bottom)

        // load expand button and section
        expandButton = view.findViewById(R.id.image_button_show_extra)
        extraLayout = view.findViewById(R.id.linear_layout_photo_extra)

        // CONTENT REGION /////////////////////////////////////////////////////
        val contentViewphElementsQueue = view.findViewById<ContentFrame>(R.id.action_content)
        // The composable block runs on each recomposition; whenever composeContent returns true it
        // sets hideDescription and redraws the current page so its description disappears.
        contentViewphElementsQueue.setContent {
            S08ThemeBase {
                // draw content region
                if (composeContent()) {
                    hideDescription = true

                    // show current page again
                    setView(viewPager.currentItem)
                }
            }
        }

        // PAGER ELEMENTS /////////////////////////////////////////////////////

        // set exist attachments
        viewPager.adapter = PhotoPagerAdapter(attachments)

        // attach page indicator
        val pageIndicator = view.findViewById<CirclePageIndicator>(R.id.titles)
        // The page count is passed explicitly, so the indicator shows one dot per attachment.
        pageIndicator.setViewPager(viewPager, attachments.size)

        // set first page
        viewPager.currentItem = firstIndex

        // register listener for page changes
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Called only for later page changes, not for the first page set before the listener
            // was registered; onStart binds that one.
            override fun onPageSelected(position: Int) {

                // show page
                setView(position)
            }
        })

        // hide page indicator if there are only 1 page
        if (attachments.size <= 1) {
            // A single photo needs no dots.
            pageIndicator.hide()
        }

        // EXTRA INFO /////////////////////////////////////////////////////////

        // listen for expand button click
        expandButton.setOnClickListener { applyExpanded(!expanded) }
        // Applies the initial collapsed state (expanded starts false) to the button icon and the
        // extra layout.
        applyExpanded(expanded)

        // Hidden until bindAttachment finds detail rows for the shown page.
        expandButton.hide()

        val dialogBuilder = CustomDialog.Builder(requireActivity(), true)
        dialogBuilder.setTitle(title, R.drawable.ic_photo)
        dialogBuilder.setView(view)
        // Share opens the current photo through shareImage; cancel uses NO_ACTION, so it does
        // nothing beyond what CustomDialog does.
        if (showShare) {
            dialogBuilder.setPositiveButton(R.string.share, ::shareImage)
            dialogBuilder.setNegativeButton(R.string.cancel, CustomDialog.NO_ACTION)
        }

        // The flag passed to create is true only in FULLSCREEN mode, which getDialogMode always
        // returns here unless a subclass overrides it.
        return dialogBuilder.create(getCurrentDialogMode() == BaseDialogFragment.DialogMode.FULLSCREEN)
    }

    /**
     * Acts on whichever page is current when the button is pressed and passes its path to
     * FileHelper.viewFile.
     */
    private fun shareImage(dialog: CustomDialog?, view: View?, i: Int): Boolean {
        val attachment = attachments[viewPager.currentItem]
        FileHelper.viewFile(requireActivity(), File(attachment.getPath()))
        return true
    }

    /**
     * Hook for subclasses to draw into the content region. Returning true hides all descriptions;
     * this base version draws nothing and returns false.
     */
    @Composable
    open fun composeContent() : Boolean {
        return false
    }

    /**
     * Binds the first page's details after a 250 ms delay, while page changes bind them at once.
     */
    override fun onStart() {
        super.onStart()

        // no pager when the dialog was dismissed for lack of photos
        if (!::viewPager.isInitialized) {
            return
        }

        // load current page
        setView(viewPager.currentItem, 250)
    }

    /**
     * Shows the fragment's view, if any, each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        view?.let {
            ViewVisibility.show(it, true)
        }
    }

    /**
     * Show selected page.
     *
     * @param index index of page to show
     * @param delay show delay
     */
    private fun setView(index: Int, delay: Long = 0L) {
        // The index must be a valid page; both callers pass a pager position.
        val attachment = attachments[index]

        // prepare title
        val hasTitle = StringUtils.isNotEmpty(attachment.name) && attachment.name != title
        // The name is shown only if it is non-empty and differs from the dialog title, so a photo
        // named "Trip" in a dialog titled "Trip" gets no top text.
        if (hasTitle) {
            topText.show()
            topText.text = attachment.name
        } else {
            topText.hide()
        }

        // prepare description
        val hasDescription = !hideDescription && !TextUtils.isEmpty(attachment.description)
        if (hasDescription) {
            bottomText.show()
            bottomText.text = attachment.description
            // Turns web addresses, email addresses, phone numbers and map addresses in the
            // description into links.
            Linkify.addLinks(bottomText, Linkify.ALL)
        } else {
            bottomText.hide()
        }

        // fill extra info after delay
        UiHandler.postDelayed(delay) {
            // Even with zero delay the binding is posted, not run inline. Each run clears the
            // detail layout first, so rapid page changes do not pile up rows.
            bindAttachment(attachment)
        }
    }

    private fun bindAttachment(attachment: Attachment) {
        // The extra section is collapsed and cleared each time a page is bound, before rows are added.
        ViewVisibility.show(extraLayout, false)
        extraLayout.removeAllViews()

        // file path
        var v = attachment.getPath()
        // Paths containing any of these three substrings get no file-name row; the date and size
        // rows are still checked.
        if (v.contains(".googleusercontent.com/")) {
            v = ""
        } else if (v.contains("commons.wikimedia.org/wiki/")) {
            v = ""
        } else if (v.contains("lomedia-")) {
            v = ""
        }
        if (!StringUtils.isEmpty(v)) {
            val row = InfoRows.create(
                container = extraLayout,
                icon = R.drawable.ic_file_type_empty,
                caption = ResHelper.getString(R.string.name_of_file),
                text = v,
                onClick = {
                    FileHelper.viewFile(requireContext(), File(attachment.getPath()))
                })

            // Multiline lets long paths wrap instead of being cut off.
            row.setMultiline(true)
            row.setIconColor(ThemeColors.accent())
            row.setupTextPrim {
                it.setTextColor(ThemeColors.accent())
            }
            row.setupTextSec {
                it.setTextColor(ThemeColors.accent())
            }
        }

        // created timestamp
        val file = File(attachment.getPath())
        // If ExifReader cannot be created for the file, the failure is swallowed and ei is null,
        // so EXIF gives no date.
        val ei = runCatching { ExifReader(file) }.getOrNull()
        // A positive created value wins; otherwise the EXIF capture time is used, and otherwise 0.
        // For example, created 0 with no readable EXIF gives 0, and no date row is added.
        val timestamp = attachment.created
            .takeIf { it > 0 }
            ?: ei?.takenAt()
            ?: 0L

        if (timestamp > 0) {
            val row = InfoRows.create(
                container = extraLayout,
                icon = R.drawable.ic_calendar,
                caption = ResHelper.getString(R.string.created),
                text = TextFormatter2.formatDate(
                    timestamp
                )
            )

            row.setIconColor(ThemeColors.accent())
            row.setupTextPrim {
                it.setTextColor(ThemeColors.accent())
            }
            row.setupTextSec {
                it.setTextColor(ThemeColors.accent())
            }
        }

        // file size
        if (file.length() > 0) {
            // File.length returns 0 for a missing file, so paths that are not local files get no
            // size row.
            val row = InfoRows.create(
                container = extraLayout,
                icon = R.drawable.ic_layers,
                caption = ResHelper.getString(R.string.size),
                text = android.text.format.Formatter.formatFileSize(requireContext(), file.length())
            )

            row.setIconColor(ThemeColors.accent())
            row.setupTextPrim {
                it.setTextColor(ThemeColors.accent())
            }
            row.setupTextSec {
                it.setTextColor(ThemeColors.accent())
            }
        }

        // show expand button if there are some extra fields
        expandButton.show(extraLayout.childCount > 0)
    }

    /**
     * Stores the state and swaps the icon: a down arrow when expanded, an info outline when
     * collapsed. The section fades in or out with an alpha animation.
     */
    private fun applyExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (expanded) {
            expandButton.setImageDrawable(IconLoader.INSTANCE.load(R.drawable.ic_arrow_simple_down).tint(ThemeColors.accent()).drawable)
        } else {
            expandButton.setImageDrawable(IconLoader.INSTANCE.load(R.drawable.ic_info_outline).tint(ThemeColors.accent()).drawable)
        }
        extraLayout.setVisible(expanded, ViewAnimation.Type.ALPHA)
    }

    /**
     * Adapter for paged photos of the dialog.
     */
    private class PhotoPagerAdapter(
        private val items: List<Attachment>) : PagerAdapter() {

        /**
         * @inheritdoc
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The returned key is the page view itself, which isViewFromObject compares by
            // identity.
            return createPhoto(container, position)
        }

        /**
         * @inheritdoc
         */
        override fun getCount(): Int {
            return items.size
        }

        /**
         * @inheritdoc
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key is the view added in createPhoto, so removing it undoes instantiateItem.
            container.removeView(obj as View)
        }

        /**
         * @inheritdoc
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Builds a zoomable image for one page, adds it to the pager and returns it as the page
         * key.
         */
        fun createPhoto(group: ViewGroup, position: Int):  View{
            val imageView: ZoomImageView = ZoomImageView(group.context).apply {
                setBackgroundColor(ThemeColors.backgroundColor())
                // allow big scale for photo
                maximumScale = 20.0f
            }

            val view: View = imageView
            // load photo
            view.doOnLayout {
                // Loading starts only after the view has been laid out, so the loader sees the
                // view's real size.
                ImageLoader.getInstance().load(ImageLoader.load(items[position].getPath(), imageView))
            }

            // Replaces the view's default double-tap handling: below 3x it zooms to 3x around the
            // tap point, otherwise it returns to the minimum scale. For example, a tap at 1.0 goes
            // to 3.0, and a tap at 5.0 goes back to the minimum.
            imageView.attacher.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
                override fun onDoubleTap(ev: MotionEvent): Boolean {
                    val attacher = imageView.attacher
                    try {
                        val scale = attacher.currentScale
                        val x = ev.x
                        val y = ev.y
                        if (scale < 3.0f) {
                            attacher.zoomTo(3.0f, x, y, true)
                        } else {
                            attacher.zoomTo(attacher.minScale, x, y, true)
                        }
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        // ignored, zoom stays unchanged
                    }

                    // The double tap is always consumed, even when zooming failed and was ignored.
                    return true
                }

                // Returning false leaves these gestures unhandled by this listener.
                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    return false
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    return false
                }
            })
            // add prepared view
            group.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return view
        }
    }

    /**
     * Builds the fragment and its arguments; the keys written here must match those read in
     * onAttach.
     */
    companion object {

        /**
         * Shows dialog within given activity.
         *
         * @param activity parent activity
         * @param items       data block fo images
         * @param title       title for the dialog
         * @param firstIndex  index of first photo with data to show
         */
        fun show(activity: CustomActivity, items: List<Attachment>, title: CharSequence, firstIndex: Int, share: Boolean = false) {
            // An IOException from serializing the list is logged and no dialog is shown.
            try {
                val dialog = PhotoPagerDialog()

                // set arguments
                val args = Bundle()
                run {
                    val baos = ByteArrayOutputStream()
                    val dos = DataOutputStream(baos)
                    SerializableBase.write(items, dos)
                    // The whole serialized list is stored as one byte array under "items".
                    args.putByteArray("items", baos.toByteArray())
                    args.putCharSequence("title", title)
                    args.putInt("firstIndex", firstIndex)
                    args.putBoolean("share", share)
                }
                dialog.arguments = args

                // show dialog
                dialog.show(activity.supportFragmentManager, "DIALOG_TAG_SHOW_IMAGE")
            } catch (e: IOException) {
                // The log message includes the activity, the items and the first index.
                Logger4.e(e, "show($activity, $items, $firstIndex)")
            }

        }

        /**
         * Same as show, with sharing turned off.
         */
        fun showFrom(activity: CustomActivity, items: List<Attachment>, title: CharSequence, firstIndex: Int) {
            show(activity, items, title, firstIndex)
        }
    }
}
