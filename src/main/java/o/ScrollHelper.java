/*
 * Static helpers for a scroll state: both capability checks return true for every state, and
 * scroll() fills in defaulted arguments before it delegates to the state.
 */
package o;

public final class ScrollHelper {
   public static boolean canScrollBackward(setHorizontalAlign state) {
      return true;
   }

   public static boolean canScrollForward(setHorizontalAlign state) {
      return true;
   }

   /**
    * defaults is a bitmask of the arguments the caller omitted, and a non-null superArg throws
    * UnsupportedOperationException instead.
    */
   public static Object scroll(setHorizontalAlign state, PointerEventTimeoutCancellationException priority, aYM block, aXL continuation, int defaults, Object superArg) {
      if (superArg != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scroll");
      } else {
         // bit 0 of the mask means the caller left the priority at its default
         if ((defaults & 1) != 0) {
            priority = PointerEventTimeoutCancellationException.Default;
         }

         // With bit 0 clear, the caller's priority passes through unchanged: defaults 1 replaces
         // it with Default, while defaults 0 keeps it.
         return state.IconCompatParcelizer(priority, block, continuation);
      }
   }
}
