/*
 * A function object that turns a Location2 into text through LocationUtils.format.
 */
package o

internal object LocationTextMapper : Function1<Location2, CharSequence> {
    override operator fun invoke(location: Location2): CharSequence {
        return LocationUtils.format(location)
    }
}
