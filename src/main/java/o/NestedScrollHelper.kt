/*
 * Appends a NestedScrollElement, built from source and the optional event, to the chain.
 */
package o

import androidx.compose.ui.input.nestedscroll.NestedScrollElement

fun ScrollChain.attach(
    source: ScrollSource,
    event: ForecastEvent? = null
): ScrollChain {
    return append(NestedScrollElement(source, event))
}
