package o

/**
 * Base of the style symbolizers (point, line, polygon) of a layer style.
 */
abstract class Symbolizer : SerializableBase() {

    /**
     * Unit the sizes of a symbolizer are given in: pixels on the screen or meters on the map.
     * Stored by its ordinal.
     */
    enum class Mode {
        PIXEL,
        METER
    }

    /**
     * Unit of the sizes of this symbolizer.
     */
    var mode: Mode = Mode.PIXEL
}
