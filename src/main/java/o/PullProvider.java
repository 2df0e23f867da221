/*
 * Serializes a provider record through SerializableBase, covering its key, label, flag, count,
 * time range, update time, category, reader kind and match mode. writeObject always writes the
 * full layout for version 4, while readObject accepts older versions by reading only the fields
 * that existed then. Fields missing from older data keep their initializer defaults, such as count
 * -1 or Category.UNDEFINED. The order of reads must match the order of writes exactly.
 */
package o;

public class PullProvider extends SerializableBase {

    private String key = "";

    private String label = "";

    private boolean flag = false;

    private int count = -1;

    private long startTime = 0;

    private long endTime = 0;

    private long updated = 0;

    private Category category = Category.UNDEFINED;

    private PullReader pullReader = PullReader.NONE;

    private MatchMode mode = MatchMode.UNDEFINED;

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlag() {
        return flag;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getUpdated() {
        return updated;
    }

    public Category getCategory() {
        return category;
    }

    public PullReader getPullReader() {
        return pullReader;
    }

    public MatchMode getMode() {
        return mode;
    }

    /**
     * Reads the fields in the order they were written; later fields depend on the stored version.
     */
    @Override
    protected void readObject(final int version, final ByteReader objectReader) {
        key = objectReader.readString();
        flag = objectReader.readBoolean();
        startTime = objectReader.readLong();
        endTime = objectReader.readLong();
        // Version 0 data has no category byte, so category stays UNDEFINED.
        if (version > 0) {
            category = Category.fromId(objectReader.readByte());
        }
        // Data before version 2 leaves count at -1 and updated at 0.
        if (version >= 2) {
            count = objectReader.readInt();
            updated = objectReader.readLong();
        }
        if (version >= 3) {
            // valueOf throws IllegalArgumentException for a name that matches no PullReader
            // constant.
            pullReader = PullReader.valueOf(objectReader.readString());
        }
        if (version >= 4) {
            label = objectReader.readString();
            // Because label and mode sit at the end, a version 3 record stops right after
            // pullReader.
            mode = MatchMode.valueOf(objectReader.readString());
        }
    }

    @Override
    protected void writeObject(final ByteWriter objectWriter) {
        objectWriter.writeString(key);
        objectWriter.writeBoolean(flag);
        objectWriter.writeLong(startTime);
        objectWriter.writeLong(endTime);
        // The write order must mirror readObject. A new field belongs at the end, with getVersion
        // raised and a matching version check added in readObject.
        objectWriter.writeByte(category.getId());
        objectWriter.writeInt(count);
        objectWriter.writeLong(updated);
        objectWriter.writeString(pullReader.name());
        objectWriter.writeString(label);
        objectWriter.writeString(mode.name());
    }

    @Override
    protected int getVersion() {
        return 4;
    }

}
