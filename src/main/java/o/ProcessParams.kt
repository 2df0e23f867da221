package o

/**
 * The parameters of one [BitmapProcessor.process] call.
 */
interface ProcessParams
