/*
 * Single-method unit of work; run performs it and returns an Object, which DownloadTask leaves
 * null.
 */
package o;

interface Task {
    java.lang.Object run();
}
