package app

import androidx.compose.ui.unit.Velocity

/** The fling velocity a nested scroll handler consumes (Compose [Velocity]). */
typealias FlingVelocity = Velocity
