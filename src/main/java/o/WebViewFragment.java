/*
 * Hosts a WebView either inline in the activity's layout or inside a toolbar dialog, and fills it
 * from the fragment arguments with a URL or with compressed HTML. Static helpers build the
 * argument Bundle; createView wires the views, listeners and client, then loadContent decompresses
 * the HTML, may splice script into it, picks a load mode and starts loading. A static list of
 * PageState records, shared by every instance, keeps the scroll fraction and scale per page key;
 * onStop saves them and a delayed task after onPageFinished restores them. When a cache code is
 * set, the client answers image requests from files on disk, downloading on demand, or with a
 * drawn placeholder when automatic loading is off.
 */
package o;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dradenia.locus.core.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * WebView for all Web operations.
 */
public class WebViewFragment extends BaseDialogFragment {
	
	/**
	 * Set in onCreate and used for the location prompt, the hide timer's handler, URL handling and
	 * back navigation in inline mode.
	 */
	private CoreActivity activity;
	// progress bar
	private ProgressBar progressBar;
	// button controls
	private LinearLayout controlsLayout;
	// button back
	private ImageButton backButton;
	// web view
	private WebView webView;
	// web view client
	private WebViewClient webViewClient;

	/**
	 * Shared by all instances; new entries go to index 0 and the list is cut to ten, so the
	 * earliest-created entries fall off first.
	 */
	private static final List<PageState> pageStates = new ArrayList<PageState>();
	private PageState currentPage;

	/**
	 * Read from the cache load mode preference in loadContent; loadOfflineImage serves files only
	 * when it equals 2.
	 */
	private int loadState;
	/**
	 * When true, the next finished page reloads the content from the arguments once and clears the
	 * flag.
	 */
	private boolean pendingReload = false;
	/**
	 * Defaults to true; when false, images not yet on disk are answered with a placeholder instead
	 * of being fetched.
	 */
	private boolean autoLoad;
	/**
	 * When non-empty, it turns on image interception and query stripping of links, and becomes the
	 * PageState key ahead of the URL.
	 */
	private String cacheCode;
	/**
	 * Last scale reported by onScaleChanged; copied into the current PageState by saveScrollState.
	 */
	private float scale;
	private String loadUrl;
	private String pageData;

	/**
	 * Only non-empty values are stored, so a missing title lets onCreateDialog use the default
	 * title and lets the page's own title replace it later.
	 */
	public static Bundle titleUrlArgs(String title, String url) {
		Bundle args = new Bundle();
		if (CoordinateValidator.isNotEmpty(title)) {
			args.putString("title", title);
		}
		if (CoordinateValidator.isNotEmpty(url)) {
			args.putString("url", url);
		}
		return args;
	}

	/**
	 * The HTML is stored compressed under "data" and loadContent decompresses it; the URL then
	 * serves as the base URL for that HTML.
	 */
	public static Bundle dataArgs(String url, String html, boolean autoload) {
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(url)) {
			args.putString("url", url);
		}
		if (!TextUtils.isEmpty(html)) {
			args.putByteArray("data", ByteCompressor.INSTANCE.compress(html));
		}
		args.putBoolean("autoLoad", autoload);
		return args;
	}

	/**
	 * The base URL is the parent directory with a trailing slash, so relative links in the file
	 * resolve beside it. A null or missing file leaves only the autoLoad flag in the bundle.
	 */
	public static Bundle fileArgs(File data, boolean autoload) {
		Bundle args = new Bundle();
		if (data != null && data.exists()) {
			File parent = data.getParentFile();
			String url = "file://" + parent.getAbsolutePath() + "/";
			args.putString("url", url);
			String html = new String(FileUtils2.INSTANCE.readBytes(data));
			args.putByteArray("data", ByteCompressor.INSTANCE.compress(html));
		}
		args.putBoolean("autoLoad", autoload);
		return args;
	}

	/**
	 * The script only takes effect when HTML data is present too; loadContent splices it before
	 * the closing head tag and ignores it for URL-only pages.
	 */
	public static void addJavascript(Bundle args, String s) {
		if (args == null || s == null || s.length() == 0) {
			DebugLog.warn("WebViewFragment", "addParameterInjectJavascript(" + args + ", " + s + ")");
		} else {
			args.putString("injectJavascript", s);
		}
	}

	/**
	 * Only the cache code is kept; it switches on the image handling in the client.
	 */
	public static void addCacheData(Bundle args, CacheDetails notes) {
		if (args == null || notes == null) {
			DebugLog.warn("WebViewFragment", "addParameterGeocacheData(" + args + ", " + notes + "),invalid source data");
		} else {
			args.putString("cacheCode", notes.getCacheCode());
		}
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// autoLoad starts as true here and is overwritten from the arguments in createView.
		activity = (CoreActivity) requireActivity();
		pendingReload = false;
		autoLoad = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// In inline mode a plain Dialog is returned and the content comes from onCreateView
		// instead.
		if (getDisplayMode() == DisplayMode.INLINE) {
			return new Dialog(activity);
		}
		ToolbarDialog.Builder dialog = new ToolbarDialog.Builder(requireContext(), true);
		String title = requireArguments().getString("title", ResourceUtils.getString(R.string.web_page));
		dialog.setTitle(title, R.drawable.ic_www);
		// Closing goes through goBack, so the close button steps back through page history until
		// the first page is reached.
		dialog.setOnCloseListener(this::goBack);
		View webViewRoot = createView(LayoutInflater.from(requireContext()), null);
		dialog.setContentView(webViewRoot, true);

		ToolbarDialog result = dialog.create(getDisplayMode() == DisplayMode.FULLSCREEN ?
			ToolbarDialog.Size.FULLSCREEN : ToolbarDialog.Size.MAX_WH);
		// Gives the dialog's view the same back-key behaviour as the web view.
		setBackKeyListener(result.getView());
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Dialog modes return null here because onCreateDialog already supplies the content.
		if (getDisplayMode() == DisplayMode.INLINE) {
			return createView(inflater, container);
		} else {
			return null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		saveScrollState();
	}

	private View createView(LayoutInflater inflater, ViewGroup container) {
		RelativeLayout layout;

		// If inflation throws, an error layout is returned instead of the web view and none of the
		// setup below runs.
		try {
			layout = (RelativeLayout) inflater.inflate(R.layout.webview_fragment, container, false);
		} catch (Exception e) {
			DebugLog.error(e, "generateView(" + inflater + ", " + container + ")");
			LinearLayout errorLayout = ErrorViews.createErrorLayout(requireActivity());
			ErrorViews.show(errorLayout, "Problem with WebView, update over Google Play");
			return errorLayout;
		}

		// initialize progress bar
		progressBar = layout.findViewById(R.id.progress_bar);
		
		// initialize controls
		controlsLayout = layout.findViewById(R.id.linear_layout_controls);
		backButton = controlsLayout.findViewById(R.id.button_back);
		backButton.setImageResource(R.drawable.ic_arrow_complex_left);

		ImageButton z_in = controlsLayout.findViewById(R.id.button_zoom_in);
		z_in.setImageResource(R.drawable.ic_zoom_in);

		ImageButton z_out = controlsLayout.findViewById(R.id.button_zoom_out);
		z_out.setImageResource(R.drawable.ic_zoom_out);

		// initialize web view
		webView = layout.findViewById(R.id.web_view);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The configurer runs before the settings below are applied.
		Registry.webViewConfigurer.configure(webView);

		// get web view settings
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// keep DOM storage disabled
		settings.setDomStorageEnabled(false);
		// set caching off
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// allow location access on request
		settings.setGeolocationEnabled(true);
		// set special webView rendering
		settings.setUseWideViewPort(false);
		// configure client
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
			}
			// OK grants access and cancel or dismissal refuses it; the third argument false means
			// the choice is not retained for later requests.
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(activity)
						.setTitle(origin)
						.setMessage("Allow this page to access your location?")
						.setPositiveButton(android.R.string.ok, (d, which) -> callback.invoke(origin, true, false))
						.setNegativeButton(android.R.string.cancel, (d, which) -> callback.invoke(origin, false, false))
						.setOnCancelListener(d -> callback.invoke(origin, false, false))
						.show();
			}
		});

		// apply arguments
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing flag keeps automatic loading on.
			autoLoad = arguments.getBoolean("autoLoad", true);
			cacheCode = arguments.getString("cacheCode");
		}

		// assign client
		webView.setWebViewClient(getWebViewClient());
		
		// set acceptance of back key like 'back'
		webView.setOnKeyListener((v, keyCode, event) -> {

				// For back, both key down and key up are consumed but only key up calls goBack, so
				// one press navigates once. Volume keys are consumed only when the hardware
				// control preference equals the custom value; otherwise they fall through to false
				// and keep their normal role.
				int action = event.getAction();

				// get back key
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (action == KeyEvent.ACTION_UP) {
						return goBack();
					} else {
						return true;
					}

				// control web view with volumes
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (PrefsRegistry.INSTANCE.getHardwareControl().getValue().equals(
							ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM))) {
						if (action == KeyEvent.ACTION_UP) {
							zoomIn();
						}
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					if (PrefsRegistry.INSTANCE.getHardwareControl().getValue().equals(
							ResourceUtils.getString(R.string.VALUE_HARDWARE_CONTROL_CUSTOM))) {
						if (action == KeyEvent.ACTION_UP) {
							zoomOut();
						}
						return true;
					}
				}

				return false;
		});

		// configure long clicks on page
		webView.setOnLongClickListener(v -> {
			// get hit test result
			WebView.HitTestResult result = webView.getHitTestResult();
			// A plain link is opened at once; an image inside a link needs its target fetched
			// through requestFocusNodeHref, which answers later through hitHandler. Other hit
			// types return false so default long-press handling continues.
			DebugLog.debug("WebView", "onLongClick(), res:" + result.getType() + ", extra:" + result.getExtra());
			switch (result.getType()) {

				// open the link
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					LinkActions.INSTANCE.open(getContext(), result.getExtra());
					break;

				// request link of the image anchor, handled by the handler
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					Message msg = hitHandler.obtainMessage();
					webView.requestFocusNodeHref(msg);
					break;

				default:
					return false;
			}
			return true;
		});

		// disable zoom controls (they are still enabled by settings.setBuiltInZoomControls(true))
		settings.setDisplayZoomControls(false);
		// in default state we need to hide controls
		controlsLayout.setVisibility(View.INVISIBLE);

		// if we allow showing zoom buttons, register them to web view
		if (arguments == null || arguments.getBoolean("allowZoomButtons", true)) {
			// With allowZoomButtons false the touch listener is never set, so the control bar
			// stays hidden.
			webView.setOnTouchListener(this::onWebViewTouch);
		}

		// initialize back button
		backButton.setOnClickListener(v -> goBack());
		
		// initialize zoom buttons
		z_in.setOnClickListener(v -> zoomIn());
		z_out.setOnClickListener(v -> zoomOut());

		// set special client to display pictures
		Registry.webViewConfigurer.attachLoader(webView);
		
		// load content
		loadContent(getArguments());

		ViewHelper.prepare(webView);
		
		// display layout
		return layout;
	}

	/**
	 * Returns false so the WebView still receives the touch for scrolling and zooming; each touch
	 * restarts the hide timer.
	 */
	boolean onWebViewTouch(View v, MotionEvent motionEvent) {
		// if controls are visible, do nothing
		if (controlsLayout.getVisibility() != View.VISIBLE) {
			// if controls are not visible, display them
			Fades.fadeIn(controlsLayout, AnimConfig.AnimProperty.ALPHA);
		}
		// schedule hide controls
		scheduleHideControls();
		// this listener does not consume event
		return false;
	}

	/**
	 * Called from createView and again from onPageFinished when a reload is pending.
	 */
	private void loadContent(Bundle arguments) {
		if (arguments == null) {
			DebugLog.warn("WebViewFragment", "onViewCreated(), incorrect arguments");
			return;
		}

		// read data from arguments
		loadUrl = arguments.getString("url", "");
		if (arguments.containsKey("data")) {
			pageData = ByteCompressor.INSTANCE.decompress(arguments.getByteArray("data"));
		}

		// get additional data
		String js = "";
		if (arguments.containsKey("injectJavascript")) {
			js = arguments.getString("injectJavascript");
		}
		// process page content with javascript
		if (pageData != null && pageData.length() > 0 && js != null && js.length() > 0) {
			// Example: "<html><head></head><body>x</body></html>" has "</head>" at 12, so head
			// content, the script and "</head>" are written and pos becomes 19; "<body" is found
			// at 19, replaced by "<body onLoad=\"editPage()\" " and pos becomes 24, leaving
			// ">x</body></html>" to append. The page therefore must define editPage. Without a
			// closing head tag the script is not added at all.
			StringBuilder b = new StringBuilder();
			int pos = 0;
			// write new <head>
			int headInstance = pageData.indexOf("</head>");
			// The whole page is kept. Each tag is rewritten only when it is found past index 0.
			if (headInstance > 0) {
				b.append(pageData.substring(0, headInstance));
				b.append(js);
				b.append("</head>");
				pos = headInstance + 7;
			}
			// write new <body>
			int bodyInstance = pageData.indexOf("<body", pos);
			if (bodyInstance > 0) {
				b.append(pageData.substring(pos, bodyInstance));
				b.append("<body onLoad=\"editPage()\" ");
				pos = bodyInstance + 5;
			}
			b.append(pageData.substring(pos));
			pageData = b.toString();
		}

		// get load mode
		loadState = PrefsRegistry.INSTANCE.getCacheLoadMode().getIntValue();

		// check for cache which we probably can not download
		if (CoordinateValidator.isNotEmpty(pageData) && loadState == 2 && pageData.contains("<meta http-equiv=\"refresh\" content=\"0;url=http://coord.info/")) {
			// An HTML page that only redirects at once to that fixed host lowers mode 2 to 1, so
			// loadOfflineImage will not serve files for it.
			loadState = 1;
		}

		// show data if set
		if (CoordinateValidator.isNotEmpty(pageData)) {
			// HTML data takes precedence; the URL is then only its base.
			Registry.webViewConfigurer.loadPage(webView, loadUrl, pageData);
		} else if (CoordinateValidator.isNotEmpty(loadUrl)) {
			// load url
			webView.loadUrl(loadUrl);
		}

		// get page details
		currentPage = getOrCreatePage();
	}

	/**
	 * The key is the cache code, else the load URL, else the HTML length, e.g. a 5000-character
	 * page gives "page_length:5000", so pages of equal length share one state. Keys match
	 * case-insensitively and a found entry keeps its place in the list. Returns null when there is
	 * nothing to key on, which turns saving and restoring off.
	 */
	private PageState getOrCreatePage() {
		String url = null;
		if (CoordinateValidator.isNotEmpty(cacheCode)) {
			url = cacheCode;
		} else if (CoordinateValidator.isNotEmpty(loadUrl)) {
			url = loadUrl;
		} else if (CoordinateValidator.isNotEmpty(pageData)) {
			url = "page_length:" + pageData.length();
		} else {
			return null;
		}

		PageState state = null;
		for (int i = 0; i<pageStates.size(); i++) {
			if (pageStates.get(i).url.equalsIgnoreCase(url)) {
				state = pageStates.get(i);
				break;
			}
		}
		if (state == null) {
			state = new PageState(url);
			pageStates.add(0, state);
		}

		// because page states are managed in static list, we have to care about list length
		if (pageStates.size() > 10) {
			pageStates.subList(10, pageStates.size()).clear();
		}

		return state;
	}

	private void saveScrollState() {
		if (currentPage != null) {
			// Stores where the view is now so the next load of the same page key can return there.
			currentPage.scrollFraction = computeScrollPercent(webView);
			currentPage.scale = this.scale;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the cached client; getWebViewClient builds a new one if it is asked again.
		clearWebViewClient();
	}

	private void zoomIn() {
		webView.zoomIn();
		scheduleHideControls();
	}

	private void zoomOut() {
		webView.zoomOut();
		scheduleHideControls();
	}

	/**
	 * The first page counts as the root after both URLs have "/?" turned into "?" and are compared
	 * case-insensitively, e.g. "x/?q=1" matches "x?q=1". At the root, or with no history, the
	 * dialog closes or, inline, the activity handles back. Always returns true so the key is
	 * consumed.
	 */
	private boolean goBack() {
		boolean canGoBack = webView.canGoBack();
		DebugLog.log("goBack(), can: " + canGoBack + ", loadUrl: " + loadUrl + ", current: " + webView.getUrl());

		// check if we are not at root address
		if (CoordinateValidator.isNotEmpty(loadUrl) && webView.getUrl() != null && loadUrl.replace("/?", "?").equalsIgnoreCase(webView.getUrl().replace("/?", "?"))) {
			DebugLog.log("goBack(), root page reached, back not possible");
			canGoBack = false;
		}

		if (canGoBack) {
			DebugLog.log("goBack(), can go back");
			webView.goBack();
		} else {
			if (getDisplayMode() != DisplayMode.INLINE) {
				closeDialog();
			} else {
				activity.onBackPressed();
			}
		}

		return true;
	}

	private void setBackKeyListener(View view) {
		view.setOnKeyListener((view1, i, keyEvent) -> {
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
					return goBack();
				}
				return true;
			}
			return false;
		});
	}

	/**
	 * Receives the requestFocusNodeHref answer from the long-click listener and opens the href
	 * stored under "url" when it is not empty.
	 */
	private final Handler hitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String url = (String) msg.getData().get("url");
			if (CoordinateValidator.isNotEmpty(url)) {
				LinkActions.INSTANCE.open(requireActivity(), url);
			}
		}
	};

	/**
	 * Example: top 0, scrollY 600 and content height 2400 give 0.25; the restore step in
	 * onPageFinished applies the inverse.
	 */
	private float computeScrollPercent(WebView webView) {
		float top = webView.getTop();
		float contentHeightMax = webView.getContentHeight();
		float contentHeight = webView.getScrollY() - top;
		return contentHeight / contentHeightMax;
	}

	/**
	 * Posted on the activity handler; isActive skips the fade once the fragment is gone and
	 * runOnUiThread runs the fade on the UI thread.
	 */
	private final Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			// check if fragment is still active
			if (!isActive()) return;
			activity.runOnUiThread(this::hideControls);
		}

		void hideControls() {
			// perform fade out to hide controls
			Fades.fadeOut(controlsLayout, AnimConfig.AnimProperty.ALPHA);
		}
	};

	private void scheduleHideControls() {
		// restart timer
		final Handler handler = activity.getHandler();
		// Removing before posting leaves one pending hide, so the controls fade 2500 ms after the
		// last touch or zoom.
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 2500);
	}

	private void clearWebViewClient() {
		webViewClient = null;
	}

	/**
	 * Get web view client, created on first use.
	 * @return web view client
	 */
	private WebViewClient getWebViewClient() {
		
		// return client if already exists
		if (webViewClient != null) {
			return webViewClient;
		}
		
		// create client
		webViewClient = new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			
			@Override
			public void onPageFinished(WebView view, String url) {
				// hide progress bar
				progressBar.setVisibility(View.GONE);
				DebugLog.log("onPageFinished(" + url + ")");
				// The restore runs 500 ms later on the view's queue. The title is copied from the
				// page only in dialog modes, only without a "title" argument, and never when it is
				// "about:blank".
				if (currentPage != null) {
					if (pendingReload) {
						pendingReload = false;
						loadContent(getArguments());
					}

					// try to load saved info about current web page
					view.postDelayed(() -> {
						DebugLog.log("restore: " + currentPage.scale + ", " + currentPage.scrollFraction);

						if (getDialog() != null && !requireArguments().containsKey("title")) {
							// extract web page title
							String title = webView.getTitle();
							// check if title exists and if is not "about:blank"
							if (CoordinateValidator.isNotEmpty(title) && !title.equals("about:blank")) {
								// write title
								((ToolbarDialog) getDialog()).getHeader().setTitle(title);
							}
						}

						// update page scroll
						if (currentPage != null && (currentPage.scale != 1f || currentPage.scrollFraction != 0)) {
							// setup scroll and zoom
							webView.setInitialScale((int) (100 * currentPage.scale));
							// update page scroll
							float contentHeight = webView.getContentHeight() - webView.getTop();
							// Example: content height 2400 with top 0 and fraction 0.25 scroll to
							// 600; a saved scale of 1.5 gives an initial scale of 150.
							float scrollTo = currentPage.scrollFraction;
							int scrollY = Math.round(webView.getTop() + contentHeight * scrollTo);
							webView.scrollTo(0, scrollY);
							// Resetting to scale 1 and fraction 0 makes the condition fail on
							// later finishes, so the saved position is applied once.
							PageState.setDefaults(currentPage);

						}
					}, 500);
				}

				super.onPageFinished(view, url);

				// disable back button in default state
				backButton.setVisibility(webView.canGoBack() ?  View.VISIBLE : View.GONE);
			}

			// With a cache code the query is stripped before the link is passed on; returning true
			// stops the WebView from loading the link itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String requestData = null;
				if (CoordinateValidator.isNotEmpty(cacheCode)) {
					requestData = OfflineImages.INSTANCE.stripQuery(url);
				} else {
					requestData = url;
				}

				// let the link be handled by the application
				return Registry.handleUrl(activity, requestData, "", true);
			}

			// Only image URLs with a cache code are handled, in order: a file already on disk, a
			// placeholder when autoLoad is off, then a file downloaded on demand in mode 2. A null
			// result, also after a caught exception, lets the WebView fetch the resource itself.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (CoordinateValidator.isNotEmpty(url) && FileExtensionSets.INSTANCE.isImageUrl(url) && CoordinateValidator.isNotEmpty(cacheCode)) {
					try {
						WebResourceResponse response = loadCachedImage(url);
						if (response != null) {
							return response;
						}
						// here we know we must not load images, return placeholder
						if (!autoLoad) {
							DebugLog.debug("WebViewFragment", "shouldInterceptRequest(), web image blocked:" + url);
							String msg = ResourceUtils.getString(R.string.pref_gc_auto_load_images) + " - " + ResourceUtils.getString(R.string.disabled);
							return createPlaceholder(msg);
						}
						// try to load offline
						response = loadOfflineImage(url);
						if (response != null) {
							return response;
						}
					} catch (Exception e) {
						DebugLog.warn("WebViewFragment", "shouldInterceptRequest(" + view + ", " + url + ")", e);
					}
					// we need here to fall back to standard implementation, so handle resource as reference
					DebugLog.debug("WebViewFragment", "shouldInterceptRequest(" + url + "), let Android handle it");
				}
				return null;
			}

			// Both the cache directory and the image file must already exist, so this never starts
			// a download.
			private WebResourceResponse loadCachedImage(String url) {
				File baseDir = OfflineImages.INSTANCE.cacheRootDir(cacheCode);
				if (!FileUtils2.INSTANCE.exists(baseDir)) {
					return null;
				}
				File onlineImage = OfflineImages.INSTANCE.cacheImageFile(baseDir, url);
				if (!FileUtils2.INSTANCE.exists(onlineImage)) {
					return null;
				}
				return new GcImageResponse(url, onlineImage);
			}

			// Existence is not checked here; GcImageResponse.getData downloads into the file when
			// it is missing.
			private WebResourceResponse loadOfflineImage(String url) {
				// check if cache is offline
				if (loadState != 2) {
					return null;
				}
				File baseDir = OfflineImages.INSTANCE.cacheRootDir(cacheCode);
				File offlineImage = OfflineImages.INSTANCE.cacheImageFile(baseDir, url);
				if (offlineImage == null) {
					return null;
				}
				return new GcImageResponse(url, offlineImage);
			}

			// Draws the message centred on a transparent 256 by 128 dp bitmap; if encoding yields
			// no bytes it returns null and the WebView loads the image normally.
			private WebResourceResponse createPlaceholder(String msg) {
				int width = (int) ScreenMetrics.dpToPx(256);
				int height = (int) ScreenMetrics.dpToPx(128);
				Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				c.drawColor(Color.TRANSPARENT);
				if (CoordinateValidator.isNotEmpty(msg)) {
					Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					txtPaint.setTextSize(ScreenMetrics.dpToPx(12));
					txtPaint.setColor(Color.BLUE);
					txtPaint.setTextAlign(Paint.Align.CENTER);
					c.drawText(msg, width / 2f, height / 2f, txtPaint);
				}
				byte[] imgByte = BitmapTools.INSTANCE.toBytes(b);
				if (imgByte != null && imgByte.length > 0) {
					return new WebResourceResponse("image/*", "UTF-8", new ByteArrayInputStream(imgByte));
				}
				return null;
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				// Kept so saveScrollState can store the zoom with the scroll position.
				WebViewFragment.this.scale = newScale;
			}
		};
		return webViewClient;
	}

	/**
	 * The constructor calls reset, so new states hold scale 1 and fraction 0 despite the zero
	 * field initialiser.
	 */
	static class PageState {
		String url;
		float scrollFraction = 0;
		float scale = 0;

		static void setDefaults(PageState info) {
			info.reset();
		}

		private PageState(String url) {
			this.url = url;
			reset();
		}

		private void reset() {
			scrollFraction = 0;
			scale = 1;
		}

		public String toString() {
			return "PageVisible [pageId: " + url + ", pageScroll: " + scrollFraction + ", pageScale: " + scale + "]";
		}
	}

	/**
	 * The stream is opened lazily in getData, so any download happens only when the WebView reads
	 * the response.
	 */
	static class GcImageResponse extends WebResourceResponse {

		private final String url;
		private final File file;

		GcImageResponse(String url, File file) {
			super("image/*", "UTF-8", null);
			this.url = url;
			this.file = file;
		}

		@Override
		public InputStream getData() {
			// A missing file is first downloaded into place; if it still does not exist or cannot
			// be opened, null is returned.
			try {
				// download image if not yet available
				if (!FileUtils2.INSTANCE.exists(file)) {
					DebugLog.debug("WebViewFragment", "GcImageResourceResponse(" + url + ", " + file + "), loading from Uri");
					GcImageStore.INSTANCE.download(url, -1, file);
				} else {
					DebugLog.debug("WebViewFragment", "GcImageResourceResponse(" + url + ", " + file + "), offline image exists");
				}

				// get input stream
				if (FileUtils2.INSTANCE.exists(file)) {
					return new FileInputStream(file);
				}
			} catch (FileNotFoundException e) {
				DebugLog.error(e, "getData()");
			}
			return null;
		}
	}

	/** Script run in the page, as {@link #addJavascript}. */
	public static void addScript(Bundle args, String s) {
		addJavascript(args, s);
	}

	/** Geocache shown by the page, as {@link #addCacheData}. */
	public static void addCode(Bundle args, CacheDetails notes) {
		addCacheData(args, notes);
	}

	/** Arguments showing the HTML file {@code data} (links resolved beside it, {@code root} not used). */
	public static Bundle createArgs(File data, File root) {
		// Automatic image loading is always enabled for these arguments.
		return fileArgs(data, true);
	}

	/** Sets the arguments of the page. */
	public void applyArguments(Bundle args) {
		// loadContent reads the arguments in createView and on a pending reload, so arguments set
		// after the view exists take effect only then.
		setArguments(args);
	}
}
