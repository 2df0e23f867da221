/*
 * Fixed record of one pack's name, label, size, slice list, status and error code, all set once at
 * construction.
 */
package o;

import java.util.List;

final class PackDetails {
    final String name;
    final String label;
    final long size;
    /**
     * Raw list, so its element type is not checked.
     */
    final List slices;
    final int status;
    final int errorCode;

    PackDetails(String name, String label, long size, List slices, int status, int errorCode) {
        this.name = name;
        this.label = label;
        this.size = size;
        this.slices = slices;
        this.status = status;
        this.errorCode = errorCode;
    }
}
