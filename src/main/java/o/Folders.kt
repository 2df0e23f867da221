package o

import androidx.compose.ui.modifier.ModifierLocal
import androidx.compose.ui.modifier.ModifierLocalMap
import androidx.compose.ui.modifier.modifierLocalMapOf

/**
 * Builds a folder holding the single entry first to second.
 */
fun <T> Pair<ModifierLocal<T>, T>.folderOf(): ModifierLocalMap = modifierLocalMapOf(this)

/**
 * Returns the one shared instance rather than a new folder.
 */
fun emptyFolder(): ModifierLocalMap = modifierLocalMapOf()
