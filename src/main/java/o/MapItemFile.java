/*
 * A file node in the map-item tree. Its display info comes from the item registry when a valid
 * entry exists; otherwise it is a bare result named after the file. It also holds a map object
 * that callers push in.
 */
package o;

public class MapItemFile extends MapItemNode {

    private MapObject mapObject = null;
    private boolean loaded = false;

    public MapItemFile(MapItemFolder parent, FileRef ref) {
        super(parent, ref);
    }

    @Override
    protected ItemInfo.Result loadInfo() {
        ItemInfo info = ItemInfo.Registry.find(getRef());
        if (info != null && info.isValid()) return info.getResult();
        ItemInfo.Result wrapper = new ItemInfo.Result();
        wrapper.getMetadata().setName(getRef().getName());
        return wrapper;
    }

    public boolean isMapObjectLoaded() {
        // This looks the path up in the map store, so it is independent of the loaded flag that
        // setMapObject sets.
        return MapItemStore.find(new java.io.File(getRef().getPath())) != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    /**
     * Marks loaded even when mapObject is null.
     */
    public void setMapObject(MapObject mapObject) {
        this.mapObject = mapObject;
        loaded = true;
    }

}
