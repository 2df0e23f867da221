/*
 * Fixed-capacity object pool backed by an array used as a stack. release pushes onto the end and
 * acquire pops the most recently released instance, so reuse is last-in first-out. The size field
 * counts filled slots and is also the next free index. acquire nulls the vacated slot so the pool
 * keeps no reference to objects handed out. No method synchronizes, so shared use needs outside
 * locking.
 */
package o;

final class BarEntry {

    static class SimplePool<T> implements Pool<T> {

        private int size;
        private final java.lang.Object[] pool;

        SimplePool(int maxPoolSize) {

            // Zero or negative capacity is rejected because the array needs at least one slot.
            if (maxPoolSize <= 0)
                throw new java.lang.IllegalArgumentException("The max pool size must be > 0");
            pool = new java.lang.Object[maxPoolSize];
        }

        @Override
        public T acquire() {
            int size = this.size;
            if (size > 0) {
                int lastPooledIndex = size - 1;
                java.lang.Object instance = pool[lastPooledIndex];
                pool[lastPooledIndex] = null;
                this.size = size - 1;

                return (T) instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            int size = this.size;
            // When the pool is full, the instance is not stored and false is returned.
            if (size < pool.length) {
                pool[size] = instance;
                this.size = size + 1;
                return true;
            }
            return false;
        }

        @Override
        public void releaseAll(T[] array, int size) {

            // A count larger than the array is clamped, so a count of 10 over a 4-element array
            // copies 4 elements.
            if (size > array.length)
                size = array.length;

            int poolLength = pool.length;
            for (int i = 0; i < size; i++) {
                T element = array[i];
                int poolSize = this.size;
                // Once the pool fills, the remaining elements are dropped without any signal to
                // the caller.
                if (poolSize < poolLength) {
                    pool[poolSize] = element;
                    poolSize++;
                    this.size = poolSize;
                }
            }
        }
    }

    interface Pool<T> {
        T acquire();

        boolean release(T instance);

        void releaseAll(T[] elements, int count);
    }
}
