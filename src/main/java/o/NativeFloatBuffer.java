/*
 * Wraps a direct byte buffer with float and int views of the same memory, and writes floats
 * through the int view as their raw bit patterns. Each put advances the byte, float and int
 * positions together, so position() and the byte buffer stay in step with what was written. The
 * static scratch array is shared by all instances and only grows.
 */
package o;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class NativeFloatBuffer implements Serializable {
   ByteBuffer byteBuffer;
   FloatBuffer floatBuffer;
   private IntBuffer intBuffer;
   private static int[] scratch = new int[0];

   /**
    * The views take the given buffer's byte order and start at its current position.
    */
   public NativeFloatBuffer(ByteBuffer buffer) {
      byteBuffer = buffer;
      floatBuffer = byteBuffer.asFloatBuffer();
      intBuffer = byteBuffer.asIntBuffer();
   }

   public NativeFloatBuffer(int size) {
      // Here size counts floats, so 100 floats take 100 << 2 = 400 bytes.
      byteBuffer = ByteBuffer.allocateDirect(size << 2).order(ByteOrder.nativeOrder());
      floatBuffer = byteBuffer.asFloatBuffer();
      intBuffer = byteBuffer.asIntBuffer();
   }

   public void put(float value) {
      // the byte and int views follow the float view's position
      ((Buffer) byteBuffer).position(byteBuffer.position() + 4);
      floatBuffer.put(value);
      ((Buffer) intBuffer).position(intBuffer.position() + 1);
   }

   public void put(float[] values, int offset, int length) {
      if (scratch.length < length) {
         scratch = new int[length];
      }

      for (int i = offset; i < offset + length; i++) {
         // With offset 2 and length 3, values[2..4] fill scratch[0..2], and the positions then
         // move by 12 bytes, 3 floats and 3 ints.
         scratch[i - offset] = java.lang.Float.floatToRawIntBits(values[i]);
      }

      ((Buffer) this.byteBuffer).position(this.byteBuffer.position() + (length << 2));
      ((Buffer) this.floatBuffer).position(this.floatBuffer.position() + length);
      this.intBuffer.put(scratch, 0, length);
   }

   public void put(float[] array) {
      if (scratch.length < array.length) {
         scratch = new int[array.length];
      }

      int length = array.length;

      for (int i = 0; i < length; i++) {
         scratch[i] = java.lang.Float.floatToRawIntBits(array[i]);
      }

      ((Buffer) this.byteBuffer).position(this.byteBuffer.position() + (length << 2));
      ((Buffer) this.floatBuffer).position(this.floatBuffer.position() + length);
      this.intBuffer.put(scratch, 0, array.length);
   }

   public int capacity() {
      return this.floatBuffer.capacity();
   }

   public int position() {
      return this.floatBuffer.position();
   }

   public int limit() {
      return this.floatBuffer.limit();
   }

   public void rewind() {
      ((Buffer) this.byteBuffer).rewind();
      ((Buffer) this.floatBuffer).rewind();
      ((Buffer) this.intBuffer).rewind();
   }

   public ByteBuffer getByteBuffer() {
      return this.byteBuffer;
   }
}
