/*
 * Routes finish, pause, stop and restart requests for a StabilizedGpsActivity to a TaskRunner,
 * passing the activity, a one-argument action and a completion callback. Each dispatch picks an
 * animated or an immediate variant, and takes the animated one only when animated is true and the
 * activity's lifecycle is non-null. Every stored action checks isAlive first, so an activity that
 * is no longer alive is left alone when its action runs. The other methods forward event handling,
 * flushing and the removal of non-alive tasks to the same runner.
 */
package o

class ActivityActions(scheduler: (() -> Unit) -> Unit) {
  private val runner: TaskRunner = TaskRunner(scheduler)
  private val saveAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.stopAnimated() }

  private val stopMediaAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.stopNow() }

  private val restartAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.restart() }

  private val finishAction: (StabilizedGpsActivity) -> Unit = {
    if (it.isAlive) {
      it.finishNow()
    }
  }

  private val pauseAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.finishNow() }

  private val hideAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.finishAnimated() }

  private val resumeAction: (StabilizedGpsActivity) -> Unit = { if (it.isAlive) it.finishAnimated() }

  /**
   * The animated path calls finishAnimated and the other path calls finishNow, so animated=true
   * with a null lifecycle still ends in finishNow.
   */
  fun dispatchFinish(activity: StabilizedGpsActivity, animated: Boolean = true, onDone: () -> Unit) {
    if (animated && activity.lifecycle != null) {
      perform(activity, resumeAction, onDone)
    } else {
      perform(activity, finishAction, onDone)
    }
  }

  fun dispatchPause(activity: StabilizedGpsActivity, animated: Boolean = true, onDone: () -> Unit) {
    if (animated && activity.lifecycle != null) {
      perform(activity, hideAction, onDone)
    } else {
      perform(activity, pauseAction, onDone)
    }
  }

  fun dispatchStop(activity: StabilizedGpsActivity, animated: Boolean = true, onDone: () -> Unit) {
    if (animated && activity.lifecycle != null) {
      perform(activity, saveAction, onDone)
    } else {
      perform(activity, stopMediaAction, onDone)
    }
  }

  fun dispatchRestart(activity: StabilizedGpsActivity, onDone: () -> Unit) {
    perform(activity, restartAction, onDone)
  }

  fun <T : ActivityTask> perform(task: T, action: (T) -> Unit, onDone: () -> Unit) {
    runner.run(task, action, onDone)
  }

  fun onSelectedTask() {
    val check: (ActivityTask) -> Boolean = { task -> !task.isAlive }
    runner.removeWhere(check)
  }

  fun onEvent(event: Any?) {
    runner.handle(event)
  }

  fun flushEvents() {
    runner.flush()
  }

  fun onEvent() {
    runner.runAll()
    runner.onEvent()
  }
}
