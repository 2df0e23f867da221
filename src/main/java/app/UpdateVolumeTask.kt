/*
 * Passes the session's current volume info and the stored long to VolumeInfo.Updater; null volume
 * info throws.
 */
package app

class UpdateVolumeTask(private val session: SessionLambda, private val l: Long) :
    () -> Unit {
    override fun invoke() {
        val updater = VolumeInfo.Updater
        val type = session.getPlaybackState().getVolumeInfo()!!
        updater.update(type as VolumeInfo, l);
    }
}
