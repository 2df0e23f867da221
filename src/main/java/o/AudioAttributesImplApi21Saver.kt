/*
 * Flattens an instance into three values in the order the restorer reads them. The third value is
 * the current maxInit result, frozen at save time.
 */
package o

internal object AudioAttributesImplApi21Saver : Function2<UtilsJsonK.MoshiAdapterDate, AudioAttributesImplApi21, List<Any>> {

    override fun invoke(date: UtilsJsonK.MoshiAdapterDate, api: AudioAttributesImplApi21): List<Any> {
        return listOf(api.write(), api.MediaDescriptionCompat(), api.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`())
    }
}
