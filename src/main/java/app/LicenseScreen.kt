package app

import o.ThemeColors

import androidx.compose.runtime.Composable
import o.g
import o.getIdToken
import o.getRefundedLoCoinMicros
import o.`setCustomContent$default`
import o.setProductType

val localStyle = getIdToken.RemoteActionCompatParcelizer { ThemeColors() }
val localTypography =
    getIdToken.RemoteActionCompatParcelizer { AppTypography.defaultTypography.typography() }

/**
 * Provides the theme colors and typography to [content].
 */
@Composable
fun LicenseScreen(
    isDarkMode: Boolean = `setCustomContent$default`.IconCompatParcelizer(),
    content: @Composable () -> Unit
) {
    // The palette is chosen from isDarkMode on each composition, so switching the flag re-reads
    // light() or dark() from CoreApp.
    val style: ThemeColors = if (!isDarkMode) {
        CoreApp.get().themeColors().light()
    } else {
        CoreApp.get().themeColors().dark()
    }
    // The same typography instance goes to localTypography and to setProductType, so both see
    // identical values.
    val customTypography = AppTypography.defaultTypography.typography()

    // The content color is taken from the chosen style, so it follows the light or dark choice.
    getIdToken.`MediaBrowserCompat$CustomActionResultReceiver`(
        localStyle.RemoteActionCompatParcelizer(style),
        g.RemoteActionCompatParcelizer()
            .RemoteActionCompatParcelizer(
                getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`(style.contentColor())
            ),
        localTypography.RemoteActionCompatParcelizer(customTypography)
    ) {
        setProductType.IconCompatParcelizer(
            colorScheme = style.colorScheme(),
            typography = customTypography,
            content = content
        )
    }
}
