/*
 * Holds one record of counters, strings and a creation timestamp, and stores it through the
 * Element base as a fixed field sequence at format version 5. The constructor fills every field
 * with a default, and the setters change them afterwards. readObject reads a field only when the
 * stored version is new enough for it, so older data leaves later fields at the constructor
 * defaults. writeObject always writes the full version 5 layout.
 */
package o;
import app.Logger4;


public class OutputBuffer extends Element {

    /**
     * Set to the creation time in milliseconds by the constructor; readObject replaces it with the
     * stored value.
     */
    private long timestamp;
    private int rank;
    private String name;
    private int count;
    private int level;
    private long size;
    private String owner;
    private String accountType;
    private String description;
    private String title;
    @Deprecated
    private String note;
    @Deprecated
    private String extra;
    private String tag;
    private String code;

    public OutputBuffer() {
        timestamp = System.currentTimeMillis();
        // -1 is the default rank until a setter or readObject replaces it.
        rank = -1;
        name = "";
        count = 0;
        level = 0;
        size = 0;
        owner = "";
        // This goes through the validating setter; the value is non-empty, so it is stored and
        // becomes the default account type.
        setAccountType("google");
        description = "";
        title = "";
        note = "";
        extra = "";
        tag = "";
        code = "";
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOwner(String owner) {
        // A null owner is ignored and the previous value stays.
        if (owner != null) {
            this.owner = owner;
        }
    }

    public void setAccountType(String accountType) {
        // Null or empty input is logged as a warning and the previous value stays, so a fresh
        // object keeps "google".
        if (accountType == null || accountType.length() == 0) {
            Logger4.w("ClientData", "setAccountType(" + accountType + "), invalid account type");
        } else {
            this.accountType = accountType;
        }
    }

    public void setDescription(String description) {
        // Null is stored as an empty string.
        this.description = description == null ? "" : description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected int getVersion() {
        // Matches the highest version gate in readObject, so data written by writeObject is read
        // back in full.
        return 5;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        timestamp = reader.readLong();
        rank = reader.readInt();
        name = reader.readString();
        count = reader.readInt();
        level = reader.readInt();
        size = reader.readLong();
        owner = reader.readString();
        this.title = reader.readString();
        // Each gate adds fields in the order they are written. For example, version 2 data stops
        // after note and extra, leaving accountType "google" and description, tag and code empty.
        if (version > 0) {
            // unused value, always written as 0
            reader.readInt();
        }
        if (version >= 2) {
            note = reader.readString();
            extra = reader.readString();
        }
        if (version >= 3) {
            accountType = reader.readString();
            this.description = reader.readString();
        }
        if (version >= 4) {
            tag = reader.readString();
        }
        if (version >= 5) {
            code = reader.readString();
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        // The order must stay identical to readObject, including the placeholder int, or every
        // later field would be read from the wrong bytes.
        writer.writeLong(timestamp);
        writer.writeInt(rank);
        writer.writeString(name);
        writer.writeInt(count);
        writer.writeInt(level);
        writer.writeLong(size);
        writer.writeString(owner);
        writer.writeString(title);
        writer.writeInt(0);
        writer.writeString(note);
        writer.writeString(extra);
        writer.writeString(accountType);
        writer.writeString(this.description);
        writer.writeString(tag);
        writer.writeString(code);
    }
}
