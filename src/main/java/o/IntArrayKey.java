/*
 * Builds a growable key of ints that sorts by length and then element by element. A hash is kept
 * up to date as values are added, and floats go in as their raw bit patterns.
 */
package o;

class IntArrayKey implements Comparable {
    private int[] data = null;
    private int size = 0;
    private int hash = 0;

    @Override
    public int compareTo(Object l) {
        return compareKeys((IntArrayKey) l);
    }

    public IntArrayKey(int size) {
        data = new int[size];
    }

    public IntArrayKey() {
        data = new int[4];
    }

    /**
     * Raw bits make 0.0f and -0.0f different keys.
     */
    public void add(float value) {
        add(Float.floatToRawIntBits(value));
    }

    public void clear() {
        this.size = 0;
        hash = 0;
    }

    /**
     * Capacity doubles when the array is full. Odd positions add to the hash and even ones
     * subtract, so adding 3 then 5 gives 3 - 5 = -2, and a different order gives a different hash.
     */
    public void add(int value) {
        if (this.size == data.length) {
            int[] t = new int[data.length << 1];
            for (int i = 0; i < this.size; i++) {
                t[i] = data[i];
            }
            data = t;
        }
        data[size++] = value;
        if (size % 2 == 1) {
            hash += value;
        } else {
            hash -= value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof IntArrayKey) == false) {
            return false;
        }
        IntArrayKey k = (IntArrayKey) obj;
        // Size and hash are checked first as a cheap mismatch test before the elements are
        // compared.
        if (size != k.size || hash != k.hash) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (data[i] != k.data[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return String.valueOf(hashCode());
    }

    public int compareKeys(IntArrayKey sk) {
        if (size != sk.size) {
            return this.size - sk.size;
        }
        int[] t = sk.data;
        for (int i = 0; i < size; i++) {
            int c = Integer.compare(data[i], t[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
