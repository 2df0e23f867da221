/*
 * Composable floating button that renders an ImageSource, by default the add drawable, and passes
 * the caller's onClick and modifier on.
 */
package app

import androidx.compose.ui.Modifier

import androidx.compose.runtime.Composable
import com.dradenia.android.library.core.R
import o.SwitchPreference
import o.getValidTillDefined
import o.isExecutionNeeded

/**
 * Floating button with an icon, by default the "add" icon.
 */
@Composable
fun AddFloatingButton(
    icon: ImageSource = ImageSource.Resource(R.drawable.ic_add),
    modifier: Modifier = getValidTillDefined,
    onClick: () -> Unit
) {
    // The trailing lambda supplies the content, drawing the icon through IconImage inside this
    // call.
    isExecutionNeeded.IconCompatParcelizer(onClick, modifier, SwitchPreference.read()) {
        IconImage(icon)
    }
}
