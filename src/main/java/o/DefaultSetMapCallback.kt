/*
 * Default map-setting callback: shows a generic error for INVALID_NOTIFY and ignores other
 * results.
 */
package o

class DefaultSetMapCallback internal constructor() : MapController.SetMapCallback {

    override fun onResult(result: MapController.SetMapResult) {
        when (result) {
            MapController.SetMapResult.INVALID_NOTIFY -> Notifier.showGenericError()
            else -> {}
        }
    }
}
