/*
 * Downloads images from URLs into local files, either at once on the caller's thread or through a
 * FIFO queue that one worker thread at a time drains. queue() drops requests whose destination
 * already holds a decodable image, addToQueue() adds a request unless its URL is already waiting,
 * and processNext() starts a worker for the head. Each worker calls downloadFile() and then
 * onDownloadFinished(), which clears the busy flag and calls processNext() again, so requests are
 * handled one after another. The queue, the busy flag and the current thread are static and shared
 * by all callers.
 */
package o;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import app.Logger4;

public class ImageDownloadQueue {

    /**
     * Pending requests in arrival order; also the lock that guards the busy check and the removal
     * of the head.
     */
    private static final Queue<ImageDownloadRequest> queue = new LinkedList<ImageDownloadRequest>();

    private static ImageDownloadThread downloadThread;
    /**
     * True while a worker thread is downloading; keeps processNext() from starting a second one.
     */
    private static boolean busy = false;

    static void onDownloadFinished(){
        finishCurrent();
    }

    public static boolean isFileAvailable(String file){
        if (!PathUtils.isValidPath(file)) {
            throw new java.security.InvalidParameterException("Parameter 'path' cannot be empty");
        }
        if (checkFile(file)) {
            return true;
        }
        if (file.startsWith("file://")){
            return checkFile(file.substring(7));
        } else if (file.startsWith("file:/")){
            return checkFile(file.substring(6));
        }
        return false;
    }

    /**
     * A file counts only if it exists and decodes to a non-null bitmap, so a partial or corrupt
     * file is reported as missing.
     */
    private static boolean checkFile(String file){
        java.io.File f = new java.io.File(file);
        if (!FileUtils.instance.exists(f)) {
            return false;
        }
        Bitmap b = BitmapLoader.loader.decode(f);
        return b != null;
    }


    public static void queue(String from, String to, boolean immediate){
        if (TextUtils.isEmpty(from)) {
            return;
        }
        // An invalid destination path makes isFileAvailable throw out of this method.
        if (isFileAvailable(to)) {
            return;
        }
        // Sources that are already local files are never downloaded.
        if (from.startsWith("file:/")) {
            return;
        }
        if (immediate) {
            // Immediate requests block the calling thread until the download ends.
            downloadFile(from, to);
        } else {
            addToQueue(from, to);
        }
    }

    private static void addToQueue(String from, String to){
        try {
            synchronized(queue) {
                boolean foundInQueue = false;
                Iterator<ImageDownloadRequest> iterator = queue.iterator();
                while (iterator.hasNext()) {
                    ImageDownloadRequest entry = iterator.next();
                    // Duplicates are matched on the URL alone, ignoring case, so a second request
                    // for the same URL with another destination is dropped.
                    if (entry.url.equalsIgnoreCase(from)) {
                        foundInQueue = true;
                        break;
                    }
                }
                if (!foundInQueue) {
                    queue.add(new ImageDownloadRequest(from, to));
                }
            }
            // Starts the head request if no worker is running; otherwise the running worker picks
            // it up when it finishes.
            processNext();
        } catch (java.lang.Exception ex) {
            Logger4.e(ex, "LoaderImagesMapItems", "queue(" + from + ")");
        }
    }

    private static void processNext(){
        try {
            synchronized(queue) {
                Iterator<ImageDownloadRequest> iterator = queue.iterator();
                if (!busy && iterator.hasNext()) {
                    busy = true;
                    ImageDownloadRequest request = iterator.next();
                    // The request leaves the queue before its download starts, so the same URL can
                    // be queued again while it is downloading.
                    iterator.remove();
                    if (FileUtils.instance.isCached(ImageDownloadRequest.getDestination(request))) {
                        // nothing to download for this entry, continue with the next one
                        busy = false;
                        // Re-entering under the same lock works because Java monitors are
                        // reentrant; this recursion skips each already cached entry until one
                        // needs a download or the queue is empty.
                        processNext();
                    } else {
                        downloadThread = new ImageDownloadThread(request);
                        downloadThread.start();
                    }
                }
            }
        } catch (java.lang.Exception ex) {
            Logger4.e(ex, "LoaderImagesMapItems", "loadNext()");
        }
    }

    /**
     * Runs on the worker thread after its download; clearing busy before processNext() lets the
     * next request start.
     */
    private static void finishCurrent(){
        downloadThread = null;
        busy = false;
        processNext();
    }

    static class ImageDownloadThread extends Thread {

        public ImageDownloadRequest request;

        public ImageDownloadThread(ImageDownloadRequest request){
            this.request = request;
        }

        @Override
        public void run(){

            downloadFile(request.url, ImageDownloadRequest.getDestination(request));
            // Reached even when the download failed, since downloadFile logs and swallows errors;
            // without this call the queue would stay busy and stop.
            onDownloadFinished();
        }
    }

    /**
     * Errors are logged and never rethrown, so callers cannot tell success from failure. Once
     * execute() has returned, the response is closed in every case.
     */
    private static void downloadFile(String from, String to){
        try {
            Detail response = new DetailExtractor(HttpMethod.GET, from).execute();
            try {
                // A non-successful response writes nothing to the destination.
                if (response.isSuccessful()) {
                    FileUtils.instance.save(response.getStream(), new java.io.File(to));
                } else {
                    Logger4.e(null, "LoaderImagesMapItems", "getIcon(" + from + ", " + to
                            + "), unable to correctly connect to URL");
                }
            } finally {
                response.close();
            }
        } catch (java.lang.Exception ex) {
            Logger4.e(null, "LoaderImagesMapItems", "getIcon(" + from + ", " + to + "), e:" + ex);
        }
    }

    /**
     * Immutable pair of source URL and target path.
     */
    static class ImageDownloadRequest {
        private final String url;
        private final String destination;

        static String getDestination(ImageDownloadRequest request){
            return request.destination;
        }

        ImageDownloadRequest(String url, String destination){
            this.url = url;
            this.destination = destination;
        }
    }
}
