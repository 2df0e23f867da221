package o

/**
 * The NTRIP client module; its [name] names the module's screen, the caster list.
 */
class NtripModule private constructor(val name: String) {

    companion object {

        private val module = NtripModule(CasterFragment::class.java.name)

        fun get(): NtripModule = module
    }
}
