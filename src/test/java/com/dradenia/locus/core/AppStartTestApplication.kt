package com.dradenia.locus.core

import app.AppInitializer
import app.InitProcess
import app.StartupPage
import app.WaypointActions
import java.io.File

/**
 * Application of the tests of the start: a concrete [MainApplication] made as the program's own
 * application makes it, with an initializer that shows the loading page and a secondary
 * initialization that creates [requiredDirectories] under the root folder.
 */
open class AppStartTestApplication : MainApplication() {

    override fun onAppStart() {
        super.onAppStart()

        // start the secondary initialization once no other start page is required
        val initializer = AppInitializer.current ?: return
        if (initializer.maySecondaryInitializeStart()) {
            initializer.ensureSecondaryStarted()
        }
    }

    override fun createAppComponent(): WaypointActions = WaypointActions()

    override fun createAppInitializer(): AppInitializer = object : AppInitializer(this@AppStartTestApplication) {

        override val pages: List<StartupPage> = listOf(StartupPage.Loading)

        override fun createSecondaryInitializer(): InitProcess = getInitProcess()
    }

    override fun createInitProcess(): InitProcess =
            object : InitProcess(listOf(Step { createRequiredDirectories() })) {
                override fun onFinished(state: State) {
                    AppInitializer.current?.onInitializeSecondaryDone(state, null)
                }
            }

    private fun createRequiredDirectories(): Boolean {
        val root = getRootDir() ?: return false
        return requiredDirectories.all { path ->
            val dir = File(root, path)
            dir.isDirectory || dir.mkdirs()
        }
    }

    companion object {
        /** Folders created by the secondary initialization, relative to the root folder. */
        val requiredDirectories = arrayOf("data/", "data/config/", "logs/", "projects/")
    }
}
