package o;

import android.graphics.Bitmap;

/**
 * One entry of a sectioned list: a header or an item with a name, a flag icon and its country.
 */
public class ListEntry {

    /**
     * Creates the header entries.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {

        /**
         * Header entry with the given title.
         */
        public ListEntry createHeader(CharSequence title) {
            ListEntry entry = new ListEntry(-1L);
            entry.header = true;
            entry.setName(title);
            return entry;
        }
    }

    // id of the entry
    private final long id;
    // true for a section header
    private boolean header;
    // displayed name
    private Object name;
    // flag icon
    private Bitmap flag;
    // country of the entry
    private CountryInfo country;

    public ListEntry(long id) {
        this.id = id;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public void setFlag(Bitmap flag) {
        this.flag = flag;
    }

    public void setCountry(CountryInfo country) {
        this.country = country;
    }
}
