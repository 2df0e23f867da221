package o
import app.Logger4

// Initialize once, used by all
internal val converter = CoordinateConverter()

internal fun point(coord: Coordinate) = converter.toPoint(coord)
internal fun envelope(coords: Array<Coordinate>) = converter.toEnvelope(coords)
internal fun lineString(coords: Array<Coordinate>) = converter.toLineString(coords)
internal fun polygon(coords: Array<Coordinate>) = converter.toContainer(coords)

@JvmOverloads
internal fun validate(geometry: Geometry?, checkValidity: Boolean = true): ValidationResult {
    // A null geometry is logged only when the configured minimum level admits WARN, and is
    // reported invalid.
    if (geometry == null) {
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(config, null), "isValid(null), null geometry")
        }
        return ValidationResult(false, "'Null' geometry")
    }
    if (geometry.pointCount() == 0) {
        Logger4.d("isValid($$geometry, $checkValidity), no points")
        return ValidationResult(false, "No points")
    }
    // With checkValidity false, only the null and empty checks apply and GeometryValidator is
    // never run.
    if (checkValidity) {
        val validator = GeometryValidator(geometry)
        if (!validator.isValid) {
            Logger4.d("isValid($geometry, $checkValidity), invalid geometry, err:${validator.errorMessage}")
            return ValidationResult(false, validator.errorMessage)
        }
    }
    return ValidationResult(true)
}

/**
 * The shared geometry builder and the geometry check, for callers that reach them by name.
 */
object GeometryFactory {

    /** The builder all geometries of the app are made with. */
    @JvmStatic
    fun getInstance(): CoordinateConverter = converter

    @JvmStatic
    fun createPoint(coord: Coordinate): MapContext = converter.toPoint(coord)

    /** See the top-level validate: null, empty and (with checkValidity) invalid geometries fail. */
    @JvmStatic
    @JvmOverloads
    fun validate(geometry: Geometry?, checkValidity: Boolean = true): ValidationResult =
        o.validate(geometry, checkValidity)
}
