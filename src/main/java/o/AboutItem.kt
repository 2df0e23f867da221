package o

/**
 * One row of the About list: a title and icon (resources), an optional subtitle and the address
 * ([link]) a click opens; a header row has a title only.
 */
class AboutItem(val id: Long, setup: (AboutItem) -> Unit = {}) {

    /** Title, a string resource. */
    var title: Int = 0

    /** Line under the title. */
    var subtitle: String? = null

    /** Icon, a drawable resource (0: none). */
    var icon: Int = 0

    /** Address the row opens. */
    var link: String? = null

    /** True for a header row. */
    var isHeader: Boolean = false
        private set

    /** Address the row opens (same as [link]). */
    val url: String?
        get() = link

    init {
        setup(this)
    }

    companion object {
        /** A header row with the title [title] (string resource). */
        @JvmStatic
        fun header(title: Int): AboutItem = AboutItem(-1L) {
            it.title = title
            it.isHeader = true
        }
    }
}
