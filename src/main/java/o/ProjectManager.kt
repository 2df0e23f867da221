package o

/**
 * The projects manager, under the name most callers use.
 */
typealias ProjectManager = ProjectsManager
