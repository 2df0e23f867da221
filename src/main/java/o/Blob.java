/*
 * Bundles raw bytes with a content type and file name, fixed at construction.
 */
package o;

final class Blob {
    final byte[] data;
    final String contentType;
    final String fileName;

    Blob(byte[] data, String contentType, String fileName) {
        this.data = data;
        this.contentType = contentType;
        this.fileName = fileName;
    }
}
