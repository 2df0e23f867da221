package common

/**
 * Built once, when this file's class is first loaded.
 */
val storageNotLowTrackerTag: String = TagUtils.withPrefix("StorageNotLowTracker")
