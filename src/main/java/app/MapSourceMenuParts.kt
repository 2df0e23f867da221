package app

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dradenia.locus.core.R
import o.AppActivity
import o.ErrorLogger
import o.MapController
import o.MapManager
import o.MapProviderManager
import o.MapSourceInfo
import o.OnlineMapProvider
import o.ProviderSimple
import java.io.File

// What the map manager's menu handlers (MapSourceMenuHandler, ProviderMenuHandler) name and the
// first commit holds nowhere.

/** Which map sources and web services can't be used or moved to. */
object MapSourceRestrictions {

    /** A map whose file can't be read is denied: it can't be set. */
    fun isDenied(source: MapSourceInfo): Boolean = !File(source.path()).canRead()

    /** A map locked to its known area: the map can be centred on it. */
    fun isLocked(source: MapSourceInfo): Boolean = runCatching { source.bounds }.isSuccess

    /** A web service its manager no longer knows is locked: it can't be set. */
    fun isProviderLocked(provider: ProviderSimple): Boolean =
        !MapProviderManager.manager(provider.type).hasProvider(provider.serviceId)
}

/** An online map with layers to choose from. */
fun OnlineMapProvider.supportsLayers(): Boolean = layers?.isNotEmpty() == true

/** The maps are found and loaded again ([mapName] the one asked for). */
fun MapController.showReinit(context: Context, mapName: String) {
    MapManager.initialize(context as? AppActivity, false, null, null)
}

/** A copy of the map's file is kept in the backup folder. */
fun MapController.backup(context: Context, mapSource: MapSourceInfo) {
    val file = File(mapSource.path())
    val copy = File(BackupManager.backupDir(), file.name)
    try {
        file.copyTo(copy, true)
        ErrorLogger.showMessage(context.getString(R.string.backup) + ": " + copy.absolutePath)
    } catch (e: Exception) {
        ErrorLogger.showMessage(e.message ?: file.name)
    }
}

/** Details of a web service: its name, type, address and user. */
object ProviderDetailsScreen {
    fun show(activity: Context, provider: ProviderSimple) {
        AlertDialog.Builder(activity)
            .setTitle(provider.name)
            .setMessage("${provider.type}\n${provider.serviceId}\n${provider.userName}".trim())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
