/*
 * Reads fixed-width primitives and int-length-prefixed strings, mirroring ProtoOutput's encoding.
 * The source is an in-memory byte array with its own position or, when channel is non-null, a
 * FileChannel whose position is used instead. Byte order and charset come from the EncodingConfig
 * superclass, so they must match the settings the writer used. Each public read advances the
 * position by the value's width and turns an out-of-range access into an IOException built by
 * newLoadException. @SneakyThrows lets these checked exceptions escape methods that do not declare
 * them.
 */
package o;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import lombok.SneakyThrows;

public class ProtoInput extends EncodingConfig implements Closeable
{
  private long position;
  private FileChannel channel;
  private byte[] data;

  /**
   * A null array is rejected with an IOException thrown without a throws clause; otherwise reading
   * starts at offset 0.
   */
  @SneakyThrows
  public ProtoInput(byte[] data)
  {
    if (data == null) {
      throw new IOException("Invalid parameter");
    }
    this.initialize(data);
  }

  private void initialize(byte[] data) {
    this.position = 0L;
    this.data = data;
  }

  @SneakyThrows
  public long getPosition() {
    return this.channel != null ? (int) this.channel.position() : this.position;
  }

  @SneakyThrows
  public long size() {
    return this.channel != null ? this.channel.size() : this.data.length;
  }

  public long remaining() {
    return size() - getPosition();
  }

  @SneakyThrows
  public void setPosition(long position) {
    if (this.channel != null)
      this.channel.position(position);
    else
      this.position = position;
  }

  @Override
  public void close()
    throws IOException
  {
    if (this.channel != null)
      this.channel.close();
  }

  @SneakyThrows
  public byte readByte() {
    if (this.channel != null) {
      ByteBuffer buffer = ByteBuffer.allocate(1);
      this.channel.read(buffer);
      return byteAt(buffer.array(), 0);
    }
    // The position is advanced before the bounds check, so a failed read still leaves it past the
    // end. newLoadException subtracts the width back out to report where the read began.
    int toPos = (int)(this.position += 1L);
    return byteAt(this.data, toPos - 1);
  }

  private byte byteAt(byte[] toArray, int fromPos) throws IOException {
    try {
      return toArray[fromPos];
    } catch (IndexOutOfBoundsException e) {  }
    throw newLoadException(1);
  }

  @SneakyThrows
  public byte[] readBytes(int length)
  {
    try {
      if (this.channel != null) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        this.channel.read(buffer);
        return buffer.array();
      }
      // Example: with 10 bytes and position 8, readBytes(4) sets position to 12, the arraycopy
      // from index 8 overruns, and the message reports current 8, length 10, increment 4.
      long toPos = this.position += length;
      byte[] to = new byte[length];
      System.arraycopy(this.data, (int)(toPos - length), to, 0, length);
      return to;
    }
    catch (IndexOutOfBoundsException e) {
      throw newLoadException(length);
    }
  }

  public void readFully(byte[] buffer) throws IOException
  {
    try {
      if (this.channel != null) {
        ByteBuffer wrap = ByteBuffer.wrap(buffer);
        this.channel.read(wrap);
      } else {
        long toPos = this.position += buffer.length;
        System.arraycopy(this.data, (int)(toPos - buffer.length), 
          buffer, 0, buffer.length);
      }
    } catch (IndexOutOfBoundsException e) {
      throw newLoadException(buffer.length);
    }
  }

  public boolean readBoolean() {
    return readByte() != 0;
  }

  @SneakyThrows
  public short readShort() {
    try {
      if (this.channel != null) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        this.channel.read(buffer);
        return shortAt(buffer.array(), 0);
      }
      int toPos = (int)(this.position += 2L);
      return shortAt(this.data, toPos - 2);
    }
    catch (IndexOutOfBoundsException e) {
      throw newLoadException(2);
    }
  }

  private short shortAt(byte[] toArray, int fromPos) throws IOException {
    try {
      int v;
      // Little-endian takes the low byte from fromPos, so bytes 0x34 0x12 decode as 0x1234, and
      // big-endian gives 0x3412. Masking with 0xFF stops each byte from sign-extending before the
      // OR.
      if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN)
        v = (toArray[(fromPos + 1)] & 0xFF) << 8 | 
          toArray[fromPos] & 0xFF;
      else {
        v = (toArray[fromPos] & 0xFF) << 8 | 
          toArray[(fromPos + 1)] & 0xFF;
      }
      return (short)v;
    } catch (IndexOutOfBoundsException e) {  }
    throw newLoadException(2);
  }

  @SneakyThrows
  public int readInt()
  {
    try
    {
      if (this.channel != null) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        this.channel.read(buffer);
        return intAt(buffer.array(), 0);
      }
      long toPos = this.position += 4L;
      return intAt(this.data, (int)(toPos - 4L));
    }
    catch (IndexOutOfBoundsException e) {
      throw newLoadException(4);
    }
  }

  private int intAt(byte[] toArray, int fromPos) throws IOException {
    try {
      int v;
      // The top byte is left unmasked because shifting it left by 24 discards every sign-extension
      // bit. The lower three must be masked, or a negative byte would set all the higher bits.
      if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN)
        v = toArray[(fromPos + 3)] << 24 | 
          (toArray[(fromPos + 2)] & 0xFF) << 16 | 
          (toArray[(fromPos + 1)] & 0xFF) << 8 | 
          toArray[fromPos] & 0xFF;
      else {
        v = toArray[fromPos] << 24 | 
          (toArray[(fromPos + 1)] & 0xFF) << 16 | 
          (toArray[(fromPos + 2)] & 0xFF) << 8 | 
          toArray[(fromPos + 3)] & 0xFF;
      }
      return v;
    } catch (IndexOutOfBoundsException e) {  }
    throw newLoadException(4);
  }

  @SneakyThrows
  public long readLong()
  {
    try
    {
      if (this.channel != null) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        this.channel.read(buffer);
        return intAt(buffer.array(), 0);
      }
      long toPos = this.position += 8L;
      return longAt(this.data, (int)(toPos - 8L));
    }
    catch (IndexOutOfBoundsException e) {
      throw newLoadException(8);
    }
  }

  private long longAt(byte[] toArray, int fromPos) throws IOException {
    try {
      long v;
      if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN) {
        // Masking with 0xFFL widens each byte to long without sign extension, so shifts up to 56
        // place the bits correctly.
        v = (toArray[(fromPos + 7)] & 0xFFL) << 56 | 
          (toArray[(fromPos + 6)] & 0xFFL) << 48 | 
          (toArray[(fromPos + 5)] & 0xFFL) << 40 | 
          (toArray[(fromPos + 4)] & 0xFFL) << 32 | 
          (toArray[(fromPos + 3)] & 0xFFL) << 24 | 
          (toArray[(fromPos + 2)] & 0xFFL) << 16 | 
          (toArray[(fromPos + 1)] & 0xFFL) << 8 | 
          toArray[fromPos] & 0xFFL;
      } else {
        v = (toArray[fromPos] & 0xFFL) << 56 | 
          (toArray[(fromPos + 1)] & 0xFFL) << 48 | 
          (toArray[(fromPos + 2)] & 0xFFL) << 40 | 
          (toArray[(fromPos + 3)] & 0xFFL) << 32 | 
          (toArray[(fromPos + 4)] & 0xFFL) << 24 | 
          (toArray[(fromPos + 5)] & 0xFFL) << 16 | 
          (toArray[(fromPos + 6)] & 0xFFL) << 8 | 
          toArray[(fromPos + 7)] & 0xFFL;
      }
      return v;
    }
    catch (IndexOutOfBoundsException e)
    {
    }throw newLoadException(8);
  }

  public final float readFloat()
  {
    // Reinterprets the raw IEEE 754 bits of the int, inverting ProtoOutput.writeFloat.
    return Float.intBitsToFloat(readInt());
  }

  @SneakyThrows
  public final double readDouble()
  {
    try {
      return Double.longBitsToDouble(readLong());
    }
    catch (IndexOutOfBoundsException e) {
      throw new IOException(e);
    }
  }

  @SneakyThrows
  public String readString() {
    // The length prefix counts encoded bytes, not characters, as written by
    // ProtoOutput.writeString. A zero prefix, which the writer emits for both null and empty
    // strings, returns an empty string without reading further.
    int length = readInt();
    if (length == 0) {
      return "";
    }
    try {
      byte[] bytes = readBytes(length);
      return new String(bytes, 0, bytes.length, getCharset());
    }
    catch (IndexOutOfBoundsException e) {
      throw newLoadException(length);
    }
  }

  /**
   * The reported current offset is the position minus the increment. Because callers advance the
   * position first, that is the start of the failed read.
   */
  private IOException newLoadException(int increment)
  {
    return new IOException("Invalid position for data load. current: " + 
      (getPosition() - increment) + ", length: " + size() + ", increment: " + increment);
  }
}
