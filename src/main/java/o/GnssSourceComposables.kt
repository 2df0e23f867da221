package o

import androidx.compose.runtime.Composable
import o.UiText as TextSpec

/**
 * Composable lambdas showing the GNSS label, the internal label and the GPS icon.
 */
object GnssSourceComposables {

    /**
     * Each lambda is stored once in this object, so every caller reuses the same composable
     * instance.
     */
    val gnssLabel: @Composable () -> Unit = {
        Text(TextSpec.Resource(com.dradenia.locus.core.gis.R.string.gnss))
    }

    val internalLabel: @Composable () -> Unit = {
        Text(TextSpec.Resource(com.dradenia.locus.core.gis.R.string.internal))
    }

    val gpsIcon: @Composable () -> Unit = {
        IconButton(IconSpec.Resource(com.dradenia.locus.core.gis.R.drawable.ic_gps_on))
    }
}
