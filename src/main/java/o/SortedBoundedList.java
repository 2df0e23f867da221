package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintain a list of items sorted in ascending order according to their keys,
 * and truncate this list so only a limited number of items are maintained.
 * Once the list is full, only items whose key is not higher than the highest
 * key already in the list are added.
 */
public class SortedBoundedList<E> {

    // max list length
    private final int maxSize;

    // keys and matching values
    private final DoubleArrayList keys;
    private final List<E> values;

    /**
     * Integer.MAX_VALUE acts as an unbounded list, so isFull() is practically never true.
     */
    public SortedBoundedList() {
        this(Integer.MAX_VALUE);
    }

    public SortedBoundedList(int maxSize) {
        this.maxSize = maxSize;
        keys = new DoubleArrayList();
        values = new ArrayList<>();
    }

    /**
     * Add item to the list.
     * Return true if indeed the value was inserted, false otherwise
     * (which typically means that list capacity is exceeded).
     */
    public boolean add(double key, E value) {
        int size = keys.size();
        int i = findInsertIndex(key);
        // When full, a key that sorts past every stored key is rejected. Otherwise the highest
        // entry is evicted. Example, max 3 with keys [1,2,5]: add(4) gives [1,2,4], and add(6)
        // returns false.
        if (values.size() == maxSize) {
            if (i == size) {
                return false;
            }
            // remove last
            keys.truncate(size - 1);
            values.remove(size - 1);
        }
        keys.insert(i, key);
        values.add(i, value);
        return true;
    }

    private int findInsertIndex(double key) {
        int size = keys.size();
        if (size == 0) {
            return 0;
        }

        // bisecting list
        int lo = 0;
        int hi = size;
        // Bisect while at least 3 candidates remain. Keys from hi onward stay greater than key.
        // With equal keys, the insert position may fall anywhere among them.
        while (hi - lo >= 3) {
            int mid = (lo + hi) / 2;
            if (keys.get(mid) > key) {
                hi = mid;
            } else {
                lo = mid;
            }
        }

        // linear scan through the rest
        for (int i = lo; i < hi; i++) {
            if (keys.get(i) >= key) {
                return i;
            }
        }

        // append to the end
        return hi;
    }

    /**
     * Return list if items.
     */
    public List<E> getValues() {
        // This is the internal list, not a copy. Changing it breaks the alignment with keys.
        return values;
    }

    /**
     * Items in the order of their keys (same as {@link #getValues()}).
     */
    public List<E> items() {
        return values;
    }

    /**
     * Return true if the list reached its maximum size.
     */
    public boolean isFull() {
        return size() == maxSize;
    }

    /**
     * Return value count in list.
     */
    public int size() {
        return values.size();
    }

    /**
     * Clean current array.
     */
    public void clear() {
        keys.clear();
        values.clear();
    }

    /**
     * Return last item - the item with highest key if not empty,
     * or null otherwise.
     */
    public E last() {
        if (values.size() > 0) {
            return values.get(values.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Return item i, sorted in ascending order.
     */
    public E get(int i) {
        return values.get(i);
    }

}
