package o;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.webkit.URLUtil;
import app.TextViewDrawable;
import app.Logger4;

/**
 * Implementation of {@link Html.ImageGetter} interface. This implementation is
 * made thread safe against main thread and is capable of loading localized
 * images as well as external ones.
 */
@SuppressWarnings("WeakerAccess")
public class HtmlImageGetter implements Html.ImageGetter {

    // instance for singleton class
    private static HtmlImageGetter instance;

    /**
     * Obtain single instance to this class.
     * @return single instance to this class
     */
    public static HtmlImageGetter getInstance() {
        if (instance==null) {
            // Locks on an interned string literal, so any other code that synchronizes on the same
            // literal shares this lock.
            synchronized ("InternalImageGetter") {
                if (instance == null) {
                    instance = new HtmlImageGetter();
                }
            }
        }
        return instance;
    }

    /**
     * Basic constructor - protected for singleton.
     */
    protected HtmlImageGetter() {

    }

    // preferred size of loaded images
    private final int size = (int) ScreenMetrics.dpToPx(20.0F);

    /**
     * Get preferred size used to scale bitmap against.
     * @return preferred size used to scale bitmap against.
     */
    protected int getSize() {
        return size;
    }

    /**
     * Get HTML drawable. This drawable can be used in last method for
     * TextView.setText(HTML<Text>, ImageGetter) etc.
     * @param source for HTML drawable.
     * @return drawable to show.
     */
    @Override
    public Drawable getDrawable(String source) {
        // handle local loading of resources
        int resId = ResourceHelper.getResImage(source);
        // A resource id of 0 means the source names no local resource; local images are scaled to
        // the 20 dp preferred size from getSize().
        if (resId != 0) {
            Drawable result = ImageResources.INSTANCE.getImage(resId)
                    .getDrawable();
            return ImageUtils.setDrawableSize(result, getSize());
        }

        // handle loading of resource from external source
        if (URLUtil.isNetworkUrl(source)) {
            // The empty proxy is returned at once and filled in later on the main thread by
            // onPostExecute, so the caller gets a drawable before the image exists.
            TextViewDrawable destination = new TextViewDrawable();
            new ImageLoadTask(destination).execute(source);
            return destination;
        }

        // we do not know image source
        return null;
    }

    /**
     * Background task used for loading image from an URL.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Drawable> {

        // reference to destination drawable
        TextViewDrawable target;

        /**
         * Basic constructor.
         */
        ImageLoadTask(TextViewDrawable destination) {
            this.target = destination;
        }

        /**
         * Load bitmap and create drawable.
         */
        @Override
        protected Drawable doInBackground(String... loadParams) {
            // read RGB drawable
            Bitmap temp = BitmapDownloader.INSTANCE.download(loadParams[0], 0);
            // A failed download yields null, which onPostExecute skips, leaving the proxy empty.
            if (temp != null) {
                // convert to drawable
                return ImageUtils.toDrawable(temp);
            }
            return null;
        }

        /**
         * Processed loaded bitmap and show it on view, if possible.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            // in case we do not have any bitmap, skip this step
            if (result == null) {
                return;
            }

            // set bounds & pass drawable to destination
            target.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            // Bounds come from the loaded image's intrinsic size, so remote images are not scaled
            // to getSize() as local ones are.
            target.setDrawable(result);

            Logger4.d("InternalImageGetter", "setDrawable: " + result);
        }
    }
}
