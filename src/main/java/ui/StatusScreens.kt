/*
 * Builds status and loading screens in Compose. StatusScreen, StatusContent and StatusInfoScreen
 * turn plain values into composable slots and pass them to StatusLayout. StatusLayout spreads the
 * image, text, custom content and bottom text over the panes handed to TwoPaneLayout.
 * LoadingScreen forwards a LoadState.Loading to LoadingContent, which is a single centered column,
 * and StatusInfoPage stacks a status screen above caller content. Wherever progress is shown, a
 * value above zero gives a determinate bar with a percent label, and any other value gives an
 * indeterminate bar.
 */
package ui

import o.UiText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.R

@Composable
fun StatusScreen(
    image: ImageSource = ImageSource.Illustration(R.drawable.ill_success),
    title: UiText? = UiText.Resource(R.string.loading),
    description: UiText? = null,
    action: UiText? = null,
    progress: Int = 0,
    onBack: (() -> Unit)? = null,
    paneModifier: @Composable (Boolean) -> Modifier = { Modifier },
) {
    // A null title becomes an empty slot because StatusLayout requires a title lambda. A null
    // description or action stays null, so StatusLayout leaves that section out.
    StatusLayout(
        image = {
            ImageSourceView(image, ImageScale.UNSPECIFIED)
        },
        title = title?.let { text -> @Composable { TextLabel(text) } } ?: {},
        description = description?.let { text -> @Composable { TextLabel(text) } },
        bottomContent = action?.let { text -> @Composable { TextLabel(text) } },
        onBack = onBack,
        paneModifier = paneModifier,
        content = {
            if (progress > 0) {
                // Progress is a percentage: 45 becomes a fraction of 0.45 of the bar, and the
                // label below it reads "45 %".
                LinearProgressIndicator(
                    progress = progress / 100f,
                    modifier = Modifier.fillMaxWidth()
                )
                TextLabel(
                    text = UiText.Plain("$progress %"),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 8.dp, bottom = 16.dp)
                )
            } else {
                // Zero or negative progress gives an indeterminate bar, which animates without any
                // value.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

@Composable
fun <T> LoadingScreen(
    state: LoadState.Loading<out T>,
    modifier: Modifier = Modifier,
    withInsets: Boolean = true,
) {
    // Only message and progress are read from the state. The message goes through toString, so it
    // is shown as its string form whatever its type.
    LoadingContent(
        modifier = modifier,
        title = UiText.Plain(state.message.toString()),
        progress = state.progress,
        withInsets = withInsets,
    )
}

@Composable
fun LoadingContent(
    modifier: Modifier = Modifier,
    title: UiText = UiText.Resource(R.string.loading),
    progress: Int = 0,
    withInsets: Boolean = true,
) {
    // Horizontal insets come before the fixed 16 dp padding, so the padding sits inside the inset
    // area. With withInsets false, only the 16 dp padding remains.
    Column(
        modifier = modifier
            .composed {
                // Inside composed the receiver is the empty modifier, so returning this adds
                // nothing to the chain.
                if (withInsets) insetsPadding(WindowInsetsSides.Horizontal) else this
            }
            .then(Modifier.padding(16.dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextLabel(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        // This follows the same rule as StatusScreen: an end-aligned percent label below the bar
        // appears only for progress above zero.
        if (progress > 0) {
            LinearProgressIndicator(
                progress = progress / 100f,
                modifier = Modifier.fillMaxWidth()
            )
            TextLabel(
                text = UiText.Plain("$progress %"),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp, bottom = 16.dp)
            )
        } else {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
fun StatusInfoScreen(
    info: StatusInfo,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The same caller modifier is returned for every pane, whatever Boolean is passed. The title
    // and description of StatusInfo are shown as their toString text.
    StatusContent(
        image = ImageSource.Illustration(info.iconRes),
        title = UiText.Plain(info.title.toString()),
        description = UiText.Plain(info.description.toString()),
        onBack = onBack,
        paneModifier = { modifier },
        content = content,
    )
}

@Composable
fun StatusContent(
    image: ImageSource,
    title: UiText,
    description: UiText? = null,
    action: UiText? = null,
    onBack: (() -> Unit)? = null,
    paneModifier: @Composable (Boolean) -> Modifier = { Modifier },
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Unlike StatusScreen, this has a required title and no progress bar, and the caller's content
    // goes into the column slot.
    StatusLayout(
        image = {
            ImageSourceView(
                image,
                ImageScale.UNSPECIFIED,
                modifier = Modifier.fillMaxSize()
            )
        },
        title = {
            TextLabel(title)
        },
        description = description?.let { text -> @Composable { TextLabel(text) } },
        bottomContent = if (action != null) {
            @Composable { TextLabel(action) }
        } else {
            null
        },
        onBack = onBack,
        paneModifier = paneModifier,
        content = content,
    )
}

@Composable
fun StatusLayout(
    image: @Composable () -> Unit,
    title: @Composable () -> Unit,
    description: (@Composable () -> Unit)? = null,
    bottomContent: (@Composable () -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    paneModifier: @Composable (Boolean) -> Modifier = { Modifier },
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Each pane lambda receives a Boolean named expanded. When it is false, weighted spacers split
    // the free height so the image and the text block sit centered. When it is true, fixed 32 dp
    // gaps place them near the top instead. paneModifier is called with false for the first two
    // modifiers and with true for the last one, which gets bottom insets only.
    TwoPaneLayout(
        { expanded ->
            onBack?.let { back ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(start = 4.dp, top = 4.dp)
                ) {
                    // The back button box and the fallback Spacer both take weight 1f, so the
                    // image keeps its position whether or not onBack is given. Box returns Unit,
                    // so the elvis Spacer runs only when onBack is null.
                    ImageButton(
                        ImageSource.Icon(R.drawable.ic_arrow_complex_left),
                        onClick = back
                    )
                }
            } ?: Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.size(192.dp),
                contentAlignment = Alignment.Center
            ) {
                image()
            }
            // When collapsed, this weight balances the weight of the top slot, so the 192 dp image
            // is vertically centered in its pane.
            Spacer(
                Modifier
                    .composed { if (expanded) height(32.dp) else this }
                    .composed { if (!expanded) weight(1f) else this }
            )
        },
        paneModifier(false).insetsPadding(WindowInsetsSides.Start + WindowInsetsSides.Vertical),
        { expanded ->
            Spacer(
                Modifier
                    .composed { if (expanded) height(32.dp) else this }
                    .composed { if (!expanded) weight(1f) else this }
            )
            // The title gets centered headlineSmall text in the onSurface color through
            // composition locals, unless the slot sets its own style.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.headlineSmall
                        .copy(textAlign = TextAlign.Center),
                    LocalContentColor provides MaterialTheme.colorScheme.onSurface
                ) {
                    title()
                }
            }
            // The description and its 32 dp gap appear only when a description slot is given. Its
            // text defaults to centered bodyMedium in onSurfaceVariant.
            description?.let {
                Spacer(Modifier.height(32.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .readableWidth()
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.bodyMedium
                            .copy(textAlign = TextAlign.Center),
                        LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant,
                        content = it
                    )
                }
            }
            content?.let {
                Spacer(Modifier.height(32.dp))
                // Width IntrinsicSize.Max sizes the column to its widest child. Children that use
                // fillMaxWidth then match that width instead of stretching across the whole pane.
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(IntrinsicSize.Max)
                ) {
                    it()
                }
            }
            // The bottom box is laid out even without bottomContent, because its weight of 1f
            // takes the leftover height. When collapsed, that weight matches the top spacer and
            // keeps the title block centered. When expanded, it takes all the remaining space
            // below the text.
            val bottomModifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
            // The inset size is read here in composable scope and captured by the composed block
            // below.
            val noBottomInset = WindowInsetsSides.Bottom.insetSize() == 0.dp
            Box(
                // extra bottom space only where the system adds none
                modifier = bottomModifier.composed {
                    // BottomCenter alignment keeps any action text at the bottom edge of the pane.
                    if (noBottomInset) padding(bottom = 16.dp) else this
                },
                contentAlignment = Alignment.BottomCenter
            ) {
                bottomContent?.let {
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.labelLarge
                            .copy(textAlign = TextAlign.Center),
                        LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant,
                        content = it
                    )
                }
            }
        },
        paneModifier(false).insetsPadding(WindowInsetsSides.Vertical + WindowInsetsSides.End),
        paneModifier(true).bottomInsetsPadding(),
    )
}

@Composable
fun StatusInfoPage(
    info: StatusInfo,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller modifier comes after fillMaxWidth and before the horizontal and bottom insets, so
    // the insets apply inside whatever size the caller sets.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier)
            .insetsPadding(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
    ) {
        // Weight 1f gives the status screen all the height left after content is measured, so
        // content keeps its natural height at the bottom.
        StatusInfoScreen(
            info,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .weight(1f)
        )
        content()
    }
}
