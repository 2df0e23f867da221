/*
 * Utility for reading a platform system property without a compile-time dependency on the class
 * that provides it.
 */
package o;

public final class SystemPropertyReader {
    // Reads android.os.SystemProperties through reflection; null when unavailable or not a String.
    public static String getSystemProperty(String key) {
        try {
            // Reflection lets this compile without the hidden class; a missing class or method
            // raises an exception that is caught below.
            java.lang.Object value = java.lang.Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new java.lang.Class[]{String.class}).invoke(null, new java.lang.Object[]{key});
            if (value == null || !String.class.isAssignableFrom(value.getClass())) {
                return null;
            }
            return (String) value;
        } catch (java.lang.Exception ignored) {
            return null;
        }
    }
}
