package app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Same as Compose's mutableStateOf: a state holding [value] whose changes a composition observes. */
fun <T> mutableValueOf(value: T): MutableState<T> = mutableStateOf(value)
