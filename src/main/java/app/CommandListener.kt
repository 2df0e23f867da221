package app

/**
 * Receives what a [Command] of the add-on API reports while it runs. [Command.setListener] takes
 * one; the command decides when to call it.
 */
interface CommandListener
