package o

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.painterResource
import com.dradenia.android.library.core.R
import lib.UiComposer

/** Toolbar of a page: its title and a back button. */
object PageToolbar {

    /** [onBack] runs on the back button; the colours, icon and actions are not drawn here. */
    @OptIn(ExperimentalMaterial3Api::class)
    fun Toolbar(
        title: UiText,
        icon: Any?,
        onBack: () -> Unit,
        color: Long,
        contentColor: Long,
        actions: Any?,
        code: Composer,
        flags: Int,
        defaults: Int
    ) {
        UiComposer(code).call {
            TopAppBar(
                title = { Text(title.get()) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_basic_left), contentDescription = null)
                    }
                }
            )
        }
    }
}
