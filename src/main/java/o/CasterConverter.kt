package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * Id of stored caster parameters: casters are stored and told apart by their name.
 */
fun NtripCasterParams.getId(): Long = name.hashCode().toLong()

/**
 * Converts stored caster parameters to the [NtripCaster] of the client screen.
 */
object CasterConverter {

    fun toCaster(params: NtripCasterParams): NtripCaster = NtripCaster(params.getId(), params)
}
