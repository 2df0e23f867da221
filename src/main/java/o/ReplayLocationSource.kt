/*
 * Feeds the GNSS listener with simulated fixes taken from a recorded track, one per second on a
 * background coroutine that onStart launches and onStop cancels. replay picks one strategy:
 * sampling by the elapsed share of the recorded duration, sampling by distance covered at the
 * activity's average speed, or stepping through the stored points in a loop. Before each emit it
 * reports a fix with updateFixState and stamps the location with provider "gps" and the current
 * time.
 */
package o

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ReplayLocationSource(val track: TrackRecord) : GnssLocationListener() {

    private var job: Job? = null

    override val sourceMode: GnssSourceMode = GnssSourceMode.SIMULATION

    override fun onStart(context: Context): Boolean {
        // The scope has its own SupervisorJob, so the loop is bound to no caller; the stored job
        // is what lets onStop end it.
        job = CoroutineScope(SupervisorJob(null) + Dispatchers.Default).launch {
            replay(this, context)
        }
        return true
    }

    private suspend fun replay(scope: CoroutineScope, context: Context) {
        try {
            val totalDistance = track.statistics.totalDistance
            val totalTime = track.statistics.totalDuration
            if (totalTime > 0) {
                // Replay by elapsed share of the recorded duration
                val start = System.currentTimeMillis()
                while (scope.isActive) {
                    delay(1000)
                    updateFixState(fixed = true, updateTimer = false)
                    val p2 =
                        TrackInterpolator.sampleAtTime(track, (System.currentTimeMillis() - start).toDouble() / totalTime)
                    p2?.let {
                        it.provider = "gps"
                        it.time = System.currentTimeMillis()
                        emit(it)
                    }
                }
                return
            }
            if (track.mode != 0) {
                // No duration recorded: estimate progress from the activity's average speed
                val averageSpeed = ActivityType.fromId(track.mode).averageSpeed
                val start = System.currentTimeMillis()
                while (scope.isActive) {
                    delay(1000)
                    updateFixState(fixed = true, updateTimer = false)
                    val time = ((System.currentTimeMillis() - start).toDouble()) / 1000
                    // The share is elapsed seconds times averageSpeed over totalDistance; for
                    // example 100 s at 2 per second over 1000 gives 0.2.
                    val p = TrackInterpolator.sampleAtDistance(track, time * averageSpeed / totalDistance)
                    p?.let {
                        it.provider = "gps"
                        it.time = System.currentTimeMillis()
                        emit(it)
                    }
                }
                return
            }
            // Otherwise step through the points one per second, wrapping around at the end
            var i = 0
            while (scope.isActive) {
                delay(1000)
                updateFixState(fixed = true, updateTimer = false)
                // The index wraps back to 0 before it is read, so replay restarts at the first
                // point after the last.
                if (i >= track.pointsCount()) {
                    i = 0
                }
                val p = Location2(track.points[i] as Location2)
                p.provider = "gps"
                p.time = System.currentTimeMillis()
                emit(p)
                i++
            }
        } catch (e: Exception) {
            // This catches every Exception, including the cancellation that delay throws when
            // onStop cancels the job, and ends the replay.
            ErrorReporter.report(e, "startPrivate($context)")
        }
    }

    override fun onStop() {
        job?.cancel()
    }

}
