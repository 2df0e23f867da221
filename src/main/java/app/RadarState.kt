package app

/**
 * A radar packet's state: its raw header byte (threat level, with bits 4 to 7 telling the page)
 * and the threats it reports.
 */
class RadarState(private val level: Byte, private val threats: List<RadarThreat>) {

    /** The header byte as received. */
    fun rawLevel(): Byte = level

    fun threats(): List<RadarThreat> = threats

    /** The threat level of the header's bits 0 to 3 (0 none, 1 low, 2 or more high). */
    fun threatLevel(): ThreatLevel = ThreatLevel.values()[(level.toInt() and 0x0F).coerceAtMost(2)]

    override fun toString(): String = "RadarState(level=$level, threats=$threats)"
}
