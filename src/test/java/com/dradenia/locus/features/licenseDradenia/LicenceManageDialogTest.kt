package com.dradenia.locus.features.licenseDradenia

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import common.Resource
import o.AppContext
import o.BaseActivity
import o.LicenseHolder
import o.LicenseViewModel as LicenseModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.licence.LicenseServerStandIn

/**
 * The licence manager dialog asks the licence server about the stored licence; the server (its
 * stand-in) refuses it, so the dialog shows the unlicensed state with the server's reason.
 */
@RunWith(RobolectricTestRunner::class)
class LicenceManageDialogTest {

    class HostActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun refusedLicenceShowsUnlicensedState() {
        AppContext.init(RuntimeEnvironment.getApplication())
        LicenseServerStandIn.start(LicenseServerStandIn.DEFAULT_PORT).use {
            val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            val dialog = ManageLicenseDialog()
            dialog.show(activity.supportFragmentManager, "DIALOG_TAG_MANAGE_LICENSE")
            shadowOf(Looper.getMainLooper()).idle()

            // wait for the answer of the licence server
            val model = ViewModelProvider(dialog as Fragment)[LicenseModel::class.java]
            val end = System.currentTimeMillis() + 10_000
            while (model.license.value.status == Resource.Status.LOADING && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals(Resource.Status.ERROR, model.license.value.status)
            assertEquals(11651, model.license.value.error!!.code)
            val texts = texts(dialog.dialog!!.window!!.decorView)
            assertTrue(texts.toString(), texts.any { it.contains("is not valid") })
            assertTrue(texts.toString(), texts.contains("Close"))
            assertNull(LicenseHolder.get().data)
        }
    }

    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(texts(v.getChildAt(i)))
        return out
    }
}
