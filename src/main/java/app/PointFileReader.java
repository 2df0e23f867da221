package app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the readers of colour palette files: a subclass reads its source in {@link #parse()}
 * and hands each point of the palette (a value and the red, green and blue of its colour) to
 * {@link #addEntry(double, float, float, float)}.
 */
public abstract class PointFileReader {

    /** One point of a palette: a value and the colour given at it. */
    public static final class Entry {
        public final double value;
        public final float red;
        public final float green;
        public final float blue;

        Entry(double value, float red, float green, float blue) {
            this.value = value;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    /** Reads the source, calling addEntry for each point, in the order of the file. */
    protected abstract void parse() throws IOException;

    protected void addEntry(double value, float red, float green, float blue) {
        entries.add(new Entry(value, red, green, blue));
    }

    /**
     * Points of the palette, read anew on each call; empty when the source can't be read (the
     * points read before the failure are dropped).
     */
    public List<Entry> read() {
        entries.clear();
        try {
            parse();
        } catch (IOException e) {
            Logger4.w("read(), " + e.getMessage());
            entries.clear();
        }
        return new ArrayList<>(entries);
    }
}
