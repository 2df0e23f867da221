package common

/** Something a dialog's view model asks its dialog to do (move to a page, close). */
interface DialogEvent
