/*
 * Drives the owning WebViewFragment's progress bar, back button and saved page state from WebView
 * callbacks, and serves image requests from a per-cache file store. onPageStarted shows the
 * progress bar. onPageFinished hides it, then either reruns the owner's onViewCreated when
 * needsReload is set or posts a RestoreScrollTask 500 ms later. restoreState applies the stored
 * zoom and relative scroll to the owner's WebView, and onScaleChanged keeps the owner's scale
 * current for saving. For image URLs of pages with a cacheCode, shouldInterceptRequest tries a
 * cached file, then a drawn notice when auto-loading is off, then an offline file, and otherwise
 * lets the WebView load normally.
 */
package com.dradenia.locus.gui.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradenia.locus.core.R;

import java.io.ByteArrayInputStream;
import java.io.File;

import common.BitmapCompressor;
import common.RestoreScrollTask;
import o.StringUtils;
import o.FileUtils;
import common.ImageUrlChecker;
import common.WebContentLoader;
import common.DisplayUtils;
import common.Logger;
import common.PageCacheHelper;
import o.ResourceUtils;
import app.DialogBuilder;
import app.Logger4;

public class FragmentWebViewClient extends WebViewClient {

    /**
     * Fragment whose package-private fields this client reads and writes directly; the callbacks
     * use its views, so they rely on generateView having set them.
     */
    final WebViewFragment owner;

    FragmentWebViewClient(WebViewFragment webViewFragment) {
        owner = webViewFragment;
    }

    @Override
    public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Hidden again in onPageFinished; the owner's WebChromeClient fills in the progress in
        // between.
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        owner.progressBar.setVisibility(View.GONE);
        Logger4.d("onPageFinished(" + url + ")");
        // Pages without an ID (no cacheCode, url or data) get neither a reload nor a restore.
        if (owner.pageState != null) {
            // The flag is cleared before onViewCreated loads again, so the next finished load
            // takes the restore branch instead of reloading in a loop.
            if (owner.needsReload) {
                owner.needsReload = false;
                owner.onViewCreated(owner.getArguments());
            } else {
                view.postDelayed(new RestoreScrollTask(this), 500L);
            }
        }
        super.onPageFinished(view, url);
        // Re-evaluated after every finished load, so the back button shows only while the WebView
        // history has an earlier entry.
        owner.backButton.setVisibility(owner.webView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    /**
     * In dialog mode the page title replaces the dialog header, except when it is empty or
     * about:blank.
     */
    private void restoreState() {
        Logger4.d("restore: " + owner.pageState.scale + ", " + owner.pageState.scrollPosition);

        if (owner.getDialog() != null) {
            final String webTitle = owner.webView.getTitle();
            if (StringUtils.isNotEmpty(webTitle) && !webTitle.equals("about:blank")) {
                DialogBuilder builder = (DialogBuilder) owner.getDialog();
                builder.getTitleView().setTitle(webTitle);
            }
        }
        // Skips the default state that reset leaves (scale 1, scroll 0), so a page with nothing
        // saved is not rescaled.
        if (owner.pageState != null
                && (owner.pageState.scale != 1 || owner.pageState.scrollPosition != 0f)) {
            // The factor becomes a percentage, e.g. 1.5 gives setInitialScale(150).
            owner.webView.setInitialScale((int) (owner.pageState.scale * 100));
            // Example: scrollPosition 0.25, content height 2000 and top 100 give y = 0.25 * 1900 =
            // 475 and a scroll target of 575.
            final float y = owner.pageState.scrollPosition * (owner.webView.getContentHeight() - owner.webView.getTop());
            final int top = Math.round(owner.webView.getTop() + y);
            owner.webView.scrollTo(0, top);
            // Reset after use so the same offset is not applied again until saveCurrentPageState
            // stores new values.
            owner.pageState.reset();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (StringUtils.isNotEmpty(owner.cacheCode)) {
            url = PageCacheHelper.instance.resolveUrl(url);
        }
        // Returning true tells the WebView not to load the URL itself; WebContentLoader makes that
        // decision.
        return WebContentLoader.handleUrl(owner.activity, url, "", true);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final String strUrl = request.getUrl().toString();
        // The WebView calls this off the UI thread; requests other than images of cacheCode pages
        // return null and load normally.
        if (StringUtils.isNotEmpty(strUrl) && ImageUrlChecker.instance.isImageUrl(strUrl) && StringUtils.isNotEmpty(owner.cacheCode)) {
            try {
                WebResourceResponse responseCached = getCachedResponse(strUrl);
                if (responseCached != null)
                    return responseCached;

                // With auto-loading off, an image that is not already cached is replaced by a
                // drawn notice instead of being fetched.
                if (!owner.autoLoad) {
                    Logger4.d("WebViewFragment", "shouldInterceptRequest(), web image blocked:" + strUrl);
                    return createPlaceholderResponse(ResourceUtils.get(R.string.pref_gc_auto_load_images) + " - " + ResourceUtils.get(R.string.disabled));
                }

                WebResourceResponse response = getOfflineResponse(strUrl);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                // Any failure is logged and the request falls through to normal WebView loading.
                Logger.i("WebViewFragment", "shouldInterceptRequest(" + view + ", " + strUrl + ")", e);
            }
            Logger4.d("WebViewFragment", "shouldInterceptRequest(" + strUrl + "), let Android handle it");
        }
        return null;
    }

    /**
     * Returns a file-backed response only when both the cache directory and this image's file
     * already exist.
     */
    private WebResourceResponse getCachedResponse(String strUrl) {
        final File cacheRoot = PageCacheHelper.instance.getCacheDir(owner.cacheCode);
        if (!FileUtils.instance.exists(cacheRoot))
            return null;
        final File fileCache = PageCacheHelper.instance.getCacheFile(cacheRoot, strUrl);
        if (!FileUtils.instance.exists(fileCache)) {
            return null;
        }

        return new WebViewFragment.GcImageResourceResponse(strUrl, fileCache);
    }

    /**
     * Applies only while offlineMode is 2; unlike getCachedResponse the file need not exist yet,
     * because GcImageResourceResponse downloads it when the WebView reads the data.
     */
    private WebResourceResponse getOfflineResponse(String strUrl) {
        if (owner.offlineMode != 2)
            return null;

        final File cacheRoot = PageCacheHelper.instance.getCacheDir(owner.cacheCode);
        final File fileCache = PageCacheHelper.instance.getCacheFile(cacheRoot, strUrl);
        if (fileCache == null)
            return null;
        return new WebViewFragment.GcImageResourceResponse(strUrl, fileCache);
    }

    private WebResourceResponse createPlaceholderResponse(String message) {
        // A 256 x 128 dp transparent bitmap; the text is centered horizontally with its baseline
        // at half height.
        int width = (int) DisplayUtils.dpToPx(256);
        int height = (int) DisplayUtils.dpToPx(128);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        if (StringUtils.isNotEmpty(message)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DisplayUtils.dpToPx(12));
            paint.setColor(Color.BLUE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(message, width / 2f, height / 2f, paint);
        }
        // The PNG bytes are served from memory; a null or empty encoding gives a null result.
        byte[] data = BitmapCompressor.instance.compress(bitmap, Bitmap.CompressFormat.PNG);
        if (data != null && data.length > 0) {
            return new WebResourceResponse("image/*", "UTF-8", new ByteArrayInputStream(data));
        }
        return null;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // Kept on the owner so saveCurrentPageState can store the latest zoom when the fragment
        // pauses.
        owner.scale = newScale;
    }

    /**
     * Static entry point giving code outside this class access to the private restoreState.
     */
    public static void restoreStateFor(FragmentWebViewClient fragmentWebViewClient) {
        fragmentWebViewClient.restoreState();
    }
}
