/*
 * Background task that looks up the provider by id and runs isMapReadyForUse on it. The fields
 * carry both results from doInBackground to onPostExecute, which hands them to the listener and
 * must run after it.
 */
package o

import com.dradenia.locus.core.R

class OnlineMapLoader internal constructor(
    private val id: Int,
    private val listener: (ErrorResult, MapProvider?) -> Unit
) : TaskCallback {
    private var resultMapProvider: MapProvider? = null
    private var resultCode: ErrorResult = ErrorResult.create(-1)

    override fun getTitle(): CharSequence {
        return TextRes.getString(R.string.initializing)
    }

    override fun doInBackground(executor: TaskExecutor) {
        resultMapProvider = MapProviderRegistry.get(id)
        resultCode = MapController.isMapReadyForUse(resultMapProvider)
    }

    override fun onPostExecute() {
        listener(resultCode, resultMapProvider)
    }
}
