package o;

import o.aWF;
import o.aZn;

public final class ItemListFormatter {
    /**
     * ReadOnlyItemSet.toString uses this to render the backing item set.
     */
    public static final String format(ReadOnlyItemSet items){
        aZn.IconCompatParcelizer(items, "");
        return aWF.write(items.getItems(), "/", null, null, 0, null,
                null, 62, null);
    }

}
