/*
 * Builds its whole UI through Compose. onCreate sets content inside AppTheme, first running
 * renderInternal with the Version from readVersion and then the subclass's renderContent. System
 * bar colors and edge-to-edge are fixed here, while subclasses may override readVersion and
 * renderInternal.
 */
package o

import app.LicenseScreen as AppTheme
import android.os.Bundle
import androidx.compose.runtime.Composable

abstract class BaseComposeActivity<VM : BaseViewModel> : BaseActivity() {

    final override fun getDefaultSystemBarsColors(): Version =
        Version.read()

    @Composable
    open fun readVersion(): Version =
        Version.read()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme {
                renderInternal(this@BaseComposeActivity, readVersion())
                renderContent()
            }
        }
    }

    @Composable
    abstract fun renderContent()

    @Composable
    open fun renderInternal(
        activity: BaseComposeActivity<*>,
        version: Version,
    ) {
        // The measurer is initialized when the activity is constructed, so it already exists by
        // the time onCreate composes and calls this.
        measurer.write(activity, version)
    }

    final override fun isEdgeToEdge(): Boolean = true

    /**
     * One LayoutMeasurer per activity instance, reused on every recomposition of renderInternal.
     */
    private val measurer = LayoutMeasurer()
}
