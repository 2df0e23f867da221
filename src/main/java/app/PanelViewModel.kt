package app

import androidx.lifecycle.ViewModel

/**
 * The view model that the panels (`BaseStripFragment`s) of one `HostActivity` share: it lives in the
 * host's view model store, so it outlasts each panel's own view.
 */
class PanelViewModel : ViewModel()
