package app

import app.TaskState as ProgressHandler

/**
 * Creates [ProgressHandler.Progress] from [Int] progress.
 */
internal fun createProgressHandler(progress: Int): ProgressHandler.Progress = ProgressHandler.Progress(progress)
