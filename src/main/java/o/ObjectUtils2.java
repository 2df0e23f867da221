/*
 * Null-tolerant equality: the same reference, both null included, is equal, a null first argument
 * is otherwise unequal, and otherwise first.equals(second) decides.
 */
package o;

public final class ObjectUtils2 extends ObjectUtilsBase {
   public static boolean equal(Object first, Object second) {
      if (first != second) {
         if (first == null) {
            return false;
         }

         if (!first.equals(second)) {
            return false;
         }
      }

      return true;
   }
}
