/*
 * Pairs a service type with the URL where that service is reached.
 */
package app

data class WslShareService(
    val type: WslServiceType,
    val serviceUrl: String
)
