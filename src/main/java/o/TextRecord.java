/*
 * Record named either lazily from the label section at its offset, or directly by the name-only
 * constructor, which marks it resolved with no reader.
 */
package o;

public class TextRecord extends Listener {

    public TextRecord(TileReader reader, int offset) {
        super(reader, offset);
    }

    public TextRecord(String name) {
        super(null,-1);
        this.name = name;
        this.resolved = true;
    }

    @Override
    protected void resolveName() {
        String name = reader.getLabelSection().readLabel(offset);
        this.name = name;

    }



}
