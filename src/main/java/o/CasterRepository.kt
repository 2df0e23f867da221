package o

/**
 * The stored NTRIP casters (the caster parameters of the NTRIP settings).
 */
object CasterRepository {

    fun loadAll(): List<NtripCaster> = NtripSettings.listOfNtripClientParams.map { CasterConverter.toCaster(it) }
}
