/*
 * Holds one image file placed on the map and prepares it for drawing. Its pixel size is read
 * lazily from the file bounds by isReady or transform. transform then chooses a power-of-two
 * sample size from the preview zoom and builds a matrix that maps the sampled image corners onto
 * four map points. getBitmap asks IconCache for a bitmap at that sample size, so transform has to
 * run first, and the bitmap arrives later through a callback that triggers a map redraw.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class ScaledImageLayer {

    /**
     * Largest image diagonal that is loaded without extra sampling. Above this value
     * the sample size is raised, computed as {@code sqrt(limit / 4)}.
     */
    private static final int MAX_DIMENSION = (int) Math.sqrt(BitmapLimits.INSTANCE.getMaxSize() / 4d);

    private final String fileName;
    private final String path;
    public boolean valid;
    public int width;
    public int height;
    public int diagonal;
    public Matrix matrix;
    int sampleSize;
    Bitmap bitmap;
    private final boolean isGif;
    public boolean sizeKnown;

    public ScaledImageLayer(ImageEntry srcMap, String path) {
        this.path = path;
        this.fileName = srcMap.source.getName();
        this.isGif = fileName.toLowerCase().endsWith(".gif");
        this.sizeKnown = false;
        this.valid = false;
    }

    public boolean isReady() {
        if (!sizeKnown) {
            return loadSize();
        }
        return true;
    }

    public boolean transform(int previewZoom, double[] mapX, double[] mapY) {
        if (!sizeKnown) {
            if (!loadSize()) {
                return false;
            }
        }
        return computeMatrix(previewZoom, mapX, mapY);
    }

    private boolean loadSize() {
        // A missing file is reported and sizeKnown stays false, so the check is repeated on every
        // later call.
        if (!MapFiles.exists(path)) {
            MapFiles.handleMissing(fileName, path, false);
            return false;
        }
        final BitmapFactory.Options options = BitmapUtils.INSTANCE.readBounds(new File(path));
        if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        width = options.outWidth;
        height = options.outHeight;
        diagonal = (int) Math.sqrt(width * width + height * height);
        sizeKnown = true;
        return true;
    }

    private boolean computeMatrix(int previewZoom, double[] mapX, double[] mapY) {
        final int oldSampleSize = sampleSize;
        double pz = previewZoom;

        // The finest step whose threshold the zoom stays below wins. For example, with diagonal
        // 3200 and previewZoom 150, 150 is not below 100 but is below 200, so sampleSize becomes
        // 16.
        if (pz < diagonal / 32d) {
            sampleSize = 32;
        } else if (pz < diagonal / 16d) {
            sampleSize = 16;
        } else if (pz < diagonal / 8d) {
            sampleSize = 8;
        } else if (pz < diagonal / 4d) {
            sampleSize = 4;
        } else if (pz < diagonal / 2d) {
            sampleSize = 2;
        } else {
            sampleSize = 1;
        }

        // Large images get a second, memory-based sample size, halving the diagonal until it fits.
        // If MAX_DIMENSION were 2000, a diagonal of 5000 goes 2500 then 1250, giving 4. It is
        // capped at 8 and only ever raises the zoom-based value.
        if (sampleSize < 8) {
            if (diagonal > MAX_DIMENSION) {
                int size = 1;
                int diag = diagonal;
                while (diag > MAX_DIMENSION) {
                    diag /= 2;
                    size <<= 1;
                }
                if (size > 8) size = 8;
                if (size > sampleSize) {
                    sampleSize = size;
                }
            }
        }

        double px = width / (double) sampleSize;
        double py = height / (double) sampleSize;
        int intX = (int) px;
        int intY = (int) py;

        // check if we must remove previous bitmap
        if (oldSampleSize != sampleSize) {
            // A changed sample size drops the held bitmap so the next getBitmap requests the new
            // resolution.
            clearBitmap();
        }

        // Source corners are in the order top-left, top-right, bottom-left, bottom-right, so mapX
        // and mapY must give at least four points in that same order.
        float[] src = new float[8];
        src[0] = 0;
        src[1] = 0;
        src[2] = intX;
        src[3] = 0;
        src[4] = 0;
        src[5] = intY;
        src[6] = intX;
        src[7] = intY;

        float[] dst = new float[8];
        for (int i = 0; i < dst.length / 2; i++) {
            dst[i * 2] = (float) mapX[i];
            dst[i * 2 + 1] = (float) mapY[i];
        }

        matrix = new Matrix();
        // With four point pairs the matrix is a full perspective mapping, not only scale and
        // rotation.
        matrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);

        // return final state
        valid = (width != 0 && height != 0);
        return valid;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            // get cached or request new bitmap
            IconCache.CacheEntry e = IconCache.get(path);
            // A cached entry requested at another sample size is cancelled and replaced.
            if (e != null && e.size != sampleSize) {
                e.cancel();
                e = null;
            }

            if (e == null) {
                IconCache.CacheEntry e1 = new IconCache.CacheEntry(sampleSize, isGif) {
                    @Override
                    public void onLoaded(Bitmap b) {
                        // A result is dropped when its entry was cancelled or the sample sizes
                        // compared here differ.
                        if (isCancelled() || ScaledImageLayer.this.sampleSize != sampleSize)
                            return;
                        bitmap = b;
                        MapContent.Companion.getInstance().redraw();
                    }
                };
                // Until the load finishes, bitmap stays null and this method returns null.
                IconCache.put(path, e1);
            }
        }
        return bitmap;
    }

    public void clearBitmap() {
        if (bitmap != null) {
            bitmap = null;
        }
    }

    public void recycle() {
        release(false);
    }

    public void release(boolean force) {
        clearBitmap();
        if (force) {
            // A forced release also deletes the image file. Resetting sizeKnown makes the next
            // isReady or transform read the size again.
            FileUtils2.INSTANCE.delete(new File(path));
        }
        sizeKnown = false;
        valid = false;
    }
}
