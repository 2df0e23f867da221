/*
 * Types that can write themselves as JSON text to an Appendable.
 */
package o;

import java.io.IOException;

public interface JsonWritable
{
    void writeJsonString(final Appendable out) throws IOException;
}
