package o;

public final class KeyJoiner
{
    /**
     * Joins with ':' separators, e.g. ("a", "bc", "d") gives "a:bc:d" with capacity 1+2+2+1 = 6.
     * first must not be null.
     */
    public static String join3(final String first, final String second, final String third) {
        final int secondLength = String.valueOf(second).length();
        final int thirdLength = String.valueOf(third).length();
        return new StringBuilder(first.length() + 2 + secondLength + thirdLength).append(first).append(":").append(second).append(":").append(third).toString();
    }
    
    public static String join(final String first, final String second) {
        final int secondLength = String.valueOf(second).length();
        return new StringBuilder(first.length() + 1 + secondLength).append(first).append(":").append(second).toString();
    }
}
