/*
 * Holds one user's identifier, email and three timestamp fields as an immutable value.
 */
package app

data class AsUser(
        val userUid: String,
        val email: String,
        val gdprLocusMapConfirmedAt: Long,
        val gdprLocusGISConfirmedAt: Long,
        val createdAt: Long
)
