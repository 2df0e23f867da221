/*
 * Fills a SystemUpdateInfo from a ShortTransform and shared state. The public write dispatches on
 * the runtime type of params and leaves any other PictureInPictureParams untouched. The private
 * write then branches on info.type(): the primary field id gets a formatted value or is cleared,
 * the secondary id gets the current data, and any other type is left as is.
 */
package o

/**
 * Utility object for [PictureInPictureParams].
 */
object CompletionInfo {

    /**
     * Update [PictureInPictureParams] according to given [ShortTransform].
     * @param params [PictureInPictureParams] to update
     * @param target [ShortTransform] that defines the values
     */
    fun write(
        params: PictureInPictureParams<*>,
        target: ShortTransform,
        force: Boolean = false
    ) = when (params) {
        is SystemUpdateInfo -> write(params, target)
        else -> {
        }
    }

    // write SystemUpdateInfo
    private fun write(info: SystemUpdateInfo, target: ShortTransform) {
        when (info.type()) {
            FieldTypes.primary().id() -> {
                val newTask = CrashEndState.get().lastValue()
                // A null value, a disabled target or an unapplied target each clears info instead
                // of leaving an earlier value in place.
                if (newTask != null &&
                    target.isEnabled() &&
                    target.isApplied()
                ) {
                    SystemUpdateInfoUpdater.setValue(
                        info,
                        0.0,
                        downloadDerivedInfo.format(
                            newTask,
                            target.formatting().unit(),
                            target.formatting().precision(),
                            false
                        ).toString()
                    )
                } else
                    SystemUpdateInfoUpdater.clear(info)
            }
            FieldTypes.secondary().id() -> {
                SystemUpdateInfoUpdater.setData(info, UnauthenticatedException.current().data())
            }
        }
    }
}
