/*
 * Returns the no-backup files directory of the given Context.
 */
package o

import android.content.Context
import java.io.File

object NoBackupDir {
    fun get(context: Context): File = context.noBackupFilesDir
}
