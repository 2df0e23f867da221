/*
 * Log tag of the storage-not-low tracker, built once at load.
 */
package common

import o.logTag

val storageNotLowTrackerTag: String = logTag("StorageNotLowTracker")
