package com.dradenia.locus.core

import app.AppInitializer
import app.InitProcess
import o.GisApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The application starts: its initializer runs and the secondary initialization makes the folders. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartInitializesAndCreatesRequiredFolders() {
        val app = RuntimeEnvironment.getApplication() as GisApplication

        // primary initialization ran on start
        val initializer = AppInitializer.current!!
        assertTrue(initializer.isInitialized)

        // secondary initialization runs in the background: wait for its end
        val process = app.getInitProcess()
        val end = System.currentTimeMillis() + 10_000
        while (process.getState() == InitProcess.State.RUNNING && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertEquals(InitProcess.State.FINISHED_OK, process.getState())
        assertTrue(app.isInitFinishedOk())
        assertTrue(initializer.isSecondaryFinishedOk)

        val root = app.getRootDir()!!
        for (path in app.definition.requiredDirectories) {
            assertTrue(path, File(root, path).isDirectory)
        }
    }
}
