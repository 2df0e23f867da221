package o

import android.content.Intent

/** Data handed to the address picker. */
object AddressPickerData {
    const val EXTRA_REQUEST_CODE = "address_request_code"
    const val EXTRA_NAME = "address_name"
    const val EXTRA_SHOW_HINT = "address_show_hint"
    const val EXTRA_FLAG = "address_extra_flag"
    const val EXTRA_SOURCE_LABEL = "address_source_label"
    const val EXTRA_SOURCE = "address_source"
    const val EXTRA_PRIMARY_TEXT = "address_primary_text"
    const val EXTRA_POINT = "address_point"
    const val EXTRA_ACTION = "address_action"

    /** A request to pick a location, answered under [requestCode]. */
    class AddressRequest(val requestCode: Int) {
        private var name: CharSequence = ""
        private var showHint = true
        private var extraFlag = false
        private var sourceLabelEnabled = false
        private var locationSource = 0
        private var primaryText: CharSequence = ""
        private var point: TrackPoint? = null
        private var action = 0

        fun setName(name: CharSequence) { this.name = name }
        fun setShowHint(show: Boolean) { this.showHint = show }
        fun setExtraFlag(flag: Boolean) { this.extraFlag = flag }
        fun setSourceLabelEnabled(enabled: Boolean) { this.sourceLabelEnabled = enabled }
        fun setLocationSource(source: Int) { this.locationSource = source }
        fun setPrimaryText(text: CharSequence) { this.primaryText = text }
        fun setPoint(point: TrackPoint?) { this.point = point }
        fun setAction(action: Int) { this.action = action }

        /** Writes the request into [intent]'s extras. */
        fun addToIntent(intent: Intent) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_SHOW_HINT, showHint)
            intent.putExtra(EXTRA_FLAG, extraFlag)
            intent.putExtra(EXTRA_SOURCE_LABEL, sourceLabelEnabled)
            intent.putExtra(EXTRA_SOURCE, locationSource)
            intent.putExtra(EXTRA_PRIMARY_TEXT, primaryText)
            point?.let { intent.putExtra(EXTRA_POINT, it.getAsBytes()) }
            intent.putExtra(EXTRA_ACTION, action)
        }
    }
}
