package o

import app.BaseTask
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Task of the tasks queue ([TaskQueue]) that runs its [action] (the task's callback) once, in
 * the queue's service (TasksService); it is kept with the queue in its file.
 */
class TrackTask(name: CharSequence, action: BaseAction?) : BaseTask() {

    /** Empty task, filled by [readFrom] when the queue is loaded from its file. */
    constructor() : this("", null)

    /** Work of this task. */
    var action: BaseAction? = action
        private set

    /** `true` to remove the task from the queue once it ends with success. */
    var isRemoveOnSuccess: Boolean = false

    /** Result text (success message or error) after the task ended. */
    var message: CharSequence = ""
        private set

    /** Progress of the running task in percent, -1 when unknown. */
    var progress: Int = -1
        private set

    init {
        // the queue tells tasks apart by taskId: one of its own, even for tasks made in the same ms
        taskId = "$taskId-${nextId.incrementAndGet()}"
        // the name is the task's title in the tasks list; a task needs a description to be valid
        title = name.toString()
        description = name.toString()
        action?.setTask(this)
    }

    /** Icon of the task in the tasks list. */
    var icon: Int = com.dradenia.locus.core.R.drawable.ic_synchronize

    /** Work of this task, which may set a button in the task's row. */
    val actionHandler: BaseAction?
        get() = action

    /** The queue's name of [action]: the task's callback. */
    fun callback(): BaseAction? = action

    /** Waiting or running: not done yet. */
    fun isPending(): Boolean = state == State.WAITING || state == State.RUNNING

    /**
     * Checks the task before the queue runs on: a waiting task that can't run (no action) is
     * marked invalid, so the queue doesn't stop on it.
     */
    fun update(flags: Int, fromUser: Boolean) {
        if (state == State.WAITING && action == null) {
            changeState(State.FINISHED_INVALID)
        }
    }

    /**
     * When a paused task resumes on a network connection: 0 never (it is resumed by the user in
     * the tasks list), 1 on any connection, 2 on an unmetered one. No action asks to resume.
     */
    fun pauseBehavior(): Int = 0

    /** Pauses the task ([paused]) or queues it again. */
    fun setPaused(paused: Boolean) {
        if (paused) {
            action?.paused = true
        } else {
            changeState(State.WAITING)
            TasksService.notifyTaskQueueChanged()
        }
    }

    /** Run the action and set the state from its result. */
    fun execute() {
        val action = this.action
        if (action == null) {
            changeState(State.FINISHED_INVALID)
            return
        }
        changeState(State.RUNNING)
        try {
            action.paused = false
            val newResult = action.execute()
            val result = newResult?.result ?: action.executeOld() ?: ErrorResult.create()
            message = if (result.isSuccess) result.message else result.message.ifEmpty { "${result.code}" }
            when {
                action.paused -> changeState(State.PAUSED)
                newResult?.state != null -> {
                    progress = newResult.progress
                    changeState(newResult.state)
                }
                result.isSuccess -> changeState(State.FINISHED_SUCCESS)
                else -> changeState(State.FINISHED_FAILED)
            }
        } catch (e: Exception) {
            Logger4.e(e, "TrackTask", "execute(), task: $this")
            changeState(State.FINISHED_FAILED)
        }
    }

    /** Progress of the running task: [text] and [percent]. */
    fun setProgress(text: CharSequence, percent: Int) {
        progress = percent
        EventBus.getDefault().post(FocusTypes.TaskProgress(FocusTypes.TaskProgress.Progress(percent, text)))
    }

    internal fun changeState(state: State) {
        setState(state)
        EventBus.getDefault().post(FocusTypes.TaskUpdateEvent(this))
    }

    override fun checkParams(): Boolean = true

    override fun getVersion(): Int = 1

    override fun writeObject(w: ByteWriter) {
        w.writeString(title)
        w.writeString(state.name)
        w.writeLong(startTime)
        w.writeString(description)
        w.writeBoolean(isRemoveOnSuccess)
        val action = this.action
        w.writeString(action?.javaClass?.name ?: "")
        if (action != null) {
            w.writeInt(action.getVersion())
            action.writeObject(w)
        }
    }

    override fun readObject(version: Int, r: ByteReader) {
        title = r.readString()
        setState(State.valueOf(r.readString()), notifyStateChanged = false)
        startTime = r.readLong()
        description = r.readString()
        isRemoveOnSuccess = r.readBoolean()
        val actionClass = r.readString()
        if (actionClass.isNotEmpty()) {
            // the action's class with its no-argument constructor; what follows is its data
            val action = Class.forName(actionClass).newInstance() as BaseAction
            action.readObject(r.readInt(), r)
            this.action = action
            action.setTask(this)
        }
        // a task that ran when the queue was saved waits to be run again
        if (state == State.RUNNING) {
            setState(State.WAITING, notifyStateChanged = false)
        }
    }

    private companion object {
        val nextId = java.util.concurrent.atomic.AtomicLong()
    }
}
