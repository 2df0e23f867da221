/*
 * Record whose name comes from the NET section: its offset is used as a record number there, and
 * the result is read through the label section.
 */
package o;

public class RegionRecord extends Listener {
    public RegionRecord(TileReader reader, int offset) {
        super(reader, offset);
    }

    @Override
    protected void resolveName() {
        String name = this.netSection().readString(offset, reader.getLabelSection());
        this.name = name;

    }

    @Override

    public boolean equals(Object o) {
        if(!(o instanceof RegionRecord)) return false;
        if(o == this) return true;
        return super.equals(o);
    }

    public NetSection netSection() {
        return this.reader.getNetSection();
    }


}
