package com.dradenia.android.library.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.PermissionsResult

/**
 * The permissions page asks for the location permission from the main screen: granted, it answers
 * at once; denied by the user in the system dialog, it reports the permission refused.
 */
@RunWith(RobolectricTestRunner::class)
class FirstStartPermissionsTest {

    private val results = ArrayList<PermissionsResult>()

    @Subscribe
    fun onResult(result: PermissionsResult) {
        results.add(result)
    }

    @Test
    fun locationPermissionAskedGrantedAndDenied() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        EventBus.getDefault().register(this)
        try {
            // granted: no question, the answer comes at once
            app.grantPermissions(*location)
            PermissionsFragment.request(main, location, 21)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, results.size)
            assertEquals(21, results[0].requestCode)
            assertTrue(results[0].isGranted)
            assertNull(main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_PERMISSIONS"))

            // denied: the system question is asked and the user refuses
            app.denyPermissions(*location)
            PermissionsFragment.request(main, location, 22)
            shadowOf(Looper.getMainLooper()).idle()
            val asked = shadowOf(main).lastRequestedPermission!!
            assertArrayEquals(location, asked.requestedPermissions)
            main.onRequestPermissionsResult(asked.requestCode, location,
                intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, results.size)
            assertEquals(22, results[1].requestCode)
            assertArrayEquals(location, results[1].permanentlyDeniedPermissions)
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }
}
