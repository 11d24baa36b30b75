package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.ActionRunner;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewHelper;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * Element in charge of the text display. The text content is rendered as HTML
 * inside a webview.
 */
@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements ActionResultListener<Map<String, String>> {

	/**
	 * Set nowhere in the shown code, so it stays false unless a subclass or caller writes it.
	 */
	protected boolean contentLoaded = false;

	private WebViewTouch webView = null;

	/**
	 * Built per instance with this element, and handed to the webview in createWebView so touches
	 * are routed back through it.
	 */
	protected LETextEventListener eventWellListener = new LETextEventListener(this);

    private double screenScale = 1.0;
    
    /**
     * Both loadTextContent and the setText action runner are posted here, so they run after the
     * current lifecycle callback returns.
     */
    protected Handler textHandler = SafeHandler.getInstance().createHandler();


	public LEText(Context context) {
		super(context);
		setTransparentBackground();
	}

	public void setTransparentBackground() {

		setBackgroundColor(0x00000000);
    }

    /**
     * Create the webview
     */
    public void createWebView() {
        // Inflated with a null parent, so the layout params are set by hand below and the view is
        // attached only by addView at the end.
        webView = (WebViewTouch) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(EngineResources.LayoutResources.afdpreaderengine_webview, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(params);
        webView.setLayoutElementEventWellRef(eventWellListener);

        WebViewHelper.configure(webView);

        // Disable zoom
        webView.getSettings().setSupportZoom(false);
        // An initial scale of 1 together with the viewport meta tag from buildHtml makes the page
        // lay out at the scaled width.
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so HTTPS content with a bad certificate
                // is never shown.
                handler.cancel();
            }

            /*
             * If the page has finished loading
             * @param view{WebView} the webview containing the source
             * @param url{String} the URL
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Made visible only when the page has loaded, so the webview stays as it was until
                // the first page finishes.
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            /*
             * If an error occurred while loading
             * @param view{WebView} the webview containing the source
             * @param errorCode{int} the errorCode
             * @param description{String} the description
             * @param failingUrl{String} the failing URL
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient());

        // scroll bars are drawn as an overlay outside the padding
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Software layers exist from API 11; older devices keep the default drawing path.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addView(webView);
    }

    @Override
    public void onLoadContent() {
        // Reports Loaded at once, because the HTML is built and loaded later in onStartContent.
        setLoadContentState(Status.LoadState.Loaded);
    }

    /*
     * Called when the elements starts to be displayed
     */
    @Override
    public void onDisplayContent() {

    }

    /*
     * Creates the webview and posts the content loading
     */
    @Override
    public void onStartContent() {
        // Order matters: the webview must exist before applyInteractionSettings touches it, and
        // loading is posted so it runs after start returns.
        createWebView();
        applyInteractionSettings();
        textHandler.post(new Runnable(){

            @Override
            public void run() {
                loadTextContent();
            }
        });
    }

    @Override
    public void onPauseContent() {
    }

    /**
     * Unload the content (leaving the page)
     */
    @Override
    public void onUnloadContent() {
        // Releases the webview on unload; a later onStartContent builds a new one.
        initFields();
    }

    @Override
    public void onReleaseContent() {

    }

    /**
     * Apply the interactions for the element
     */
    protected void applyInteractionSettings() {
        // When interaction is off, gestures on the webview are disabled.
        if (!layoutElementDescription.isUserInteractionEnable()) {
            webView.setGestureEnable(false);
        }
        else {
            webView.setGestureEnable(true);
        }

        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setBackgroundColor(layoutElementDescription.getBackgroundColor());
    }

    /**
     * Load the content inside the webview
     */
    protected void loadTextContent() {
        // Without a styled HTML template nothing is loaded and the webview stays attached but
        // empty; once unloaded there is no webview to load.
        if (layoutElementDescription.getHTMLContentWithStyle() != null && webView != null) {

            String replacedHtml = buildHtml(layoutElementDescription.getContentText());
            // An empty raw content drops the webview and paints the background color on the
            // element itself instead.
            if (!TextUtils.isEmpty(layoutElementDescription.getBrutContent())) {
                webView.loadDataWithBaseURL(null, replacedHtml, "text/html", "UTF-8", null);
            }
            else {
                removeView(webView);
                setBackgroundColor(layoutElementDescription.getBackgroundColor());
            }
        }
    }

    /**
     * Stop and release the webview
     */
	protected void initFields() {
		// Any failure while tearing down the webview is only logged, so unloading always
		// completes.
		try {

            // Null before the first onStartContent and after an unload; unloading then does nothing.
            if (webView != null) {

                webView.stopLoading();
                removeView(webView);
                webView.destroy();
                webView = null;

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Reattaches the webview if loadTextContent removed it for empty content, so a later setText
	 * still shows.
	 */
	public void loadHtml(String contentText) {

		String replacedHtml = buildHtml(contentText);
        if (webView.getParent() == null) {
            addView(webView);
        }
        
        webView.loadDataWithBaseURL(null, replacedHtml, "text/html", "UTF-8", null);

	}
	
	public String buildHtml(String contentText){
	    
	    // Refreshed on every call so the page size follows the current fit scale of the container.
	    screenScale = getLayoutContainerParent().getScreenFitScale();
        // Converts on-screen bounds to page pixels; for example, a width of 600 with parentScale
        // 1.5 and screenScale 2.0 gives 200.
        int scaledWidth = (int) (bounds.size.width / parentScale / screenScale);
        int scaledHeight = (int) (bounds.size.height / parentScale / screenScale);
        String scaledBounds = "width:" + scaledWidth + "px;height:" + scaledHeight
                + "px;margin-left:2px;margin-top:0px;margin-right:12px;margin-bottom:2px;";
        String viewPort = "<meta name=\"viewport\" content=\"width=" + scaledWidth + "\" />";
	    
		// Fills the three markers in the template; a marker missing from the template leaves that
		// value out.
		String replacedHtml = layoutElementDescription.getHTMLContentWithStyle()
                .replace("--afdpaddviewport--", viewPort)
                .replace("--afdpbodystyle--", scaledBounds)
                .replace("--afdpbodytext--", contentText);
		
		return replacedHtml;
	}
	
	@Override
    public EventWellListener<?> getEventWellListener() {
        // Returns null even though eventWellListener exists; that listener is reached only through
        // the webview.
        return null;
    }
	

    @Override
    protected long computeMemorySize() {
        return 0L;
    }

    @Override
    public void onGenAction(View sender, AveGenAction action) {
        handleAction(action);
        
    }
    
    
    public void handleAction(AveGenAction action) {
        // Only the setText action is handled; any other action name is ignored.
        if (action.getActionName().equals("setText")) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ActionRunner runner = new ActionRunner(action);
                    // The result comes back through onActionResult, which loads the returned text.
                    runner.setResultListener(LEText.this);
                    runner.execute();
                }
            };
            
            textHandler.post(runnable);

        }
    }
	
	@Override
	public void onActionResult(AveGenAction action, List<Map<String, String>> args) {
		// Only the first result map is read, and only its text entry; an empty list, map or
		// missing text changes nothing, as does a result that comes once the element is unloaded.
		if (action.getActionName().equals("setText") && args != null && args.size() > 0 && webView != null) {
			Map<String, String> argument = args.get(0);
			if (argument != null && argument.size() > 0 && argument.get("text") != null) {
				
				String text = argument.get("text");
				loadHtml(text);
				
			}
		}
	}
}
