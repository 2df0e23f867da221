/*
 * Stores a reference id, value and type, defaulting to -1, 0 and -1, and serializes them as
 * version 0 in the order id, value, type.
 */
package o;

public class ReferenceElement extends SerializableBase {

    /**
     * Reference id.
     */
    private int refId = -1;

    /**
     * Reference value.
     */
    private float refValue = 0;

    /**
     * Reference type.
     */
    private int refType = -1;

    @Override
    protected void readObject(int version, ByteReader in) {
        refId = in.readInt();
        refValue = in.readFloat();
        refType = in.readInt();
    }

    @Override
    protected void writeObject(ByteWriter out) {
        out.writeInt(refId);
        out.writeFloat(refValue);
        out.writeInt(refType);
    }

    @Override
    protected int getVersion() {
        return 0;
    }
}
