package o;

/** Files attached to the map items files: read only, relative to the map items folder. */
public class MapItemPaths extends FilePathProvider {

    public MapItemPaths() {
        super(new AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir());
    }

    @Override
    public PanelAttachments.Mode getMode() {
        return PanelAttachments.Mode.READ_ONLY;
    }
}
