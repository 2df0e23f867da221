package o

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

/**
 * Marked read-only because it only reads composition locals and writes no state.
 */
@Composable
@ReadOnlyComposable
fun getString(@StringRes resId: Int): String {
    // read the configuration so the text is resolved again when it changes
    LocalConfiguration.current
    return LocalContext.current.resources.getString(resId)
}
