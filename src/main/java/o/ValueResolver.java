/*
 * Package-private contract mapping two strings to a string result, possibly null.
 */
package o;

interface ValueResolver {
    String resolve(String str, String str2);
}
