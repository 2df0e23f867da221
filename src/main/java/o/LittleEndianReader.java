/*
 * Reads unsigned little-endian 16- and 32-bit values from a byte array; index must leave 2 or 4
 * bytes in range.
 */
package o;

final class LittleEndianReader {

  static int readUnsignedShort(byte[] data, int index) {
    return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
  }

  static long readUnsignedInt(byte[] data, int index) {
    int firstTwoBytes = readUnsignedShort(data, index);
    int lastTwoBytes = readUnsignedShort(data, index + 2);
    // The mask keeps the result non-negative, so bytes FF FF FF FF give 4294967295, not -1.
    return (firstTwoBytes | (lastTwoBytes << 16)) & 0xFFFFFFFFL;
  }

}
