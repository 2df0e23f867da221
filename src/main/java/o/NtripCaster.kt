package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * Parameters a caster is connected with (the stored [NtripCasterParams]).
 */
typealias CasterConfig = NtripCasterParams

/**
 * A stored NTRIP caster as the client screen lists it: its id and the parameters it connects with.
 */
data class NtripCaster(private val id: Long, private val config: CasterConfig) {

    fun getId(): Long = id

    fun getConfig(): CasterConfig = config
}
