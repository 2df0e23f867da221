package o

import app.BaseTask

/**
 * Task of the tasks queue ([TaskQueue]) run at its turn among the other scheduled tasks: those of
 * a lower [priorityLevel] come first in the queue's order. No part of the app queues one; the
 * queue keeps and reloads them with its file.
 */
class ScheduledTask : BaseTask() {

    private var priorityLevel: Int = 0

    fun priorityLevel(): Int = priorityLevel

    override fun checkParams(): Boolean = true

    override fun getVersion(): Int = 1

    override fun writeObject(w: ByteWriter) {
        w.writeString(description)
        w.writeString(state.name)
        w.writeLong(startTime)
        w.writeInt(priorityLevel)
    }

    override fun readObject(version: Int, r: ByteReader) {
        description = r.readString()
        setState(State.valueOf(r.readString()), notifyStateChanged = false)
        startTime = r.readLong()
        priorityLevel = r.readInt()
    }
}
