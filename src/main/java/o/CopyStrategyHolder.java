/*
 * Provides one shared VmBufferCopier for buffer copies, logging that choice once at class
 * initialization.
 */
package o;

class CopyStrategyHolder {
   private static BufferCopier copier = new VmBufferCopier();
   private static boolean verbose = false;

   static BufferCopier getCopier() {
      return copier;
   }

   static boolean isVerbose() {
      return verbose;
   }

   static {
      SceneLog.info("Using vm based buffer copies!");
   }
}
