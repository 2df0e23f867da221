/*
 * Exposes one remote config parameter, gis_uri_samples, built once with a string resource, plus
 * the parameter type constant.
 */
package app

import com.dradenia.locus.core.gis.R

object GisUriSamplesConfig {

    private val uriSamples = RemoteConfig.Param(
        "gis_uri_samples",
        R.string.default_rc_gis_uri_samples
    )

    @JvmField
    val PARAM_TYPE = RemoteConfig.Param.TYPE

    fun getUriSamples(): RemoteConfig.Param {
        return uriSamples
    }
}
