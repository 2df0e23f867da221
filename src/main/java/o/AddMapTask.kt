/*
 * Builds a map for a given type, URL, layers and style, then reports the result on the owner's
 * status line. doInBackground fills mapResult from the type's provider, and onPostExecute reads
 * it, so onPostExecute must run after doInBackground or the lateinit field throws on access.
 */
package o

import com.dradenia.locus.maps.services.Type
import app.Logger4

class AddMapTask(
    private val type: Type,
    private val url: String,
    private val layers: String,
    private val style: String,
    private val cached: Boolean,
    private val showName: Boolean,
    private val owner: MapsManager
) : BackgroundTask() {

    lateinit var mapResult: MapResult<ProviderSimple>

    override fun doInBackground(executor: TaskExecutor) {
        mapResult = MapProviderManager.provider(type).create(url, layers, style, cached)
    }

    override fun onPostExecute() {
        Logger4.i(Logger4.callerTag(-1), "onPostExecute(), newMap: $mapResult")
        when (mapResult) {
            is MapResult.Success -> {
                // On success, the status line shows the new map's name only when showName is set.
                // Otherwise it gets an empty success message.
                if (showName) {
                    owner.statusLine.setSuccess((mapResult as MapResult.Success)
                        .value.name)
                } else {
                    owner.statusLine.setSuccess("")
                }
            }

            is MapResult.Failure -> {
                owner.statusLine.setError((mapResult as MapResult.Failure).message)
            }
        }
    }
}
