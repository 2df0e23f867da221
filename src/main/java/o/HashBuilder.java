/*
 * Accumulates a hash the 31-multiplier way: starting from 1, each append sets hash to 31 times
 * hash plus the element's hash, null and false as 0, true as 1.
 */
package o;

public class HashBuilder {
    static int PRIME = 31;
    private int hash = 1;

    public HashBuilder append(java.lang.Object element) {
        this.hash = (PRIME * this.hash) + (element == null ? 0 : element.hashCode());
        return this;
    }

    public final HashBuilder append(boolean value) {
        this.hash = (PRIME * this.hash) + (value ? 1 : 0);
        return this;
    }

    public int getHash() {
        return this.hash;
    }
}
