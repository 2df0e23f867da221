package app

import android.Manifest
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.locus.core.R
import java.io.File
import o.AppContext
import o.BooleanPrefValue
import o.EmptyState
import o.Permissions
import o.StorageRoots
import o.UiIcon
import o.UiText

/** A folder that may hold the app's root ([RootDirectoryStep]). */
internal class RootFile(val file: File) {

    fun isDirectory(): Boolean = file.isDirectory

    /** The folder can be read and written. */
    fun isAccessible(): Boolean = file.canRead() && file.canWrite()

    /** The folder lies outside the app's own folders, on the shared storage. */
    fun isExternal(): Boolean {
        val own = AppContext.context.getExternalFilesDirs(null).filterNotNull() + AppContext.context.filesDir
        return own.none { file.absolutePath.startsWith(it.absolutePath) }
    }

    /** Writing into the folder needs the storage permission, not granted yet. */
    fun needsPermission(): Boolean = isExternal() && !StorageRoots.isPermissionGranted()

    override fun toString(): String = file.absolutePath
}

/** A root chosen in the list of [RootDirectoryStep]. */
internal class RootChoice(val root: RootFile)

/** The write permission of the shared storage is granted. */
internal fun StorageRoots.isPermissionGranted(): Boolean =
    Permissions.isGranted(AppContext.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Folders that may hold the app's root: the storage roots and the app's own folders on them. */
internal fun StorageRoots.listRoots(): List<RootFile> = getRoots(true, true).map { RootFile(it) }

/** Row of [root] in the list of roots, checked when it is [selection]. */
@Composable
internal fun StorageRoots.RootItem(screen: StartScreen, root: RootFile, selection: RootFile?, onSelect: (RootChoice) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            .selectable(selected = root == selection, onClick = { onSelect(RootChoice(root)) }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = root == selection, onClick = null)
        Text(root.file.absolutePath)
    }
}

/** Settings of the app's root. */
internal object StorageSettings {

    /** The root was set for the time being, until the user confirms a folder. */
    fun rootDirTemporary(): BooleanPrefValue = BooleanPrefValue("KEY_B_ROOT_DIR_TEMPORARY", false)
}

/** Contents of [RootDirectoryStep]'s views. */
internal object RootDirectoryContent {

    /** No root folder could be created. */
    val cannotCreateRoot: @Composable (ScrollState, PaddingValues) -> Unit = { _, padding ->
        EmptyState(
            UiIcon.Original(R.drawable.ill_empty),
            UiText.Resource(R.string.problem_with_working_directory),
            UiText.Resource(R.string.filesystem_cannot_create_root),
            { Modifier.padding(padding) }
        )
    }
}

/** Kinds of [MessageBox]. */
internal enum class MessageType { WARNING }

/** A boxed message of [type]. */
@Composable
internal fun MessageBox(type: MessageType, text: UiText, modifier: Modifier = Modifier) {
    Card(modifier) {
        Text(text.get(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
    }
}

/** Body text in [style]. */
@Composable
internal fun BodyText(text: UiText, style: TextStyle, modifier: Modifier = Modifier) {
    Text(text.get(), modifier, style = style)
}
