/*
 * Builds a GSI Maps tile provider for Japan from a map id, filling in title, zoom range, levels,
 * preview image, HTML description, tile URL template and an icon slot. The properties shared by
 * every layer (name, attribution, countries) are set first. A when over thirteen ids then sets the
 * per-layer values, and an unknown id throws IllegalArgumentException before any tile source is
 * registered. Afterwards the chosen URL is registered with the tile merger and the tile cache, and
 * the local icon number is offset into iconIndex. Adding a layer means adding a branch that
 * assigns url and, for a new icon slot, icon.
 */
package o

class GsiMapProvider(mapId: Int) : OnlineMapProvider(mapId) {
    init {
        name = "GSI Maps"
        // Attribution is an HTML anchor string, so it is meant for a view that renders markup
        // rather than plain text.
        attribution =
            "<a href=\"http://www.gsi.go.jp\">国土地理院</a>"
        countries = arrayOf("Japan")
        // Each branch overwrites this empty default, so it only survives if a branch is added that
        // forgets to set a description.
        description = ""
        // Declared without a value, so the Kotlin compiler requires every non-throwing branch
        // below to assign url before it is read after the when.
        var url: String
        // Starts at 0 and is replaced per branch with a slot from 0 to 12, one per layer in branch
        // order, which later becomes iconIndex.
        var icon = 0
        // The branch order is not the id order; ids run from 875 to 895 with gaps, and each branch
        // is matched by exact value.
        when (mapId) {
            875 -> {
                minZoom = 8
                maxZoom = 26
                title =
                    "Standard Map"
                // The three-entry levels array is shared by the Standard and Pale Color maps;
                // English uses a single 5, the photo layers use 8 and the outline and relief
                // layers use 11.
                levels = intArrayOf(5, 4, 2)
                image = "gsi_maps_standard_map.jpg"
                description = "GSI Maps - Standard Map (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a>)<br><br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u6a19\\u6e96\\u5730\\u56f3 (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>) <a href=\"http://cyberjapan.jp/legend/std.pdf\">\\u51e1\\u4f8b</a><br><br><a href=\"http://www.gsi.go.jp/kibanjoho/mapinfo_what.html\">\\u96fb\\u5b50\\u56fd\\u571f\\u57fa\\u672c\\u56f3</a>, \\u5c0f\\u7e2e\\u5c3a\\u5730\\u56f3(20\\u4e07\\u52061, 100\\u4e07\\u52061, 500\\u4e07\\u52061), <a href=\"http://www.gsi.go.jp/kankyochiri/globalmap.html\">\\u5730\\u7403\\u5730\\u56f3(\\u6a19\\u9ad8)</a><br><br> The bathymetric contours are derived from those contained within the GEBCO Digital Atlas, published by the BODC on behalf of IOC and IHO (2003) (<a href=\"http://www.gebco.net\">http://www.gebco.net</a>) \\u6d77\\u4e0a\\u4fdd\\u5b89\\u5e81\\u8a31\\u53ef\\u7b2c222510\\u53f7(\\u6c34\\u8def\\u696d\\u52d9\\u6cd5\\u7b2c25\\u6761\\u306b\\u57fa\\u3065\\u304f\\u985e\\u4f3c\\u520a\\u884c\\u7269)"
                url = "http://cyberjapandata.gsi.go.jp/xyz/std/{z}/{x}/{y}.png"
                // Assigning 0 again keeps this branch the same shape as the others even though it
                // equals the initial value.
                icon = 0
            }
            882 -> {
                minZoom = 8
                maxZoom = 26
                title =
                    "Pale Color Map"
                levels = intArrayOf(5, 4, 2)
                image = "gsi_maps_pale_color_map.jpg"
                description =
                    "GSI Maps - Pale Color Map (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a>)<br><br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u6de1\\u8272\\u5730\\u56f3 (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>) <a href=\"http://cyberjapan.jp/legend/pale.pdf\">\\u51e1\\u4f8b</a><br> <br> <a href=\"http://www.gsi.go.jp/kibanjoho/mapinfo_what.html\">\\u96fb\\u5b50\\u56fd\\u571f\\u57fa\\u672c\\u56f3</a>, \\u5c0f\\u7e2e\\u5c3a\\u5730\\u56f3(20\\u4e07\\u52061)"
                url = "http://cyberjapandata.gsi.go.jp/xyz/pale/{z}/{x}/{y}.png"
                icon = 1
            }
            884 -> {
                // The English map has the narrowest range here, 13 to 19, so it cannot be shown at
                // the bottom zoom used by the standard maps.
                minZoom = 13
                maxZoom = 19
                title =
                    "English Map"
                levels = intArrayOf(5)
                image = "gsi_maps_english_map.jpg"
                description =
                    "GSI Maps - English Version (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a>) <a href=\"http://cyberjapan.jp/legend/english2.pdf\">Legend</a><br> 1:1,000,000 INTERNATIONAL MAP, Japan And Its Surroundings<br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u82f1\\u8a9e\\u7248 (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>) <a href=\"http://cyberjapan.jp/legend/english2.pdf\">\\u51e1\\u4f8b</a><br> <br> <a href=\"http://www.gsi.go.jp/ENGLISH/index.html\">Geospatial Information Authority of Japan (GSI)</a><br> <br> The bathymetric contours are derived from those contained within the GEBCO Digital Atlas, published by the BODC on behalf of IOC and IHO (2003) (<a href=\"http://www.gebco.net\">http://www.gebco.net</a>) \\u6d77\\u4e0a\\u4fdd\\u5b89\\u5e81\\u8a31\\u53ef\\u7b2c222510\\u53f7(\\u6c34\\u8def\\u696d\\u52d9\\u6cd5\\u7b2c25\\u6761\\u306b\\u57fa\\u3065\\u304f\\u985e\\u4f3c\\u520a\\u884c\\u7269)"
                url = "http://cyberjapandata.gsi.go.jp/xyz/english/{z}/{x}/{y}.png"
                icon = 2
            }
            // The latest orthophoto layer keeps the broad 8 to 26 range, while the dated
            // orthophoto series below start at 18 or 9.
            886 -> {
                minZoom = 8
                maxZoom = 26
                title =
                    "Orthophoto"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_2007.jpg"
                description =
                    "GSI Maps - Orthophoto (2007-) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br><br>地理院地図 - <a href=\"http://www.gsi.go.jp/gazochosa/gazochosa40001.html\">電子国土基本図(オルソ画像)</a> 最新 (2007年~) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">利用規約</a><br><br>電子国土基本図(オルソ画像), 全国ランドサットモザイク画像, 世界衛星モザイク画像<br><br>「データソース：Landsat8画像(GSI,TSIC,GEO Grid/AIST), 海底地形(GEBCO)」<br>"
                url = "http://cyberjapandata.gsi.go.jp/xyz/ort/{z}/{x}/{y}.jpg"
                icon = 3
            }
            890 -> {
                // The four orthophoto eras 1974 to 1990 all use the range 18 to 25, and their icon
                // slots run in reverse of their id order, from 4 for 890 down to 7 for 887.
                minZoom = 18
                maxZoom = 25
                title =
                    "Orthophoto (1988-90)"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_1988_90.jpg"
                description =
                    "GSI Maps - Orthophoto (1988-90) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://www.gsi.go.jp/johofukyu/kani_ortho_1.html\">\\u56fd\\u571f\\u753b\\u50cf\\u60c5\\u5831</a>(\\u7b2c\\u56db\\u671f\\uff1a1988\\uff5e1990\\u5e74\\u64ae\\u5f71) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                url = "http://cyberjapandata.gsi.go.jp/xyz/gazo4/{z}/{x}/{y}.jpg"
                icon = 4
            }
            889 -> {
                minZoom = 18
                maxZoom = 25
                title =
                    "Orthophoto (1984-86)"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_1984_86.jpg"
                description =
                    "GSI Maps - Orthophoto (1984-86) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://www.gsi.go.jp/johofukyu/kani_ortho_1.html\">\\u56fd\\u571f\\u753b\\u50cf\\u60c5\\u5831</a>(\\u7b2c\\u4e09\\u671f\\uff1a1984\\uff5e1986\\u5e74\\u64ae\\u5f71) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                url = "http://cyberjapandata.gsi.go.jp/xyz/gazo3/{z}/{x}/{y}.jpg"
                icon = 5
            }
            888 -> {
                minZoom = 18
                maxZoom = 25
                title =
                    "Orthophoto (1979-83)"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_1979_83.jpg"
                description =
                    "GSI Maps - Orthophoto (1979-83) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://www.gsi.go.jp/johofukyu/kani_ortho_1.html\">\\u56fd\\u571f\\u753b\\u50cf\\u60c5\\u5831</a>(\\u7b2c\\u4e8c\\u671f\\uff1a1979\\uff5e1983\\u5e74\\u64ae\\u5f71) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                // Here icon is assigned before url; the order inside a branch has no effect
                // because neither value is read until after the when.
                icon = 6
                url = "http://cyberjapandata.gsi.go.jp/xyz/gazo2/{z}/{x}/{y}.jpg"
            }
            887 -> {
                minZoom = 18
                maxZoom = 25
                title =
                    "Orthophoto (1974-78)"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_1974_78.jpg"
                description =
                    "GSI Maps - Orthophoto (1974-78) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://www.gsi.go.jp/johofukyu/kani_ortho_1.html\">\\u56fd\\u571f\\u753b\\u50cf\\u60c5\\u5831</a>(\\u7b2c\\u4e00\\u671f\\uff1a1974\\uff5e1978\\u5e74\\u64ae\\u5f71) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                icon = 7
                url = "http://cyberjapandata.gsi.go.jp/xyz/gazo1/{z}/{x}/{y}.jpg"
            }
            894 -> {
                // The two post-war photo layers start at zoom 9 and serve PNG tiles, while the
                // other dated orthophoto layers serve JPEG.
                minZoom = 9
                maxZoom = 25
                title =
                    "Orthophoto (1961-64)"
                levels = intArrayOf(8)
                image = "gsi_maps_ortofoto_61_64.jpg"
                description =
                    "GSI Maps - Orthophoto (1961-64) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u7a7a\\u4e2d\\u5199\\u771f (1961\\uff5e1964\\u5e74) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                icon = 8
                url = "http://cyberjapandata.gsi.go.jp/xyz/ort_old10/{z}/{x}/{y}.png"
            }
            893 -> {
                minZoom = 9
                maxZoom = 25
                title =
                    "Orthophoto (1945-50)"
                levels = intArrayOf(8)
                image = "gsi_maps_ortofoto_45_50.jpg"
                description =
                    "GSI Maps - Orthophoto (1945-50) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u7a7a\\u4e2d\\u5199\\u771f (1945\\uff5e1950\\u5e74) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                icon = 9
                url = "http://cyberjapandata.gsi.go.jp/xyz/ort_USA10/{z}/{x}/{y}.png"
            }
            895 -> {
                // The 2004 photo layer keeps an upper zoom of 26, the same as the standard maps
                // and higher than the 25 used by the dated orthophoto layers.
                minZoom = 13
                maxZoom = 26
                title =
                    "Photo (2004-)"
                levels = intArrayOf(8)
                image = "gsi_maps_photo_2004.jpg"
                description =
                    "GSI Maps - Photo (2004-) <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a><br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://cyberjapan.jp/legend/kannikuchu-description.pdf\">\\u7c21\\u6613\\u7a7a\\u4e2d\\u5199\\u771f (2004\\u5e74\\uff5e)</a> <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a>"
                icon = 10
                url = "http://cyberjapandata.gsi.go.jp/xyz/airphoto/{z}/{x}/{y}.png"
            }
            891 -> {
                // The outline and relief layers share levels 11 and a bottom zoom of 13 but differ
                // in top zoom, 22 for outline and 23 for relief.
                minZoom = 13
                maxZoom = 22
                title =
                    "Outline Map"
                levels = intArrayOf(11)
                image = "gsi_maps_outline.jpg"
                description =
                    "GSI Maps - Outline Map (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a>)<br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - \\u767d\\u5730\\u56f3 <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a><br>"
                icon = 11
                url = "http://cyberjapandata.gsi.go.jp/xyz/blank/{z}/{x}/{y}.png"
            }
            892 -> {
                minZoom = 13
                maxZoom = 23
                title =
                    "Relief Map"
                levels = intArrayOf(11)
                image = "gsi_maps_relief.jpg"
                description =
                    "GSI Maps - Relief Map (<a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">Terms of Use</a>)<br> <br> \\u5730\\u7406\\u9662\\u5730\\u56f3 - <a href=\"http://portal.cyberjapan.jp/site/mapuse4/attension_relief.html\">\\u8272\\u5225\\u6a19\\u9ad8\\u56f3</a> <a href=\"http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html\">\\u5229\\u7528\\u898f\\u7d04</a><br> <br> \\u6d77\\u57df\\u90e8\\u306f\\u6d77\\u4e0a\\u4fdd\\u5b89\\u5e81\\u6d77\\u6d0b\\u60c5\\u5831\\u90e8\\u306e\\u8cc7\\u6599\\u3092\\u4f7f\\u7528\\u3057\\u3066\\u4f5c\\u6210"
                icon = 12
                url = "http://cyberjapandata.gsi.go.jp/xyz/relief/{z}/{x}/{y}.png"
            }
            else -> throw IllegalArgumentException("Unsupported map: $mapId")
        }
        // Shifts the per-layer slot into the shared icon numbering; for example id 882 sets icon
        // to 1, giving iconIndex 421, and id 892 gives 12 + 420 = 432.
        iconIndex = icon + 420
        // Only reached after a valid branch, so url is always a concrete template with {z}, {x}
        // and {y} placeholders when it is registered.
        tileMerger().addSource(url, "{z}-8")
        // The merger is given two threads here, while the cache source below is given a timeout of
        // 10000 instead.
        tileMerger().setThreads(2)
        // The same URL and the same "{z}-8" argument go to the cache as to the merger, so both
        // sides are keyed to one template per instance.
        tileCache().addSource(url, "{z}-8")
        tileCache().setTimeout(10000)
    }
}
