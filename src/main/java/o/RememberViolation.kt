package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remembers the [Violation] built for [view] and [bool] until either of them changes
 */
@Composable
fun rememberViolation(
    view: ViolationTarget,
    bool: Boolean
): Violation {
    // A new Violation is created only when view or bool differs from the previous composition.
    return remember(
        view,
        bool
    ){
        ViolationFactory.create(
            view = view,
            bool = bool
        )
    }
}
