package o

import androidx.compose.runtime.Composable

/**
 * Reads Version.current() on each composition.
 */
internal val TrimMemoryContent: @Composable () -> Version = { Version.current() }
