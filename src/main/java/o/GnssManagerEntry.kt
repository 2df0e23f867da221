/*
 * Main-menu item binding a GNSS manager action to fixed labels.
 */
package o

import com.dradenia.locus.core.gis.R

class GnssManagerEntry internal constructor(action: GnssManagerAction) : MainMenuItem(
    "gnss_manager",
    R.string.gnss_manager,
    -1,
    action
)
