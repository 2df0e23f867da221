package o;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import app.Logger4;

/**
 * Class handles loading of images.
 */
@Deprecated
public class Downloader {
    /** Internal instance. */
    private static Downloader instance;

    /**
     * Reset instance for cases when it is important to be sure queue is empty now.
     * Nobody should have reference on "old" instance during working with this method.
     */
    public static void reset() {
        // The next getInstance() builds a new instance with an empty queue. The old queue and any
        // running thread stay with the old instance.
        synchronized (TAG) {
            instance = null;
        }
    }

    /**
     * Get instance.
     */
    public static Downloader getInstance() {
        Downloader downloader = instance;
        if (downloader == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new Downloader();
                }
                downloader = instance;
            }
        }
        return downloader;
    }

    /**
     * This constant is also the lock for creating and resetting the instance.
     */
    private static final String TAG = "ImageLoader";

    // queue of requested downloads
    private final Queue<QueueItem> queue;

    private DownloadThread current = null;

    /**
     * True while a DownloadThread runs, so at most one queued download is in progress at a time.
     */
    private boolean busy;

    /**
     * Constructor.
     */
    private Downloader() {
        queue = new LinkedList<>();
        busy = false;
    }

    public Bitmap load(String url) {
        return load(url, false);
    }

    /**
     * Load choose item into memory if not existing.
     * @param url          selected item URL to load
     * @param immediately  decide if support immediately no matter if image is on disk or in
     *                     memory. Flag is used only in case where image is not present on disk
     *                     and needs to be downloaded first.
     * @return {@link Bitmap} if available
     */
    public Bitmap load(String url, boolean immediately) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // check if there is not image saved on disk
        File f = ImageFileCache.INSTANCE.getFile(url);
        // A file on disk is returned here only for cacheable URLs. For other URLs, loadImage()
        // still reads the same path first.
        if (Validator.isCacheable(url)
                && FileUtils.INSTANCE.exists(f)) {
            return ImageProvider.INSTANCE.getImage(url);
        }

        // we need to load image
        return loadImage(url, f.getAbsolutePath(), immediately);
    }

    /**
     * If not already available, load image from disk or from web.
     *
     * @param url       download URL address
     * @param path      disk storage path
     * @param immediately  decide if support immediately no matter if image is on disk or in
     *                     memory. Flag is used only in case where image is not present on disk
     *                     and needs to be downloaded first.
     * @return loaded image or {@code null}
     */
    private Bitmap loadImage(String url, String path, boolean immediately) {
        // general check
        if (!Validator.isValid(url) || !Validator.isValid(path)) {
            Logger4.e(null, TAG, "getImage(" + url + ", " + path + ", " + immediately + "), "
                            + "invalid input parameters");
            return null;
        }

        // prepare output
        byte[] data = null;

        // try to load from disk
        data = FileUtils.INSTANCE.readBytes(new File(path));
        if (data == null) {
            // try to read the source itself as a local file
            if (url.startsWith("file://")) {
                data = FileUtils.INSTANCE.readBytes(new File(url.substring(7)));
            } else if (!url.startsWith("http")) {
                data = FileUtils.INSTANCE.readBytes(new File(url));
            } else {
                data = FileUtils.INSTANCE.readBytes(new File(url));
            }
        }
        if (data != null) {
            return BitmapUtils.INSTANCE.decode(data);
        }

        // for URL starting with file://, there is no fallback
        if (url.startsWith("file://")) {
            return null;
        }

        // test immediately parameter
        if (immediately) {
            // Blocks the calling thread for the whole download.
            data = downloadBytes(url);
            return decodeAndSave(url, path, data);
        } else {
            // insert "download" task into queue
            enqueue(url, path);
            // The queued download writes to path, so a later load() finds the image on disk.
            return null;
        }
    }

    /**
     * Add download task into queue.
     * @param url   source URL
     * @param path  source path
     */
    private void enqueue(String url, String path) {
        try {
            synchronized (queue) {
                // remove, if already present
                Iterator<QueueItem> iterator = queue.iterator();
                // A pending request for the same URL is removed and re-added at the tail, so the
                // same URL is never queued twice. A null URL skips this check.
                if (url != null) {
                    while (iterator.hasNext()) {
                        QueueItem item = iterator.next();
                        if (item.url.equals(url)) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                // add to queue
                queue.add(new QueueItem(url, path, null));
            }

            // load next item in queue
            loadNext();
        } catch (Exception e) {
            Logger4.e(e, TAG, "queue(" + url + ")");
        }
    }

    /**
     * Trigger next load from the queue.
     */
    private void loadNext() {
        try {
            // lock list
            synchronized (queue) {
                // prepare data
                Iterator<QueueItem> iterator = queue.iterator();

                // check for items to download
                if (!busy && iterator.hasNext()) {
                    busy = true;
                    QueueItem item = iterator.next();
                    iterator.remove();

                    // test path
                    if (FileUtils.INSTANCE.pathExists(item.path)) {
                        // we already have item in cache
                        busy = false;
                        // Skips items already on disk. Re-entering the synchronized block is
                        // allowed because Java monitors are reentrant.
                        loadNext();
                    } else {
                        // load item
                        current = new DownloadThread(item);
                        // Started while the queue lock is held; finishCurrent() later runs on this
                        // new thread.
                        current.start();
                    }
                }
            }
        } catch (Exception e) {
            Logger4.e(e, TAG, "loadNext()");
        }
    }

    /**
     * Method called when downloading thread finished work.
     */
    private void finishCurrent() {
        // save downloaded item if exists
        if (current != null) {
            final QueueItem item = current.item;
            // Runs on the download thread. item.data is null when the download failed, and then
            // nothing is written.
            decodeAndSave(item.url, item.path, item.data);
        }

        synchronized (queue) {
            // set current downloader to null
            current = null;

            // mark as free
            busy = false;
        }

        // try to load newer
        loadNext();
    }

    /**
     * Decode and save provided data into specific path.
     * @param url   target source URL
     * @param path  target disk path
     * @param data  data to decode
     * @return  decoded image
     */
    private Bitmap decodeAndSave(String url, String path, byte[] data) {
        // check if we have something there
        if (data == null || data.length == 0) {
            return null;
        }

        // decode data
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, BitmapUtils.INSTANCE.getDecodeOptions());

        // store if ok
        if (bitmap == null) {
            // Only data that decodes is written, so undecodable bytes never reach the disk cache.
            return null;
        } else {
            FileUtils.INSTANCE.writeBytes(data, new File(path));
            return bitmap;
        }
    }

    class DownloadThread extends Thread {

        /** Item for current job. */
        public QueueItem item;

        /**
         * Default constructor.
         * @param item item to download
         */
        DownloadThread(QueueItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            Bitmap bitmap = ImageProvider.INSTANCE.loadImage(item.url, -1);
            if (bitmap != null) {
                // The cache file gets the re-encoded bitmap, not the raw response bytes.
                item.data = BitmapUtils.INSTANCE.toBytes(bitmap);
            }

            // call finish
            finishCurrent();
        }
    }

    static class QueueItem {

        public String url;
        public String path;
        public byte[] data;

        QueueItem(String url, String path, byte[] data) {
            this.url = url;
            this.path = path;
            this.data = data;
        }
    }

    /**
     * Internal method for downloading raw data.
     * @param sUrl  source URL
     * @return downloaded bytes
     */
    private static byte[] downloadBytes(String sUrl) {
        HttpRequest swp = new HttpRequest(HttpMethod.GET, sUrl);
        swp.setVerbose(false);
        HttpResponse wr = swp.execute();
        // Any unsuccessful response yields null, which decodeAndSave() treats as nothing to store.
        if (wr.isSuccessful()) {
            return wr.getBody();
        }

        // return null if there is any problem
        return null;
    }
}
