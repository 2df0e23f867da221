/*
 * Configures one of three chart tile maps, chosen by constructor id, with DISABLED visibility. The
 * zoom floor and group are shared; each id sets its own URL template, top zoom and name. The same
 * template then goes to both the primary and secondary sources.
 */
package o

class AeroChartMap(id: Int) : OnlineMapProvider(id) {

    init {
        // set basic map parameters
        this._visibility = Visibility.DISABLED
        this._minZoom = 8
        this._groupName = "Aero"

        // set map url
        val url: String
        when (id) {
            162 -> {
                url = "http://runwayfinder.com/media/charts/?x={x}&y={y}&z={z}"
                _maxZoom = 27
                _name = "VFR"
            }
            160 -> {
                url = "http://runwayfinder.com/media/ifrcharts/?x={x}&y={y}&z={z}"
                _maxZoom = 25
                _name = "IFR"
            }
            161 -> {
                url = "http://runwayfinder.com/media/ifrhicharts/?x={x}&y={y}&z={z}"
                _maxZoom = 27
                _name = "IFRH"
            }
            else -> {
                // Any other id throws inside init, so construction fails before either source gets
                // a URL.
                throw IllegalArgumentException("Unsupported provider: $id")
            }
        }

        primary.setUrl(url, "25-{z}")
        secondary.setUrl(url, "25-{z}")
    }
}
