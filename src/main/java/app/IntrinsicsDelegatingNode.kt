/*
 * Abstract modifier node whose four getReferenceType overrides each forward the int argument to
 * one method of the measurable and return that result, never using scope. Subclasses keep this
 * pass-through unless they override a method.
 */
package app

import androidx.compose.ui.Modifier

import o.GetMetadataResponseEntity
import o.getReferenceType
import o.getUser

abstract class IntrinsicsDelegatingNode : Modifier.RemoteActionCompatParcelizer(), getReferenceType {
    /**
     * Methods are not paired by name: IconCompatParcelizer calls read, and write calls
     * IconCompatParcelizer.
     */
    override fun IconCompatParcelizer(scope: getUser, measurable: GetMetadataResponseEntity, size: Int): Int {
        return measurable.read(size)
    }

    override fun RemoteActionCompatParcelizer(scope: getUser, measurable: GetMetadataResponseEntity, size: Int): Int {
        return measurable.write(size)
    }

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(scope: getUser, measurable: GetMetadataResponseEntity, size: Int): Int {
        return measurable.RemoteActionCompatParcelizer(size)
    }

    override fun write(scope: getUser, measurable: GetMetadataResponseEntity, size: Int): Int {
        return measurable.IconCompatParcelizer(size)
    }
}
