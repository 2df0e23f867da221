/*
 * Catalog holds four list fields inside an anb subclass: labels and categories of type ane, and
 * items and bookmarks of type ang. One shared DEFAULT_INSTANCE is built and registered with anb
 * when the class loads. Package-level static helpers change a given Catalog in one of three ways:
 * reset a field to a new list from the same factory the constructor uses, remove one element by
 * index, or pass an Iterable on for a field. The remove and Iterable paths first swap in a
 * writable copy when the list's write() returns false. Public getters expose sizes, typed elements
 * and the live lists, and IconCompatParcelizer(int, Object, Object) answers numbered requests from
 * anb.
 */
package o;

import java.util.List;

public final class Catalog extends anb {
    /**
     * Built once in the static block. The static MediaBrowserCompat$CustomActionResultReceiver()
     * and request code 6 both work from this one object.
     */
    static final Catalog DEFAULT_INSTANCE;
    ane labels;
    ang items;
    ane categories;
    ang bookmarks;

    static {
        Catalog catalog = new Catalog();
        DEFAULT_INSTANCE = catalog;
        // Runs once per class load and hands anb this class together with the instance just stored
        // in DEFAULT_INSTANCE.
        anb.RemoteActionCompatParcelizer(Catalog.class, catalog);
    }

    /**
     * ane fields start from removeOnConfigurationChangedListener() and ang fields from
     * anb.registerForActivityResult(). The reset helpers below call these same factories, so a
     * reset field looks like a newly built one.
     */
    private Catalog() {
        this.categories = removeOnConfigurationChangedListener();
        this.labels = removeOnConfigurationChangedListener();
        this.items = anb.registerForActivityResult();
        this.bookmarks = anb.registerForActivityResult();
    }

    static void access$500(Catalog catalog) {
        catalog.labels = removeOnConfigurationChangedListener();
    }

    /**
     * Copy-on-write before a bulk change: if categories.write() is false, the field is first
     * replaced by anb.write(categories). ami.IconCompatParcelizer then reads catalog.categories
     * again, so it gets the list now held in the field, not the old reference.
     */
    static void access$600(Catalog catalog, Iterable iterable) {
        ane categories = catalog.categories;
        if (!categories.write()) {
            catalog.categories = anb.write(categories);
        }
        ami.IconCompatParcelizer(iterable, catalog.categories);
    }

    /**
     * The builder comes from the default instance, cast to ListFieldBuilder. The same type is
     * created directly for request code 5 below.
     */
    public static ListFieldBuilder MediaBrowserCompat$CustomActionResultReceiver() {
        return (ListFieldBuilder) DEFAULT_INSTANCE.startIntentSenderForResult();
    }

    static void MediaBrowserCompat$CustomActionResultReceiver(Catalog catalog) {
        catalog.categories = removeOnConfigurationChangedListener();
    }

    /**
     * The writability check must come before remove(i). An index outside 0..size()-1 goes on to
     * List.remove, which under the List contract throws IndexOutOfBoundsException; with three
     * items, i = 3 is already out of range.
     */
    static void MediaBrowserCompat$CustomActionResultReceiver(Catalog catalog, int i) {
        catalog.RatingCompat();
        catalog.items.remove(i);
    }

    /**
     * Same copy-then-hand-off order as access$600, but for bookmarks, an ang field. It uses the
     * ang copy routine through the helper method rather than anb.write.
     */
    static void MediaBrowserCompat$CustomActionResultReceiver(Catalog catalog, Iterable iterable) {
        catalog.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver();
        ami.IconCompatParcelizer(iterable, catalog.bookmarks);
    }

    // Replaces the bookmarks list with a mutable copy if it is not modifiable.
    final void MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver() {
        ang bookmarks = this.bookmarks;
        if (!bookmarks.write()) {
            // ang fields are copied with anb.MediaBrowserCompat$CustomActionResultReceiver, while
            // ane fields use anb.write. The two routines follow the field types and are not
            // swapped between them.
            this.bookmarks = anb.MediaBrowserCompat$CustomActionResultReceiver(bookmarks);
        }
    }

    // Replaces the items list with a mutable copy if it is not modifiable.
    final void RatingCompat() {
        ang items = this.items;
        if (!items.write()) {
            this.items = anb.MediaBrowserCompat$CustomActionResultReceiver(items);
        }
    }

    static void access$700(Catalog catalog) {
        catalog.bookmarks = registerForActivityResult();
    }

    /**
     * Same sequence as access$600, applied to labels.
     */
    static void access$800(Catalog catalog, Iterable iterable) {
        ane labels = catalog.labels;
        if (!labels.write()) {
            catalog.labels = anb.write(labels);
        }
        ami.IconCompatParcelizer(iterable, catalog.labels);
    }

    static void access$900(Catalog catalog) {
        catalog.items = registerForActivityResult();
    }

    /**
     * Mirror of the items removal for bookmarks: ensure the list is writable, then drop index i.
     */
    static void access$1000(Catalog catalog, int i) {
        catalog.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver();
        catalog.bookmarks.remove(i);
    }

    static void access$1100(Catalog catalog, Iterable iterable) {
        catalog.RatingCompat();
        ami.IconCompatParcelizer(iterable, catalog.items);
    }

    /**
     * Count getters are paired with fields by code, not by name: IconCompatParcelizer() counts
     * labels, read() counts items, MediaBrowserCompat$ItemReceiver() counts bookmarks, and
     * MediaBrowserCompat$SearchResultReceiver() counts categories.
     */
    public final int IconCompatParcelizer() {
        return this.labels.size();
    }

    /**
     * Dispatches on request code i, shifted down by one. Code 1 gives byte 1, 3 gives the result
     * of read(...) with Response.class and ItemsMessage.class in its object array, 4 gives a new
     * Catalog, 5 a new ListFieldBuilder, and 6 DEFAULT_INSTANCE. Any other code, such as 2, 7 or
     * 0, gives null. For example, i = 4 makes i2 = 3 and returns new Catalog(). obj and obj2 are
     * not read.
     */
    @Override
    protected final java.lang.Object IconCompatParcelizer(int i, java.lang.Object obj, java.lang.Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return read(DEFAULT_INSTANCE, "", new java.lang.Object[]{"", "", "", Response.class, "", ItemsMessage.class});
            } else if (i2 == 3) {
                return new Catalog();
            } else {
                if (i2 == 4) {
                    return new ListFieldBuilder(null);
                }
                if (i2 != 5) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            }
        } else {
            return (byte) 1;
        }
    }

    /**
     * The element is cast to Response, so items must only hold Response objects, or this throws
     * ClassCastException.
     */
    public final Response MediaBrowserCompat$CustomActionResultReceiver(int i) {
        return (Response) this.items.get(i);
    }

    public final int MediaBrowserCompat$ItemReceiver() {
        return this.bookmarks.size();
    }

    public final int MediaBrowserCompat$SearchResultReceiver() {
        return this.categories.size();
    }

    /**
     * Casts to ItemsMessage, matching the class passed next to the bookmarks entry in the
     * request-3 array.
     */
    public final ItemsMessage RemoteActionCompatParcelizer(int i) {
        return (ItemsMessage) this.bookmarks.get(i);
    }

    public final int read() {
        return this.items.size();
    }

    public static Catalog RemoteActionCompatParcelizer() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the field itself, not a copy. After a copy-on-write swap replaces this.items, a
     * reference taken earlier no longer tracks the Catalog.
     */
    public final List MediaBrowserCompat$MediaItem() {
        return this.items;
    }

    public final List MediaDescriptionCompat() {
        return this.labels;
    }

    public final List MediaMetadataCompat() {
        return this.bookmarks;
    }

    public final List MediaSessionCompat$Token() {
        return this.categories;
    }
}
