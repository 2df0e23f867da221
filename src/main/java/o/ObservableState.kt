package o

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A value that can be read, set and observed.
 */
typealias ObservableState<T> = MutableStateFlow<T>
