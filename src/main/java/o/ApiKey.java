/*
 * Identifies an API together with its options and a tag, as a value key: equals compares all three
 * fields, and the hash over the same fields is computed once in the constructor.
 */
package o;

public final class ApiKey<O extends Api.Options> {
    private final Api api;
    private final Api.Options options;
    private final String tag;
    private final int hash;

    private ApiKey(Api api, Api.Options options, String tag) {
        this.api = api;
        this.options = options;
        this.tag = tag;
        // The hash can be cached because all three fields are final, and it covers exactly the
        // fields equals compares, so equal keys hash alike.
        this.hash = ObjectUtils.hash(this.api, this.options, tag);
    }

    public static <O extends Api.Options> ApiKey<O> of(Api<O> api, O o, String str) {
        return new ApiKey<>(api, o, str);
    }

    public final String getApiName() {
        return this.api.getName();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The check is on the raw type, so keys with different type arguments but equal fields are
        // equal.
        if (!(obj instanceof ApiKey)) {
            return false;
        }
        ApiKey apiKey = (ApiKey) obj;
        return ObjectUtils.equal(this.api, apiKey.api) && ObjectUtils.equal(this.options, apiKey.options) && ObjectUtils.equal(this.tag, apiKey.tag);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
