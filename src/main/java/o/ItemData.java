package o;

import java.util.ArrayList;
import java.util.List;

/** Data of the items shown by the detail screens. */
public final class ItemData {

    private ItemData() {
    }

    /**
     * Details of a map items file from the info file beside it ({@link ItemInfo}, none for a file
     * without one): its icon; the info files of the build name no attachments or photos.
     */
    public static class Details {

        private final ItemInfo info;

        public Details(ItemInfo info) {
            this.info = info;
        }

        public List<Attachment> getAttachments() {
            return new ArrayList<>();
        }

        public List<Attachment> getPhotos() {
            return new ArrayList<>();
        }

        public String getIconName() {
            return info == null ? null : info.getIconName();
        }
    }
}
