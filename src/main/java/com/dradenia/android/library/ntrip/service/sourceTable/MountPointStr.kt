package com.dradenia.android.library.ntrip.service.sourceTable

import com.dradenia.android.library.ntrip.service.model.MsgFormat

import o.checkIsEmpty

data class MountPointStr(

	/**
	 * Name of this mount point
	 */
	val name: String,

	/**
	 * Identifier used in printed material
	 */
	val identifier: String,

	/**
	 * Data format of this mount point
	 */
	private val format: String,

	/**
	 * Detailed data format
	 */
	val formatDetail: String,

	/**
	 * Phase carrier in use
	 */
	val carrier: String,

	/**
	 * Supported satellite constellations
	 */
	val navSystem: String,

	/**
	 * Network which belongs this mount point
	 */
	val network: String,

	/**
	 * Country mount point is assigned to
	 */
	val country: String,

	/**
	 * Whether NMEA input is required by this mount point
	 */
	val requireNmeaInput: Boolean
) {
	/**
	 * Get Message format.
	 */
	val msgFormat: MsgFormat get() {
		// Parsed again on every access; an unrecognised format string gives UNSUPPORTED.
		return MsgFormat.getFromFormat(format)
	}

	/**
	 * Check if mount point is valid.
	 */
	fun isValid(): Boolean {
		// Only the name and format count; the other fields are not checked.
		return (!name.checkIsEmpty() && msgFormat != MsgFormat.UNSUPPORTED)
	}

	/**
	 * DUMMY's empty format maps to UNSUPPORTED, so DUMMY is never valid.
	 */
	companion object {
		/**
		 * DUMMY mount point.
		 */
		val DUMMY: MountPointStr = MountPointStr("", "", "", "", "", "", "", "", false)
	}
}
