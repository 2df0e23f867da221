package o;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * A simple helper class to obtain resource ids for ClientInfo instances, using a cache associated with specific
 * resource ids.
 */
public final  class ResourceIdCache {
    private AvailabilityChecker checker;
    private final SparseIntArray cache = new SparseIntArray();

    public ResourceIdCache() {
        this(ApiAvailability.getInstance());
    }

    /**
	 * Constructs a new ResourceIdCache.
	 *
	 * @param checker a {@link AvailabilityChecker} used to resolve versions that are not cached.
     */
    public ResourceIdCache(AvailabilityChecker checker) {
        Preconditions.checkNotNull(checker);
        this.checker = checker;
    }

    /**
	 * Get the cached resource id for a version.
	 *
	 * @param context a Context.
	 * @param version the version code to resolve the resource id for.
	 * @return the cached resource id, or -1 if there is no entry for this version.
     */
    public final int getCached(Context context, int version) {
        // Context is unused here. -1 marks a miss, so a stored -1 also reads as a miss and is
        // resolved again.
        return cache.get(version, -1);
    }

    /**
     * Get the resource id for a ClientInfo, which can be -1, or a valid resource id.
     *
	 * @param context    a non-{@code null} Context.
	 * @param clientInfo a non-{@code null} {@code ClientInfo} object.
     */
    public final int getResourceId(Context context, Api.ClientInfo clientInfo) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(clientInfo);
        if (!clientInfo.isValid()) {
            // Invalid client info returns 0 without touching the cache.
            return 0;
        }
        int version = clientInfo.getVersion();
        int cached = getCached(context, version);
        if (cached != -1) {
            return cached;
        }
        int id = -1;
        int i = 0;
        while (true) {
            if (i >= cache.size()) {
                break;
            }
            int v = cache.keyAt(i);
            // a higher cached version with id 0 gives id 0 for this version too
            if (v > version && cache.get(v) == 0) {
                id = 0;
                break;
            }
            i++;
        }
        // The checker runs only when no higher version is cached as 0. With {12: 0} cached,
        // version 10 gets 0 with no call.
        if (id == -1) {
            id = checker.resolve(context, version);
        }
        // Every result is cached, including a 0 inferred from a higher version.
        cache.put(version, id);
        return id;
    }

    /**
     * Clear the cache.
     */
    public final void clear() {
        cache.clear();
    }
}
