/*
 * License-check continuation for requestSetMap: success resumes setMap with the stored arguments,
 * while failure only shows the error and never calls the callback.
 */
package o

class MapSetter internal constructor(
    private val state: MapState,
    private val map: MapSource,
    private val mode: MapController.SetMapMode,
    private val callback: MapController.SetMapCallback
) : VerificationCallback<VerificationResult> {

    override fun onSuccess(result: VerificationResult) {
        MapController.setMap(state, map, mode, callback)
    }

    override fun onFailure(error: ErrorResult) {
        Notifier.showError(error)
    }
}
