/*
 * A modifier node whose override writes into dto the negation of getPop.read, applied to the value
 * read through pressure() and a getPop constant.
 */
package o

import androidx.compose.ui.Modifier

class ParcelableSnapshotMutableIntState : Modifier.RemoteActionCompatParcelizer(), getMimeType, getCode {

  /**
   * The cast throws if FolderEntity returns a different type.
   */
  private fun pressure(): getPressure =
    FolderEntity.RemoteActionCompatParcelizer(this, setInstanceId.MediaMetadataCompat()) as getPressure

  override fun `MediaBrowserCompat$CustomActionResultReceiver`(dto: StatusEntityDto) {
    dto.write(!getPop.read(pressure().read(),
      getPop.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`()))
  }
}
