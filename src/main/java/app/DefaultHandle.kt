package app

/** Shared [SharedHandle], created once when this file's class is loaded. */
public val instance: SharedHandle = SharedHandles.create()
