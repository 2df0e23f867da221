package o;

import java.io.IOException;

/**
 * Source of a label's text, read from the map file only when the label is placed (see
 * {@link LabelLayout}); null or an empty text places no label.
 */
public interface Listener {

    String read() throws IOException;

    /** The text as {@link #read} gives it, or null where it can't be read (no label then). */
    default String label() {
        try {
            return read();
        } catch (IOException e) {
            return null;
        }
    }
}
