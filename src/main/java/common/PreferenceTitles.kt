package common

import androidx.compose.runtime.Composable
import com.dradenia.android.library.ntrip.R

/**
 * Composable titles for preferences.
 */
object PreferenceTitles {

    /**
     * Title of the advanced settings.
     */
    val firstContent: @Composable () -> Unit = {
        LabelText(
            TextValue.Resource(R.string.pref_advanced_settings),
            AppTheme.colors.title,
            weight = TextWeight.strong
        )
    }

    /**
     * Title of the required NMEA input.
     */
    val secondContent: @Composable () -> Unit = {
        LabelText(
            TextValue.Resource(R.string.ntr_require_nmea_input)
        )
    }
}
