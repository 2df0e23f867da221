/*
 * Builds an on-off preference whose key and default both come from app resources through
 * AppSettings, not from literals.
 */
package o

import app.BooleanPreference
import com.dradenia.locus.core.R

val highPrecisionPref = {

    BooleanPreference(
            title = R.string.pref_units_coo_high_precision,
            summary = R.string.pref_units_coo_high_precision_desc,
            key = AppSettings.getString(R.string.KEY_S_UNITS_COO_HIGH_PRECISION),
            defValue = AppSettings.getBoolean(R.bool.DEFAULT_UNITS_COO_HIGH_PRECISION))

}
