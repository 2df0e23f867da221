package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * Events of the event bus about a stored caster.
 */
object CasterEvents {

    /** The caster [params] was added or changed. */
    class Changed(private val params: NtripCasterParams) {
        fun getParams(): NtripCasterParams = params
        override fun toString(): String = "Changed(${params.name})"
    }

    /** The caster [params] was removed. */
    class Removed(private val params: NtripCasterParams) {
        fun getParams(): NtripCasterParams = params
        override fun toString(): String = "Removed(${params.name})"
    }
}
