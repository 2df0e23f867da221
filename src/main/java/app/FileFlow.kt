/*
 * Turns the receiver directory into a Flow of its file listing. One list is emitted when
 * collection starts, and a fresh one follows each change FileSystemCopyVisitor reports for its
 * default event types. Each collector registers its own listener, which is unregistered in
 * awaitClose when collection ends.
 */
package app

import java.io.File
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun File.fileFlow(): Flow<List<File>> {
    return callbackFlow {
        // trySend does not suspend, and its result is ignored, so a list that cannot be delivered
        // is dropped.
        val sendList = {
            DirectoryUtils.listFileDirs(this@fileFlow).toList().let { fileList ->
                trySend(fileList)
            }
        }

        sendList()

        val fileChangedListener = object : FileSystemCopyVisitor.ChangeListener {
            override fun eventTypes(): Array<Int> {
                return FileSystemCopyVisitor.defaultEventTypes()
            }

            override fun onFileChanged(changedFile: File, eventType: Int) {
                sendList()
            }
        }

        FileSystemCopyVisitor.register(this@fileFlow, fileChangedListener)
        awaitClose {
            FileSystemCopyVisitor.unregister(this@fileFlow, fileChangedListener)
        }
    }
}
