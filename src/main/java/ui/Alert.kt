/*
 * Maps a NoticeLevel to a drawable resource and a background/foreground colour pair, then hands
 * them to a private composable that draws the alert. That composable wraps an ItemRow in a Surface
 * with 8.dp rounded corners, so the caller's modifier shapes the outer box while the row gets its
 * own full-width, vertically padded modifier. Title and actions are optional and passed through
 * unchanged.
 */
package ui

import o.UiText

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.R

/**
 * Each when below is exhaustive over the three levels, so a new NoticeLevel value fails to compile
 * until its icon and both colours are mapped.
 */
@Composable
fun showAlert(
    level: NoticeLevel,
    text: UiText,
    title: UiText? = null,
    actions: (@Composable ActionsScope.() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // icon matching the level
    val icon = when (level) {
        NoticeLevel.IDEA -> R.drawable.ic_lightbulb
        NoticeLevel.INFO -> R.drawable.ic_info_outline
        NoticeLevel.WARNING -> R.drawable.ic_warning_outline
    }

    // get colors for the level
    val containerColor = when (level) {
        // Background and foreground are chosen separately; for WARNING, say, the surface fills
        // with warningBackground and its content takes warningForeground.
        NoticeLevel.IDEA -> AppTheme.colors.notices.ideaBackground
        NoticeLevel.INFO -> AppTheme.colors.notices.infoBackground
        NoticeLevel.WARNING -> AppTheme.colors.notices.warningBackground
    }
    val contentColor = when (level) {
        NoticeLevel.IDEA -> AppTheme.colors.notices.ideaForeground
        NoticeLevel.INFO -> AppTheme.colors.notices.infoForeground
        NoticeLevel.WARNING -> AppTheme.colors.notices.warningForeground
    }

    // show alert content
    showAlertContent(
        icon,
        text,
        containerColor,
        contentColor,
        title,
        actions,
        Modifier.then(modifier)
    )
}

/**
 * Show default alert with provided content.
 */
@Composable
private fun showAlertContent(
    icon: Int,
    text: UiText,
    containerColor: Color,
    contentColor: Color,
    title: UiText? = null,
    actions: (@Composable ActionsScope.() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // show box with default content body
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        contentColor = contentColor
    ) {
        // prepare base content modifier
        val contentModifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)

        // show alert
        ItemRow(
            { TextLabel(text) },
            if (title != null) {
                { TextLabel(title) }
            } else {
                // A null slot is passed instead of an empty label, so ItemRow gets no title
                // content at all.
                null
            },
            { IconImage(IconSource.Resource(icon)) },
            actions,
            modifier = contentModifier
        )
    }
}
