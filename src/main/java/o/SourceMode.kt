package o

/** Where a location comes from: the GNSS receiver, a simulation (replay), or not known. */
enum class SourceMode { UNDEFINED, GNSS, SIMULATION }
