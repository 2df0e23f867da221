/*
 * Holds one generic class whose static apply method ignores its four arguments and always returns
 * null.
 */
package o;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class Badge<T> {

    public static Object apply(ApplyTarget target, Object first, Object second, Object third) {
        return null;
    }
}
