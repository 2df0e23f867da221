/*
 * Shows a modal Compose dialog whose visibility is a caller-owned MutableState<Boolean>: it is
 * composed only while the state is true, and dismiss requests, outside taps or button clicks close
 * it by setting the state to false. dialogConfirm fills in a question icon and yes/no labels, then
 * calls dialogAlertInternal. dialogAlertInternal builds the button row, turns off back-press and
 * outside-tap dismissal, and hands everything to DialogBasicUI. DialogBasicUI styles the dialog
 * window, adds a full-screen tap area and a fixed-width card, and lets DialogBasicContent lay out
 * the title, message, custom content and buttons.
 */
package o

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.dradenia.android.library.core.R
import app.Logger4

/**
 * Caps the width of the button row in dialogAlertInternal; the card itself is sized by
 * DialogSize.SMALL.width instead.
 */
private val dialogWidth = 280.dp

@Composable
fun DialogBasicUI(
    icon: Icon? = null,
    title: Text? = null,
    message: Text? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
    buttons: @Composable () -> Unit,
    properties: DialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = false
    ),
    visible: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // This is remembered before the early return, so the same handler instance is kept across
    // recompositions whether or not the dialog is showing.
    val windowHandler = remember { DialogWindowHandler() }

    // nothing to display
    if (!visible.value) {
        // Returning here leaves no Dialog in the composition, so setting the state to false
        // removes the dialog window.
        return
    }

    // The dialog calls onDismissRequest for the dismiss paths enabled in properties, and every
    // such request just clears the shared visibility state.
    Dialog(
        onDismissRequest = { visible.value = false },
        properties = properties
    ) {
        // style the window of the dialog, if available
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // The styling is skipped when the view's parent does not provide a window.
        if (window != null) {
            windowHandler.Setup(DialogWindow.Style.Custom(), window)
        }

        // Because usePlatformDefaultWidth is false, this box fills the dialog window, so taps
        // outside the card land here. The box therefore applies dismissOnClickOutside itself, with
        // no ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        if (properties.dismissOnClickOutside) {
                            visible.value = false
                        }
                    }
                )
                .applyWindowInsets()
                .applySystemInsets()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The card has a fixed width, and animateContentSize animates its height when the
            // content changes, such as a message appearing.
            Box(
                modifier = Modifier
                    .width(DialogSize.SMALL.width)
                    .animateContentSize()
                    // consume clicks, so they do not close the dialog
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { }
                    ),
                contentAlignment = Alignment.Center
            ) {
                DialogBasicContent(
                    icon = icon,
                    title = title,
                    message = message,
                    content = content,
                    buttons = buttons,
                    modifier = modifier
                )
            }
        }
    }
}

@Composable
private fun DialogBasicContent(
    icon: Icon? = null,
    title: Text? = null,
    message: Text? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
    buttons: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes to the inner Column rather than the Surface, so it sits inside
    // the rounded, elevated surface after the 24 dp top padding.
    Surface(
        modifier = Modifier.wrapContentHeight(),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 8.dp,
        shadowElevation = 8.dp
    ) {
        Column(
            modifier = modifier.padding(top = 24.dp)
        ) {
            // title with optional icon
            if (title != null) {
                Row(
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(start = 16.dp, bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is drawn only inside the title row, to the left of a single-line
                    // title that is cut off with an ellipsis.
                    if (icon != null) {
                        IconUI(icon = icon)
                    }
                    TextUI(
                        text = title,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(horizontal = 24.dp)
                    )
                }
            } else if (icon != null) {
                // An icon passed without a title is never drawn; only a warning is logged.
                val logger = LogCategory.default
                // The warning is emitted only when the default category's minimum priority is at
                // or below WARN, so a stricter minimum skips building the message.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "DialogBasicUI(), attempt to display dialog with title icon without title"
                    )
                }
            }

            // message
            if (message != null) {
                // The message has no line limit, unlike the title.
                TextUI(
                    text = message,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.padding(
                        start = 24.dp,
                        top = 24.dp,
                        end = 24.dp,
                        bottom = 16.dp
                    )
                )
            }

            // custom content
            content?.invoke(this)

            // action buttons
            Row(
                modifier = Modifier.align(Alignment.End)
            ) {
                // The buttons are laid out in a row that is aligned to the end of the column.
                buttons()
            }
        }
    }
}

/**
 * Confirmation dialog with a question icon and "yes" / "no" buttons.
 */
@Composable
fun dialogConfirm(
    title: Text? = null,
    message: Text,
    onConfirm: () -> Unit,
    onCancel: (() -> Unit)? = null,
    visible: MutableState<Boolean>
) {
    // The positive callback always returns true after onConfirm runs, so "yes" always closes the
    // dialog. The "no" button uses the default label and closes the dialog before calling the
    // optional onCancel.
    dialogAlertInternal(
        icon = Icon.DrawableRes(
            resId = R.drawable.ic_question_circle_outline
        ),
        title = title,
        message = message,
        positiveText = Text.StringRes(R.string.yes),
        onPositive = {
            onConfirm()
            true
        },
        onNegative = onCancel,
        visible = visible
    )
}

/**
 * Dialog with a positive and an optional negative button. The dialog is closed
 * when [onPositive] returns `true`.
 */
@Composable
private fun dialogAlertInternal(
    icon: Icon? = null,
    title: Text? = null,
    message: Text,
    positiveText: Text,
    positiveStyle: ButtonStyle? = null,
    onPositive: () -> Boolean,
    showNegative: Boolean = true,
    negativeText: Text = Text.StringRes(R.string.no),
    onNegative: (() -> Unit)? = null,
    visible: MutableState<Boolean>
) {
    // The positive click sets visibility to the negation of onPositive's result. For example, if
    // onPositive returns false, the state stays true and the dialog stays open. Back press and
    // outside taps are both disabled here, so only the buttons can close it.
    DialogBasicUI(
        icon = icon,
        title = title,
        message = message,
        buttons = {
            DialogButtons(
                positive = {
                    DialogButton(
                        type = ButtonUI.Type.TEXT,
                        text = positiveText,
                        style = positiveStyle,
                        onClick = { visible.value = !onPositive() }
                    )
                },
                negative = if (showNegative) {
                    {
                        // Visibility is cleared before onNegative runs, so the callback can set
                        // the state to true again to reopen the dialog.
                        DialogButton(
                            type = ButtonUI.Type.TEXT,
                            text = negativeText,
                            onClick = {
                                visible.value = false
                                onNegative?.invoke()
                            }
                        )
                    }
                } else {
                    // When showNegative is false, no negative composable is passed to
                    // DialogButtons.
                    null
                },
                modifier = Modifier.widthIn(min = 0.dp, max = dialogWidth)
            )
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        ),
        visible = visible
    )
}
