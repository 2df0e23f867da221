package o;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.nio.ByteBuffer;
import app.Logger4;

@Deprecated
public class ImageUtils {

    /**
     * These are computed once at class load with dpToPx, not with the scaledDpToPx that Size uses.
     */
    public static final int DP_12 = (int) ScreenMetrics.dpToPx(12);
    public static final int DP_16 = (int) ScreenMetrics.dpToPx(16);
    public static final int DP_24 = (int) ScreenMetrics.dpToPx(24);
    public static final int DP_32 = (int) ScreenMetrics.dpToPx(32);
    public static final int DP_48 = (int) ScreenMetrics.dpToPx(48);

    /**
     * Picture to show for missing resource.
     */
    public static final Bitmap EMPTY_BITMAP =
            getBitmap(com.dradenia.android.library.core.R.drawable.var_empty);

    /**
     * Get Bitmap object from given resource id.
     *
     * @param resourceId Resource id of requested bitmap
     * @return Bitmap object
     */
    /** Size of the image in {@code file} (only its bounds are read); null when it can't be read. */
    public static android.graphics.BitmapFactory.Options readBounds(java.io.File file) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    public static Bitmap getBitmap(int resourceId) {
        Bitmap image;
        try {
            image = BitmapFactory.decodeResource(AppContext.getContext().getResources(), resourceId);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "UtilsImages", "getImageB(" + resourceId + ")");
            // While the class is still initialising, EMPTY_BITMAP is itself being built by this
            // call and is still null, so a failure at that point returns null.
            image = EMPTY_BITMAP;
        }
        return image;
    }

    /**
     * Bitmap creation throws for drawables without an intrinsic size (-1) or with zero size, and
     * the method then returns EMPTY_BITMAP. The drawable's bounds are left set to its intrinsic
     * size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int maxSizePx) {
        Bitmap image;
        try {
            Bitmap tempBitmap =
                    Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            drawable.setBounds(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
            drawable.draw(tempCanvas);
            // maxSizePx becomes the width and the height follows the aspect ratio. For example,
            // 100x50 at 48 gives 48x24, but 50x100 gives 48x96.
            image = scaleBitmap(tempBitmap, maxSizePx);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "UtilsImages", "getImageB(" + drawable + ", " + maxSizePx + ")");
            image = EMPTY_BITMAP;
        }
        return image;
    }

    /** A copy of [icon] tinted with [color]. */
    public static Drawable tint(Drawable icon, int color) {
        Drawable res = icon.mutate();
        res.setTint(color);
        return res;
    }

    /** [icon] drawn on a bitmap of its own size. */
    public static Bitmap toBitmap(Drawable icon) {
        return drawableToBitmap(icon, icon.getIntrinsicWidth());
    }

    public static Bitmap getScaledBitmap(int resourceId, int maxSizePx) {
        return drawableToBitmap(ImageResources.INSTANCE.getImage(resourceId).getDrawable(), maxSizePx);
    }

    /**
     * Convert bitmap to drawable object.
     *
     * @param bitmap      - bitmap to convert
     * @param iconWidthPx width in pixels to scale icon to
     * @return <code>Drawable</code> object
     */
    public static Drawable toDrawable(Bitmap bitmap, int iconWidthPx) {
        return toDrawable(bitmap, iconWidthPx, false);
    }

    /** Same as {@link #toDrawable(Bitmap, int)}: the bitmap as an icon [iconWidthPx] wide. */
    public static Drawable resize(Bitmap bitmap, int iconWidthPx) {
        return toDrawable(bitmap, iconWidthPx);
    }

    /**
     * Convert bitmap to drawable object. With <code>asCopy</code> set, the drawable
     * is created from a copy of <code>bitmap</code>.
     *
     * @param bitmap      - bitmap to convert
     * @param iconWidthPx width in pixels to scale icon to
     * @param asCopy      <code>true</code> to use a copy of the given bitmap
     * @return <code>Drawable</code> object
     */
    public static Drawable toDrawable(Bitmap bitmap, int iconWidthPx, boolean asCopy) {
        if (asCopy) {
            // create a clone of a bitmap
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
            bitmap.copyPixelsToBuffer(buffer);
            // back to the start: the pixels are read from the buffer's position
            buffer.rewind();
            Bitmap tempBitmap = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    bitmap.getConfig());
            tempBitmap.copyPixelsFromBuffer(buffer);
            bitmap = tempBitmap;
        }
        // generate drawable
        Drawable icon = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
        icon = setDrawableSize(icon, iconWidthPx);
        return icon;
    }

    /**
     * This mutates and returns the same drawable, fitting its longer side to iconWidthPx. A null
     * drawable yields the placeholder without resizing.
     */
    public static Drawable setDrawableSize(Drawable icon, int iconWidthPx) {
        // exit for invalid drawable
        if (icon == null) {
            return ImageResources.INSTANCE
                    .getImage(com.dradenia.android.library.core.R.drawable.var_empty)
                    .getDrawable();
        }

        // setup icon bounds
        int origW = icon.getIntrinsicWidth();
        int origH = icon.getIntrinsicHeight();
        // Drawables without an intrinsic size are made square.
        if (origW == -1 || origH == -1) {
            icon.setBounds(0, 0, iconWidthPx, iconWidthPx);
        } else {
            if (origW >= origH) {
                // Float division keeps the ratio from truncating to zero. For example, 100x50 at
                // 32 gives 32x16.
                icon.setBounds(0, 0, iconWidthPx, (int) (((float) iconWidthPx / origW) * origH));
            } else {
                icon.setBounds(0, 0, (int) (((float) iconWidthPx / origH) * origW), iconWidthPx);
            }
        }
        icon.invalidateSelf();

        return icon;
    }

    /**
     * Shorter version of {@link #toDrawable(Bitmap, int)} method.
     *
     * @param bitmap bitmap to draw
     * @return <code>Drawable</code> object
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        // The two-argument overload does not check for empty bitmaps.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return ImageResources.INSTANCE
                    .getImage(com.dradenia.android.library.core.R.drawable.var_empty)
                    .getDrawable();
        }
        return toDrawable(bitmap, (int) ScreenMetrics.dpToPx(32));
    }

    /**
     * Create <code>Drawable</code> with at the default library size.
     *
     * @param drawable <code>Drawable</code> to convert
     * @return <code>Drawable</code> in desired size or invalid object, depending on parameters
     */
    public static Drawable toDefaultSizeDrawable(Drawable drawable) {
        if (drawable == null) {
            return ImageResources.INSTANCE
                    .getImage(com.dradenia.android.library.core.R.drawable.var_empty)
                    .getDrawable();
        }
        return setDrawableSize(drawable, (int) ScreenMetrics.dpToPx(32));
    }

    /**
     * Scale bitmap to desired width. New height will be scale accordingly.
     *
     * @param bitmapSrc bitmap for scaling
     * @param width     desired Icon width
     * @return scaled bitmap
     */
    @Deprecated
    public static Bitmap scaleBitmap(Bitmap bitmapSrc, int width) {
        // check input parameters
        if (bitmapSrc == null) {
            return null;
        }

        // Multiplying before dividing keeps precision in integer math: 100x50 at 48 gives
        // 50*48/100 = 24. A zero-width bitmap throws ArithmeticException.
        return scaleBitmap(bitmapSrc, width, bitmapSrc.getHeight() * width / bitmapSrc.getWidth());
    }

    /**
     * Scale bitmap to desired width, keeping its aspect ratio.
     *
     * @param bitmapSrc source bitmap to scale
     * @param size      desired width
     * @return scaled bitmap
     */
    public static Bitmap scale(Bitmap bitmapSrc, int size) {
        return scaleBitmap(bitmapSrc, size);
    }

    /**
     * Scale bitmap to desired width and height.
     *
     * @param bitmapSrc source bitmap to scale
     * @param newWidth  desired width
     * @param newHeight desired height
     * @return scaled bitmap
     */
    @Deprecated
    public static Bitmap scaleBitmap(Bitmap bitmapSrc, int newWidth, int newHeight) {
        return BitmapTools.INSTANCE.scale(bitmapSrc, newWidth, newHeight);
    }

    // ------------------------------------------------------------------------

    /**
     * Decode bitmap from local file with the given sample size.
     *
     * @param filePath        path to file where image is located
     * @param scale           sample size used for decoding (see BitmapFactory.Options.inSampleSize)
     * @param removeIncorrect <code>true</code> to re-encode the image to a temporary PNG file before decoding
     * @return <code>Bitmap</code> object or null
     */
    public static Bitmap decodeFile(String filePath, int scale, boolean removeIncorrect) {
        // Every call with removeIncorrect writes the same temp file, so calls are serialised on
        // the class lock to keep them from overwriting each other.
        synchronized (ImageUtils.class) {

            // check input parameters
            if (filePath == null || !(new File(filePath).exists())) {
                return null;
            }

            // The source is decoded once, re-encoded into the temp file, and that copy is decoded
            // instead. An unreadable source gives null.
            if (removeIncorrect) {
                File filePathTemp = new File(AppDirs.getDirCache(AppDirs.CacheDir.TEMP), "resample.png");
                Bitmap intBitmap = BitmapDecoder.INSTANCE.loadBitmap(filePath);
                if (intBitmap == null) {
                    return null;
                }
                FileUtils2.INSTANCE.write(BitmapTools.INSTANCE.toBytes(intBitmap),
                        filePathTemp);

                filePath = filePathTemp.getAbsolutePath();
            }

            // prepare decode options
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A value of 4 decodes a quarter of the width and height. Values of 1 or less decode
            // at full size.
            opt.inSampleSize = scale;

            // try to load file
            return BitmapFactory.decodeFile(filePath, opt);
        }
    }

    // ---------------------------------------------------------

    /**
     * Header of a JPEG image, defined as an array of bytes.
     */
    static final byte[] JPEG_HEADER = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};

    /**
     * Options for decoding a map image into a new bitmap: full size, ARGB_8888, mutable so the
     * image can be drawn on.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        options.inMutable = true;
        return options;
    }

    /**
     * Copy of {@code src} in which every pixel gets {@code color}, except the pixels whose colour is
     * one of {@code keep} (their alpha ignored), which stay as they are.
     *
     * @param recycleSource {@code true} to recycle {@code src} once copied
     */
    public static Bitmap colorize(Bitmap src, int color, boolean recycleSource, int[] keep) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            boolean kept = false;
            for (int k : keep) {
                if ((pixels[i] & 0x00FFFFFF) == (k & 0x00FFFFFF)) {
                    kept = true;
                    break;
                }
            }
            if (!kept) {
                pixels[i] = color;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (recycleSource) {
            src.recycle();
        }
        return result;
    }
}
