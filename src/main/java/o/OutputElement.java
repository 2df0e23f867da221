/*
 * Stores a container of optional parts as a tagged sequence: each present part is written as an
 * int tag followed by its own body, and the sequence ends with -1. readObject loops over tags
 * until it reads -1 and builds the matching part for each one. Unknown tags are handed to
 * Element.Companion.skipObject. Two parts are kept only as length-prefixed byte arrays, and
 * getPosition parses the position bytes on demand.
 */
package o;

import java.io.IOException;
import app.Logger4;


public class OutputElement extends Element {

    /**
     * This is the only part the constructor creates, so a fresh element still writes tag 1; all
     * other parts start null and are written only once set.
     */
    public OutputStack stack;
    public OutputBuffer buffer;
    public EndData end;
    public Provider provider;
    public NextData next;
    public OutputNodeMap nodeMap;
    public SetCommentData setCommentValue;
    public GetCommentData getCommentValue;
    public OutputDocument document;
    public EntryData entry;
    public TextData text;
    public Splitter splitter;
    public PrefixData prefix;

    /**
     * Raw bytes for tag 4; they are parsed into a Position only when getPosition is called.
     */
    private byte[] positionData;
    /**
     * Raw bytes for tag 7; this class only reads and rewrites them.
     */
    private byte[] rawData;

    public OutputElement() {
        stack = new OutputStack();
        buffer = null;
        end = null;
        provider = null;
        next = null;
        nodeMap = null;
        setCommentValue = null;
        getCommentValue = null;
        document = null;
        entry = null;
        text = null;
        splitter = null;
        prefix = null;
        positionData = null;
        rawData = null;
    }

    public Position getPosition(){
        // Each call parses a new Position. It returns null when there are no bytes or when parsing
        // throws an IOException, which is logged.
        try {
            if (positionData != null && positionData.length != 0) {
                Position position = new Position();
                position.read(positionData);
                return position;
            }
        } catch (IOException e) {
            Logger4.e(e, "DataContainer", "getFolders()");
        }

        return null;
    }

    @Override
    protected int getVersion() {
        return 0;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        int id;
        int length;
        // tagged parts follow until the -1 end marker
        while ((id = reader.readInt()) != -1) {
            switch (id) {
                case 1:
                    stack = new OutputStack();
                    stack.read(reader);
                    break;
                case 2:
                    buffer = new OutputBuffer();
                    buffer.read(reader);
                    break;
                case 3:
                    end = new EndData();
                    end.read(reader);
                    break;
                case 4:
                    // Tags 4 and 7 carry an int byte count followed by that many bytes, not a
                    // nested Element.
                    length = reader.readInt();
                    positionData = reader.readBytes(length);
                    break;
                case 5:
                    provider = new Provider();
                    provider.read(reader);
                    break;
                case 6:
                    next = new NextData();
                    next.read(reader);
                    break;
                case 7:
                    length = reader.readInt();
                    rawData = reader.readBytes(length);
                    break;
                case 8:
                    nodeMap = new OutputNodeMap();
                    nodeMap.read(reader);
                    break;
                case 9:
                    setCommentValue = new SetCommentData();
                    setCommentValue.read(reader);
                    break;
                case 10:
                    getCommentValue = new GetCommentData();
                    getCommentValue.read(reader);
                    break;
                case 11:
                    document = new OutputDocument();
                    document.read(reader);
                    break;
                case 12:
                    entry = new EntryData();
                    entry.read(reader);
                    break;
                case 13:
                    text = new TextData();
                    text.read(reader);
                    break;
                case 14:
                    splitter = new Splitter();
                    splitter.read(reader);
                    break;
                case 15:
                    prefix = new PrefixData();
                    prefix.read(reader);
                    break;

                default:
                    // Any tag other than 1 to 15, such as 16, reaches here, and the loop then
                    // reads the next tag.
                    Element.Companion.skipObject(reader);
            }
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        // Parts are written in ascending tag order, 1 to 15, and only when present.
        if (stack != null) {
            writer.writeInt(1);
            stack.write(writer);
        }
        if (buffer != null) {
            writer.writeInt(2);
            buffer.write(writer);
        }
        if (end != null) {
            writer.writeInt(3);
            end.write(writer);
        }
        // An empty array is not written, so it reads back as null rather than an empty array.
        if (positionData != null && positionData.length > 0) {
            writer.writeInt(4);
            writer.writeInt(positionData.length);
            writer.writeBytes(positionData);
        }
        if (provider != null) {
            writer.writeInt(5);
            provider.write(writer);
        }
        if (next != null) {
            writer.writeInt(6);
            next.write(writer);
        }
        if (rawData != null && rawData.length > 0) {
            writer.writeInt(7);
            writer.writeInt(rawData.length);
            writer.writeBytes(rawData);
        }
        if (nodeMap != null) {
            writer.writeInt(8);
            nodeMap.write(writer);
        }
        if (setCommentValue != null) {
            writer.writeInt(9);
            setCommentValue.write(writer);
        }
        if (getCommentValue != null) {
            writer.writeInt(10);
            getCommentValue.write(writer);
        }
        if (document != null) {
            writer.writeInt(11);
            document.write(writer);
        }
        if (entry != null) {
            writer.writeInt(12);
            entry.write(writer);
        }
        if (text != null) {
            writer.writeInt(13);
            text.write(writer);
        }
        if (splitter != null) {
            writer.writeInt(14);
            splitter.write(writer);
        }
        if (prefix != null) {
            writer.writeInt(15);
            prefix.write(writer);
        }

        // The read loop stops only at this marker; without it, readObject would keep treating the
        // following bytes as tags.
        writer.writeInt(-1);
    }
}
