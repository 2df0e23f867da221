/*
 * Implements MultiFactorInfoProvider by returning the list from initViewTreeOwners on a wrapped
 * zzx. The constructor passes that zzx to Preconditions.checkNotNull before storing it.
 */
package o;

import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.internal.zzx;

import java.util.List;

public final class FirebaseMultiFactorInfoProvider extends MultiFactorInfoProvider {
   private final zzx delegate;

   @Override
   public final List<MultiFactorInfo> getEnrolledFactors() {
      return this.delegate.initViewTreeOwners();
   }

   public FirebaseMultiFactorInfoProvider(zzx delegate) {
      Preconditions.checkNotNull(delegate);
      this.delegate = delegate;
   }
}
