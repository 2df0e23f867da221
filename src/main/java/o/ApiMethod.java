/*
 * Describes one call to a client API: the features it requires, whether it auto-resolves and a
 * minimum APK version, with the work itself left to doExecute on a subclass. Instances are made
 * through the Builder, which gathers the settings and an executor callback and hands them to
 * ForwardingApiCall in build(). Preconditions.checkArgument makes build fail when no executor was
 * set.
 */
package o;

import com.google.android.gms.common.Feature;

public abstract class ApiMethod<A extends ClientApi.AnyClient, ResultT> {
   private final Feature[] features;
   private final boolean autoResolve;
   private final int minApkVersion;

   /**
    * Leaves features null, so autoResolve is false and the minimum version is 0.
    */
   @Deprecated
   public ApiMethod() {
      this.features = null;
      this.autoResolve = false;
      this.minApkVersion = 0;
   }

   protected ApiMethod(Feature[] features, boolean autoResolve, int minApkVersion) {
      this.features = features;
      boolean resolve;
      // autoResolve is kept only when features are given; for example (null, true, 0) stores
      // false, while a non-null array with true stores true.
      if (features != null && autoResolve) {
         resolve = true;
      } else {
         resolve = false;
      }

      this.autoResolve = resolve;
      this.minApkVersion = minApkVersion;
   }

   public static <A extends ClientApi.AnyClient, ResultT> ApiMethod.Builder<A, ResultT> builder() {
      return new ApiMethod.Builder<>(null);
   }

   public final int getMinApkVersion() {
      return this.minApkVersion;
   }

   protected abstract void doExecute(A client, TaskCompletionSource2<ResultT> source);

   public boolean isAutoResolve() {
      return this.autoResolve;
   }

   public final Feature[] getRequiredFeatures() {
      return this.features;
   }

   public static class Builder<A extends ClientApi.AnyClient, ResultT> {
      private boolean autoResolve;
      private Feature[] features;
      private int minApkVersion;
      private PairConsumer executor;

      /**
       * Builder defaults are autoResolve true and minApkVersion 0, with features and executor left
       * null until set.
       */
      private Builder() {
         this.autoResolve = true;
         this.minApkVersion = 0;
      }

      public ApiMethod<A, ResultT> build() {
         Preconditions.checkArgument(this.executor != null, "execute parameter required");
         // Passes the builder itself so ForwardingApiCall can read the executor through
         // getExecutor.
         return new ForwardingApiCall(this, this.features, this.autoResolve, this.minApkVersion);
      }

      public ApiMethod.Builder<A, ResultT> setAutoResolve(boolean autoResolve) {
         this.autoResolve = autoResolve;
         return this;
      }

      public ApiMethod.Builder<A, ResultT> setFeatures(Feature... features) {
         this.features = features;
         return this;
      }

      public ApiMethod.Builder<A, ResultT> execute(PairConsumer<A, TaskCompletionSource2<ResultT>> executor) {
         this.executor = executor;
         return this;
      }

      Builder(SyntheticMarker marker) {
         this();
      }

      static PairConsumer getExecutor(ApiMethod.Builder builder) {
         return builder.executor;
      }
   }
}
