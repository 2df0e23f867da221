package o

/**
 * One task of the application's start, run by [InitTaskRunner] within the secondary
 * initialization: its title, its order among the tasks and its work.
 */
abstract class InitTask {

    /** Title of the task, shown while it runs. */
    abstract val titleRes: Int

    /** Order of the task: lower runs first. */
    abstract val priority: Int

    /**
     * Run the task, telling its progress to [progress].
     *
     * @return result of the task
     */
    abstract fun execute(progress: InitTaskRunner.ProgressListener): ErrorResult
}
