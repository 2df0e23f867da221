package o

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Space around a page's content. */
fun Modifier.pagePadding(): Modifier = padding(horizontal = 16.dp, vertical = 8.dp)

/** Keeps a full-screen page's content off the system bars and cutouts. */
fun Modifier.pageInsets(): Modifier = safeDrawingPadding()
