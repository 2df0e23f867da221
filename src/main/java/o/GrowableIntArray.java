/*
 * Append-only int list whose backing array starts at 10 slots and grows when full.
 */
package o;

public class GrowableIntArray {

    private int sz = 0;
    private int[] data = new int[10];

    public void add(int num) {
        if (sz >= data.length) {
            // Grows by the current size up to 32768, then by 32768 at a time: 10 becomes 20.
            int[] newdata = new int[sz + java.lang.Math.min(32768, sz)];
            System.arraycopy(data, 0, newdata, 0, sz);
            data = newdata;
        }
        data[sz++] = num;
    }

    public int get(int i) {
        if (i >= sz) {
            throw new java.lang.ArrayIndexOutOfBoundsException(i);
        }
        return data[i];
    }

    public int size() {
        return sz;
    }
}
