package com.dradenia.locus.features.guidance.gui.navigateTo

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.NavigationHelper
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppDirs
import o.CachedNavigationTrack
import o.Location2
import o.GnssSourceMode
import o.LocationTracker
import o.MenuAdapter
import o.NavigationTasks
import o.AppContext
import o.ProjectManager
import o.ProjectsManager
import o.Track2
import o.TrackPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The navigate-to screen's recently used tracks (`NavigateToOldFragment`, its second page, over
 * the ".lb" files of `CachedNavigationTrack`): the stored tracks listed by name, the most recently
 * used first, only the 21 newest kept (the older files deleted); a row's "edit" navigates along
 * the stored track (to its last point) though the row holds no points; a file read for the list carries
 * no points while one read to navigate has them, and a track of fewer than two points or without
 * a name is not stored.
 */
@RunWith(RobolectricTestRunner::class)
class RecentNavigationTracksRulesTest {

    private val hour = 3_600_000L
    private val now = System.currentTimeMillis() / 1000 * 1000

    private fun folder(): File = AppDirs.getDirCache(AppDirs.CacheDir.NAV_TRACKS)!!

    private fun track(name: String, points: Int): Track2 = Track2().also { t ->
        t.name = name
        for (i in 0 until points) t.locations.add(Location2(50.0 + i * 0.01, 14.0))
    }

    // stores [name] as the navigation stores a computed track, last used [ago] ms before now
    private fun store(name: String, ago: Long): File {
        val cached = CachedNavigationTrack(6, track(name, 3))
        assertTrue(cached.save())
        assertTrue(cached.file.setLastModified(now - ago))
        Thread.sleep(2) // each save takes the clock's milliseconds as its file name
        return cached.file
    }

    // the screen as the program opens it, on its "recently used" page
    private fun openRecent(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        NavigationHelper.navigateTo(main, 10107, "Point", TrackPoint(50.02, 14.0))
        val nav = Robolectric.buildActivity(NavigateTo::class.java, shadowOf(main).nextStartedActivity).setup().get()
        nav.viewPager.currentItem = 1
        layout(nav)
        val old = nav.supportFragmentManager.fragments.filterIsInstance<NavigateToOldFragment>().single()
        return old.requireView().findViewById(R.id.recycler_view)
    }

    private fun recentTitles(): List<String> =
        (openRecent().adapter as MenuAdapter).items.map { it.title.toString() }

    private fun layout(activity: Activity) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    @After
    fun tearDown() {
        NavigationTasks.stopNavigation()
        folder().listFiles()?.forEach { it.delete() }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun listedByNameMostRecentlyUsedFirst() {
        store("Alpha", 3 * hour)
        store("Beta", 1 * hour)
        store("Gamma", 2 * hour)
        assertEquals(listOf("Beta", "Gamma", "Alpha"), recentTitles())
    }

    @Test
    fun onlyThe21NewestAreKept() {
        // T01 used 23 hours ago ... T23 an hour ago
        val files = (1..23).map { store("T%02d".format(it), (24 - it) * hour) }
        val titles = recentTitles()
        assertEquals((23 downTo 3).map { "T%02d".format(it) }, titles)
        assertFalse(files[0].exists())
        assertFalse(files[1].exists())
        assertTrue(files[2].exists())
        assertEquals(21, folder().listFiles()!!.count { it.name.endsWith(".lb") })
    }

    @Test
    fun listReadHasNoPointsNavigationReadHasThem() {
        val file = store("Route home", hour)
        val listed = CachedNavigationTrack(file, false)
        assertEquals("Route home", listed.name)
        assertNull(listed.track)
        assertFalse(listed.isValid)
        val full = CachedNavigationTrack(file, true)
        assertEquals(listOf(50.0, 50.01, 50.02), full.track.points.map { it.latitude })
        assertTrue(full.isValid)
    }

    @Test
    fun trackOfOnePointOrWithoutNameIsNotStored() {
        assertFalse(CachedNavigationTrack(6, track("Short", 1)).save())
        assertFalse(CachedNavigationTrack(6, track("", 3)).save())
        assertEquals(0, folder().listFiles()?.size ?: 0)
    }

    @Test
    fun editOfARowNavigatesToTheStoredTracksLastPoint() {
        store("Route home", hour)
        val list = openRecent()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)
        // the row's menu button, then "edit" (the menu's second item)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_button_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 800, 2000)
        menu.getChildAt(1).performClick()
        // the task runs on a worker thread
        val until = System.currentTimeMillis() + 15_000L
        while (!AppContext.guidance.isGuiding() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(AppContext.guidance.isGuiding())
        // from 50 N 14 E to the track's last point, 50.02 N: 0.02 degrees of latitude, 2224 m
        assertEquals(2224.0, AppContext.guidance.activeInfo().distance(), 10.0)
    }

    @Test
    fun tapOfARowWhoseFileIsGoneTellsInvalidValue() {
        val file = store("Route home", hour)
        val list = openRecent()
        // the cache is cleared while the list is shown
        assertTrue(file.delete())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the task runs on a worker thread
        val until = System.currentTimeMillis() + 15_000L
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast())
        assertFalse(AppContext.guidance.isGuiding())
    }
}
