package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Loads the mount points a caster offers, from its source table ("GET /").
 */
object MountPointLoader {

    /**
     * Load the mount points of the caster of [params] in the background; [callback] gets the
     * result on the scope's own dispatcher.
     */
    fun load(params: NtripCasterParams, scope: CoroutineScope,
             callback: (LoadResult<List<MountPointStr>>) -> Unit) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    LoadResult.Success(loadSourceTable(params))
                } catch (e: Exception) {
                    LoadResult.Error(e)
                }
            }
            callback(result)
        }
    }

    /**
     * Read the source table of the caster of [params] through the NTRIP client in its mode of
     * loading tables ([ModelSection.ClientMode.LOAD_TABLES]) and return its mount points; an error
     * of the client (no connection, refused credentials) is thrown as its result.
     */
    @Throws(InvalidResultException::class)
    fun loadSourceTable(params: NtripCasterParams): List<MountPointStr> {
        val client = ModelSection(params, ModelSection.ClientMode.LOAD_TABLES, CoroutineScope(Dispatchers.IO))
        try {
            runBlocking { client.connect().join() }
            // read before destroy(), whose close() leaves no error
            if (client.lastError.isError) {
                throw InvalidResultException(client.lastError)
            }
            return client.mountPoints
        } finally {
            client.destroy()
        }
    }
}
