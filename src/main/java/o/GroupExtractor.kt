package o

/**
 * Runner of a background task as the task's work sees it: it reports the progress of the work
 * ([TaskRunner.updateProgress]) and tells if the work was cancelled.
 */
typealias GroupExtractor = TaskRunner
