package o;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BitmapLoader {
  private static int decodeCount;

  /** Shared loader, for callers that decode files. */
  public static final BitmapLoader loader = new BitmapLoader();

  /** Shared loader, as the map's marker renderer reaches it. */
  public static final BitmapLoader instance = loader;

  /**
   * Images of a point's start and end overlays of the size {@code size}: this version holds none
   * ({@code null}; MarkerRegistry keeps the overlays off).
   */
  public android.graphics.Bitmap startBitmap(float size) {
    return null;
  }

  public android.graphics.Bitmap endBitmap(float size) {
    return null;
  }

  /**
   * Decodes the image of a file, {@code null} if it can't be read or is no image.
   */
  public android.graphics.Bitmap decode(java.io.File file) {
    try {
      return decode(new java.io.FileInputStream(file));
    } catch (java.io.IOException e) {
      return null;
    }
  }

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
   * The drawable resource {@code resId} drawn on a bitmap of its own size (48 px a side when it
   * has none), {@code null} if there is no such drawable.
   */
  public static android.graphics.Bitmap load(int resId) {
    android.graphics.drawable.Drawable drawable = ResourceUtils.getDrawable(resId);
    if (drawable == null) {
      return null;
    }
    int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
    int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
        android.graphics.Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(new android.graphics.Canvas(bitmap));
    return bitmap;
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
