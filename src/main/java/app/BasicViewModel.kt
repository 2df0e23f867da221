package app

/**
 * Adds no members of its own to BaseViewModel.
 */
class BasicViewModel : BaseViewModel()
