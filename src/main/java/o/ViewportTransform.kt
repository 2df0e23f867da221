package o

/**
 * Transform between locations, a map's pixels and the screen for one camera: the camera's
 * coordinate transform.
 */
typealias ViewportTransform = app.CameraCoordinateTransform
