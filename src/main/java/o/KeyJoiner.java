package o;

public final class KeyJoiner
{
    /**
     * Joins with ':' separators, e.g. ("a", "bc", "d") gives "a:bc:d" with capacity 1+2+2+1 = 6.
     * str must not be null.
     */
    public static String join3(final String str, final String str2, final String str3) {
        final int length = String.valueOf(str2).length();
        final int length2 = String.valueOf(str3).length();
        return new StringBuilder(str.length() + 2 + length + length2).append(str).append(":").append(str2).append(":").append(str3).toString();
    }
    
    public static String join(final String str, final String str2) {
        final int length = String.valueOf(str2).length();
        return new StringBuilder(str.length() + 1 + length).append(str).append(":").append(str2).toString();
    }
}
