/*
 * Extends JsonWritable with writing to an Appendable under a json-smart JSONStyle.
 */
package o;

import java.io.IOException;

import net.minidev.json.JSONStyle;

public interface JsonWritable2 extends JsonWritable {
   void write(Appendable out, JSONStyle emitter) throws IOException;
}
