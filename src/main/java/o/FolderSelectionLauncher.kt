/*
 * Shows a picker over the given folder list with the location set. It routes the picked entry's id
 * to the feature handler.
 */
package o

object FolderSelectionLauncher {

    @JvmStatic
    fun open(host: LaunchHost, list: List<FolderRecord>, location: Location2) {
        val tv = TrackValidator(host.context, list)
        tv.setLocation(location)
        host.attachAdapter(tv)
        host.prepare()
        host.show()
        host.setOnPicked(object : PickerListener.OnPicked {
            override fun onPicked(port: PickerListener, e: FolderEntry, i: Int) {
                val o1 = e.payload
                val l: Long
                // A track or folder payload supplies its id; any other payload routes -1.
                if (o1 is TrackRecord) {
                    val o2 = e.payload
                    l = (o2 as TrackRecord).id
                } else if (o1 is FolderRecord) {
                    val o2 = e.payload
                    l = (o2 as FolderRecord).id
                } else l = -1L
                val feature = AppContext.features
                val context = host.context
                feature.route(context as HostActivity, l)
            }
        })
    }
}
