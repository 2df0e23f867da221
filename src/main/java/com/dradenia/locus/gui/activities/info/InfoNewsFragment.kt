/*
 * Shows release news for a range of version codes inside a scroll view that onCreateView returns
 * empty at once. The range comes from arguments made by createArguments; a background thread
 * renders the news into a new layout, then posts it through a Handler to replace the scroll view's
 * content. A "more" button linking to the news URL is added only when the range starts at 1 and
 * ends at the current version code.
 */
package com.dradenia.locus.gui.activities.info

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import common.AppHolder
import o.AppUrls
import common.AppVersion
import o.BaseActivity
import o.IntentHelper
import o.NewsRenderer
import o.ResourceUtils
import o.StringUtils
import o.ViewStyler

class InfoNewsFragment : Fragment() {

    // base activity
    private var activity: BaseActivity? = null

    /**
     * Both bounds stay 0 when no arguments were given.
     */
    private var newsFrom: Int = 0
    private var newsTo: Int = 0

    /**
     * With the current code 42, a range 1..42 is valid and shows the button, while 2..42 or 1..41
     * is not.
     */
    private// consider version code if this is the latest code version
    // otherwise do not provide link to the next pages
    val isFromToCodesValid: Boolean
        get() = this.newsFrom == 1 && this.newsTo == AppVersion.code(AppHolder.getContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // obtain activity reference
        this.activity = getActivity() as BaseActivity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: ScrollView = ViewStyler.scrollView(this.activity)

        root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        // Bundle.getInt returns 0 for a missing key, so absent bounds become 0.
        val args = getArguments()
        if (args != null) {
            this.newsFrom = args.getInt(KEY_NEWS_FROM)
            this.newsTo = args.getInt(KEY_NEWS_TO)
        }

        // The no-argument Handler binds to the looper of the thread running onCreateView, so the
        // posted runnable runs back on that thread.
        val handler = Handler()
        val thread = Thread(object : Runnable {
            override fun run() {
                // Views are built on the worker thread and attached to root only through the
                // handler post.
                val layout = LinearLayout(this@InfoNewsFragment.activity)
                layout.orientation = LinearLayout.VERTICAL
                NewsRenderer.render(this@InfoNewsFragment.activity!!, layout, this@InfoNewsFragment.newsFrom, this@InfoNewsFragment.newsTo)

                // add more button
                val newsURL = AppUrls.news().url()
                // Both a valid full range and a news URL with text are needed for the button.
                if (this@InfoNewsFragment.isFromToCodesValid && StringUtils.hasText(newsURL)) {
                    ViewStyler.addSpacer(layout)

                    val but: Button = View.inflate(this@InfoNewsFragment.activity, R.layout.view_button_outlined, null) as Button
                    but.setText(ResourceUtils.getS(R.string.more) + " ...")
                    but.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            IntentHelper.openUrl(this@InfoNewsFragment.activity!!, newsURL)
                        }
                    })
                    but.setGravity(Gravity.CENTER)
                    // button height computed by a helper looked up by name
                    val buttonHeight = try {
                        // The same reflective helper as elsewhere is called with 48.0f; its
                        // result, truncated by toInt, is used as the button height.
                        Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                                .invoke(null, 48.0f) as Float
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    layout.addView(but, ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight.toInt())
                }

                layout.forceLayout()
                // removeAllViews first, so the scroll view ends up holding only the new layout as
                // its one child.
                handler.post(object : Runnable {
                    override fun run() {
                        root.removeAllViews()
                        root.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                })
            }
        })
        // A new thread is started on each onCreateView call.
        thread.start()

        return root
    }

    companion object {
        // KEYS
        private val KEY_NEWS_FROM = "newsFrom"
        private val KEY_NEWS_TO = "newsTo"


        /**
         * Create arguments for news given by [.newsFrom] and [.newsTo] versions.
         *
         * @param from from news version code
         * @param to to news version code
         *
         * @return bundles with items to identify news from and to
         */
        fun createArguments(from: Int, to: Int): Bundle {
            val args = Bundle()
            // Bounds are clamped: with the current code 42, createArguments(-5, 100) stores 0 and
            // 42. A from of 0 never counts as the full range, which needs 1.
            args.putInt(KEY_NEWS_FROM, Math.max(from, 0))
            args.putInt(KEY_NEWS_TO, Math.min(to, AppVersion.code(AppHolder.getContext())))
            return args
        }
    }

}
