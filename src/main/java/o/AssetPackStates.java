/*
 * Builds a snapshot of asset pack states from a service Bundle. The pack names listed under
 * "pack_names" each get a state parsed from the same bundle by AssetPackState, and names passed in
 * separately get a fixed state that replaces any parsed one. The total comes from
 * "total_bytes_to_download", and AssetPackStatesImpl holds the results behind the two abstract
 * accessors.
 */
package o;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AssetPackStates
{
    /**
     * No extra names are passed, so every state in the result is parsed from the bundle.
     */
    public static AssetPackStates create(final Bundle bundle, final ScoreTable scoreTable, final ServiceBundle serviceBundle) {
        return build(bundle, scoreTable, serviceBundle, new ArrayList<>(), PackStateTransforms.DEFAULT);
    }

    private static AssetPackStates build(final Bundle bundle, final ScoreTable scoreTable, final ServiceBundle serviceBundle, final List<String> list, final PackStateTransform transform) {
        final List<String> stringArrayList = bundle.getStringArrayList("pack_names");
        final HashMap<String, AssetPackState> hashMap = new HashMap<>();
        // The bundle must carry "pack_names", since Bundle.getStringArrayList gives null for a
        // missing key and size() would then throw.
        for (int size = stringArrayList.size(), i = 0; i < size; ++i) {
            final String s = stringArrayList.get(i);
            hashMap.put(s, com.google.android.play.core.assetpacks.AssetPackState.RemoteActionCompatParcelizer(bundle, s, scoreTable, serviceBundle, transform));
        }
        // Names passed in separately get a fixed state instead of one read from the bundle.
        final Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // The map is written after the bundle loop, so a name in both places ends with this
            // fixed state.
            hashMap.put(key, com.google.android.play.core.assetpacks.AssetPackState.read(key, 4, 0, 0L, 0L, 0.0, 1, "", ""));
        }
        return new AssetPackStatesImpl(bundle.getLong("total_bytes_to_download"), hashMap);
    }

    public abstract long totalBytesToDownload();

    public abstract Map<String, AssetPackState> packStates();
}
