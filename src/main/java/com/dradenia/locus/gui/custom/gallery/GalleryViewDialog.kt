/*
 * Shows a list of photo items as swipeable, zoomable pages in a dialog, with a per-photo title, a
 * description and an optional panel of file details. The companion writes the items into a byte
 * array in the argument bundle, and onAttach reads them back together with the title, the start
 * index and the share flag. createDialog2 builds the pager, indicator and dialog, and only it
 * binds the view fields. Page selection and onStart both call updatePageInfo, which sets the texts
 * at once and rebuilds the details panel after a delay. The panel's visibility comes from one
 * boolean preference that the toggle button writes and the refresh reads.
 */
package com.dradenia.locus.gui.custom.gallery

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.views.pageIndicators.LinePageIndicator
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityHost
import o.AnimationUtils
import o.BooleanPref
import o.IntentHelper
import o.FragmentUtils
import o.GuiUtils
import o.IconLoader
import o.NumberParser
import o.ObjectListReader
import o.PhotoItem
import o.PhotoListWriter
import o.PicassoLoader
import o.StringUtils
import o.TextFormatter
import o.ThemeColors
import o.TimeSizeFormatter
import o.ResourceUtils
import o.ViewHelper
import o.ViewPagerWrapper
import o.ZoomImageView
import o.hide
import o.metaRead
import o.show
import o.visible
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import app.Logger4

/**
 * Dialog fragment for displaying the gallery image view.
 */
class GalleryViewDialog : DialogFragmentEx() {

    // EXTRA
    private var shareEnabled = false
    /**
     * Decoded from the "items" bytes; empty when no bytes were given, and then createDialog2
     * returns null and binds no views.
     */
    private lateinit var items: List<PhotoItem>
    private var firstIndex: Int = 0
    /**
     * Dialog title; updatePageInfo also compares each photo's title against it.
     */
    private var title: CharSequence = ""
    /**
     * Set by casting the attach context, so a host that is not an ActivityBase throws
     * ClassCastException here.
     */
    private lateinit var mAct: ActivityBase

    /**
     * Bound only in createDialog2, so reading any of these before a successful createDialog2
     * throws; onStart guards on pager for that reason.
     */
    private lateinit var pager: ViewPagerWrapper
    private lateinit var tvTop: TextView
    private lateinit var tvBottom: TextView
    private lateinit var btnShowExtra: ImageButton
    private lateinit var llPhotoExtra: LinearLayout

    /**
     * Read by the toggle button, by fillPhotoExtra and at dialog creation, so the details panel
     * opens in the last chosen state.
     */
    private var showExtraContent = BooleanPref("KEY_B_GALLERY_VIEW_SHOW_EXTRA_CONTENT", false)

    /**
     * Tablets get the default style and other devices fullscreen; createDialog2 passes the
     * fullscreen case to builder.create.
     */
    override fun getDefaultDisplayStyle(): DisplayStyle {
        return if (NumberParser.isTablet()) {
            DisplayStyle.DEFAULT
        } else {
            DisplayStyle.FULLSCREEN
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAct = context as ActivityBase

        // read data
        val bytes = arguments?.getByteArray("items")
        // Missing arguments or a missing "items" entry both end in an empty list.
        this.items = bytes?.let {
            ObjectListReader(it).read(PhotoItem::class.java)
        } ?: ArrayList()
        this.title = arguments?.getCharSequence("title") ?: ""
        // A missing bundle or key yields 0, the first page.
        this.firstIndex = arguments?.getInt("firstIndex") ?: 0
        this.shareEnabled = arguments?.getBoolean("share") ?: false
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog? {
        // No dialog for an empty list, which leaves the lateinit views unset.
        if (items.isEmpty()) {
            return null
        }

        // prepare root view
        val view = View.inflate(mAct, R.layout.dialog_image_view, null)
        pager = view.findViewById(R.id.view_pager)
        tvTop = view.findViewById(R.id.text_view_top)
        tvBottom = view.findViewById(R.id.text_view_bottom)
        btnShowExtra = view.findViewById(R.id.image_button_show_extra)
        llPhotoExtra = view.findViewById(R.id.linear_layout_photo_extra)

        pager.adapter = ImagePagerAdapter(items)
        val indicator = view.findViewById<LinePageIndicator>(R.id.titles)
        indicator.setViewPager(pager)
        // The page listener is registered after this, so the first page's texts do not come from
        // onPageSelected; onStart fills them.
        pager.currentItem = firstIndex
        // Registered on the indicator once it is attached to the pager; only page selection does
        // work.
        indicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                updatePageInfo(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // configure hide indicator if only image
        if (items.size <= 1) {
            indicator.hide()
        }

        // prepare extra
        btnShowExtra.setOnClickListener {
            // Flips the stored state; updateExtraVisibility saves it and updates icon and panel.
            updateExtraVisibility(!showExtraContent.get())
        }
        // Applies the stored state at creation so the icon and panel match it from the start.
        updateExtraVisibility(showExtraContent.get())

        // return dialog
        val builder = CustomDialog.Builder(mAct, true).apply {
            setTitle(title, R.drawable.ic_photo)
            setView(view)
            if (shareEnabled) {
                setPositiveButton(R.string.share) { _, _, _ ->
                    // share on click
                    val path = items[pager.currentItem].path
                    IntentHelper.viewFile(mAct, File(path))
                    true
                }
                setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER)
            }
        }

        return builder.create(displayStyle == DisplayStyle.FULLSCREEN)
    }

    override fun onStart() {
        super.onStart()
        if (!::pager.isInitialized) {
            return
        }
        // The texts update at once; only the details panel refill waits 250 ms.
        updatePageInfo(pager.currentItem, delayMs = 250L)
    }

    override fun onResume() {
        super.onResume()
        view?.let {
            // Fades in the fragment's root view on each resume.
            ViewHelper.setVisibleAnimated(it, true)
        }
    }

    /**
     * pos comes from pager positions, and the adapter's count equals items.size, so it indexes
     * items directly.
     */
    private fun updatePageInfo(pos: Int, delayMs: Long = 0L) {
        val item = items[pos]

        // set title
        if (StringUtils.hasValue(item.title) && item.title != title) {
            tvTop.show()
            tvTop.text = item.title
        } else {
            tvTop.hide()
        }

        // set description
        if (TextUtils.isEmpty(item.description)) {
            tvBottom.hide()
        } else {
            tvBottom.show()
            // The description goes through dateTimeFormat before display.
            tvBottom.text = TextFormatter.dateTimeFormat(item.description)
        }

        // fill extra values
        GuiUtils.delay(delayMs) {
            fillPhotoExtra(item)
        }
    }

    private fun fillPhotoExtra(item: PhotoItem) {
        // Hides and clears the panel first so no rows from the previous photo stay during the
        // rebuild.
        ViewHelper.setVisibleAnimated(llPhotoExtra, false)
        llPhotoExtra.removeAllViews()

        // basic data
        val tempName = if (item.path.contains(".googleusercontent.com/")) {
            ResourceUtils.getS(R.string.locus_world)
        } else {
            item.path
        }

        // read record date
        val file = File(item.path)
        val meta = file.metaRead()
        // The item's own date is used when positive, otherwise the file metadata's modified time,
        // otherwise 0; for example an item date of 0 with no metadata gives 0, and the "created"
        // row is skipped.
        val dtDate = if (item.date.time > 0L) {
            item.date.time
        } else {
            null
        } ?: meta?.modified
        val timeRecorded = dtDate ?: 0L

        // fill extra data
        llPhotoExtra.apply {
            GuiUtils.addRow(this, R.drawable.ic_file_type_empty, ResourceUtils.getS(R.string.name_of_file),
                tempName).apply {
                setMultiline(true)
                setIconColor(ThemeColors.iconColor)
                setupTextPrim {
                    setTextColor(ThemeColors.textPrimary)
                }
                setupTextSec {
                    setTextColor(ThemeColors.textPrimary)
                }
            }
            if (timeRecorded > 0L) {
                GuiUtils.addRow(this, R.drawable.ic_calendar, ResourceUtils.getS(R.string.created),
                    TimeSizeFormatter.formatDate(timeRecorded,
                        TimeSizeFormatter.DateStyle.FULL, true)).apply {
                    setIconColor(ThemeColors.iconColor)
                    setupTextPrim {
                        setTextColor(ThemeColors.textPrimary)
                    }
                    setupTextSec {
                        setTextColor(ThemeColors.textPrimary)
                    }
                }
            }
            // java.io.File.length returns 0 for a missing file, so no size row appears for remote
            // or absent paths.
            if (file.length() > 0L) {
                GuiUtils.addRow(this, R.drawable.ic_layers, ResourceUtils.getS(R.string.size),
                    TimeSizeFormatter.formatSize(file.length(), 0)).apply {
                    setIconColor(ThemeColors.iconColor)
                    setupTextPrim {
                        setTextColor(ThemeColors.textPrimary)
                    }
                    setupTextSec {
                        setTextColor(ThemeColors.textPrimary)
                    }
                }
            }
        }
        // Shows the rebuilt panel only if the stored state still asks for it.
        ViewHelper.setVisibleAnimated(llPhotoExtra, showExtraContent.get())
    }

    /**
     * Saves the new state, then shows a down arrow when the panel is open and an info icon when it
     * is closed.
     */
    private fun updateExtraVisibility(visible: Boolean) {
        showExtraContent.set(visible)
        if (visible) {
            AnimationUtils.setImageDrawable(btnShowExtra,
                IconLoader.load(R.drawable.ic_arrow_simple_down).tint(
                    ThemeColors.textPrimary).build())
        } else {
            AnimationUtils.setImageDrawable(btnShowExtra,
                IconLoader.load(R.drawable.ic_info_circle_outline).tint(
                    ThemeColors.textPrimary).build())
        }
        llPhotoExtra.visible(visible, AnimationUtils.AnimationType.ALPHA)
    }

    /**
     * Adapter for images
     */
    private class ImagePagerAdapter(private val items: List<PhotoItem>) : PagerAdapter() {

        /**
         * Returns the page view itself as the page key, which isViewFromObject then matches by
         * identity.
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            return createPageView(collection, position)
        }

        override fun getCount(): Int {
            return items.size
        }

        fun createPageView(container: ViewGroup, position: Int): View {
            val v = ZoomImageView(container.context).apply {
                // Zoom is capped at ten times.
                this.maximumScale = 10f
            }

            // Builds a load request for this page's path into the new view and submits it to the
            // shared loader instance.
            val request = PicassoLoader.load(items[position].path, v)
            PicassoLoader.instance().submit(request)

            // The view is added to the container before returning, as PagerAdapter expects;
            // destroyItem removes it again.
            container.addView(v, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams
                .WRAP_CONTENT)
            return v
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    companion object {

        /**
         * Show image view.
         */
        fun show3(
            act: ActivityBase,
            items: List<PhotoItem>,
            title: CharSequence,
            firstIndex: Int
        ) {
            // Same as showWithShare with sharing off.
            showWithShare(act, items, title, firstIndex)
        }

        /**
         * Show image view. Optionally also enable sharing of images.
         */
        fun showWithShare(
            act: ActivityBase,
            items: List<PhotoItem>,
            title: CharSequence,
            firstIndex: Int,
            shareEnabled: Boolean = false
        ) {
            try {
                val d = GalleryViewDialog()
                val bundle = Bundle()

                // write items to output stream and convert to a byte array
                val bos = ByteArrayOutputStream()
                val dos = DataOutputStream(bos)
                // Items are written into a byte buffer so they fit in the Bundle; onAttach reads
                // them back with ObjectListReader, so both formats must match.
                PhotoListWriter.write(items, dos)

                bundle.putByteArray("items", bos.toByteArray())
                bundle.putCharSequence("title", title)
                bundle.putInt("firstIndex", firstIndex)
                bundle.putBoolean("share", shareEnabled)

                d.arguments = bundle
                // Requires act to also be an ActivityHost, or the cast throws ClassCastException.
                FragmentUtils.show(d, act as ActivityHost, "DIALOG_TAG_SHOW_IMAGE")
            } catch (e: IOException) {
                // A write failure is logged and no dialog is shown.
                Logger4.e(e, "show($act, $items, $firstIndex)")
            }
        }
    }
}
