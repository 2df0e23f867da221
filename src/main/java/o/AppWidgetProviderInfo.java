/*
 * Serializable settings made of a type, a unit and a minimum-to-maximum range. Saved data uses the
 * version 1 layout, which adds four trailing placeholder fields.
 */
package o;

public class AppWidgetProviderInfo extends SerializableBase {
    private final ScanFilter filter = new ScanFilter();
    float maximum = 50.0f;
    float minimum = 1.0f;
    public int type = 0;
    Measurement.Unit unit = Measurement.Unit.WEIGHT;

    public ScanFilter getFilter() {
        return this.filter;
    }

    @Override // o.SerializableBase
    protected void readObject(int i, ByteReader objectReader) {
        this.type = objectReader.readInt();
        // The unit is stored as its ordinal, so reordering Measurement.Unit breaks saved data, and
        // an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        this.unit = Measurement.Unit.values()[objectReader.readInt()];
        this.minimum = objectReader.readFloat();
        this.maximum = objectReader.readFloat();
        // Version 0 data ends after the two floats, while any later version carries four more
        // fields that are read only to advance the reader.
        if (i > 0) {
            // The remaining fields are read and discarded.
            objectReader.readBoolean();
            objectReader.readBoolean();
            objectReader.readInt();
            objectReader.readInt();
        }
    }

    @Override // o.SerializableBase
    protected void writeObject(ByteWriter objectWriter) {
        objectWriter.writeInt(this.type);
        objectWriter.writeInt(this.unit.ordinal());
        objectWriter.writeFloat(this.minimum);
        objectWriter.writeFloat(this.maximum);
        // Placeholders false, false, 0, 0 keep the written layout matching the four fields
        // readObject skips when the version is above 0.
        objectWriter.writeBoolean(false);
        objectWriter.writeBoolean(false);
        objectWriter.writeInt(0);
        objectWriter.writeInt(0);
    }

    @Override // o.SerializableBase
    protected int getVersion() {
        return 1;
    }
}
