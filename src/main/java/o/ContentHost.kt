package o

import androidx.compose.runtime.Composable

/**
 * Host for content
 */
interface ContentHost : ProfileSource {

    /**
     * Sets [Composable] content to be displayed
     *
     * @param nightMode Flag passed along with the content
     * @param content [Composable] content lambda
     */
    fun setContent(nightMode: Boolean, content: @Composable () -> Unit)

    /**
     * Disposes the content host
     */
    fun dispose()
}
