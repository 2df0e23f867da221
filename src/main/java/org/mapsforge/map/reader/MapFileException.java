package org.mapsforge.map.reader;

/**
 * An exception that is thrown when a map file cannot be read.
 *
 */
public class MapFileException extends IllegalArgumentException {

    /**
     * @param detailMessage the detail message for this exception.
     */
    public MapFileException(String detailMessage) {
        // Unchecked because it extends IllegalArgumentException, so callers need not declare it.
        super(detailMessage);
    }
}
