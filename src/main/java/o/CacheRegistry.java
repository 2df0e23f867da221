/*
 * Builds one instance of each of eleven cache and wrapper types around a single shared
 * ProviderContext and keeps them in final fields. Everything is created eagerly in the
 * constructor, so a registry is complete as soon as it exists. Only the result cache is handed
 * out, through a public getter.
 */
package o;

public class CacheRegistry {

    /**
     * Context.
     */
    protected final ProviderContext context;

    private final ResultCache resultCache;

    /**
     * Creates all caches for the given context.
     *
     * @param context context shared by every cache.
     */
    protected CacheRegistry(final ProviderContext context) {
        this.context = context;

        // Each helper gets the same context instance. These fields are declared further down but
        // assigned here, which Java allows for final instance fields as long as each is assigned
        // exactly once in the constructor.
        sessionCache = new SessionCache(context);
        mediaCache = new MediaCache(context);
        connectionCache = new ConnectionCache(context);
        userCache = new UserCache(context);
        paramCache = new ParamCache(context);
        itemWrapper = new ItemWrapper(context);
        resultCache = new ResultCache(context);
        itemCache = new ItemCache(context);
        stateCache = new StateCache(context);
        binderCache = new BinderCache(context);
        callbackCache = new CallbackCache(context);
    }

    /**
     * Session cache.
     */
    private final SessionCache sessionCache;

    /**
     * Media cache.
     */
    private final MediaCache mediaCache;

    /**
     * connection cache.
     */
    private final ConnectionCache connectionCache;

    private final UserCache userCache;

    /**
     * Param cache.
     */
    private final ParamCache paramCache;

    private final ItemWrapper itemWrapper;

    private final ItemCache itemCache;

    private final BinderCache binderCache;
    private final CallbackCache callbackCache;

    private final StateCache stateCache;

    public ResultCache getResultCache() {
        return resultCache;
    }

}
