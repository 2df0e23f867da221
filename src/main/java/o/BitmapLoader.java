package o;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BitmapLoader {
  private static int decodeCount;

  /**
   * Creates a new bitmap using BitmapFactory.decodeStream and periodically calls the GC.
   */
  public static android.graphics.Bitmap decode(InputStream stream) throws java.io.IOException {
    InputStream realStream = stream;
    // Wraps only streams that are not already buffered.
    if(!(stream instanceof BufferedInputStream)) {
      realStream = new BufferedInputStream(stream, 2048);
    }

    periodicGc();
    android.graphics.Bitmap decoded = BitmapFactory.decodeStream(realStream);

    // Closing the wrapper also closes the caller's stream.
    realStream.close();

    return decoded;
  }


  /**
   * Forces a collection after every tenth decode.
   */
  private static void periodicGc() {
    decodeCount++;
    if (decodeCount >= 10) {
      System.gc();
      System.runFinalization();
      System.gc();
      decodeCount = 0;
    }
  }
}
