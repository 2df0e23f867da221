/*
 * Holds a pack's name, size, version, timestamp, slice list and path; only the version is
 * non-final and can change after construction.
 */
package o;

import java.util.List;

final class PackInfo {
    final String name;
    final long size;
    int version;
    final long timestamp;
    final List slices;
    final String path;

    PackInfo(String name, long size, int version, long timestamp, List slices, String path) {
        this.name = name;
        this.size = size;
        this.version = version;
        this.timestamp = timestamp;
        this.slices = slices;
        this.path = path;
    }
}
