package o;

/**
 * Extended data of a KML feature (its ExtendedData element), as {@link Transformer} keeps it:
 * the entries shown after the description, and what it gives the point or track read from the
 * feature.
 */
public abstract class ExtendedData {

    /** The entries shown after the feature's description (HTML), null when there are none. */
    public abstract String getFormattedData();

    /** Gives the item read from the feature the values meant for it. */
    public abstract void applyTo(RecordBase wptRecord);
}
