package app

/**
 * Side of a list towards which its rows are marked ([ExtendedListAdapter.gravity]).
 */
enum class ListGravity {
    START,
    END
}
