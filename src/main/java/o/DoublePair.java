package o;

/**
 * Container of 2 double values.
 */
public abstract class DoublePair {

    /**
     * Fields are public and the getters read them directly, so direct writes are visible through
     * getFirst and getSecond.
     */
    public static class Mutable extends DoublePair {
        public double first;
        public double second;

        public Mutable(final double first, final double second) {
            this.first = first;
            this.second = second;
        }

        public Mutable() {
            first = 0.0;
            second = 0.0;
        }

        @Override
        public double getFirst() {
            return first;
        }

        @Override
        public double getSecond() {
            return second;
        }
    }

    /**
     * @return the first element of this pair.
     */
    public abstract double getFirst();

    /**
     * @return the second element of this pair.
     */
    public abstract double getSecond();
}
