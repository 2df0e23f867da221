/*
 * A composable lambda returning the WindowInsets given by Version.current().
 */
package o

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

internal val TrimMemoryContent: @Composable () -> WindowInsets = { Version.current() }
