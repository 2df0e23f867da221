package o

/**
 * Why a task is removed from the tasks queue by the user.
 */
enum class RemoveReason {
    /** Its row in the tasks list was swiped away. */
    SWIPE,
    /** The list's clear button removed all tasks that may be removed. */
    REMOVE_ALL
}
