package o

import com.dradenia.locus.core.R

/**
 * Guidance path symbol pattern.
 */
val guidancePathSymbolPref = {

    GuidancePathSymbolPreference(
            title = R.string.pref_guidance_path_symbol,
            summary = R.string.pref_guidance_path_symbol_desc,
            defValue = arrayOf(-6f,-2f, 3f,0f,-6f, 2f).joinToString("|"))

}
