/*
 * Holds strings, a nested Splitter, a map from Long to Long and a string list, stored at format
 * version 5. readObject adds one part per version step, so older data keeps the constructor
 * defaults for later fields. writeObject always writes every part. The map uses its own encoding:
 * an int count followed by key and value long pairs.
 */
package o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class OutputNodeMap extends Element {

    private String payload;
    private String itemDownloadUrl;
    @Deprecated
    private String itemAlias;
    private Splitter splitter;
    private Map<Long, Long> map;
    private List<String> list;
    private String category;
    private String comment;

    public OutputNodeMap() {
        // Every field starts non-null and empty, and these are the values that survive when older
        // data omits a field.
        payload = "";
        itemDownloadUrl = "";
        itemAlias = "";
        splitter = new Splitter();
        map = new HashMap<>();
        list = new ArrayList<>();
        category = "";
        comment = "";
    }

    @Override
    public String toString() {
        // Only the first three strings appear; the splitter, map, list, category and comment are
        // left out.
        StringBuilder sb = new StringBuilder();
        sb.append("SharedData [mPayload:");
        sb.append(payload);
        sb.append(", mItemDownloadUrl:");
        sb.append(itemDownloadUrl);
        sb.append(", mItemAlias:");
        sb.append(itemAlias);
        sb.append("]");
        return sb.toString();
    }

    public String getPayload() {
        return payload;
    }

    public String getItemDownloadUrl() {
        return itemDownloadUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        payload = reader.readString();
        itemDownloadUrl = reader.readString();
        itemAlias = reader.readString();
        // Version 1 adds the splitter, 2 the map, 3 the list, 4 the category and 5 the comment.
        // For example, version 3 data leaves category and comment as "".
        if (version > 0) {
            splitter = new Splitter();
            splitter.read(reader);
        }
        if (version >= 2) {
            map = readMap(reader);
        }
        if (version >= 3) {
            list = reader.readStringList();
        }
        if (version >= 4) {
            category = reader.readString();
        }
        if (version >= 5) {
            comment = reader.readString();
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        // The order here must match the read order exactly.
        writer.writeString(payload);
        writer.writeString(itemDownloadUrl);
        writer.writeString(itemAlias);
        writer.writeStorable(splitter);
        writeMap(map, writer);
        writer.writeStringList(list);
        writer.writeString(category);
        writer.writeString(comment);
    }

    private Map<Long, Long> readMap(ByteReader reader) {
        // Reads the count, then that many key and value pairs. A count of zero or less returns an
        // empty map. A duplicate key keeps the later value.
        Map<Long, Long> map = new HashMap<>();
        int size = reader.readInt();
        if (size == 0) {
            return map;
        }
        for (int i = 0; i < size; i++) {
            long key = reader.readLong();
            long value = reader.readLong();
            map.put(key, value);
        }
        return map;
    }

    private void writeMap(Map<Long, Long> map, ByteWriter writer) {
        // HashMap iteration order is unspecified, so the byte order of the pairs can differ
        // between writes, but readMap rebuilds the same mappings. An empty map writes only the
        // count 0.
        int size = map.size();
        writer.writeInt(size);
        if (size == 0) {
            return;
        }
        Set<Entry<Long, Long>> entrys = map.entrySet();
        for (Entry<Long, Long> entry : entrys) {
            writer.writeLong(entry.getKey());
            writer.writeLong(entry.getValue());
        }
    }

}
