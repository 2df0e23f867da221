/*
 * Carries a GraphRequest.read callback and two long values, all set once in the constructor and
 * exposed as public final fields.
 */
package o;

import com.facebook.GraphRequest;

public final class GraphRequestRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
    }

    public GraphRequestRunnable(GraphRequest.read callback, long l, long l1)
    {
        super();
        this.callback = callback;
        this.firstValue = l;
        this.secondValue = l1;
    }

    public final GraphRequest.read callback;

    public final long firstValue;

    public final long secondValue;
}
