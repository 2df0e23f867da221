/*
 * Renders a form input field built on BasicTextField, with Material 3 decoration, an optional
 * leading icon and an animated supporting line underneath. The String overload holds a
 * TextFieldValue in state, so cursor and IME composition survive recomposition, and delegates to
 * FormValueTextField. Each edit first passes inputType.acceptsInput in FormValueTextField and then
 * reaches the String overload's callback, which reports it upward only when the text itself
 * changed. A non-null onClick makes the field read-only, adds a dropdown arrow and routes presses
 * on the field and on the leading icon to that callback.
 */
package ui

import lib.AppTheme
import o.AppText
import o.UiText

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * String based variant: keeps an internal [TextFieldValue] so selection and composition
 * survive while the caller only deals with the plain text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormTextField(
    label: UiText? = null,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    placeholder: UiText = UiText.Plain(""),
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    helperText: UiText = UiText.Plain(""),
    error: UiText? = null,
    inputType: FieldInputType = FieldInputType.Text(),
    colors: TextFieldColors = TextFieldDefaults.colors(),
    extendMinHeight: Boolean = true,
    horizontalPadding: Boolean = true,
    bottomPadding: Boolean = true,
    modifier: Modifier = Modifier,
    textFieldModifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Created once per composition slot and never re-keyed on value, so selection and composition
    // persist across caller updates; the text stored here may lag behind value.
    var textFieldValueState by remember { mutableStateOf(TextFieldValue(text = value)) }
    // The caller's value always wins for the text while selection and composition come from local
    // state. If the caller rejects an edit and keeps "ab", the field still shows "ab" even though
    // the state briefly held "abc".
    val textFieldValue = textFieldValueState.copy(text = value)
    // Runs after each successful composition and writes back only when selection or composition
    // differ, so an unchanged value does not trigger another recomposition. Because TextFieldValue
    // clamps its selection to the text length, a caller shrinking "hello" (cursor at 5) to "hi"
    // yields cursor 2, which differs and gets synced.
    SideEffect {
        if (textFieldValue.selection != textFieldValueState.selection ||
            textFieldValue.composition != textFieldValueState.composition
        ) {
            // Writing the merged copy also brings the stored text in line with value.
            textFieldValueState = textFieldValue
        }
    }
    // Keyed on value, so it resets to the caller's latest text whenever that changes and
    // comparisons run against the last committed string.
    var lastTextValue by remember(value) { mutableStateOf(value) }
    FormValueTextField(
        label,
        textFieldValue,
        { newValue ->
            textFieldValueState = newValue
            // Moving the cursor in "abc" produces new selection but the same text, so
            // stringChanged is false and only the local state updates.
            val stringChanged = lastTextValue != newValue.text
            lastTextValue = newValue.text
            // Only report real text changes, not selection-only updates
            if (!stringChanged) return@FormValueTextField
            // Reached only after the text differs from the last text seen; the caller then decides
            // whether value actually changes.
            onValueChange(newValue.text)
        },
        enabled,
        readOnly,
        placeholder,
        leadingIcon,
        trailingIcon,
        helperText,
        error,
        inputType,
        colors,
        extendMinHeight,
        horizontalPadding,
        bottomPadding,
        modifier,
        textFieldModifier,
        onClick,
    )
}

/**
 * Lower-level variant that works on TextFieldValue directly; the caller owns selection and
 * composition and must feed every accepted value back through value.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun FormValueTextField(
    label: UiText? = null,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    placeholder: UiText = UiText.Plain(""),
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    helperText: UiText = UiText.Plain(""),
    error: UiText? = null,
    inputType: FieldInputType = FieldInputType.Text(),
    colors: TextFieldColors = TextFieldDefaults.colors(),
    extendMinHeight: Boolean = true,
    horizontalPadding: Boolean = true,
    bottomPadding: Boolean = true,
    modifier: Modifier = Modifier,
    textFieldModifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // The padding flags are applied before the caller's modifier, so anything in modifier sits
    // inside the 16dp sides and 12dp bottom.
    Row(
        modifier = Modifier
            .composed { if (horizontalPadding) padding(horizontal = 16.dp) else this }
            .composed { if (bottomPadding) padding(bottom = 12.dp) else this }
            .then(modifier)
    ) {
        if (leadingIcon != null) {
            // A fixed 40dp box, offset 16dp from the top, keeps the icon level with the field's
            // first line regardless of the icon's own size.
            Box(
                modifier = Modifier
                    .composed {
                        // With onClick set, the icon area triggers the same action with no ripple
                        // indication; otherwise the modifier chain passes through unchanged.
                        if (onClick != null) {
                            clickable(
                                interactionSource = MutableInteractionSource(),
                                indication = null,
                                onClick = { onClick() },
                            )
                        } else {
                            this
                        }
                    }
                    .padding(top = 16.dp, end = 16.dp)
                    .size(40.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                leadingIcon()
            }
        }
        Column {
            val interactionSource = remember { MutableInteractionSource() }
            val keyboardController = LocalSoftwareKeyboardController.current
            val focusManager = LocalFocusManager.current
            // Local per-field state toggled by the trailing button; it only changes the visual
            // transformation, never the stored text.
            var passwordVisible by remember { mutableStateOf(false) }
            // Masking applies only to Password inputs while not revealed; every other input type
            // is shown as typed.
            val visualTransformation =
                if (inputType is FieldInputType.Password && !passwordVisible) {
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                }
            // Minimum height grows with the label and the optional extra spacing
            val fieldModifier = Modifier
                .fillMaxWidth()
                .padding(top = if (label != null) 8.dp else 0.dp)
                .defaultMinSize(
                    minWidth = OutlinedTextFieldDefaults.MinWidth,
                    minHeight = listOfNotNull(
                        if (label != null) 16 else null,
                        24,
                        if (extendMinHeight) 8 else null,
                    ).sum().dp,
                )
                .then(textFieldModifier)
            // A clickable field never accepts typed edits, so a tap can run onClick instead of
            // editing the text.
            val isReadOnly = readOnly || onClick != null
            val textStyle = LocalTextStyle.current.copy(
                color = if (enabled) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary
            )
            // The cursor colour comes from the LocalCursorColors composition local rather than
            // from colors.
            val cursorBrush = SolidColor(LocalCursorColors.current.cursor)
            val keyboardOptions = KeyboardOptions(
                keyboardType = inputType.keyboardType,
                imeAction = inputType.imeAction,
            )
            // A custom onImeAction handles every IME action; otherwise only Done (clear focus and
            // hide the keyboard) and Next (move focus) do anything.
            val keyboardActions = inputType.onImeAction?.let { KeyboardActions(onAny = it) } ?: KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                },
                onNext = {
                    focusManager.moveFocus(FocusDirection.Next)
                },
            )
            // A maxLines of 1 is the only case treated as single-line, so the same value drives
            // both settings.
            val singleLine = inputType.maxLines == 1
            val maxLines = inputType.maxLines
            // Rebuilt only when inputType or onValueChange changes. Edits the input type rejects
            // are dropped silently, so the field keeps its previous value and cursor.
            val filteredOnValueChange = remember(inputType, onValueChange) {
                { newValue: TextFieldValue ->
                    if (inputType.acceptsInput(newValue.text)) {
                        onValueChange(newValue)
                    }
                }
            }
            // The decoration box draws label, placeholder, trailing icon and container around
            // innerTextField, using the same interactionSource so focus styling follows the field.
            BasicTextField(
                value = value,
                onValueChange = filteredOnValueChange,
                modifier = fieldModifier,
                enabled = enabled,
                readOnly = isReadOnly,
                textStyle = textStyle,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = maxLines,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                cursorBrush = cursorBrush,
                decorationBox = { innerTextField ->
                    val text = value.text
                    val placeholderText = placeholder.takeUnless { it.toAnnotatedString().text.isBlank() }
                    val placeholderContent: (@Composable () -> Unit)? =
                        if (placeholderText != null) {
                            { AppText(text = placeholderText) }
                        } else {
                            // A blank placeholder is treated as absent, so the decoration box does
                            // not reserve space for it.
                            null
                        }
                    val labelContent: (@Composable () -> Unit)? =
                        if (label != null) {
                            { AppText(text = label) }
                        } else {
                            null
                        }
                    val trailingContent: (@Composable () -> Unit)? = trailingIcon ?: when {
                        // Trailing icon precedence: an explicit trailingIcon, then the dropdown
                        // arrow for clickable fields, then the warning for errors, then the
                        // password toggle. A password field with an error therefore shows the
                        // warning and no toggle.
                        onClick != null -> {
                            { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) }
                        }
                        error != null -> {
                            { Icon(imageVector = Icons.Filled.Warning, contentDescription = null) }
                        }
                        inputType is FieldInputType.Password -> {
                            {
                                // Flipping the remembered flag recomposes the field with the other
                                // visual transformation and swaps the icon.
                                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                    Icon(
                                        imageVector = if (passwordVisible) {
                                            Icons.Filled.VisibilityOff
                                        } else {
                                            Icons.Filled.Visibility
                                        },
                                        contentDescription = null,
                                    )
                                }
                            }
                        }
                        else -> null
                    }
                    TextFieldDefaults.DecorationBox(
                        value = text,
                        innerTextField = innerTextField,
                        enabled = enabled,
                        singleLine = inputType.maxLines == 1,
                        visualTransformation = visualTransformation,
                        interactionSource = interactionSource,
                        isError = error != null,
                        label = labelContent,
                        placeholder = placeholderContent,
                        leadingIcon = null,
                        trailingIcon = trailingContent,
                        prefix = null,
                        suffix = null,
                        supportingText = null,
                        colors = colors,
                        contentPadding = PaddingValues(
                            start = 0.dp,
                            top = if (label != null) 16.dp else 0.dp,
                            end = 0.dp,
                            bottom = 0.dp,
                        ),
                        container = {
                            TextFieldDefaults.ContainerBox(
                                enabled,
                                error != null,
                                interactionSource,
                                colors,
                            )
                        },
                    )
                },
            )
            // Only clickable fields pass the field's interactionSource and onClick to
            // HandlePressInteraction, so a plain field gets no press handling here.
            if (onClick != null) {
                HandlePressInteraction(interactionSource, onClick)
            }
            // The supporting line shows the error if present, otherwise the helper text
            AnimatedVisibility(
                visible = (error ?: helperText).toAnnotatedString().text.isNotBlank(),
            ) {
                // An error replaces the helper text and switches to the error colour; when the
                // chosen text is blank the whole line collapses through AnimatedVisibility.
                AppText(
                    text = error ?: helperText,
                    color = if (error != null) AppTheme.colors.error.primary else AppTheme.colors.textSecondary,
                    style = AppTypography.current.caption,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth()
                        .animateContentSize(),
                )
            }
        }
    }
}
