/*
 * Holds composable lambdas as mutable fields: dialog preview content, an exclamation icon from a
 * library drawable, and a sample InfoDialog with a plain label, a fixed message and an empty
 * callback.
 */
package app

import androidx.compose.runtime.Composable
import com.dradenia.android.library.core.R

object InfoDialogLambdas {

    @JvmField
    var contentLambda: @Composable () -> Unit = {
        DialogPreview.Content(false)
    }

    @JvmField
    var exclamationLambda: @Composable () -> Unit = {
        IconImage(IconSource.Resource(R.drawable.ic_exclamation_circle))
    }

    @JvmField
    var infoLambda: @Composable () -> Unit = {
        InfoDialog(
            TextValue.Plain("Label"),
            "Nice info dialog with very important message to the user.",
            { },
        )
    }

    /**
     * Getters exist only for content and exclamation, so infoLambda is read through its field.
     */
    fun getContentLambda(): @Composable () -> Unit = contentLambda

    fun getExclamationLambda(): @Composable () -> Unit = exclamationLambda
}
