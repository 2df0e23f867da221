package o;

import java.io.IOException;

/**
 * A JsonWritable that writes itself to out using the given emitter.
 */
public interface JsonWritable2 extends JsonWritable {
   void write(Appendable out, JsonEmitter emitter) throws IOException;
}
