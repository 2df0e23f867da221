/*
 * Log tag built once by Probe.tag from the string BrdcstRcvrCnstrntTrckr.
 */
package o

val broadcastReceiverTrackerTag: String = Probe.tag("BrdcstRcvrCnstrntTrckr")
