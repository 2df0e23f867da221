package o

import androidx.annotation.StringRes

/**
 * Texts of an information panel.
 */
object InfoContent {

    /** One text of the panel, given by its resource. */
    class ContentSpec(@StringRes val textRes: Int) {
        fun text(): String = ResourceUtils.getString(textRes)
    }
}
