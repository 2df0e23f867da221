/*
 * Interface that adds no members of its own to NtripCasterParams.
 */
package o

interface AuthorizationRequired : NtripCasterParams
