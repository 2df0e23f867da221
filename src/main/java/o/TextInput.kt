package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ui.FieldInputType

/**
 * Text field of a form: [label], [value] edited to [onValueChange], the [error] of its last check
 * under it. With [onClick] the field is not edited but clicked.
 */
@Composable
fun TextInput(
    label: UiText,
    value: String,
    onValueChange: (String) -> Unit,
    error: UiText? = null,
    fieldType: FieldInputType = FieldInputType.Text(),
    onClick: (() -> Unit)? = null
) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            readOnly = onClick != null,
            label = { Text(label.get()) },
            isError = error != null,
            supportingText = error?.let { { Text(it.get()) } },
            visualTransformation = if (fieldType is FieldInputType.Password) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = fieldType.keyboardType, imeAction = fieldType.imeAction),
            singleLine = true
        )
        if (onClick != null) {
            Box(Modifier.matchParentSize().clickable(onClick = onClick))
        }
    }
}
