package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.dradenia.android.library.core.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader with features like animations and images with specified
 * sizes.<br>
 *
 * First you must create particular view's {@link ImageRequest} by calling
 * {@link #load(String, ImageView)} method. Now you can set specific parameters
 * to {@link ImageRequest} (or not) and display it by calling
 * {@link #display(ImageRequest)} method.<br>
 *
 * BE AWARE that this class is deprecated and should not be used for future
 * development or improvements.
 */
@Deprecated
public class ImageLoader {

    // instance for singleton class
    private static ImageLoader instance;

    /**
     * Create image request for given view with default settings.
     * @param url source location of image
     * @param view destination view
     * @return prepared image request
     */
    public static ImageRequest load(String url, ImageView view) {
        // create image request
        ImageRequest request = new ImageRequest(url, view);

        // update settings and return
        request.setPlaceholder(PlaceholderFactory.INSTANCE.create(view.getContext()));
        // The placeholder is centered inside and the final image fitted to center; these differing
        // types decide the fade start in DisplayTask.
        request.setPlaceholderScaleType(ImageView.ScaleType.CENTER_INSIDE);
        request.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return request;
    }

    /**
     * Loads image from [url] into [view], showing [placeholder] until it is loaded.
     */
    public void loadImage(String url, ImageView view, Drawable placeholder) {
        ImageRequest request = load(url, view);
        request.setPlaceholder(placeholder);
        display(request);
    }

    /**
     * Obtain single instance to this class.
     * @return single instance to this class
     */
    public static ImageLoader getInstance() {
        ImageLoader loader = instance;
        if (loader==null) {
            // Same literal lock as shutdown, so creation and release do not interleave; the outer
            // check runs without the lock.
            synchronized ("LoaderImageView") {
                if (instance==null)
                    instance = new ImageLoader();
                loader = instance;
            }
        }
        return loader;
    }

    // task with image loading
    private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());

    // executor for possible background task
    private final ExecutorService executor;

    /**
     * Stop all running tasks and release the instance.
     */
    public static void shutdown() {
        synchronized ("LoaderImageView") {
            if (instance != null) {
                // shutdownNow interrupts running loads and drops queued ones; the next getInstance
                // builds a new loader with five threads and an empty URL map.
                instance.executor.shutdownNow();
                instance = null;
            }
        }
    }

    /**
     * Basic constructor.
     */
    private ImageLoader() {
        // init executor
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Display image specified by attribute. This method create new
     * {@link LoadTask} and put it to {@link #executor} that handle its work
     * in several threads.
     *
     * If the request's view is recycled during loading all image processing
     * should be skipped.
     *
     * @param request image request
     */
    public void display(ImageRequest request) {
        display(request, false);
    }

    /**
     * Display image specified by attribute. This method create new
     * {@link LoadTask} and put it to {@link #executor} that handle its work
     * in several threads.<br/>
     * <br/>
     * If the request's view is recycled during loading all image processing
     * should be skipped.
     *
     * @param request   image request
     * @param useTag    use GUI tag to check resource validity
     */
    public void display(ImageRequest request, boolean useTag) {
        // With useTag the request is skipped when its URL is already the current one for this
        // view, so rebinding the same URL neither reloads nor shows the placeholder again.
        if (useTag) {
            // check if tag is still up to date
            if (isTagMatching(request))
                return;
        }

        // show placeholder image
        if (request.placeholder != null) {
            // targetSize sizes only the placeholder here; 0 keeps it as it is.
            ImageViewUtils.setImageDrawable(request.view, request.placeholder, request.placeholderScaleType, ImageRequest.getTargetSize(request));
        } else {
            ImageViewUtils.setImageResource(request.view, R.drawable.var_empty, request.placeholderScaleType, ImageRequest.getTargetSize(request));
        }

        // The URL is recorded before the task is submitted because the task's first isTagMatching
        // check reads it; in reverse order a fast worker could drop the request.
        viewUrls.put(request.view, ImageRequest.getUrl(request));
        // Five pool threads run loads; further requests wait in the executor queue.
        executor.submit(new LoadTask(request));
    }

    /**
     * Validate given request.
     * @return true in case this request is still the current one for its
     *   view.
     */
    public boolean isTagMatching(ImageRequest request) {
        String tag = viewUrls.get(request.view);
        // Null when the view was cancelled or never displayed. A request with a null URL records
        // null, so it never matches and shows only its placeholder.
        return tag != null && tag.equals(ImageRequest.getUrl(request));
    }

    /**
     * Cancel scheduled loading request.
     * @param view destination view
     */
    public void cancel(ImageView view) {
        // Only the map entry is removed; a load already running continues, but its result fails
        // the next isTagMatching check and is dropped.
        viewUrls.remove(view);
    }

    /**
     * Class that holds all image loading settings.
     */
    public static class ImageRequest {

        /**
         * Target view used for image display.
         */
        private final ImageView view;

        /**
         * Source location of image.
         */
        private final String url;

        /**
         * Width for which an image is requested.
         * -1 to keep default size.
         */
        private int requestedWidth;

        /**
         * Placeholder image to be shown while loading process of given image.
         */
        private Drawable placeholder;

        /**
         * Use of scale type for placeholder image.
         */
        private ImageView.ScaleType placeholderScaleType;

        /**
         * Use preferred image size. 0 to keep size as it is.
         */
        private int targetSize;

        /**
         * Specify type of scaling that should be used for this image. If null,
         * no scaling will be used.
         */
        private ImageView.ScaleType scaleType;

        /**
         * Animation for loading and stopping state.
         */
        private AnimationType animation;

        /**
         * Requested error drawable. In case the loading fails. Null to use
         * default image.
         */
        private Drawable errorDrawable;

        /**
         * Type of scaling used for error image. Default value should be
         * CENTER_INSIDE.
         */
        private ImageView.ScaleType errorScaleType;

        /**
         * Image's transformation that can be applied on loaded bitmap right
         * away.
         */
        private BitmapTransform transformation;

        static Drawable getErrorDrawable(ImageRequest request) {
            return request.errorDrawable;
        }

        static String getUrl(ImageRequest request) {
            return request.url;
        }

        static int getTargetSize(ImageRequest request) {
            return request.targetSize;
        }

        static int getRequestedWidth(ImageRequest request) {
            return request.requestedWidth;
        }

        static AnimationType getAnimation(ImageRequest request) {
            return request.animation;
        }

        /**
         * Constructor.
         * @param url  source location of image.
         * @param view destination view
         */
        public ImageRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;

            // Defaults: -1 keeps the downloader's default width, 0 keeps the placeholder size, the
            // change is faded, and error images use CENTER_INSIDE.
            requestedWidth = -1;
            placeholder = null;
            placeholderScaleType = null;
            targetSize = 0;
            scaleType = null;
            animation = AnimationType.ANIMATE_CHANGE;
            errorDrawable = null;
            errorScaleType = ImageView.ScaleType.CENTER_INSIDE;
            transformation = null;
        }

        /**
         * Set requested width.
         * @param requestedWidth value to set
         */
        public void setRequestedWidth(int requestedWidth) {
            this.requestedWidth = requestedWidth;
        }

        /**
         * Set request placeholder.
         * @param placeholder value to set
         */
        public void setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * Set request placeholder scale type.
         * @param placeholderScaleType value to set
         */
        public void setPlaceholderScaleType(ImageView.ScaleType placeholderScaleType) {
            this.placeholderScaleType = placeholderScaleType;
        }

        /**
         * Set target size.
         * @param targetSize value to set
         */
        public void setTargetSize(int targetSize) {
            this.targetSize = targetSize;
        }

        /**
         * Set scale type.
         * @param scaleType value to set
         */
        public void setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        /**
         * Set animation.
         * @param animation value to set
         */
        public void setAnimation(AnimationType animation) {
            this.animation = animation;
        }

        /**
         * Set error drawable.
         * @param errorDrawable value to set
         */
        public void setErrorDrawable(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
        }

        /**
         * Set error drawable scale type.
         * @param errorScaleType value to set
         */
        public void setErrorScaleType(ImageView.ScaleType errorScaleType) {
            this.errorScaleType = errorScaleType;
        }

        /**
         * Set transformation.
         * @param transformation value to set
         */
        public void setTransformation(BitmapTransform transformation) {
            this.transformation = transformation;
        }
    }


    /**
     * This class is used for displaying image on particular ImageView.
     */
    class LoadTask implements Runnable {

        ImageRequest request;

        /**
         * Basic constructor.
         */
        LoadTask(ImageRequest request) {
            this.request = request;
        }

        /**
         * This code will be run on background thread.
         */
        @Override
        public void run() {
            // validate request
            if (!isTagMatching(request))
                return;

            // download full image from given location
            Bitmap bmp = BitmapDownloader.INSTANCE.download(ImageRequest.getUrl(request),
                    ImageRequest.getRequestedWidth(request));
            // Checked again after the download because the view may have been rebound or cancelled
            // meanwhile; a stale bitmap is dropped before transforming.
            if (!isTagMatching(request)) {
                return;
            }

            // check for transformation
            if (bmp != null && request.transformation != null) {
                // The transformation runs on the pool thread and only for a successful download.
                bmp = request.transformation.transform(request.view, bmp);
            }

            // display loaded bitmap
            DisplayTask task = new DisplayTask(bmp, request);
            // The bitmap, or null on failure, is bound on the UI thread of the activity from
            // ActivityHolder; null leads to the error image.
            ActivityProvider.getCurrent().runOnUiThread(task);
        }
    }

    /**
     * This class is used for binding image bitmap on ImageView.
     */
    class DisplayTask implements Runnable {

        Bitmap bitmap;

        ImageRequest request;

        /**
         * Basic constructor.
         */
        DisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        /**
         * This code will be run on UI thread.
         */
        @Override
        public void run() {
            // check, whether tag is still actual
            if (!isTagMatching(request))
                return;

            // display downloaded bitmap if success
            ImageView iw = request.view;
            // The check above runs on the UI thread just before binding, so a request replaced
            // after its download never overwrites the newer image. Clearing stops a resize
            // animation left from an earlier load.
            iw.clearAnimation();

            if (bitmap != null) {
                if (request.scaleType != null) {
                    iw.setScaleType(request.scaleType);
                }
                if (ImageRequest.getAnimation(request) == AnimationType.ANIMATE_CHANGE
                        || ImageRequest.getAnimation(request) == AnimationType.ANIMATE_CHANGE_SIZE) {
                    // display bitmap with fade transition
                    Context ctx = iw.getContext();
                    Drawable fadeFrom = iw.getDrawable();
                    // The scale type was already switched above, so the old drawable would redraw
                    // with it mid-fade; it is reused as the fade start only when placeholder and
                    // final scale types match. With load() defaults, CENTER_INSIDE and FIT_CENTER
                    // differ, so the fade starts from transparent.
                    if (fadeFrom == null || request.placeholderScaleType != request.scaleType) {
                        fadeFrom = new ColorDrawable(0);
                    }
                    Drawable fadeTo = new BitmapDrawable(ctx.getResources(), bitmap);
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{fadeFrom, fadeTo});
                    // Cross-fade makes the first layer fade out instead of staying drawn under the
                    // bitmap.
                    transition.setCrossFadeEnabled(true);
                    iw.setImageDrawable(transition);
                    transition.startTransition(200);
                } else {
                    // set image without fade
                    iw.setImageBitmap(bitmap);
                }

                // check for size animation
                if (ImageRequest.getAnimation(request) == AnimationType.ANIMATE_CHANGE_SIZE) {
                    // The view is resized from its current size to the bitmap's pixel size over
                    // 200 ms, alongside the 200 ms cross-fade.
                    Animation anim = new ResizeAnimation(iw, bitmap.getWidth(), bitmap.getHeight());
                    anim.setDuration(200);
                    iw.startAnimation(anim);
                }
            } else {
                // set scale type
                if (request.errorScaleType != null) {
                    // Null keeps the view's current scale type.
                    iw.setScaleType(request.errorScaleType);
                }
                // display error image
                if (ImageRequest.getErrorDrawable(request) != null) {
                    // A null error drawable falls back to the ic_www_no resource.
                    iw.setImageDrawable(ImageRequest.getErrorDrawable(request));
                } else {
                    iw.setImageResource(R.drawable.ic_www_no);
                }
            }
        }
    }

    /**
     * Interface that allows to display transformation of input bitmap before
     * it is processed by loader engine.
     */
    public interface BitmapTransform {

        /**
         * Processes input bitmap.
         * @param view destination view which will receive created bitmap
         * @param input input bitmap
         * @return processed bitmap
         */
        Bitmap transform(ImageView view, Bitmap input);
    }

    /**
     * Special animation that may be called at current View.
     */
    class ResizeAnimation extends Animation {

        private final View view;

        private final int startWidth, startHeight;

        private final int endWidth, endHeight;

        /**
         * Basic constructor.
         *
         * @param view        source view
         * @param endWidth    target width
         * @param endHeight   target height
         */
        private ResizeAnimation(View view, final int endWidth, final int endHeight) {

            this.view = view;

            // The start size is read when the animation is built; a view not yet laid out reports
            // 0 and grows from 0.
            this.startWidth = view.getWidth();
            this.startHeight = view.getHeight();

            this.endWidth = endWidth;
            this.endHeight = endHeight;
        }

        /**
         * Apply transformation.
         *
         * @param interpolatedTime    interpolation value
         * @param t                   helper transformation value
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // calculate new width and height
            int newWidth = (int) (startWidth + ((endWidth - startWidth) * interpolatedTime));
            // Linear interpolation: start 100, end 300 and time 0.5 give 200; the cast truncates
            // toward zero.
            int newHeight = (int) (startHeight + ((endHeight - startHeight) * interpolatedTime));

            // apply width and height
            view.getLayoutParams().width = newWidth;
            view.getLayoutParams().height = newHeight;
            // Reassigning the same params object makes the view request a new layout; changing the
            // fields alone would not.
            view.setLayoutParams(view.getLayoutParams());
        }
    }

    /**
     * Types of animation that can be used for image loading process.
     */
    public enum AnimationType {

        /**
         * Do not animate loading image.
         */
        NO_ANIMATION,

        /**
         * Animate just change from default image towards the one that was loaded.
         */
        ANIMATE_CHANGE,

        /**
         * Animate change of image and resize view to size of loaded image.
         */
        ANIMATE_CHANGE_SIZE
    }

    /*
     * The same request API under the names the popup items use.
     */

    /**
     * Prepare a request of the image at <code>url</code> for <code>view</code>, set up as
     * {@link #load(String, ImageView)} does.
     */
    public static Request create(String url, ImageView view) {
        Request request = new Request(url, view);
        request.setPlaceholder(PlaceholderFactory.INSTANCE.create(view.getContext()));
        request.setPlaceholderScaleType(ImageView.ScaleType.CENTER_INSIDE);
        request.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return request;
    }

    /**
     * Display the image of <code>request</code> (same as {@link #display(ImageRequest)}).
     */
    public void load(ImageRequest request) {
        display(request);
    }

    /**
     * Image request with one size for the loaded image and its placeholder.
     */
    public static class Request extends ImageRequest {

        public Request(String url, ImageView view) {
            super(url, view);
        }

        /**
         * @param size width (px) the image is loaded at and size of its placeholder
         */
        public void setSize(int size) {
            setRequestedWidth(size);
            setTargetSize(size);
        }
    }
}
