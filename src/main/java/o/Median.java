/*
 * Selects among three values: the ValueSelector first chooses from a, b and c, then resolves that
 * choice against the same three values.
 */
package o;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class Median<V extends SelectableValue> {
    public static SelectableValue median(ValueSelector selectable, SelectableValue a, SelectableValue b, SelectableValue c) {
        return selectable.resolve(selectable.choose(a, b, c), a, b, c);
    }
}
