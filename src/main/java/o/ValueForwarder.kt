/*
 * Modifier node keeping a value and writing it to getPath.RemoteActionCompatParcelizer(this).
 */
package o

import androidx.compose.ui.Modifier

class ValueForwarder(
    info: getGdprLocusGISConfirmedAt
) : Modifier.RemoteActionCompatParcelizer() {

    private var value = info

    fun update(value: getGdprLocusGISConfirmedAt) {
        this.value = value
        getPath.RemoteActionCompatParcelizer(this).write(value)
    }

    /**
     * Writes the stored value again, unchanged by update.
     */
    override fun i_() {
        getPath.RemoteActionCompatParcelizer(this).write(value)
    }
}
