/*
 * Log tag for the battery-not-low tracker, built once by Probe.tag.
 */
package o

val batteryNotLowTrackerTag: String = Probe.tag("BatteryNotLowTracker")
