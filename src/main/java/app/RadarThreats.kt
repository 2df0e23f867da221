/*
 * Derives one threat level from the highest score among a radar report's threats.
 */
package app

data class RadarThreats(val id: Int, val threats: List<RadarThreat>) {
    val level:ThreatLevel
    private val maxScore: Int

    init {
        // Int.MIN_VALUE marks an empty threat list, which gives level NO.
        maxScore = threats.takeIf { it.isNotEmpty() }?.maxOf { it.score() } ?: Int.MIN_VALUE
        level = when {
            maxScore == Int.MIN_VALUE -> ThreatLevel.NO
            maxScore < 20 -> ThreatLevel.LOW
            else -> ThreatLevel.HIGH
        }
    }

}
