package app

import androidx.compose.material3.Typography

/** Text styles of the app's Compose theme ([LicenseScreen]): Material 3's. */
class AppTypography {
    fun typography(): Typography = Typography()

    companion object {
        val defaultTypography = AppTypography()
    }
}
