package o

/**
 * Task of the tasks queue ([TaskQueue]) run at its turn among the other scheduled tasks: those of
 * a lower [priorityLevel] come first in the queue's order. No part of the app queues one; the
 * queue keeps and reloads them with its file.
 */
class ScheduledTask : QueueItem("") {

    private var priorityLevel: Int = 0

    fun priorityLevel(): Int = priorityLevel

    override fun getVersion(): Int = 1

    override fun writeObject(w: ByteWriter) {
        super.writeObject(w)
        w.writeInt(priorityLevel)
    }

    override fun readObject(version: Int, r: ByteReader) {
        super.readObject(version, r)
        priorityLevel = r.readInt()
    }
}
