/*
 * Hosts a web page inside a page layout element, as a frame holding a WebView that is created
 * late, a centred progress bar, and an image cover that stands in for the page while it is being
 * scaled. The lifecycle callbacks build the WebView on handler2 and set loadPending, and onLayout
 * starts the load once the frame has a nonzero size. When the page finishes, the client fades the
 * WebView in and marks the content Loaded. Page scripts call native code through three JavaScript
 * interfaces, and native code calls back by evaluating script. Touches go either to the WebView or
 * to the shared event well, based on the scroll and scale flags and on relative scrollable zones.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ScoreSaveTask;
import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.web.server.NanoHTTPD;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebView layout element.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LEWebView
		extends
		LayoutElement<LEWebViewDescription>
		implements Animation.AnimationListener, ScoreSaveTask.ScoreSaveListener, ActionResultListener<AveActionDescription> {

	// Fields ------------------------------------------------------------
	private float zoomScale = 1.0f;

	/**
	 * Null until createWebView runs. initFields, isAnimationAllowed and getDictValue use it
	 * without a null check, so they must run after creation.
	 */
	protected WebView webView;
	/**
	 * Last bitmap taken of the page, shown in alternateImage while scaling and recycled in
	 * onReleaseContent.
	 */
	protected Bitmap snapshot;
	/**
	 * Serves both as the description's alternate image and as the snapshot holder. It is only
	 * added to this frame by showCover or updateCoverVisibility.
	 */
	private LEImage alternateImage;
	protected ProgressBar progressBar;

	/**
	 * Returned by getEventWellListener. CustomWebView compares it with the event well's owner at a
	 * touch point to decide whether this element owns the touch.
	 */
	protected LEWebViewEventListener eventWellListener;

	// Dict support
	protected Integer dictRequestCounter = 0;
	/**
	 * Callback for getDictValue, run from a handler2 post with the raw value string the page
	 * passed.
	 */
	public interface DictRequestListener {
		@JavascriptInterface
		void onValueRetreived(String value);
	}
	/**
	 * Maps each getDictValue request id to its pending listener. It is locked on every access
	 * because passDictValue reaches it from the WebView's JavaScript bridge thread.
	 */
	@SuppressLint("UseSparseArrays")
	protected Map<Integer, DictRequestListener> dictListeners = new HashMap<Integer, DictRequestListener>();

	/**
	 * Started by applyQuizzConnection for quiz content and stopped in onReleaseContent.
	 */
	protected QuizzWebServer webServer;
	/**
	 * Most view work coming from JavaScript callbacks and lifecycle calls is posted to this
	 * handler.
	 */
	protected Handler handler2;
	/**
	 * Starts true, and onStartContent clears it. onPageFinished only plays the fade-in while this
	 * is false.
	 */
	protected AtomicBoolean paused = new AtomicBoolean(true);

	// Lifecycle ---------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The context.
	 */
	public LEWebView(Context context) {
		super(context);

		// Fade-in played once after the first page load. Because this class is the listener,
		// onAnimationEnd can set animationFinished, which renderSnapshot requires.
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(375);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setAnimationListener(this);
		// Fill-before with fill enabled applies the zero alpha before the animation starts, so the
		// page does not flash fully opaque first.
		fadeIn.setFillBefore(true);
		fadeIn.setFillEnabled(true);
		fadeInPending = false;
		// Lets setFactorScale swap the live page for a snapshot until the page turns this off
		// through setScaleFeatureEnabled.
		scaleEnabled = true;

		rendering = false;

		webView = null;
		eventWellListener = new LEWebViewEventListener(this);
		handler2 = SafeHandler.getInstance().createHandler();

		// Builds only the cover and the progress bar. The WebView waits for onLoadContent or
		// onStartContent.
		initViews();
	}

	// Init --------------------------------------------------------------
	public void initViews() {
		// Alternate Image
		alternateImage = new LEImage(getContext());
		// The cover fills the frame but is not added here. Leaving it detached lets
		// updateCoverVisibility tell a first display from a later one.
		alternateImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
		alternateImage.setBackgroundColor(Color.TRANSPARENT);
		alternateImage.setVisibility(View.VISIBLE);

		// Indeterminate ProgressBar
		progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		// Kept hidden until isAnimationAllowed starts a load, and hidden again in onPageFinished.
		progressBar.setVisibility(GONE);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(progressBar);
	}

	/**
	 * Creates the view only once. Later calls detach the existing view and reconfigure it, so
	 * re-adding it at index 0 never produces a duplicate child.
	 */
	public void createWebView() {

		// Create the WebView in code
		if (webView == null) {
			webView = new CustomWebView(getContext());
		} else {
			removeView(webView);
		}

		// The view takes fixed pixel sizes from bounds. setBounds and showWebViewTask keep it
		// matched with later bounds.
		webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));
		// set WebView
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setPadding(0, 0, 0, 0);

		webView.setFocusable(true);

		// This client handles link routing, SSL errors, zoom tracking, load completion and load
		// errors.
		webView.setWebViewClient(new PageWebViewClient());

		// In debug builds, page console output goes to the log, and returning true marks each
		// message as handled.
		if (EngineConfig.debugEnabled) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					android.util.Log.d(
							"WebView",
							"Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber()
									+ " : " + consoleMessage.message());
					return true;
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					android.util.Log.d("WebView", "Webview alert from " + url + " " + message);
					// The alert is only logged here; its display still follows the default chrome
					// behaviour.
					return super.onJsAlert(view, url, message, result);
				}
			});
		} else {
			webView.setWebChromeClient(new WebChromeClient());
		}

		// Index 0 keeps the WebView under the progress bar and the cover, which are drawn after
		// it.
		addView(webView, 0);

		if (EngineConfig.debugEnabled && layoutElementDescription.getScrollableZones().size() == 0) {
		}
	}

	@SuppressLint("NewApi")
	protected void destroyWebView() {
		try {
			if (webView != null) {
				// The pending showWebViewTask is cancelled first so it cannot resize or show a
				// view that is about to be destroyed.
				handler2.removeCallbacks(showWebViewTask);
				// The view leaves the layout before stopLoading and destroy, and any exception
				// during teardown is swallowed.
				removeView(webView);
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				removeView(alternateImage);
			}
		} catch (Exception e) {
		}
	}

	// LayoutElement implementation --------------------------------------
	@Override
	public void setBounds(Constants.Rect frame) {
		super.setBounds(frame);

		if (webView != null) {
			// Only resized once the view exists; before that, createWebView reads the same bounds.
			webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width, (int) bounds.size.height));
		}
	}

	@Override
	public void setFactorScale(double factor) {
		// When scaling is enabled, each call shows a fresh snapshot and restarts a 1000 ms timer,
		// so the live page only returns one second after the last call. For example, calls at 0,
		// 300 and 600 ms show it again at 1600 ms.
		super.setFactorScale(factor);
		if (scaleEnabled) {
			handler2.removeCallbacks(showWebViewTask);
			renderSnapshot();
			handler2.postDelayed(showWebViewTask, 1000);
		}
	}

	@SuppressLint("NewApi")
	public void initFields() {
		// Interaction is off whenever the description forbids it or the view is in edit mode.
		webView.setEnabled(layoutElementDescription.isUserInteractionEnable() && !isInEditMode()); // no interaction in edit mode

		// Both zoom support and the built-in zoom controls follow canScale, overriding the
		// zoom-off default set in CustomWebView.
		webView.getSettings().setSupportZoom(layoutElementDescription.canScale());
		webView.getSettings().setBuiltInZoomControls(layoutElementDescription.canScale());

		webView.setBackgroundColor(layoutElementDescription.isBackgroundTransparent() ? Color.TRANSPARENT
				: layoutElementDescription.getBackgroundColor());
	}

	@SuppressLint("NewApi")
	public void isAnimationAllowed() {

		// FileSource
		FileSource fileSource = layoutElementDescription.getFileSource();
		resolveIndexFile(fileSource);
		applyQuizzConnection(fileSource);

		String url = fileSource.getAbsoluteFilePath();

		if (fileSource.getType() == Constants.FileSourceType.File || fileSource.getType() == Constants.FileSourceType.Folder) {
			url = "file://" + url;
		}

		// Get the start page URL.
		if ((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt"))
				&& fileSource.getType() == Constants.FileSourceType.URL) {
			url = "https://docs.google.com/viewer?embedded=true&url=" + url;
		}

		// Set so that onPageFinished runs the fade-in once for this load.
		fadeInPending = true;

		// Start the WebView.
		webView.loadUrl(url);
		// The page stays hidden behind the spinner until onPageFinished makes it visible.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	// Accessible ---------------------------------------------------------
	@Override
	public void onLoadContent() {
		// Only Loading is set here. Loaded comes from onPageFinished once the page has actually
		// loaded.
		setLoadContentState(Status.LoadState.Loading);

		if (layoutElementDescription.isAlternativeImageEnabled()) {
			alternateImage.setLayoutElementDescription(layoutElementDescription.getAlternateImageDescription());
			alternateImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			alternateImage.loadContent();
		}

		// add the WebView to the view hierarchy
		if (layoutElementDescription.hasRequestedPreload()) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					createWebView();
					addJavascriptInterfaces();
					initFields();

					// The load itself is deferred to onLayout so the page first renders at the
					// element's real size.
					loadPending = true;
				}
			});
		}
	}

	private boolean loadPending = false;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Both width and height must be positive. A layout pass with a zero dimension leaves
		// loadPending set for the next pass.
		if (loadPending && webView != null && right - left > 0 && bottom - top > 0) {
			isAnimationAllowed();
			loadPending = false;
		}
	}

	@Override
	public void onDisplayContent() {
	}

	@Override
	public void onStartContent() {
		// Cleared before building, so the first onPageFinished is allowed to run the fade-in.
		paused.set(false);
		// Skipped when preloading has already built the view. In that case only the paused flag
		// changes.
		if (webView == null) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					createWebView();
					addJavascriptInterfaces();
					initFields();

					loadPending = true;
					webView.onResume();

				}
			});
		}
	}

	@Override
	public void onPauseContent() {
		if (webView != null) {
			try
			{
				// Pauses the WebView. A NullPointerException raised by the pause is logged instead
				// of being thrown.
				webView.onPause();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUnloadContent() {
	}

	@Override
	public void onReleaseContent() {
		// Tears down the view first, then frees the snapshot bitmap and stops the quiz server if
		// one was started.
		destroyWebView();

		if (snapshot != null) {
			snapshot.recycle();
		}

		if(webServer != null) {
			NanoHTTPD.ServerRunner.stopInstance(webServer);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// As written, showing this element pauses its WebView, and onHide below resumes it.
		onPauseContent();
	}

	@Override
	public void onHide() {
		super.onHide();
		if (webView != null) {
			try
			{
				webView.onResume();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * show the cover in the given layout element
	 */
	protected void showCover() {
		// Detaches the WebView from whatever parent holds it and shows the cover in its place. The
		// parent check keeps a second addView from throwing.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		if (alternateImage.getParent() != this) {
			addView(alternateImage);
		}
	}

	/**
	 * Registered under the name WebViewJsInterface, which the script built by getDictValue calls
	 * back into.
	 */
	public class WebViewJavascriptInterface {
		WebViewJavascriptInterface() {
		}

		@JavascriptInterface
		public void JsActionToAndroid(String xml) {
			executeAveActionFromJavascript(xml);
		}

		@JavascriptInterface
		public void passDictValue(final String requestId, final String value) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Integer id = Integer.valueOf(requestId);
					DictRequestListener listener = null;
					synchronized (dictListeners) {
						listener = dictListeners.get(id);
					}
					if(listener != null)
						listener.onValueRetreived(value);

					synchronized (dictListeners) {
						dictListeners.remove(id);
					}
				}
			};
			handler2.post(r);
		}
	}

	/**
	 * Registered under the name WebViewOptionsInterface so a page can tune how this element
	 * behaves.
	 */
	protected class WebViewOptionsJavascriptInterface {
		WebViewOptionsJavascriptInterface() {
		}

		@JavascriptInterface
		public void setScaleFeatureEnabled(final boolean enabled) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					scaleEnabled = enabled;
					webView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					webView.requestLayout();
				}
			};
			handler2.post(r);
		}

		@JavascriptInterface
		public void setScrollBarEnabled(final boolean enabled) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					webView.setVerticalScrollBarEnabled(enabled);
					webView.setHorizontalScrollBarEnabled(enabled);
				}
			};
			handler2.post(r);
		}
	}

	@Override
	public EventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

	// ////////////////////
	// JUST SNAPSHOT
	// ////////////////////

	private boolean animationFinished;

	/**
	 * Does nothing while a swap is still in progress or before the first fade-in has ended.
	 * rendering stays true until showWebViewTask clears it, so the rapid calls of one zoom make
	 * only one snapshot.
	 */
	public void renderSnapshot() {
		if (rendering || !animationFinished) return;

		rendering = true;

		try {
			// The previous snapshot is passed in, and an OutOfMemoryError while rendering is
			// logged and leaves the cover unchanged.
			snapshot = renderToBitmapDefault(snapshot);
		
			alternateImage.setImageBitmap(snapshot);
			updateCoverVisibility();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the cover visible over the page in four cases: if it is detached, it is added as
	 * visible; if it is attached but invisible, it animates in; if it is missing, it is rebuilt
	 * and added; if it and the page are both visible, its animation is restarted. Each case hides
	 * the WebView.
	 */
	public void updateCoverVisibility() {
		if (alternateImage != null && alternateImage.getParent() == null) {
			alternateImage.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			addView(alternateImage);

		} else if (alternateImage != null && alternateImage.getParent() != null
				&& alternateImage.getVisibility() == View.INVISIBLE) {
			alternateImage.setVisibilityWithAnimation(View.VISIBLE, 0);
			webView.setVisibility(View.INVISIBLE);

		} else if (alternateImage == null) {
			initViews();
			addView(alternateImage);
			webView.setVisibility(View.INVISIBLE);

		} else if (alternateImage != null && alternateImage.getParent() != null
				&& alternateImage.getVisibility() == View.VISIBLE && webView.getVisibility() == View.VISIBLE) {

			alternateImage.clearAnimationState();
			alternateImage.setVisibility(View.INVISIBLE);
			alternateImage.setVisibilityWithAnimation(View.VISIBLE, 0);
			webView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected long computeMemorySize() {
		// A fixed 1 MiB estimate, whatever page is loaded.
		return 1024 * 1024;
	}

	// ////////////////////
	//
	//
	// ////////////////////

	private void resolveIndexFile(FileSource fileSource) {

		// A source that points at a folder is redirected to its index.html when that file exists.
		// Both paths gain a trailing slash, so the relative path pages/quiz becomes
		// pages/quiz/index.html. A file, or a folder without an index.html, is left unchanged.
		File f = new File(fileSource.getAbsoluteFilePath());
		if (f.isDirectory()) {
			String absFile = fileSource.getAbsoluteFilePath(), relFile = fileSource.getRelativePath();
			if (!absFile.endsWith("/"))
				absFile += "/";
			if (!relFile.endsWith("/"))
				relFile += "/";
			if (new File(absFile + "index.html").exists()) {
				absFile += "index.html";
				relFile += "index.html";
				fileSource.setRelativePath(relFile);
				fileSource.setAbsoluteFilePath(absFile);
			}
		}
	}

	protected void addJavascriptInterfaces() {
		// Add the JavaScript interfaces for calling Android from the page
		webView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJsInterface");
		webView.addJavascriptInterface(new WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");

		webView.addJavascriptInterface(scrollResult, "afdp_android_touch");

	}

	/**
	 * Runs on the UI thread through the context, which must therefore be an Activity. Nothing is
	 * sent while the WebView is missing or detached.
	 */
	public void launchAveGenActionInJavascript(final String actionXml) {
		if (EngineConfig.debugEnabled)
			android.util.Log.d("WebView", "launchAveGenActionInJavascript: " + actionXml);

		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null && webView.getParent() != null) {
					// The XML is placed inside a double-quoted script string, which is why
					// executeAction turns double quotes into single quotes and onScoreSaved
					// already uses single quotes.
					ViewUtils.evaluateJavascript(webView, "afdp.callInAction(\"" + actionXml + "\");");
				}
			}
		});
	}

	public void executeAveActionFromJavascript(final String actionXml) {
		if (EngineConfig.debugEnabled)
			android.util.Log.d("WebView", "executeAveActionFromJavascript: " + actionXml);

		// Parsing runs as an AveActionTask posted to handler2, and this element receives its
		// result through onActionExecuted, which leads to executeAction.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				AveActionTask task = new AveActionTask(actionXml);
				task.setActionResultListener(LEWebView.this);
				task.execute();
			}
		};
		handler2.post(r);
	}

	public void executeAction(final AveGenAction action) {

		// Reads the page's score first. A positive value starts a ScoreSaveTask, zero or a
		// negative value calls onScoreSaved straight away, and a non-numeric value is only logged.
		// For example, 12 is saved and 0 only notifies the page.
		if (action.getActionName().equals("saveScore")) {
			getDictValue("score", false, new DictRequestListener() {
				@Override
				public void onValueRetreived(String value) {
					try
					{
						long score = Long.valueOf(value);
						if(score > 0)
							new ScoreSaveTask(getContext(), action.getContentId(), LEWebView.this, score).start();
						else
							onScoreSaved();

					}
					catch (NumberFormatException e) {
						android.util.Log.e("SaveScore", "Incompatible score value, expected a long, got " + value);
						e.printStackTrace();
					}
				}
			});
		} else if (action.getActionName().equals("webAction") && action.getActionKey() != null) {

			// Each non-null description stored under the action key is dispatched in list order,
			// and an unknown or empty key dispatches nothing.
			List<AveActionDescription> desc = layoutElementDescription.getAveActionsList(action.getActionKey());
			if (desc != null && !desc.isEmpty()) {
				for (AveActionDescription item : desc) {
					if(item != null && item instanceof com.ralvavan.dp.reader.model.actions.AveActionDescription)
					dispatchAction((AveActionDescription) item);
				}
			}
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					String xml = action.getActionXml();
					// Flattens the XML so it fits a single-line script string. For example,
					// name="x" becomes name='x', and newlines and tabs are dropped.
					xml = xml.replace("\"", "'").replace("\n", "").replace("\t", "");

					launchAveGenActionInJavascript(xml);
				}
			};
			handler2.post(r);
		}
	}

	// Implements ActionResultListener<T> ////////////////////
	@Override
	public void onActionExecuted(View source, final AveGenAction action) {
		executeAction(action);
	}

	@Override
	public void onActionCompleted(AveGenAction action, List<AveActionDescription> descriptions) {
		// NOP
	}

	@SuppressLint("UseSparseArrays")
	public void getDictValue(final String key, boolean jsonify, final DictRequestListener listener) {
		Integer counter;
		synchronized ( dictRequestCounter ) {
			counter = dictRequestCounter;
			dictRequestCounter++;
		}
		StringBuilder text = new StringBuilder();
		text.append("WebViewJsInterface.passDictValue(");
		text.append(counter);
		text.append(", ");
		if(jsonify)
			text.append("JSON.stringify(");

		text.append("afdp.afDict['");
		text.append(key);
		text.append("'])");
		if(jsonify)
			text.append(")");

		text.append(";");

		synchronized ( dictListeners ) {
			dictListeners.put(counter, listener);
		}

		ViewUtils.evaluateJavascript(webView, text.toString());
	}

	@Override
	public void onScoreSaved() {
		// Notify the page that the score has been saved
		launchAveGenActionInJavascript("<action targetId='self' name='didSaveScore' />");
	}

	// ////////////////////
	//
	//
	// ////////////////////

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);

		// Set only by the fade-in animation, so the snapshot machinery starts after the first
		// visible load.
		if (animation.equals(fadeIn)) {
			animationFinished = true;
		}
	}

	/**
	 * Hook called from onPageFinished before the scroll test script is injected and before the
	 * page is shown.
	 */
	protected void onPageLoaded(WebView view, String url) {
		// override in subclasses
	}

	/**
	 * Ends a snapshot swap. It restores the bounds size, which also undoes MATCH_PARENT from
	 * setScaleFeatureEnabled, shows the page, fades the cover out over 200 ms, and clears
	 * rendering so the next scale can take a new snapshot.
	 */
	private Runnable showWebViewTask = new Runnable() {
		@Override
		public void run() {
			if (webView != null) {
				webView.setLayoutParams(new FrameLayout.LayoutParams((int) bounds.size.width,
						(int) bounds.size.height));
				webView.setVisibility(View.VISIBLE);
				webView.requestLayout();
			}
			alternateImage.setVisibilityWithAnimation(View.INVISIBLE, 200);
			rendering = false;

		}
	};

	protected AlphaAnimation fadeIn;
	protected boolean fadeInPending;
	private boolean scaleEnabled;
	private boolean rendering;

	public class CustomWebView extends WebView {

		/**
		 * downPoint and lastPoint are in view coordinates. rawDownPoint is in screen coordinates,
		 * because the event well is given screen positions.
		 */
		protected PointF downPoint = new PointF(), lastPoint = new PointF(), rawDownPoint = new PointF();
		protected Paint paint = new Paint();

		public CustomWebView(Context context) {
			super(context);

			// Remote debugging of page contents is only turned on in debug builds.
			if (EngineConfig.debugEnabled) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
			}

            // JavaScript is required for the bridge interfaces and the injected scroll test to
            // work.
            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On these versions, scripts in file URLs cannot read other files or other
                // origins, although file access itself is allowed above.
                getSettings().setAllowFileAccessFromFileURLs(false);
                getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            getSettings().setDisplayZoomControls(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            // Starts at 100 percent and without zoom. initFields then enables zoom when the
            // description allows it.
            setInitialScale(100);
            
            getSettings().setSupportZoom(false);
            getSettings().setAppCacheEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
		}

		/**
		 * Maps a touch to a fraction of the zoomed content, so zones are relative. For example,
		 * scrollY 200, y 100, height 1000 and zoom 1 give 0.3. The first zone that strictly
		 * contains the point wins, and a point on a zone edge counts as outside.
		 */
		LEWebViewDescription.ScrollableZone.Dir getScrollDirection(float x, float y) {
			// Convert absolute coordinates to relative coordinates.
			x = (getScrollX() + x) / (webView.getWidth() * zoomScale);
			y = (getScrollY() + y) / (webView.getHeight() * zoomScale);
			for (LEWebViewDescription.ScrollableZone scrollableZone : layoutElementDescription.getScrollableZones())
				if (x > scrollableZone.x1 && x < scrollableZone.x2 && y > scrollableZone.y1 && y < scrollableZone.y2)
					return scrollableZone.dir;

			return LEWebViewDescription.ScrollableZone.Dir.NONE;
		}

		/**
		 * Resets the event well and replays a fresh ACTION_DOWN at the screen point where the
		 * finger first landed, using the original down time, so the event well starts its own
		 * gesture from there.
		 */
		void forwardTouchToEventWell(final MotionEvent event) {
			EventWellLayout.getInstance(getContext()).reset();
			MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN,
					rawDownPoint.x, rawDownPoint.y, event.getMetaState());
			EventWellLayout.getInstance(getContext()).onTouchEvent(ev);
			ev.recycle();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are refused outright when the description disables interaction.
			if (!layoutElementDescription.isUserInteractionEnable())
				return false;

			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downPoint.set(event.getX(), event.getY());
				rawDownPoint.set(event.getRawX(), event.getRawY());
				lastPoint.set(downPoint);
			}

			float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

			float dx = Math.abs(event.getX() - downPoint.x);
			float dy = Math.abs(event.getY() - downPoint.y);
			// A touch counts as a click while it stays within the touch slop on both axes. For
			// example, with slop 16, dx 10 and dy 5 is a click.
			boolean click = Math.max(dx, dy) < slop;

			if (layoutElementDescription == null)
				return super.onTouchEvent(event);

			// In Edit mode, only current EventWell receive event
			if (EventWellLayout.getInstance(getContext()).getEventWellListenerAt(event.getRawX(), event.getRawY()) != getEventWellListener()) {
				if (event.getActionMasked() != MotionEvent.ACTION_MOVE)
					return false;
			}

			// A scale-only element lets single-finger drags reach the WebView.
			if (!layoutElementDescription.canScroll()
					&& layoutElementDescription.canScale()
					&& event.getPointerCount() == 1 && !click) {

				return super.onTouchEvent(event);
			} else if (!layoutElementDescription.canScale() && event.getActionMasked() == MotionEvent.ACTION_MOVE
					&& event.getPointerCount() > 1 && !click) {
				forwardTouchToEventWell(event);
				return false;
			} else if (!layoutElementDescription.canScroll() && event.getActionMasked() == MotionEvent.ACTION_MOVE
					&& event.getPointerCount() == 1 && !click) {
				forwardTouchToEventWell(event);
				return false;
			} else if (layoutElementDescription.getScrollableZones().size() > 0
					&& event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !click) {

				LEWebViewDescription.ScrollableZone.Dir dir = getScrollDirection(event.getX(), event.getY());
				switch (dir) {
				case NONE:
					forwardTouchToEventWell(event);
					return false;
				case VERTICAL:
					if (dx - dy > slop) {
						forwardTouchToEventWell(event);
						return false;
					}
					break;
				case HORIZONTAL:
					if (dy - dx > slop) {
						forwardTouchToEventWell(event);
						return false;
					}
					break;
				default:
					break;
				}

				// The delta is taken from the previous move and only along the zone's axis. A BOTH
				// zone yields 0 and 0, which testScroll accepts without asking the page.
				float scrollX = dir == LEWebViewDescription.ScrollableZone.Dir.HORIZONTAL ? lastPoint.x
						- event.getX() : 0;
				float scrollY = dir == LEWebViewDescription.ScrollableZone.Dir.VERTICAL ? lastPoint.y - event.getY()
						: 0;

				if (dir == LEWebViewDescription.ScrollableZone.Dir.HORIZONTAL
						|| dir == LEWebViewDescription.ScrollableZone.Dir.VERTICAL) {
					// Asks the page whether the element under the touch can still scroll that way.
					// If it cannot, the gesture passes to the event well.
					if (!LEWebView.this.testScroll(getScrollX() + downPoint.x * zoomScale, getScrollY() + downPoint.y
							* zoomScale, scrollX, scrollY)) {
						forwardTouchToEventWell(event);
						return false;
					}
				}
				lastPoint.set(event.getX(), event.getY());
			}

			return super.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Debug overlay: flags, size and each scrollable zone tinted by direction, or the
			// whole view tinted when there are no zones.
			if (EngineConfig.debugEnabled) {

				paint.setColor(Color.GREEN);
				canvas.drawText("canScroll: " + layoutElementDescription.canScroll(), 0, 24, paint);
				canvas.drawText("canScale: " + layoutElementDescription.canScale(), 0, 36, paint);
				canvas.drawText("Dim: " + getWidth() + " " + getHeight(), 0, 48, paint);

				if (layoutElementDescription.getScrollableZones().size() > 0) {
					for (LEWebViewDescription.ScrollableZone scrollableZone : layoutElementDescription
							.getScrollableZones()) {
						// The relative zone bounds are scaled by view size, zoom and view scale,
						// so the overlay lines up with what getScrollDirection tests.
						float x1 = scrollableZone.x1 * getWidth() * zoomScale * getScaleX();
						float x2 = scrollableZone.x2 * getWidth() * zoomScale * getScaleX();
						float y1 = scrollableZone.y1 * getHeight() * zoomScale * getScaleY();
						float y2 = scrollableZone.y2 * getHeight() * zoomScale * getScaleY();

						switch (scrollableZone.dir) {
						case NONE:
							paint.setColor(0x33FF0000);
							break;
						case VERTICAL:
						case HORIZONTAL:
							paint.setColor(0x330000FF);
							break;
						case BOTH:
							paint.setColor(0x3300FF00);
							break;
						default:
							break;
						}
						canvas.drawRect(x1, y1, x2, y2, paint);

						paint.setColor(0x33000000);
						canvas.drawLine(x1, y1, x2, y1, paint);
						canvas.drawLine(x2 - 1, y1, x2 - 1, y2, paint);
						canvas.drawLine(x2, y2 - 1, x1, y2 - 1, paint);
						canvas.drawLine(x1, y2, x1, y1, paint);
						canvas.drawLine(x1, y1, x2, y2, paint);
						canvas.drawLine(x2, y1, x1, y2, paint);

						paint.setColor(Color.GREEN);
						canvas.drawText(scrollableZone.dir.toString(), x1, y1 + 15, paint);
					}
				} else {
					paint.setColor(0x66FF0000);
					canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
					canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
					canvas.drawLine(getWidth(), 0, 0, getHeight(), paint);
				}
			}
		}
	}

	public class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Prevent the WebView from redirecting to the Android internal URL
			// if the link is clicked in the WebView; a link to another site, which would reach
			// the page's JavaScript interfaces here, opens in the browser

			if (url.startsWith("http") && String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
				view.loadUrl(url);
			} else if (url.startsWith("http")) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (url.startsWith("tel:")) {
				view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			if (EngineConfig.debugEnabled)
				android.util.Log.d("WebView", "SSL Error: " + error.toString());
			// Any SSL error cancels the load, which onReceivedError then turns into showing the
			// cover.
			handler.cancel();
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			// Used by getScrollDirection, testScroll and the debug overlay. The invalidate redraws
			// that overlay at the new zoom.
			zoomScale = newScale;
			webView.invalidate();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			onPageLoaded(view, url);
			// Injected on every load, since a new page does not keep functions defined on the
			// previous one.
			injectScrollTestScript();

			webView.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.GONE);

			// The fade-in plays at most once per load, and only after onStartContent has cleared
			// paused.
			if (fadeInPending && !paused.get()) {
				webView.startAnimation(fadeIn);
				fadeInPending = false;
			}

			setLoadContentState(Status.LoadState.Loaded);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			android.util.Log.d("WebView", "onReceivedError " + description);
			// Any load error swaps the page for the cover image.
			showCover();
		}

	}

	/**
	 * Defines the page-side scroll test. Starting at the element under the touch point, it walks
	 * up through the ancestors, compares each one's scroll offset with its maximum in the
	 * requested direction, and reports the outcome through afdp_android_touch.cb.
	 */
	private void injectScrollTestScript() {
		String script = "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {var el = document.elementFromPoint(touch_x, touch_y);var result;while(el && !(el instanceof Document)) {result = false;var scrollX = el.scrollLeft;var scrollY = el.scrollTop;var maxScrollX = (el.scrollWidth - el.clientWidth);var maxScrollY = (el.scrollHeight - el.clientHeight);if(dir_x > 0) result = scrollX < 0;else if(dir_x < 0) result = (scrollX + dir_x) > maxScrollX;else if(dir_y < 0) result = scrollY > 0;else if(dir_y > 0) result = (scrollY + dir_y) < maxScrollY;if(result) {el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);if(el.scrollLeft != 0 || el.scrollTop != 0) {el.scrollLeft = scrollX;el.scrollTop = scrollY;break;}}el = el.parentNode;}afdp_android_touch.cb(result);return result;};";
		ViewUtils.evaluateJavascript(webView, script);
	}

	/**
	 * Called from the JavaScript bridge thread. It stores the answer and releases the lock that
	 * testScroll waits on.
	 */
	private class ScrollTestResult {
		public boolean result;

		@JavascriptInterface
		public void cb(boolean result) {
			this.result = result;
			scrollLock.unlock();
		}
	}

	private ScrollTestResult scrollResult = new ScrollTestResult();
	private LEDraw.DrawLock scrollLock = new LEDraw.DrawLock(false);

	/**
	 * Movement under one pixel on both axes returns true without asking the page. Otherwise the
	 * test script is evaluated and the result is read after waiting up to 20 ms, so a late answer
	 * leaves whatever value the previous callback stored. Coordinates are truncated to integers.
	 */
	boolean testScroll(float touchX, float touchY, float dx, float dy) {
		boolean result = true;
		if (Math.abs(dx) < 1 && Math.abs(dy) < 1)
			return result;

		scrollLock.lock();
		String command = "afdp_android_scroll_test(" + (int) touchX + "," + (int) touchY + "," + (int) dx + ","
				+ (int) dy + ");";
		ViewUtils.evaluateJavascript(webView, command);
		try {
			scrollLock.tryLock(20, TimeUnit.MILLISECONDS);
			result = scrollResult.result;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			scrollLock.unlock();
		}

		return result;
	}

	private void applyQuizzConnection(FileSource fileSource) {
		String absoluteFilePath = fileSource.getAbsoluteFilePath();
		// Only applies to quiz2 content whose path names an existing index.html. The connection
		// parameters are then appended to the stored absolute path.
		if ("com.ralvavan.quizz2".equals(layoutElementDescription.getTypeID())
				&& absoluteFilePath.contains("index.html") && new File(absoluteFilePath).exists()) {

			QuizzConnectionData quizzConnectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
			fileSource.setAbsoluteFilePath(absoluteFilePath + quizzConnectionData.getQuizzConnectionParams());

			// At most one server is started per element, and only when the reader settings supply
			// a controller listener. The server is configured with the connection's endpoint and
			// credentials before it is run.
			if(webServer == null && getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
				webServer = new QuizzWebServer(getContext());
				webServer.setWebServerControllerListener(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());

				webServer.setEndPoint(quizzConnectionData.getEndPoint());
				webServer.setUserName(quizzConnectionData.getUserName());
				webServer.setPassword(quizzConnectionData.getPassword());

				NanoHTTPD.ServerRunner.run(webServer);
			}
		}
	}

}
