/*
 * Read-only warning record; as a data class, equality compares all eight fields.
 */
package o

import java.util.UUID

data class Warning(
    val id: UUID,
    val geometry: GeometryType,
    val type: String,
    val icon: String,
    val severity: Severity,
    val zoomLevelFrom: Int,
    val zoomLevelTo: Int,
    val localization: String
)
