/*
 * Internal interface writing an int to a CustomVersionedParcelable, returning a Long.
 */
package o

import androidx.versionedparcelable.CustomVersionedParcelable

internal interface VersionedParcelWriter {
	public fun write(gate: CustomVersionedParcelable, what: Int): Long
}
