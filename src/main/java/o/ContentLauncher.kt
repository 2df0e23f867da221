package o

/** Starts an action of the app by its ID. */
typealias ContentLauncher = MenuRegistry

/** Where an action is started from. */
typealias LaunchSource = UiAction
