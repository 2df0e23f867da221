/*
 * Receives a response status through one method and a completion signal through another.
 */
package o;

public interface ResultCallback9
{
    public void onResult (ResponseStatus status);
    public void onComplete ();
}
