package com.dradenia.android.library.core.gui.popupMenu

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import o.AppContext
import o.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A popup menu at a view lists its items; a click on an item runs its action and closes the menu.
 */
@RunWith(RobolectricTestRunner::class)
class LicencePopupMenuTest {

    class HostActivity : BaseActivity() {
        lateinit var anchor: View
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            anchor = View(this)
            setContentView(FrameLayout(this).apply { addView(anchor, 100, 100) })
        }
    }

    @Test
    fun itemActionRunsAndMenuCloses() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var clicked = 0L
        val menu = PopupMenuEx(activity, activity.anchor)
        menu.addItem(1L, "Insert code") { clicked = it.id; true }
        menu.addItem(2L, "Shop") { clicked = it.id; true }
        menu.show()
        shadowOf(Looper.getMainLooper()).idle()

        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertNotNull(popup)
        assertTrue(popup.isShowing)
        val list = popup.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 2000)
        assertEquals(2, list.adapter!!.itemCount)

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2L, clicked)
        assertTrue(!popup.isShowing)
    }

    @Test
    fun rowsOfAMenuWithASubtitleHaveTheTwoLineHeight() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val menu = PopupMenuEx(activity, activity.anchor)
        menu.addItem(1L, "Insert code", "A code from the shop")
        menu.addItem(2L, "Shop")
        menu.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 2000)
        val twoLines = o.ResourceUtils.dimenPx(com.dradenia.android.library.core.R.dimen.component_lists_two_line_height_slim)
        assertEquals(twoLines, list.getChildAt(0).height)
        assertEquals(twoLines, list.getChildAt(1).height)
    }
}
