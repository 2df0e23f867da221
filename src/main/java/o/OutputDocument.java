/*
 * Holds nine identifying and descriptive fields of a document and stores them in a fixed order at
 * format version 0, with no version gating. Apart from storage, its only behaviour is the check
 * for whether both url and alias are set.
 */
package o;

public class OutputDocument extends Element {

    private int type;
    private int id;
    private String label;
    private String subtitle;
    private String author;
    private String source;
    private String status;
    private String url;
    private String alias;

    public OutputDocument() {
        type = 0;
        id = -1;
        label = "";
        subtitle = "";
        author = "";
        source = "";
        status = "";
        url = "";
        alias = "";
    }

    /**
     * @return true only when url and alias are defined in the same time
     */
    public boolean hasUrlAndAlias() {
        // Both strings start empty, so a fresh instance returns false until readObject supplies
        // non-empty values.
        return url.length() != 0 && alias.length() != 0;
    }

    @Override
    protected int getVersion() {
        return 0;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        // The version argument is not consulted; every field is always read, in the same order
        // writeObject uses.
        type = reader.readInt();
        id = reader.readInt();
        label = reader.readString();
        subtitle = reader.readString();
        author = reader.readString();
        source = reader.readString();
        status = reader.readString();
        url = reader.readString();
        alias = reader.readString();
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        writer.writeInt(type);
        writer.writeInt(id);
        writer.writeString(label);
        writer.writeString(subtitle);
        writer.writeString(author);
        writer.writeString(source);
        writer.writeString(status);
        writer.writeString(url);
        writer.writeString(alias);
    }
}
