/*
 * Ties an offset and length to the PackInfo they belong to.
 */
package o;

final class PackSlice {
    final int offset;
    final int length;
    final PackInfo info;

    PackSlice(int offset, int length, PackInfo info) {
        this.offset = offset;
        this.length = length;
        this.info = info;
    }
}
