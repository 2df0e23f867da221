/*
 * Copies the whole array into the buffer at its current position.
 */
package o;

class VmBufferCopier implements BufferCopier {
   @Override
   public void copy(float[] from, NativeFloatBuffer to) {
      to.put(from);
   }
}
