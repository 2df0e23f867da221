package o

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Layout of a screen: its [topBar], its [footer] and the [content] between them, given a
 * scroll state and the padding the bars leave.
 */
@Composable
fun ScreenScaffold(
    topBar: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    content: @Composable (ScrollState, PaddingValues) -> Unit
) {
    val scrollState = rememberScrollState()
    Scaffold(topBar = topBar, bottomBar = footer) { padding ->
        content(scrollState, padding)
    }
}

/**
 * Title bar of a screen with a back button ([onBack]).
 */
@Composable
fun ScreenTitle(title: UiText, onBack: () -> Unit) {
    TopBar(title, onNavigationClick = onBack)
}

/**
 * Row of a screen's buttons at its bottom: [first], and [second] when there is one.
 */
@Composable
fun ButtonsRow(first: @Composable () -> Unit, second: (@Composable () -> Unit)?) {
    Row(
        Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
    ) {
        first()
        second?.invoke()
    }
}

/** Looks of the buttons. */
object ButtonStyles {

    enum class Type {
        /** A filled button. */
        FILLED,

        /** A button of its text only. */
        TEXT
    }
}

/**
 * A button of [type] showing [text].
 */
@Composable
fun ActionButton(type: ButtonStyles.Type, text: UiText, modifier: Modifier = Modifier, onClick: () -> Unit) {
    when (type) {
        ButtonStyles.Type.FILLED -> Button(onClick = onClick, modifier = modifier) { Text(text.get()) }
        ButtonStyles.Type.TEXT -> TextButton(onClick = onClick, modifier = modifier) { Text(text.get()) }
    }
}

/**
 * Progress shown while [state] loads.
 */
@Composable
fun LoadingView(state: UiState<*>, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * The title and text of a request's [message].
 */
@Composable
fun MessageView(message: ErrorResult, modifier: Modifier) {
    Column(modifier.padding(16.dp)) {
        if (message.title.isNotBlank()) {
            Text(message.title.toString(), style = MaterialTheme.typography.titleMedium)
        }
        if (message.message.isNotBlank()) {
            Text(message.message.toString())
        }
    }
}

/**
 * Field for a text: its [label], its [value], [onValueChange] with each edit.
 */
@Composable
fun InputField(label: UiText, value: String, onValueChange: (String) -> Unit) {
    AppTextField(label, value, onValueChange, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
}

/** Icon of a screen's title bar. */
sealed class TopBarIcon {
    /** The drawable [res]. */
    class Image(@androidx.annotation.DrawableRes val res: Int) : TopBarIcon()
}

/**
 * Title bar of a screen: its [icon] and [title] in [style].
 */
@Composable
fun TopBar(title: UiText, icon: TopBarIcon, style: androidx.compose.ui.text.TextStyle) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        when (icon) {
            is TopBarIcon.Image -> androidx.compose.foundation.Image(
                androidx.compose.ui.res.painterResource(icon.res), null, Modifier.padding(end = 12.dp))
        }
        Text(title.get(), style = style)
    }
}

/** Bar at a screen's bottom holding its [content] (its buttons). */
@Composable
fun BottomBar(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.CenterEnd) {
        content()
    }
}

/** Label of a parameter above its field. */
@Composable
fun ParamLabel(text: UiText) {
    Text(text.get(), Modifier.padding(start = 16.dp, top = 8.dp), style = MaterialTheme.typography.labelMedium)
}

/**
 * The confirming button of the screen [host]: [text], on only while [enabled].
 */
@Composable
fun ConfirmButton(host: androidx.fragment.app.Fragment, text: UiText, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled) { Text(text.get()) }
}
