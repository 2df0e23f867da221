/*
 * Returns the Android Resources of the composition's current context, read directly through the
 * given Composer.
 */
package app

import android.content.res.Resources
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

@OptIn(InternalComposeApi::class)
fun getResources(composer: Composer, changed: Int): Resources {
    // The configuration value is discarded, but reading it ties the caller to configuration
    // changes.
    composer.consume(LocalConfiguration)
    return composer.consume(LocalContext).resources
}
