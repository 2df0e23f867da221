package o

import org.greenrobot.eventbus.EventBus
import java.lang.Exception
import app.Logger4
import app.BaseTask as Task
import o.ActionResult as TaskResult
import o.BaseProgressElement as TaskAction

class ActionTask : Task() {
    private var action: TaskAction? = null

    init {
        setState(State.WAITING, notifyStateChanged = false)
        // the queue tells tasks apart by taskId: one of its own, even for tasks made in the same ms
        taskId = "$taskId-${nextId.incrementAndGet()}"
    }

    private var message: CharSequence = ""
    private var restart: Boolean = false
    // the task's stored flag: TasksService removes the task once it ends with success
    var isRemoveOnSuccess: Boolean = false

    // The last progress displayed
    private var lastProgress: Int = 0
    // When the progress was last posted
    private var lastTime: Long = 0L
    private var result: ErrorResult? = null

    // Text about the progress
    var progressText: CharSequence = ""
        private set

    private var tag: String? = null

    /**
     * Must equal the newest layout in readObject. writeObject always writes every field up to the
     * version 6 details string.
     */
    override fun getVersion(): Int
        = 6

    fun getAction(): TaskAction? {
        return action
    }

    fun setAction(action: TaskAction?) {
        // Links the action back to this task before storing it.
        if (action != null) {
            action.task = this
        }
        this.action = action
    }

    fun getMessage(): CharSequence {
        return message
    }

    fun setMessage(message: CharSequence) {
        this.message = message
    }

    fun getProgress(): Int {
        return lastProgress
    }

    fun isRestart(): Boolean {
        return restart
    }

    /**
     * Updates the progress. Updates of the same progress within 250 ms only store the values,
     * unchanged values within 3 s are ignored, any other update is posted as an event.
     */
    fun setProgress(
        progressText: CharSequence = "",
        lastProgress: Int,
        tag: String? = null
    ) {
        val now = System.currentTimeMillis()
        // Example: with progress 40 posted at t=0, a call with 40 at t=100 ms only stores the text
        // and tag. A call with 40 and the same text and tag at t=1 s is dropped. A call with new
        // text at t=1 s posts an event.
        if (this.lastProgress == lastProgress && now - lastTime < 250L) {
            // Store the values without posting an event
            this.progressText = progressText
            this.tag = tag
            return
        }
        if (this.lastProgress == lastProgress && now - lastTime < 3000L &&
            this.progressText == progressText &&
            this.tag == tag) {
            return
        }
        Logger4.i(Logger4.callerTag(-1), "setProgress($lastProgress, $progressText)")
        lastTime = now
        this.lastProgress = lastProgress
        this.progressText = progressText
        this.tag = tag

        EventBus.getDefault().post(FocusTypes.TaskProgress(FocusTypes.TaskProgress.Progress(lastProgress, progressText)))
    }

    override fun checkParams(): Boolean {
        if (this.action == null) {
            Logger4.w("checkParams(), action is not defined, task: $this")
            return false
        }
        return true
    }

    override fun onRemoved() {
        // Pauses silently first, then lets the action release what it holds.
        stop(notifyEventBus = false)
        val action = this.action
        action?.onRemove()
    }

    // Called when this task is being executed
    fun run() {
        if (!isValid()) {
            setState(State.FINISHED_INVALID)
            return
        }
        setState(State.RUNNING)
        try {
            // Sets progress to -1 at the start of each run, normally posting an event.
            setProgress(progressText, -1)
            action!!.paused = false
            val resultNew: TaskResult? = action?.execute()
            // A null result from execute() falls back to executeOld().
            if (resultNew == null) {
                val resultOld = action!!.executeOld()
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.INFO.priority) {
                    Logger4.i(LogFormatter.format(logConfig, null), "execute(), resultOld: $resultOld")
                }
                result = resultOld
                // A stop() during execution has set the action paused, so the state becomes PAUSED
                // rather than finished, though the result is still kept.
                if (action!!.paused) {
                    stop()
                } else if (resultOld.isSuccess) {
                    message = resultOld.message
                    setState(State.FINISHED_SUCCESS)
                } else {
                    // the error's message, or its code when it has none
                    message = resultOld.message.ifEmpty { "${resultOld.code}" }
                    setState(State.FINISHED_FAILED)
                }
            } else {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.INFO.priority) {
                    Logger4.i(LogFormatter.format(logConfig, null), "execute(), resultNew: $resultNew")
                }
                result = resultNew.result
                if (action!!.paused) {
                    stop()
                } else if (resultNew.newState != null) {
                    setState(
                        resultNew.newState,
                        resultNew.newStateReason
                    )
                } else if (resultNew.result.isSuccess) {
                    message = resultNew.result.message
                    setState(State.FINISHED_SUCCESS)
                } else {
                    // the error's message, or its code when it has none
                    message = resultNew.result.message.ifEmpty { "${resultNew.result.code}" }
                    setState(State.FINISHED_FAILED)
                }
            }
        } catch (ex: Exception) {
            Logger4.e(ex, "execute()")
            setState(State.FINISHED_FAILED)
        }
    }

    fun setRestart(restart: Boolean) {
        this.restart = restart
        // Returns to WAITING and advances the queue whatever the restart value is.
        setState(State.WAITING)
        TasksService.notifyTaskQueueChanged()
    }

    /**
     * Pauses this task if it is waiting or running.
     */
    fun stop(progress: Int = 0, notifyEventBus: Boolean = true) {
        // A waiting task is paused without touching the action, so a null action is fine here.
        if (state == State.WAITING) {
            setState(State.PAUSED, progress, notifyEventBus)
            return
        }
        // Finished, invalid or already paused tasks are left unchanged.
        if (state != State.RUNNING) {
            return
        }
        message = ""
        // run() checks this flag after execute() returns.
        action!!.paused = true
        setState(State.PAUSED, progress, notifyEventBus)
        // The queue only moves on when events are sent. onCancel passes false.
        if (notifyEventBus) {
            TasksService.notifyTaskQueueChanged()
        }
    }

    /** The user paused the task while its action ran. */
    val isCancelled: Boolean
        get() = action?.paused == true

    /**
     * Ends the task where its action has finished the job itself (a downloaded item handled at
     * once): [remove] takes it off the queue once it ends.
     */
    fun cancel(remove: Boolean) {
        isRemoveOnSuccess = remove
    }

    /** Puts the task into the state of [statePriority] (2: paused), telling the queue if [notify]. */
    fun finish(statePriority: Int, notify: Boolean) {
        setState(State.values().first { it.priority == statePriority }, notifyStateChanged = notify)
    }

    val isActive: Boolean
        get() {
            val state: State = this.state
            return state == State.WAITING || state == State.RUNNING
        }

    /**
     * Checks the task before the queue runs on: a waiting task that can't run (no action) is
     * marked invalid, so the queue doesn't stop on it.
     */
    fun update(flags: Int, fromUser: Boolean) {
        if (state == State.WAITING && action == null) {
            setState(State.FINISHED_INVALID)
        }
    }

    /**
     * When a paused task resumes on a network connection: 0 never (it is resumed by the user in
     * the tasks list), 1 on any connection, 2 on an unmetered one. No action asks to resume.
     */
    fun pauseBehavior(): Int = 0

    override fun readObject(version: Int, reader: ByteReader) {
        title = reader.readString()
        startTime = reader.readLong()
        description = reader.readString()
        taskId = reader.readString()
        iconRes = Task.getIconRes(reader.readString())
        val stateString = reader.readString()
        val pausedState: State = State.valueOf(stateString)

        // Load the action
        try {
            // writeObject always writes -1 here, so the registry path only applies to data written
            // with a role.
            val role: Int = reader.readInt()
            val actionClass: Class<*>? = TaskActions.actionClassFor(role)
            if (role >= 0) {
                if (actionClass != null) {
                    setAction(SerializableBase.Companion.read(actionClass, reader) as TaskAction?)
                } else {
                    // The object is still consumed when its class is unknown, so the reads that
                    // follow stay in step.
                    SerializableBase.skip(reader)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (version > 0) {
            this.isRemoveOnSuccess = reader.readBoolean()
        }

        if (version >= 2) {
            // Consumes the constant 5 that writeObject writes, and discards it.
            reader.readInt()
        }
        if (version >= 3) {
            val action: String = reader.readString()
            // Try to init the action from this name
            if (!action.isEmpty()) {
                // Try to read the action without a role
                try {
                    // Needs a no-arg constructor on the named class. On failure the object is read
                    // and discarded.
                    val instance = Class.forName(action).newInstance()!!
                    setAction(instance as TaskAction)
                    this.action?.read(reader)
                } catch (e: Exception) {
                    Logger4.w(e, "readObject($version, $reader)")
                    SerializableBase.skip(reader)
                }
            }
        }
        // Data before version 4 has no stored progress, so it is 0.
        val stateProgress = if (version >= 4) reader.readInt() else 0
        if (version >= 5) {
            val remoteString = reader.readString()
            size = IntParser.parseEnum(TaskSize::class.java, remoteString, size) as TaskSize
            endTime = reader.readLong()
        }

        // a task that ran when the queue was stored comes back paused (the stored state was set
        // over the pause, so such a task stayed RUNNING and the queue never ran it again)
        if (pausedState == State.RUNNING) {
            setState(State.PAUSED, notifyStateChanged = false)
        } else {
            setState(pausedState, stateProgress, false)
        }
        if (version >= 6) {
            subtitle = reader.readString()
        }
    }

    override fun writeObject(writer: ByteWriter) {
        writer.writeString(title)
        writer.writeLong(startTime)
        writer.writeString(description)
        writer.writeString(taskId)
        writer.writeString(ResourceUtils.getDrawableName(iconRes))
        writer.writeString(state.name)

        // No registry role, the action is written by its class name below
        writer.writeInt(-1)
        writer.writeBoolean(isRemoveOnSuccess)

        // The action
        writer.writeInt(5)
        if (action == null) {
            writer.writeString("")
        } else {
            writer.writeString(action!!.javaClass.name)
            writer.writeStorable(action as SerializableBase)
        }
        writer.writeInt(stateArg)
        writer.writeString(size.name)
        writer.writeLong(endTime)
        writer.writeString(subtitle)
    }

    private companion object {
        val nextId = java.util.concurrent.atomic.AtomicLong()
    }
}
