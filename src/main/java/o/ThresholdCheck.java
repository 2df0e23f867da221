/*
 * Checks whether a size reaches the SizeProvider's size; equality counts, so 100 against a
 * provider size of 100 returns true.
 */
package o;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class ThresholdCheck<T, V extends SelectableValue> {
    public static boolean isAtLeast(SizeProvider sizeProviderFor, long size) {
        return size >= sizeProviderFor.getSize();
    }
}
