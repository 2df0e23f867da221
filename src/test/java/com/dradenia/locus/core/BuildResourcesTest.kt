package com.dradenia.locus.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The resources apk that aapt makes from src/main/res is the one Robolectric loads. */
@RunWith(RobolectricTestRunner::class)
class BuildResourcesTest {

    @Test
    fun appResourcesResolve() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("GIS", context.getString(R.string.app_name))
        assertEquals(context.packageName, "com.dradenia.locus.core")
    }
}
