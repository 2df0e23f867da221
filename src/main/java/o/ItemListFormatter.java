/*
 * Renders a ReadOnlyItemSet as text by joining its wrapped items with slashes.
 */
package o;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ItemListFormatter {
    public static final String format(ReadOnlyItemSet items){
        Intrinsics.checkNotNullParameter(items, "");
        // A limit of -1 means no truncation, so "..." is never appended; items a and b give "a/b".
        return CollectionsKt.joinToString(items.getItems(), "/", "", "", -1, "...",
                null);
    }

}
