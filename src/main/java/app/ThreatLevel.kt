package app

/** Threat level of a rear radar, lowest first (alerts sound when it rises). */
enum class ThreatLevel { NO, LOW, HIGH }
