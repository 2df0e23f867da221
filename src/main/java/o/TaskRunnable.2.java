/*
 * Callback with one no-argument run method and no result.
 */
package o;

public interface TaskRunnable
{
    void run();
}
