package o

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import lib.UiComposer

/** What a page header shows: the app's name, small when [compact]. */
class HeaderConfig(val compact: Boolean = false) {

    fun withValue(compact: Boolean): HeaderConfig = HeaderConfig(compact)

    companion object {
        /** Changed-flag of a header config: it never changes while shown. */
        const val STABLE = 0
    }
}

/** Creates header configs. */
object HeaderConfigs {
    fun create(): HeaderConfig = HeaderConfig()
}

/** Look of a page header: the space around it. */
class HeaderStyle(val padding: Dp) {
    companion object {
        fun standard(): HeaderStyle = HeaderStyle(24.dp)
    }
}

/** Header of a full-screen page: the app's name. */
object PageHeader {

    fun Header(config: HeaderConfig, style: HeaderStyle, code: Composer, flags: Int) {
        UiComposer(code).call {
            val context = LocalContext.current
            Column(
                Modifier.fillMaxWidth().padding(style.padding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    context.applicationInfo.loadLabel(context.packageManager).toString(),
                    style = if (config.compact) MaterialTheme.typography.titleMedium
                    else MaterialTheme.typography.headlineMedium
                )
            }
        }
    }
}
