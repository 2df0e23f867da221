package app

/**
 * Creates [ProgressHandler.Progress] from [Int] progress.
 */
internal fun createProgressHandler(progress: Int): ProgressHandler.Progress = ProgressHandler.Progress(progress)
