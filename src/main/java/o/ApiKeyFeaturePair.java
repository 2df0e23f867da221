/*
 * Pairs an ApiKey with a Feature as a value object. Equality, hashing and the string form all use
 * both fields, so two pairs built from equal keys and equal features match as map keys or set
 * entries. Static accessors let other classes in the package read each field.
 */
package o;

import com.google.android.gms.common.Feature;

final class ApiKeyFeaturePair {
   private final ApiKey apiKey;
   private final Feature feature;

   @Override
   public final boolean equals(Object other) {
      if (other != null && other instanceof ApiKeyFeaturePair) {
         ApiKeyFeaturePair pair = (ApiKeyFeaturePair)other;
         // Both fields must match, compared pairwise through ObjectUtils.equal.
         if (ObjectUtils.equal(this.apiKey, pair.apiKey) && ObjectUtils.equal(this.feature, pair.feature)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // Hashes the same two fields that equals compares, so equal pairs hash alike.
      return ObjectUtils.hash(this.apiKey, this.feature);
   }

   @Override
   public final String toString() {
      return ObjectUtils.toStringHelper(this).add("key", this.apiKey).add("feature", this.feature).toString();
   }

   ApiKeyFeaturePair(ApiKey apiKey, Feature feature, EmptyMarker marker) {
      this.apiKey = apiKey;
      this.feature = feature;
   }

   static ApiKey getApiKey(ApiKeyFeaturePair pair) {
      return pair.apiKey;
   }

   static Feature getFeature(ApiKeyFeaturePair pair) {
      return pair.feature;
   }
}
