package o

/**
 * Takes heart rates (beats per minute) that other apps sent ([NodeWriter.readHeartRate] gives
 * the most recent fresh one).
 */
fun interface HeartRateReceiver {

    fun read(bpm: Int)
}
