/*
 * Controls which reader bars are attached to the parent FrameLayout. These are the menu bar, a
 * bottom container holding a resource-progress indicator and the browse bar, the search, toc and
 * foo sliding views, the guided-navigation and detector bars, and the bookmark bar. A BarState
 * holds one boolean per bar. Requests such as showBars, setTocVisibility or guided-navigation
 * callbacks go to the current state, which may flip its own flags or call transitionTo, and
 * applyStateToBars then adds or removes views to match the flags. Four state instances are created
 * once and reused, and a Handler message 0, posted three seconds ahead, drives auto-hide.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.menubar.BookmarkBar;
import com.ralvavan.dp.reader.glasspane.OnFooRequest;
import com.ralvavan.dp.reader.glasspane.OnSearchRequest;
import com.ralvavan.dp.reader.glasspane.OnTocRequest;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.FooBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.SearchBarOld;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.SlidingView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Includes a state machine which helps maintain consistency of bars' visibility.
 */
@SuppressLint("HandlerLeak")
public class ReaderBarsController implements GuidedNavigationController.BarStateListener,
        GuidedNavigationController.BarsLayoutListener,
        OnFooRequest, OnSearchRequest, OnTocRequest, ReflowButtonMenuBar.ReflowButtonListener {


    // Common bar references:
    private MenuBar menuBar;
    /**
     * Created only when the best layout has a browse bar description that is not a
     * StackBarDescription; otherwise it stays null, and most uses check for null or hasBrowseBar
     * first.
     */
    private BrowseBar      browseBar;
    /**
     * Stays null unless the document's table of contents exists and has at least one child.
     */
    private TocBarOld      tocBar;
    /**
     * Package-private; created only when the document has a search index database, as an anonymous
     * subclass whose slide events write back into the current state.
     */
    SearchBarOld    searchBar;
    /**
     * Created unconditionally in initViews; setFooVisibility loads URIs into its internal view.
     */
    private FooBarOld      fooBar;
    /**
     * Vertical layout holding the progress container above the browse bar; it is attached to and
     * detached from parentFrame as a single unit.
     */
    private RemoveableLinearLayout bottomContainer;
    /**
     * Visible only while the document status reports resources as unavailable; two property
     * listeners keep it in step.
     */
    private LinearLayout           progressContainer;
    private ProgressBar            progressBar;
    private TextView               progressText;
    private RMNavigationBar rmNavigationBar;
    /**
     * Computed once in initViews from the document's best layout and not changed afterwards.
     */
    private boolean hasBrowseBar;

    // Optional bar references
    private BookmarkBar    bookmarkBar;
    /**
     * Created unconditionally in initViews, with the same 55dp bottom-anchored layout params
     * object as the navigation bar.
     */
    private RMDetectorBar rmDetectorBar;

    // State-machine components and state methods:
    private BarState state;
    /**
     * Single instances shared for the controller's lifetime, built in field initializers before
     * the constructor body runs. Their flags are mutable, so a flag written on one (for example
     * tocEnabled by a sliding-view callback) stays on that instance when the machine leaves it and
     * later returns.
     */
    final BarState defaultState   = new HiddenBarState(this);
    final BarState autoHideState  = new VisibleBarState(this);
    final BarState browseState    = new BrowseBarState(this);
    final BarState guidedState    = new GuidedNavBarState(this);


    /**
     * Interface to get the visibility condition of bars, it is set by the client.
     */
    public interface BarVisibilityCondition {
        /**
         * Resolves the visibility of the bars.
         *
         * @return true if bars must be displayed with autoHide
         */
        boolean isAutoHideEnabled();
    }

    /**
     * Read by handleMessage without a null check whenever a browse bar exists, so it must be set
     * through setVisibilityCondition before the first auto-hide message is handled.
     */
    private BarVisibilityCondition visibilityCondition;

    // Common components of the UI:
    private ReaderActivity readerActivity;
    private FrameLayout    parentFrame;
    private AVEDocument    document;

    /**
     * Handler hiding the bars if auto hide is enabled, otherwise scheduling the next check.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is used. scheduleAutoHide and menu-bar touches post it with a 3000 ms
            // delay, each calling removeMessages(0) first, so at most one is pending. The
            // no-argument Handler runs it on the Looper of the thread that built the controller.
            switch (msg.what) {
                case 0:
                    // Without a browse bar the message does nothing and is not re-posted, so this
                    // check does not hide the bars in that layout.
                    if (browseBar != null) {
                        // The browse bar's listener is told the current display state before the
                        // hide-or-wait decision, whichever way it goes.
                        browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
                        // When the condition returns false, the check is re-armed, so it repeats
                        // every three seconds until the condition allows hiding or cancelAutoHide
                        // removes it.
                        if (visibilityCondition.isAutoHideEnabled()) {
                            hideBarsAndPopup();
                        } else {
                            scheduleAutoHide();
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Both view getters required by GuidedNavigationController return bars that initViews always
     * creates, so they are non-null after construction.
     */
    @Override
    public View getRMDetectorBar() {
        return getDetectorBar();
    }

    @Override
    public View getRMNavigationBar() {
        return getNavigationBar();
    }

    public ReaderBarsController(ReaderActivity readerActivity,
                                FrameLayout parentFrame, AVEDocument doc) {
        this.readerActivity = readerActivity;
        this.parentFrame = parentFrame;
        this.document = doc;

        // Views must exist before setState, because applyStateToBars dereferences menuBar,
        // rmDetectorBar and the others. With the hidden state all flags are false, but menuBar is
        // non-null, so this first apply already arms the three-second auto-hide timer. It also
        // attaches the bottom container when the browse bar description is always visible.
        initViews();
        setState(defaultState);

        // The controller answers toc, search and foo requests.
        DispatchListenersManager.getInstance().addListener(OnTocRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnSearchRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnFooRequest.class, this);
    }

    /**
     * Picks the menu layout from device type, vertical-layout availability and item count. A phone
     * with isAvailableVLayout true and 5 items gives PHONE_DROPDOWN, the same phone with 4 items
     * gives PHONE_LAYOUT, and a non-phone gives DEFAULT_LAYOUT whatever the count.
     */
    private MenuBar.MenuLayout chooseMenuLayout(int nbItems) {
        MenuBar.MenuLayout menuLayout = MenuBar.MenuLayout.DEFAULT_LAYOUT;
        if (DeviceUtils.getDeviceType(readerActivity) == DeviceUtils.DeviceType.PHONE) {
            menuLayout = MenuBar.MenuLayout.PHONE_LAYOUT;
            if (document.isAvailableVLayout()) {
                if (nbItems > 4) {
                    menuLayout = MenuBar.MenuLayout.PHONE_DROPDOWN;
                }
            }
        }

        return menuLayout;
    }

    @Override
    public void setNavigationBarListener(RMNavigationBar.NavigationBarListener listener) {
        // The listener is attached only when guided navigation is activated in the reader
        // settings; otherwise the call has no effect.
        if(document.getReaderSettings().isGuidedNavigationActivated()) {
            rmNavigationBar.setOnRMNavigationBarListener(listener);
        }
    }

    @Override
    public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener) {
        if(document.getReaderSettings().isGuidedNavigationActivated()) {
            rmDetectorBar.setOnRMDetectorBarListener(listener);
        }
    }

    /**
     * Builds every bar and container and registers two property listeners on the document status.
     * It reads the document's layout, menu bar, search index and toc, so the document must be
     * fully loaded when the controller is constructed.
     */
    @SuppressLint("NewApi")
    protected void initViews() {
        // The best layout is queried twice; a browse bar described by a StackBarDescription is
        // excluded, so such a layout gets no BrowseBar here.
        hasBrowseBar = document.getBestLayout(readerActivity).getBrowseBar() != null &&
                ! (document.getBestLayout(readerActivity).getBrowseBar() instanceof StackBarDescription);

        /** Define layout params */
        FrameLayout.LayoutParams rmLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(readerActivity, 55));
        rmLayoutParams.gravity = Gravity.BOTTOM;

        FrameLayout.LayoutParams bottomContainerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        /** Create all view and layout's components */
        bottomContainer = new RemoveableLinearLayout(readerActivity);
        bottomContainer.setLayoutParams(bottomContainerParams);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);

        // Progress Container
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(0, 0, 10, 10);

        // The progress bar is 80dp wide and 8dp high, centred within the horizontal progress
        // container.
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(readerActivity, 80), Pixels.convertDipsToPixels(readerActivity, 8));
        progressBarLayoutParams.gravity = Gravity.CENTER;

        // Progress Container
        progressContainer = new LinearLayout(readerActivity);

        // These pixel margins mutate the params object before it is handed to progressBar, so they
        // take effect.
        progressBarLayoutParams.setMargins(15, 7, 5, 7);
        progressContainer.setBackgroundResource(AppResources.drawable.afdpreader_background_progress_bar);

        progressContainer.setLayoutParams(layoutParams);
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);

        // progress bar
        progressBar  = new ProgressBar(readerActivity, null, android.R.attr.progressBarStyleHorizontal);
        // Max 100 lets the percentage from the progress event be used directly: a value of 42
        // shows "42%" and fills 42 of 100.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(readerActivity.getResources().getDrawable(AppResources.drawable.afdpreader_progressbar));
        progressBar.setLayoutParams(progressBarLayoutParams);

        //Progress Text
        LinearLayout.LayoutParams imageTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressText = new TextView(readerActivity);
        progressText.setLayoutParams(imageTextViewLayoutParams);
        progressText.setTypeface(null, Typeface.BOLD);
        progressText.setTextColor(Color.WHITE);

        // These margins and gravity mutate the params object already given to progressText, so
        // they still apply when the view is first laid out.
        imageTextViewLayoutParams.setMargins(15, 7, 15, 7);
        imageTextViewLayoutParams.gravity = Gravity.CENTER;

        // Visibility of the progress container according to resource availability
        progressContainer.setVisibility(document.getDocumentStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);

        /** Assemble all views */
        progressContainer.addView(progressBar);
        progressContainer.addView(progressText);

        // Casts the new value to Integer for both text and bar; for example 75 sets the text to
        // "75%" and the bar to 75.
        document.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESPROGRESS.toString(),
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        progressText.setText((Integer) evt.getNewValue() + "%");
                        progressBar.setProgress((Integer) evt.getNewValue());
                    }
                });

        // A true value hides the container and false shows it, mirroring the initial choice made
        // above.
        document.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESAVAILABLE.toString(),
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if( (Boolean) evt.getNewValue())
                            progressContainer.setVisibility(View.GONE);
                        else
                            progressContainer.setVisibility(View.VISIBLE);
                    }
                });

        // Added first, so in the vertical bottom container it sits above the browse bar that may
        // be added later.
        bottomContainer.addView(progressContainer, layoutParams);

        // Choose the menu layout
        MenuBar.MenuLayout menuLayout = chooseMenuLayout((document.getMenuBar() == null ? MenuBarDescription.getDefaultPDFMenubar(document) : document.getMenuBar()).getItems().size());

        // Create the menubar and its components
        menuBar = new MenuBar(readerActivity, menuLayout, document.getMenuBar() == null ? MenuBarDescription.getDefaultPDFMenubar(document) : document.getMenuBar(),
                readerActivity, readerActivity, document.isRightToLeftMode());
        // Registering a click listener makes the view clickable, so taps on the menu bar are
        // consumed instead of reaching views underneath.
        menuBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Every touch on the menu bar restarts the three-second auto-hide countdown, the same way
        // scheduleAutoHide does. Returning false leaves the touch to be handled normally.
        menuBar.setOnActivityListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                messageHandler.removeMessages(0);
                messageHandler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });
        menuBar.setLayoutParams(menuBar.createLayoutParams());


        FrameLayout.LayoutParams browseBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        browseBarLayoutParams.gravity = Gravity.BOTTOM;

        // The activity becomes the browse bar's listener; it receives the state-type notifications
        // sent from handleMessage and the visibility methods.
        if(hasBrowseBar) {
            browseBar = BrowseBar.createBrowseBarFromDescription(readerActivity,
                    document.getBestLayout(readerActivity).getBrowseBar(),
                    document.isRightToLeftMode());
            browseBar.setLayoutParams(browseBar.createLayoutParams());
            browseBar.setBrowseBarListener(readerActivity);

            bottomContainer.addView(browseBar);
        }

		/* Search Bar */
        if (document.hasSearchIndexDB()) {
            searchBar = new SearchBarOld(this.readerActivity, document, readerActivity) {
                {
                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    setPadding(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, 0);
                    setListener(new SlidingView.Listener() {
                        @Override
                        public void onSlidingViewStateChanged(boolean open) {
                            // The sliding view reports whether it is open, which is written into
                            // the current state's searchEnabled before re-applying the state.
                            state.searchEnabled = open;
                            applyStateToBars();
                        }
                    });
                }
            };
        }

        /* Toc Bar */
        if (document.getTocContent() != null && document.getTocContent().getChildren().size() > 0) {
            tocBar = new TocBarOld(readerActivity, document, readerActivity);
            tocBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // So that tocBar fills the screen when added to frameLayout.

            tocBar.setListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean open) {
                    // As with search, the current state's flag is written directly, bypassing
                    // showToc and hideToc and so their cancelAutoHide and scheduleAutoHide calls.
                    state.tocEnabled = open;
                    applyStateToBars();
                }
            });
            // Same top padding as the search bar, so the toc starts below the menu bar.
            final int menubarHeight = menuBar != null ? menuBar.getLayoutParams().height : 0;
            tocBar.setPadding(0, menubarHeight, 0, 0);
            tocBar.setBackgroundFromDescription(document.getMenuBar());
        }

        /* Foo Bar */
        fooBar = new FooBarOld(this.readerActivity, document, readerActivity);
        fooBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Nav. bar
        rmNavigationBar = new RMNavigationBar(readerActivity);
        rmNavigationBar.setLayoutParams(rmLayoutParams);
        // An empty click listener makes the navigation bar clickable, so taps on it do not fall
        // through to the reader beneath.
        rmNavigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Detector
        rmDetectorBar = new RMDetectorBar(readerActivity);
        rmDetectorBar.setLayoutParams(rmLayoutParams);

        // The bookmark bar height comes from MenuBarDescription.sMenuBarHeight rather than from
        // the document's own menu bar height.
        if (readerActivity.getBookmarkController().isBookmarkInitialized()) {
            bookmarkBar = new BookmarkBar(readerActivity, MenuBarDescription.sMenuBarHeight);
        }
    }

    public void setVisibilityCondition(BarVisibilityCondition condition) {
        visibilityCondition = condition;
    }

    /**
     * Forgets the state remembered by the current state's nextState. A later hideBars in the
     * auto-hide state then falls back to the hidden state instead of returning to the browse or
     * guided state.
     */
    public void clearPendingState() {
        this.state.nextState = null;
    }

    public void notifyArticleChanged(int currentArticleIndex) {

        // The browse bar is told about the article only when one was created; the menu bar is
        // always told.
        if(hasBrowseBar)
            browseBar.isAtArticle(currentArticleIndex);
        menuBar.isAtArticle(currentArticleIndex);
    }

    // The following section provides the method to configure the Guided Navigation Bar
    @Override
    public void setPreviousRMButtonEnabled(boolean enable) {
        // These four setters pass straight to rmNavigationBar, which initViews always creates.
        rmNavigationBar.enableGoToPreviousRMButton(enable);
    }

    @Override
    public void setNextRMButtonEnabled(boolean enable) {
        rmNavigationBar.enableGoToNextRMButton(enable);
    }

    @Override
    public void setDecreaseZoomRMButtonEnabled(boolean enable) {
        rmNavigationBar.enableDecreaseZoomRMButton(enable);
    }

    @Override
    public void setIncreaseZoomRMButtonEnabled(boolean enable) {
        rmNavigationBar.enableIncreaseZoomRMButton(enable);
    }

    public RMDetectorBar getDetectorBar() {
        return rmDetectorBar;
    }

    public RMNavigationBar getNavigationBar() {
        return rmNavigationBar;
    }

    public int getMenuBarPixelHeight() {
        // Converts the document's menu bar height from dips to pixels. It reads
        // document.getMenuBar() directly, without the default-PDF fallback used in initViews.
        return Pixels.convertDipsToPixels(readerActivity, document.getMenuBar().getHeight());
    }

    // Section below handles the states of the bar and visibility behaviours of the bars (whether or not they are shown)
    // Section controls the operations done on the bars, regarding their status as well

    /**
     * load a UI changes (bars
     * and reader) based on the current controller state. No other object should
     * change the status of any reader's bar directly.
     *
     * @param visibility : true to display the content
     */
    public void setReaderUiVisible(boolean visibility) {
        // Requests are ignored while any bar is animating, but the browse bar listener is notified
        // either way. True calls switchToAutoHide, which moves the hidden, browse and guided
        // states to the auto-hide state and is a no-op when that state is already current. False
        // calls hideBars, which only the auto-hide state acts on.
        if (!isBarsBusy()) {
            if (visibility)
                this.state.switchToAutoHide();
            else
                this.state.hideBars();
        }

        if(browseBar != null)
            this.browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
    }

    /**
     * Show reader's bars.
     */
    public void showBars() {
        // In the auto-hide state showAllBars calls hideBars, so calling this while the bars are up
        // hides them; it behaves as a toggle. Every other state moves to the auto-hide state.
        if (!isBarsBusy())
            this.state.showAllBars();

        if(browseBar != null)
            this.browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
    }

    public void hideBarsAndPopup() {
        if (!isBarsBusy())
            this.state.hideBars();
        if(browseBar != null)
            this.browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());

        // The popup is dismissed even when the bars are busy and the state is left unchanged.
        this.browseBar.dismissPopup();
    }

    /**
     * Check is any bar is busy, if so, no UI changes are possible while this
     * method returns true.
     *
     * @return true if something are handling something on the guided navigation bars
     */
    protected boolean isBarsBusy() {

        // The detector, browse and guided navigation bars' animation states.
        DisplayStateType guidedDetectorState = rmDetectorBar.getDisplayStateType();
        // Null when there is no browse bar; null never equals ADDING or REMOVING, so a missing
        // browse bar never makes the result busy.
        DisplayStateType browseBarState = browseBar != null ? browseBar.getDisplayStateType() : null;
        DisplayStateType neverHighligtedState = rmDetectorBar.getDisplayStateType();
        DisplayStateType guidedNavigationState = rmNavigationBar.getDisplayStateType();

        // True while the detector or browse bar is ADDING or REMOVING. A navigation bar transition
        // counts only when hasBrowseBar is set, so a navigation bar mid-animation with
        // hasBrowseBar false does not block changes. The result is also true whenever hasBrowseBar
        // is set but browseBar is null.
        return guidedDetectorState == DisplayStateType.REMOVING
                || guidedDetectorState == DisplayStateType.ADDING
                || browseBarState == DisplayStateType.REMOVING
                || browseBarState == DisplayStateType.ADDING
                || neverHighligtedState == DisplayStateType.REMOVING
                || neverHighligtedState == DisplayStateType.ADDING
                || hasBrowseBar && (browseBar == null
                || guidedNavigationState == DisplayStateType.REMOVING)
                || hasBrowseBar && (browseBar == null
                || guidedNavigationState == DisplayStateType.ADDING);
    }

    public boolean isBrowseBarHidden() {
        // Not the complement of isBrowseBarShown: during ADDING or REMOVING both return false, and
        // with no browse bar this returns true while isBrowseBarShown returns false.
        return browseBar == null || !hasBrowseBar ||
                browseBar.getDisplayStateType() == DisplayStateType.REMOVED;
    }


    public boolean isBrowseBarShown() {
        // A missing browse bar yields false; a present bar counts as shown when hasBrowseBar is
        // false or its state is ADDED.
        return browseBar != null ? !hasBrowseBar ||
                browseBar.getDisplayStateType() == DisplayStateType.ADDED : false;
    }

    /**
     * Check if the menu bar is shown or hidden.
     *
     * @return the display state of the menu bar
     */
    public DisplayStateType getMenuBarState() {
        return menuBar.getDisplayStateType();
    }

    @Override
    public void showGuidedNavBar(boolean animate) {
        // The boolean received is handed on as the visible argument, so true calls showGuidedNav
        // on the current state and false calls hideGuidedNav. Nothing happens while any bar is
        // busy.
        if (!isBarsBusy()) {
            setGuidedNavBarShown(animate);
        }
    }

    @Override
    public void showDetectorGuidedNavBar(boolean animate) {
        if (!isBarsBusy()) {
            setDetectorBarShown(animate);
        }
    }

    /**
     * showGuidedNav moves the hidden, auto-hide and guided states to the browse state.
     * hideGuidedNav sends the browse state to the hidden state, and in the auto-hide state it only
     * clears a pending browse state.
     */
    protected void setGuidedNavBarShown(boolean visible) {
        if(visible)
            this.state.showGuidedNav();
        else
            this.state.hideGuidedNav();
    }

    /**
     * showDetectorGuidedNav moves the hidden, auto-hide and browse states to the guided state.
     * hideDetectorGuidedNav sends the guided state to the hidden state, and in the auto-hide state
     * it only clears a pending guided state.
     */
    protected void setDetectorBarShown(boolean visible) {
        if(visible)
            this.state.showDetectorGuidedNav();
        else
            this.state.hideDetectorGuidedNav();
    }

    public boolean isAnyBarShown() {
        // Only ADDED counts, so a bar still animating in or out is treated as not shown. The
        // browse bar is checked only when hasBrowseBar is set.
        return rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED
                || rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED
                || hasBrowseBar && browseBar.getDisplayStateType() == DisplayStateType.ADDED
                || menuBar.getDisplayStateType() == DisplayStateType.ADDED;
    }

    public void returnToDefaultState() {
        // The auto-hide state closes toc and search and goes to the hidden state. The browse and
        // guided states go straight to hidden. The hidden state inherits the base version, whose
        // hideToc is a no-op.
        this.state.returnToDefault();
    }

    /**
     * Update the state of the controller.
     *
     * @param state The new state of the controller
     */
    protected void setState(BarState state) {
        // The field is assigned before applying, because applyStateToBars reads this.state for
        // every flag.
        this.state = state;
        applyStateToBars();
    }

    /**
     * Applies the current state of the controller to the bars. All
     * bars or views may not be immediately hidden.
     */
    private void applyStateToBars() {
        // Accumulates whether to arm the timer. A browse bar that is enabled or always visible
        // sets it, and the presence of menuBar sets it. An open search, toc or foo view then
        // resets it, so the auto-hide state with the toc open leaves the timer unarmed. Detector
        // and navigation bars are handled after the decision and never affect it.
        boolean scheduledAutoHide = false;

        // Handle browse bar status
        if (browseBar != null) {
            if (state.isBrowseBarEnabled() || browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                if (isBrowseBarHidden() && hasBrowseBar) {
                    // Removing before adding avoids adding a view that already has a parent, and
                    // re-attaches the container as the last, topmost child of the FrameLayout.
                    parentFrame.removeView(bottomContainer);
                    parentFrame.addView(bottomContainer);
                }
                scheduledAutoHide = true;
            } else if (!browseBar.getBrowseBarDescription().isAlwaysVisible() && isBrowseBarShown() && hasBrowseBar) {
                bottomContainer.removeFromParentView();
            }
        }

		/* Handle menuBar and bottomContainer status */
        if (menuBar != null) {
            if (state.isMenuBarEnabled()) {
                // Re-attaching happens only from REMOVED, so a menu bar that is still animating is
                // not disturbed.
                if (menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    // The bookmark bar is refreshed and possibly re-added before the menu bar, so
                    // the menu bar ends up drawn above it.
                    refreshBookmarkBar();
                    parentFrame.removeView(menuBar);
                    parentFrame.addView(menuBar);

                    // With no browse bar, the bottom container (the progress indicator) follows
                    // the menu bar's visibility instead.
                    if (browseBar == null) {
                        parentFrame.removeView(bottomContainer);
                        parentFrame.addView(bottomContainer);
                    }

                }
            } else {
                if (menuBar.getDisplayStateType() == DisplayStateType.ADDED) {

                    menuBar.removeFromParentView();

                    if (browseBar == null)
                        bottomContainer.removeFromParentView();

                    if (bookmarkBar != null)
                        bookmarkBar.forceHide();
                }
            }
            // Set whenever menuBar exists, whether it was shown or hidden. This is why even the
            // hidden state arms the timer unless an overlay is open.
            scheduledAutoHide = true;
        }

        // Handle SearchBar status
        if (this.searchBar != null) {
            if (state.isSearchEnabled()) {
                // The first open attaches the view and then slides it open. Later opens only slide
                // it again when it is attached but not shown.
                if (parentFrame.indexOfChild(searchBar) == -1) {
                    parentFrame.addView(searchBar);
                    searchBar.setState(true, true);
                } else if (parentFrame.indexOfChild(searchBar) != -1 && !searchBar.isShown()) {
                    searchBar.setState(true, true);
                }
                // An open search view keeps the bars up by cancelling this pass's auto-hide
                // scheduling.
                scheduledAutoHide = false;
            } else {
                if (parentFrame.indexOfChild(searchBar) != -1 && searchBar.isShown()) {
                    searchBar.setState(false, true);
                }
            }
        }

        // Handle TocBar status
        if (this.tocBar != null) {
            if (state.isTocEnabled()) {
                if (parentFrame.indexOfChild(tocBar) == -1) {
                    parentFrame.addView(tocBar);
                    tocBar.setState(true, true);
                } else if (parentFrame.indexOfChild(tocBar) != -1 && !tocBar.isShown()) {
                    tocBar.setState(true, true);
                }
                scheduledAutoHide = false;
            } else {
                if (parentFrame.indexOfChild(tocBar) != -1 && tocBar.isShown()) {
                    tocBar.setState(false, true);
                }
            }
        }

        // Handle FooBar status
        if (this.fooBar != null) {
            if (state.isFooEnabled()) {
                // Unlike search and toc, the foo view is told to open on every pass while enabled,
                // even when it is already shown.
                if (parentFrame.indexOfChild(fooBar) == -1) parentFrame.addView(fooBar);
                fooBar.setState(true, true);
                scheduledAutoHide = false;
            } else {
                // Closing depends only on isShown; there is no attachment check as in the search
                // and toc branches.
                if (fooBar.isShown()) {
                    fooBar.setState(false, true);
                }
            }
        }
        if (scheduledAutoHide) {
            scheduleAutoHide();
        }

		/* Handle Detection and guided navigation bars status */
        if (this.rmDetectorBar != null) {
            if (state.isDetectorBarEnabled()) {
                // The detector and navigation bars are re-attached only from REMOVED and detached
                // only from ADDED, leaving in-between animation states alone.
                if (this.rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    parentFrame.removeView(this.rmDetectorBar);
                    parentFrame.addView(this.rmDetectorBar);
                }
            } else {
                if (this.rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    this.rmDetectorBar.removeFromParentView();
                }
            }
        }

        if (this.rmNavigationBar != null) {
            if (state.isNavigationBarEnabled()) {
                if (rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    parentFrame.removeView(rmNavigationBar);
                    parentFrame.addView(rmNavigationBar);
                }
            } else {
                if (rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED)
                    rmNavigationBar.removeFromParentView();
            }
        }
    }


    /**
     * Abstract class, represents the different possible states of the
     * controller.
     * <p/>
     * It provides representation of the bars the state must have visible or
     * hidden. The state is called by receivers to determine if a bar must be
     * displayed or not.
     */
    public abstract class BarState {
        /**
         * All flags start false and subclasses set them in their constructors. Every transition
         * method defaults to a no-op, so a state ignores any request it does not override. As an
         * inner class, a state can also reach controller fields such as searchBar directly.
         */
        protected boolean menuBarEnabled = false, browseBarEnabled = false,
                navigationBarEnabled = false, detectorBarEnabled = false,
                tocEnabled = false, searchEnabled = false, fooEnabled = false;

        protected ReaderBarsController owner;
        /**
         * The state to return to, set by transitionTo to the state being left; only the auto-hide
         * state reads it.
         */
        protected BarState             nextState;

        BarState(ReaderBarsController controller) {
            owner = controller;
        }


        public void showAllBars() {
        }

        public void switchToAutoHide() {
        }

        public void showDetectorGuidedNav() {
        }

        public void showGuidedNav() {
        }

        public void showToc() {
        }

        public void hideToc() {
        }

        public void showSearch() {
        }

        public void hideSearch() {
        }

        public void showFoo() {
        }

        public void hideFoo() {
        }

        public void hideBars() {
        }

        public void hideDetectorGuidedNav() {
        }

        public void hideGuidedNav() {
        }

        public void returnToDefault() {
            // used to hide the toc bar
            hideToc();
        }

        public boolean isMenuBarEnabled() {
            return menuBarEnabled;
        }

        public boolean isBrowseBarEnabled() {
            return browseBarEnabled;
        }

        public boolean isNavigationBarEnabled() {
            return navigationBarEnabled;
        }

        public boolean isDetectorBarEnabled() {
            return detectorBarEnabled;
        }

        public boolean isTocEnabled() {
            return tocEnabled;
        }

        public boolean isSearchEnabled() {
            return searchEnabled;
        }

        public boolean isFooEnabled() {
            return fooEnabled;
        }

        /**
         * Method called by receivers to change the state of the state-machine.
         * The current state is kept as the pending state of the next one, which
         * is then applied to the owner.
         *
         * @param nextState The state to apply to the state machine
         */
        protected void transitionTo(BarState nextState) {
            // For example, from the guided state, showAllBars leads to
            // transitionTo(autoHideState), which records the guided state as
            // autoHideState.nextState. A later hideBars then returns to the guided state, and the
            // detector bar comes back.
            nextState.nextState = this;
            owner.setState(nextState);
        }
    }

    /**
     * Represents a steady state for which autohide is active and all bars are
     * hidden. Other bars can be added on top of this state without impacting
     * global autoHide functionalities.
     */
    class HiddenBarState extends BarState {

        /**
         * The explicit false assignments restate the field defaults, so this state shows no bar at
         * all.
         */
        HiddenBarState(ReaderBarsController controller) {
            super(controller);

            menuBarEnabled = false;
            browseBarEnabled = false;
            navigationBarEnabled = false;
            detectorBarEnabled = false;
            tocEnabled = false;
            searchEnabled = false;
            fooEnabled = false;
        }

        /**
         * From hidden, showGuidedNav goes to the browse state, showAllBars and switchToAutoHide go
         * to the auto-hide state, and showDetectorGuidedNav goes to the guided state. Hide
         * requests fall to the inherited no-ops.
         */
        @Override
        public void showGuidedNav() {
            transitionTo(browseState);
        }

        @Override
        public void showAllBars() {
            switchToAutoHide();
        }

        @Override
        public void switchToAutoHide() {
            transitionTo(autoHideState);
        }

        @Override
        public void showDetectorGuidedNav() {
            transitionTo(guidedState);
        }
    }

    /**
     * Represents a state for which the menu bar and the browse bar are
     * visible. Toc, search and foo views can be shown on top of this state.
     */
    class VisibleBarState extends BarState {
        /**
         * Only the menu and browse bars are enabled. The toc, search and foo flags are toggled
         * later on this same shared instance.
         */
        VisibleBarState(ReaderBarsController controller) {
            super(controller);
            menuBarEnabled = true;
            browseBarEnabled = true;
            navigationBarEnabled = false;
            detectorBarEnabled = false;

            tocEnabled = false;
            searchEnabled = false;
            fooEnabled = false;
        }

        @Override
        public void showAllBars() {
            // Asking to show all bars while they are already visible hides them instead.
            hideBars();
        }

        @Override
        public void showGuidedNav() {
            transitionTo(browseState);
        }

        @Override
        public void hideGuidedNav() {
            // The visible bars stay as they are; only the browse state is forgotten as the return
            // target, so a later hideBars goes to the hidden state.
            if (nextState == browseState)
                nextState = null;
        }

        @Override
        public void showDetectorGuidedNav() {
            transitionTo(guidedState);
        }

        @Override
        public void hideDetectorGuidedNav() {
            if (nextState == guidedState)
                nextState = null;
        }

        @Override
        public void hideBars() {
            // hideToc and hideSearch each reschedule auto-hide and clear their flags before
            // leaving. The transition then applies the target state.
            hideToc();
            hideSearch();

            // Returns to a remembered guided or browse state. Any other remembered state,
            // including the hidden state when the bars were shown from it, leads to the hidden
            // state.
            if(nextState == guidedState || nextState == browseState)
                transitionTo(nextState);
            else
                transitionTo(defaultState);
        }

        @Override
        public void returnToDefault() {
            hideToc();
            hideSearch();
            transitionTo(defaultState);
        }

        @Override
        public void showToc() {
            // Hiding search first keeps at most one of toc and search open. Cancelling stops the
            // timer while the toc is open.
            hideSearch();
            tocEnabled = true;
            owner.cancelAutoHide();
        }

        @Override
        public void hideToc() {
            tocEnabled = false;
            // Closing the toc restarts the three-second countdown.
            owner.scheduleAutoHide();
        }

        @Override
        public void showSearch() {
            hideToc();
            searchEnabled = true;
            owner.cancelAutoHide();
        }

        @Override
        public void hideSearch() {
            searchEnabled = false;
            // Besides clearing the flag, the search view is hidden directly, since a transition
            // may follow before applyStateToBars runs for this state.
            if (searchBar != null)
                searchBar.hide();
            owner.scheduleAutoHide();
        }

        @Override
        public void showFoo() {
            // Foo flags do not touch the auto-hide timer, unlike toc and search.
            fooEnabled = true;
        }

        @Override
        public void hideFoo() {
            fooEnabled = false;
        }
    }

    /**
     * Represents the state with only the guided navigation bar visible.
     */
    class BrowseBarState extends BarState {

        /**
         * Only the navigation bar is enabled. hideDetectorGuidedNav is not overridden, so it is
         * ignored here.
         */
        BrowseBarState(ReaderBarsController controller) {
            super(controller);

            menuBarEnabled = false;
            browseBarEnabled = false;
            navigationBarEnabled = true;
            detectorBarEnabled = false;
            tocEnabled = false;
            searchEnabled = false;
            fooEnabled = false;
        }

        @Override
        public void showAllBars() {
            switchToAutoHide();
        }

        @Override
        public void switchToAutoHide() {
            transitionTo(autoHideState);
        }

        @Override
        public void showDetectorGuidedNav() {
            transitionTo(guidedState);
        }

        @Override
        public void hideGuidedNav() {
            transitionTo(defaultState);
        }

        @Override
        public void returnToDefault() {
            transitionTo(defaultState);
        }
    }

    /**
     * Represents all the view with only the detection of the guided navigation active.
     */
    class GuidedNavBarState extends BarState {
        /**
         * Only the detector bar is enabled. hideGuidedNav is not overridden, so it is ignored
         * here.
         */
        GuidedNavBarState(ReaderBarsController controller) {
            super(controller);
            menuBarEnabled = false;
            browseBarEnabled = false;
            navigationBarEnabled = false;
            detectorBarEnabled = true;
            tocEnabled = false;
            searchEnabled = false;
            fooEnabled = false;
        }

        @Override
        public void showGuidedNav() {
            transitionTo(browseState);
        }

        @Override
        public void showAllBars() {
            switchToAutoHide();
        }

        @Override
        public void switchToAutoHide() {
            transitionTo(autoHideState);
        }

        @Override
        public void hideDetectorGuidedNav() {
            transitionTo(defaultState);
        }

        @Override
        public void returnToDefault() {
            transitionTo(defaultState);
        }
    }

    /**
     * Schedules the auto hide check of the bars.
     */
    public void scheduleAutoHide() {
        // Removing before posting postpones rather than stacks: calls at 0 s and 2 s give a single
        // check at 5 s.
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    public void cancelAutoHide() {
        messageHandler.removeMessages(0);
    }

    public BookmarkBar getBookmarkBar() {
        return bookmarkBar;
    }

    public BrowseBar getBrowseBar() {
        return browseBar;
    }

    /**
     * Refresh bookmark bar's visibility : called when the menu bar is shown.
     */
    private void refreshBookmarkBar() {
        // Runs only when applyStateToBars re-attaches a REMOVED menu bar. Pending bookmark checks
        // are cancelled and idle is marked fired before the visibility is recomputed.
        if (bookmarkBar != null) {
            readerActivity.getBookmarkController().cancelPendingChecks();
            readerActivity.getBookmarkController().setIdleFired(true);

            bookmarkBar.updateBookmarkBarVisibility();

            // A bar caught while REMOVING is treated as REMOVED, so it is rebuilt and re-attached
            // instead of finishing its removal animation.
            if (bookmarkBar.getDisplayStateType() == DisplayStateType.REMOVING)
                bookmarkBar.setDisplayStateType(DisplayStateType.REMOVED);

            if (bookmarkBar.getDisplayStateType() != DisplayStateType.REMOVED) {
                // bookmark has been added to the view, refresh his visibility.
                bookmarkBar.cancelRemovingBookmarkBar();
                bookmarkBar.moveBookmarkBarDown();
            } else {
                // bookmark bar is removed: initialize it and add it again to the view
                bookmarkBar.initBookmarkBar(true);
                // Remove-then-add guarantees a single attachment and puts the bookmark bar on top
                // of the existing children.
                parentFrame.removeView(bookmarkBar);
                parentFrame.addView(bookmarkBar);
            }
        }
    }

    public void showBookmarkBar() {
        if (bookmarkBar != null) {
            // Re-initialized with false, unlike the true used when the menu bar brings it back.
            // The bar is attached if it has no parent and animated in otherwise, then its removal
            // is scheduled through removeBookmarkBarAfter(2000).
            bookmarkBar.initBookmarkBar(false);
            bookmarkBar.updateBookmarkBarVisibility();
            if (bookmarkBar.getParent() == null)
                parentFrame.addView(bookmarkBar);
            else
                bookmarkBar.displayWithAnimation();

            bookmarkBar.removeBookmarkBarAfter(2000);
        }
    }

    public void cancelBookmarkRemoval() {
        if (bookmarkBar != null) {
            bookmarkBar.cancelRemovingBookmarkBar();
        }
    }

    @Override
    public void setTocVisibility(boolean open, boolean animate) {
        // Only the auto-hide state acts on showToc and hideToc. In the other states the flag stays
        // as it is, and the apply just re-syncs the views with it.
        if (open) {
            state.showToc();
        } else {
            state.hideToc();
        }

        applyStateToBars();
    }

    /**
     * Toggles the visibility of the toc bar.
     */
    @Override
    public void toggleToc() {
        // Toggles from the current state's flag, which the sliding-view callback also writes, so a
        // toc closed by swiping reopens on the next toggle.
        setTocVisibility(!state.isTocEnabled(), true);
    }

    @Override
    public void setSearchVisibility(boolean open, boolean animate) {
        if (open) {
            // Only the auto-hide state acts on showSearch and hideSearch; opening search there
            // also closes the toc and cancels auto-hide.
            state.showSearch();
        } else {
            state.hideSearch();
        }
        applyStateToBars();
    }

    /**
     * Toggles the visibility of the search bar.
     */
    @Override
    public void toggleSearch() {
        setSearchVisibility(!state.isSearchEnabled(), true);
    }

    @Override
    public void setFooVisibility(Uri footerId, boolean open, boolean animate) {
        // A non-null URI is loaded before the flag changes. toggleFoo passes null, which keeps
        // whatever content the foo view already holds.
        if (footerId != null) {
            fooBar.getInternalView().loadUrl(footerId.toString());
        }
        if (open) {
            // Only the auto-hide state changes the foo flag; other states ignore the request and
            // the apply leaves foo as it is.
            state.showFoo();
        } else {
            state.hideFoo();
        }
        applyStateToBars();
    }

    /**
     * Toggles the visibility of the foo bar.
     */
    @Override
    public void toggleFoo() {
        setFooVisibility(null, !state.isFooEnabled(), true);
    }

    @Override
    public int getMenuBarHeight() {
        return getMenuBarPixelHeight();
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {
        setReaderUiVisible(visible);
    }
}
