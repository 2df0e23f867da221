package o

import androidx.compose.foundation.layout.RowScope

/**
 * The row scope that button and row content lambdas run in, under the name their files use.
 */
typealias getSystemGestureInsets = RowScope
