package o

import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.model.Protocol
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
     * Read the source table of the caster of [params] and return its STR lines as mount points.
     */
    @Throws(IOException::class)
    fun loadSourceTable(params: NtripCasterParams): List<MountPointStr> {
        NtripConnection.open(params, "").use { conn ->
            val status = conn.statusLine
            if (!status.startsWith("SOURCETABLE 200") && !status.matches(Regex("HTTP/1\\.[01] 200.*"))) {
                throw IOException("Caster ${params.hostName}:${params.port} answered: $status")
            }
            val result = ArrayList<MountPointStr>()
            while (true) {
                val line = conn.readLine() ?: break
                if (line.startsWith("ENDSOURCETABLE")) break
                parseStr(line)?.let { result.add(it) }
            }
            return result
        }
    }

    /**
     * One "STR;" line of a source table as mount point, null for other lines.
     */
    fun parseStr(line: String): MountPointStr? {
        if (!line.startsWith("STR;")) return null
        val f = line.split(';')
        fun at(i: Int) = f.getOrNull(i)?.trim() ?: ""
        return MountPointStr(at(1), at(2), at(3), at(4), at(5), at(6), at(7), at(8), at(11) == "1")
    }

    /** Protocol header of the request. */
    internal fun isRev2(params: NtripCasterParams) = params.protocol == Protocol.NTRIP_REV_2
}
