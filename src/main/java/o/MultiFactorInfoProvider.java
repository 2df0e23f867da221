/*
 * Abstract base whose subclasses supply the list of enrolled MultiFactorInfo entries.
 */
package o;

import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

public abstract class MultiFactorInfoProvider {
   public abstract List<MultiFactorInfo> getEnrolledFactors();
}
