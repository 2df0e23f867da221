/*
 * Fills one CacheLog, passed in as listStyle, from the elements of a log entry and attaches it to
 * the parse state's current geocache. onElement sets the date, finder, waypoint position, text and
 * type on that same object. The callback with the log name then adds it to the geocache items and
 * returns false, while other names return true.
 */
package o

class GpxLogHandler internal constructor(internal val listStyle: CacheLog, internal val parent: GpxParser.ParseState) : Node.ParseListener {

    override fun onStart(node: Node, name: String): Boolean {
        var processChildren = true
        when {
            name.equals("log", true) ->
                // a finished log is attached to the current cache
                {
                    parent.getGeocache()!!.items.add(listStyle)
                    processChildren = false
                }
        }
        return processChildren
    }

    override fun onElement(node: Node, name: String): Boolean {
        when {
            name.equals("date", true) ->
                listStyle.setDate(LogTypes.parseTime(node.text()))

            name.equals("finder", true) -> {
                listStyle.setFinderFoundCount(IntParser.parseInt(node.attribute("cpTotalFound")))
                listStyle.setCount(node.text())
                // A parsed id of 0 is not written, so the log keeps whatever id it already had.
                val logId = IntParser.parseLong(node.attribute("id"))
                if (logId != 0L) {
                    listStyle.setId(logId)
                }
            }

            name.equals("log_wpt", true) ->
                {
                    // Longitude and latitude come from the lon and lat attributes, not from
                    // element text.
                    listStyle.setLongitude(IntParser.parseDouble(node.attribute("lon")))
                    listStyle.setLatitude(IntParser.parseDouble(node.attribute("lat")))
                }

            name.equals("text", true) ->
                listStyle.setText(node.text())

            name.equals("type", true) ->
                listStyle.setType(LogTypes.getId(node.text()))
        }
        return true
    }

    override fun onFinished(flag: Boolean) {
    }
}
