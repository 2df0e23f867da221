package o

import androidx.compose.runtime.Composer

/**
 * An entry of a choice list: its composable [content] (drawn with a composer and its changed flags)
 * and its [title].
 */
class LabeledItem(val content: (Composer, Int) -> Any?, val title: String)
