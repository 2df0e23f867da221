/*
 * Holds a SKU type and a list of SKU strings, created only through the nested Builder, which
 * refuses to build unless both values were supplied. The package-level static setters let the
 * builder fill a fresh instance field by field.
 */
package o;

import java.util.ArrayList;
import java.util.List;

/**
 * A SKU type together with a list of SKUs.
 */
@Deprecated
public class SkuRequest {

    // The SKU type
    private String skuType;

    private List skus;

    public String getSkuType() {
        return skuType;
    }

    static void setSkuType(SkuRequest instance, String skuType) {
        instance.skuType = skuType;
    }

    static void setSkus(SkuRequest instance, List skus) {
        instance.skus = skus;
    }

    public List<String> getSkus() {
        return skus;
    }

    public static class Builder {

        // The SKU type
        private String skuTypeValue;

        private List skusList;

        private Builder() {}

        /**
         * Builds the request; the SKU type and the SKU list must both be set.
         */
        public SkuRequest build() {
            // When both values are absent, the missing type is reported before the missing list.
            if (skuTypeValue == null) {
                throw new java.lang.IllegalArgumentException("SKU type must be set");
            } else if (skusList == null) {
                throw new java.lang.IllegalArgumentException("SKU list or SkuWithOffer list must be set");
            }
            SkuRequest instance = new SkuRequest();
            setSkuType(instance, skuTypeValue);
            setSkus(instance, skusList);
            return instance;
        }

        public Builder skus(List<String> list) {
            // The list is copied, so later changes to the caller's list do not reach the request.
            // A null argument makes the ArrayList constructor throw.
            skusList = new ArrayList<>(list);
            return this;
        }

        public Builder skuType(String value) {
            skuTypeValue = value;
            return this;
        }

    }

    public static Builder builder() {
        return new Builder();
    }
}
