package o

/**
 * Editor of one NTRIP caster's parameters ([NtripEditParamsScreen]), for a new caster or one
 * stored under its name.
 */
object CasterEditFragment {

    /** Edit a new caster. */
    fun open(activity: MainActivity) {
        NtripEditParamsScreen.show(activity)
    }

    /** Edit the stored caster [name]. */
    fun edit(activity: MainActivity, name: String) {
        NtripEditParamsScreen.show(activity, name)
    }
}
