package app

/**
 * Host of the file browser's screens (app.ScreenBase): the screens share the host's
 * FileBrowserModel through it.
 */
interface Navigator
