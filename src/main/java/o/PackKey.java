/*
 * Pairs a version number with a pack name, both fixed at construction.
 */
package o;

class PackKey {
    final int version;
    final String packName;

    PackKey(int version, String packName) {
        this.version = version;
        this.packName = packName;
    }
}
