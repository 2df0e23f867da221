package com.dradenia.locus.features.intentHandler

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.StoreActivity
import com.dradenia.locus.gis.core.MainActivityGis
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The store's install referrer broadcast reaches CampaignTrackingReceiver through the manifest; its
 * "ln:" parameters go to the deep-link router, whose store product link opens that store item.
 */
@RunWith(RobolectricTestRunner::class)
class CampaignTrackingReceiverTest {

    @Before
    fun setUp() = removeProjects()

    @After
    fun tearDown() = removeProjects()

    // the main screen leaves a project behind
    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    @Test
    fun referrerLinkOpensItsStoreItem() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the start opened */ }

        // the referrer is encoded once, its parameters once more
        val referrer = Uri.encode("ln:" + Uri.encode("link=https://store.trailbook.example/products/4711"))
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer))
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(app).nextStartedActivity
        assertNotNull("the referrer opened no screen", opened)
        assertEquals(StoreActivity::class.java.name, opened.component!!.className)
        assertEquals(4711L, opened.getLongExtra("item_id", -1L))
    }
}
