package o

/**
 * What a GPX file ([GpxWriter]) is written as: its [version], its [creator], whether points the
 * map hides are written too ([isHidden]) and whether tracks are written as routes ([isRoute]).
 */
class GpxDocument(val version: GpxSettings.GpxVersion, val creator: String, val isHidden: Boolean, val isRoute: Boolean)
