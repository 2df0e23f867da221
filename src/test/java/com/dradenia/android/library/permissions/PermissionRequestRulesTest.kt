package com.dradenia.android.library.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.PermissionFlags
import util.PermissionsResult

/**
 * How a permission request (PermissionsFragment) asks and answers: only the permissions not held
 * are asked; a permission still refused is one to explain (the system offers a rationale) or one
 * refused for good; an answer to another request is not taken; a negative request code is
 * answered refused and a permission the manifest does not declare is not asked at all.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionRequestRulesTest {

    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val results = ArrayList<PermissionsResult>()
    private lateinit var activity: FragmentActivity

    @Subscribe
    fun onResult(result: PermissionsResult) {
        results.add(result)
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        PermissionFlags.rationaleEnabled = true
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fragment() = activity.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_PERMISSIONS")

    /** The user answers the system question that was asked last with [grant]. */
    private fun answer(vararg grant: String) {
        val asked = shadowOf(activity).lastRequestedPermission!!
        app.grantPermissions(*grant)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            asked.requestedPermissions.map {
                if (it in grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }.toIntArray())
        idle()
    }

    @Test
    fun onlyThePermissionsNotHeldAreAsked() {
        app.grantPermissions(fine)
        app.denyPermissions(coarse)

        PermissionsFragment.request(activity, arrayOf(fine, coarse), 5)
        idle()
        assertArrayEquals(arrayOf(coarse), shadowOf(activity).lastRequestedPermission!!.requestedPermissions)
        assertTrue(results.isEmpty())

        answer(coarse)
        assertEquals(1, results.size)
        assertEquals(5, results[0].requestCode)
        assertArrayEquals(arrayOf(fine, coarse), results[0].permissions)
        assertTrue(results[0].isGranted)
        assertNull(fragment())
    }

    @Test
    fun aRefusalIsToExplainWhileTheSystemOffersARationaleElseForGood() {
        app.denyPermissions(fine)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(fine, true)

        PermissionsFragment.request(activity, arrayOf(fine), 6)
        idle()
        answer()
        assertFalse(results[0].isGranted)
        assertArrayEquals(arrayOf(fine), results[0].rationalePermissions)
        assertEquals(0, results[0].permanentlyDeniedPermissions.size)

        // with rationales switched off the same refusal is for good
        PermissionFlags.rationaleEnabled = false
        PermissionsFragment.request(activity, arrayOf(fine), 7)
        idle()
        answer()
        assertEquals(7, results[1].requestCode)
        assertEquals(0, results[1].rationalePermissions.size)
        assertArrayEquals(arrayOf(fine), results[1].permanentlyDeniedPermissions)
    }

    @Test
    fun anAnswerToAnotherRequestIsNotTaken() {
        app.denyPermissions(fine)
        PermissionsFragment.request(activity, arrayOf(fine), 8)
        idle()
        val request = fragment()!!
        app.grantPermissions(fine)

        request.onRequestPermissionsResult(99, arrayOf(fine), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(results.isEmpty())
        assertNotNull(fragment())

        answer(fine)
        assertEquals(1, results.size)
        assertTrue(results[0].isGranted)
    }

    @Test
    fun aNegativeRequestCodeIsAnsweredRefusedWithoutAsking() {
        app.grantPermissions(fine)
        PermissionsFragment.request(activity, arrayOf(fine), -5)
        idle()

        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(1, results.size)
        assertEquals(-5, results[0].requestCode)
        assertFalse(results[0].isGranted)
        assertArrayEquals(arrayOf(fine), results[0].permissions)
        assertNull(fragment())
    }

    @Test
    fun aPermissionTheManifestLacksIsNotAsked() {
        app.denyPermissions(Manifest.permission.CAMERA)
        val refused = try {
            PermissionsFragment.request(activity, arrayOf(Manifest.permission.CAMERA), 9)
            idle()
            null
        } catch (e: IllegalArgumentException) {
            e
        }
        assertNotNull(refused)
        assertTrue(refused!!.message!!.contains(Manifest.permission.CAMERA))
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(results.isEmpty())
    }
}
