/*
 * Transformer that gathers child transformers for nested features. accept first offers the feature
 * to handleFeature. If that declines and MapRegistry supports the type, it builds a child with
 * this as parent. It reports true even when no child was made.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public abstract class FeatureTransformer extends Transformer {

    private final List<Transformer> transformers = new ArrayList<Transformer>();

    FeatureTransformer(Feature feature, Transformer parent) {
        super(feature, parent);
    }

    FeatureTransformer(String featureType, String featureLocation, Transformer parent) {
        super(featureType, featureLocation, parent);
    }

    boolean accept(String type, Feature src) {
        if (handleFeature(type, src)) {
            return true;
        }

        if (MapRegistry.isSupported(type)) {
            Transformer t = MapRegistry.createTransformer(type, src, this);
            if (t != null) {
                transformers.add(t);
            }
            return true;
        }

        return false;
    }

    public List<Transformer> getTransformers() {
        return transformers;
    }


}
