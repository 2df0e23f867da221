/*
 * Turns a MediaTrack into a ListItem. The description joins the label in brackets, a " * " marker
 * when the track is marked, and the BbCode-formatted description on its own line; for example,
 * label A, marked, description d gives "(A) * " then newline and d. The icon falls back to an
 * empty drawable when the style bitmap is missing.
 */
package o

import app.TextChecks

import com.dradenia.locus.core.R

fun create(exception: MediaTrack): ListItem {
    return createItem(exception)
}

private fun createItem(exception: MediaTrack): ListItem {
    var error = ListItem(0L)

    val descSb = StringBuilder()

    if (TextChecks.hasContent(exception.label())) {
        descSb.append("(").append(exception.label()).append(")")
    }

    if (exception.isMarked()) {
        descSb.append(" * ")
    }

    if (TextChecks.hasContent(exception.description())) {
        // The newline is added only after label or marker text, so a lone description starts the
        // string.
        if (descSb.isNotEmpty()) {
            descSb.append("\n")
        }
        descSb.append(BbCode.format(exception.description()))
    }

    error.setTitle(exception.title())
    error.setDescription(descSb)
    error.setData(exception)

    // set image
    val selectableIcons = GeoDataStyleFactory.instance.loadBitmap(
        PointStore.instance.getStyle(exception.styleId())
    )
    error.setIcon(selectableIcons ?: R.drawable.var_empty_48)

    return error
}
