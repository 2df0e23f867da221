/*
 * Reports which web-service types are enabled by boolean resources and forwards service
 * registration to WsServiceManager.
 */
package o

import android.content.Context
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type

/**
 * Support of web-services.
 */
object WsSupport {

    fun addService(context: Context, type: Type, name: String, url: String, user: String) {
        WsServiceManager.addService(context, type, name, url, user)
    }

    /**
     * True as soon as any one of the WMS, WMTS or WFS flags is set.
     */
    fun hasAnySupport(): Boolean = when {
        ResourceUtils.getBool(R.bool.param_map_ws_support_wms) -> true
        ResourceUtils.getBool(R.bool.param_map_ws_support_wmts) -> true
        ResourceUtils.getBool(R.bool.param_map_ws_support_wfs) -> true
        else -> false
    }

    /**
     * Joins the labels of the enabled types in WMS, WMTS, WFS order; e.g. with WMS and WFS enabled
     * it yields their two labels separated by " / ", and an empty builder when none is enabled.
     */
    fun describe(): CharSequence {
        val sb = StringBuilder()
        if (ResourceUtils.getBool(R.bool.param_map_ws_support_wms)) {
            sb.appendType(Type.WMS)
        }
        if (ResourceUtils.getBool(R.bool.param_map_ws_support_wmts)) {
            sb.appendType(Type.WMTS)
        }
        if (ResourceUtils.getBool(R.bool.param_map_ws_support_wfs)) {
            sb.appendType(Type.WFS)
        }
        return sb
    }

    private fun StringBuilder.appendType(type: Type) {
        if (length > 0) {
            append(" / ")
        }
        append(type.label())
    }
}
