/*
 * Lists the NTRIP protocol revisions with titles and builds one list item for each.
 */
package com.dradenia.android.library.ntrip.service.model

import o.ListItem

enum class Protocol(
	val title: String
) {
	NTRIP_REV_1("NTRIP v1.0 (rev 1)"),
	NTRIP_REV_2("NTRIP v2.0 (rev 2)");

	companion object {
		/**
		 * Items follow declaration order, so index 0 is revision 1.
		 */
		val ENTRIES: List<ListItem> = values().map { protocol ->
			ListItem(0).also { it.setTitle(protocol.title) }
		}
	}
}
