/*
 * Holds the connection settings for an NTRIP caster, with defaults read from app resources, and
 * can render them as readable text or check them before use. The default protocol is revision 1
 * only when the resource integer equals 1; any other value selects revision 2.
 */
package com.dradenia.android.library.ntrip.service.model

import android.text.SpannableStringBuilder

import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr

import o.append
import o.checkNotEmpty
import o.mr
import o.readBoolean
import o.readInt

/**
 * Ntrip caster parameters.
 */
data class NtripCasterParams(
	val name: String = mr(R.string.ntr_client_name_default),
	val protocol: Protocol = if (readInt(R.integer.ntr_client_protocol_default) == 1) Protocol.NTRIP_REV_1 else Protocol.NTRIP_REV_2,
	val hostName: String = mr(R.string.ntr_client_hostname_default),
	val port: Int = readInt(R.integer.ntr_client_port_default),
	val mountPoint: MountPointStr = MountPointStr.DUMMY,
	val authorizationRequired: Boolean = readBoolean(R.bool.ntr_client_authorization_required),
	val username: String = "",
	val password: String = "") {

	/**
	 * Get this parameters as readable string.
	 */
	val asReadable: CharSequence get() {
		return SpannableStringBuilder().apply {
			append(protocol.title)
			// Host and port are joined with a colon, so host h with port 2101 gives "h:2101".
			append(hostName + ":" + port, "\n")
			append(mr(R.string.ntr_param_mount_point) + ": " + mountPoint.name, "\n")
		}
	}

	/**
	 * Check if parameters are valid.
	 * @return <code>true</code> if parameters are valid.
	 */
	fun isValid(): Boolean {
		// The port must be strictly positive, so zero or a negative value fails. Because of
		// short-circuiting, the mount point check runs only if the host and port pass.
		return hostName.checkNotEmpty() && (port > 0) && mountPoint.isValid()
	}
}
