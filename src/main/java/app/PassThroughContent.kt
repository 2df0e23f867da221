package app

import androidx.compose.runtime.Composable

/**
 * Composable lambda that only emits the content passed to it.
 */
val passThroughContent: @Composable (@Composable () -> Unit) -> Unit = { content -> content() }
