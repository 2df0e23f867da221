package o;

import java.io.File;

/**
 * A file of the map items folder as its detail screen ({@link MapItemsFragment}) shows it: the
 * file, its details (the info file beside it, {@link ItemInfo}) and its content read from the disk.
 */
public class MapItem {

    private final FileRef ref;

    public MapItem(File file) {
        this.ref = new FileRef(file);
    }

    /** The file: its path, name, size and time of change. */
    public FileRef getItemInfo() {
        return ref;
    }

    public String getTitle() {
        return ref.getName();
    }

    public ItemData.Details getDetails() {
        return new ItemData.Details(ItemInfo.fromFile(new File(ref.getPath())));
    }

    /** The points and tracks of the file, read anew; null when it can't be read. */
    public MapItemLayer getMapObject() {
        return MapItemStore.read(new File(ref.getPath()));
    }
}
