/*
 * Maps a message format string to one of the known formats, falling back to an unsupported value
 * when nothing matches.
 */
package com.dradenia.android.library.ntrip.service.model

/**
 * Message formats.
 */
enum class MsgFormat(
	val format: String,
	val supported: Boolean
) {
	RTCM20("RTCM 2.0", true),
	RTCM21("RTCM 2.1", true),
	RTCM22("RTCM 2.2", true),
	RTCM23("RTCM 2.3", true),
	RTCM30("RTCM 3", true),
	RTCM31("RTCM 3.1", true),
	RTCM32("RTCM 3.2", true),
	UNSUPPORTED("Unsupported", false);

	companion object {
		fun getFromFormat(format: String): MsgFormat {
			// Matching ignores case, so "rtcm 3.1" yields RTCM31, and any unknown string yields
			// UNSUPPORTED.
			return values().firstOrNull {
				it.format.equals(format, true)
			} ?: UNSUPPORTED
		}
	}
}
