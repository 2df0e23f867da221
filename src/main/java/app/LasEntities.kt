package app
import o.ResourceUtils

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.licenseDradenia.R
import o.ApiExecutor
import o.LicenseApiImpl

object LasEntities {

    /**
     * Get service created for the LAS base URI.
     * @return service for the LAS base URI.
     */
    val mediaMap: LicenseApi by lazy {
        // create service from the base URI
        val baseUri = ResourceUtils.getString(R.string.las_uri_base)
        // Built on first access only, so the base URI string is read once and later resource
        // changes are not picked up.
        ApiExecutor.build(baseUri, UtilsJsonK.createConverterFactory())
                .create(LicenseApi::class.java)
    }

    /**
     * Get LAS read item.
     * @return LAS read item.
     */
    val readItem: o.LicenseApi by lazy {
        LicenseApiImpl()
    }
}
