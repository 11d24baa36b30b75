/*
 * Dimmed overlay drawn over a page while its resources load, holding a centred progress bar and a
 * hidden no-connection icon. setPage picks the state from the page status. Missing resources show
 * progress or the no-connection icon and listen for download progress and availability. Available
 * resources show an indeterminate spinner that hides after the reader's timeout or once most
 * layout elements are loaded. Connectivity changes and the property listeners all end in hideViews
 * or showConnectionState, and setModel detaches listeners from the old page before attaching them
 * to the new one.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * It is the overlay to display on page when loading.
 *
 */
@SuppressLint("ViewConstructor")
public class PageProgressionOverlayView extends FrameLayout {

    private CycleProgressBar progressBar;
    private ImageView noConnectionView;
    private Page page;
    /**
     * Runs hideRunnable for the delayed hide scheduled in setPage.
     */
    private Handler handler = SafeHandler.getInstance().createHandler();
    // Allow overlay to drawn loading indicator and no connection information.
    private boolean overlayEnabled = true;
    /**
     * Kept so removeListeners can unregister the same instance; it stays null when the
     * two-argument constructor is used.
     */
    private ConnectivityListener.OnConnectivityChangedListener connectivityListener;

    /**
     * Hide the overlay when content is shown
     */
    PropertyChangeListener layoutElementsListener = new PropertyChangeListener() {
        @Override
        @SuppressLint("NewApi")
		public void propertyChange(PropertyChangeEvent evt) {
            // Multiplying by 1f avoids integer division: 9 loaded of 10 gives 0.9 and hides, while
            // 8 of 10 gives exactly 0.8 and keeps the overlay. The event value must be an Integer
            // for the cast.
            if (((int) evt.getNewValue()) / (1f * page.getLayoutElements().size()) > 0.8) {
                hideViews();
                // The hide happens once, after which the listener detaches itself.
                page.getStatus().removePropertyChangeListener(this);
            }
        }
    };


    /**
     * Update the progress bar with the resources download progress
     */
    PropertyChangeListener progressListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            int percent = (int) evt.getNewValue();
            // The first progress event switches the bar from indeterminate spinning to the
            // reported percentage.
            progressBar.setIndeterminateEnabled(false);
            progressBar.setProgress(percent);
        }
    };

    /**
     * Hide the overlay when resources become available, else show the connection state
     */
    PropertyChangeListener availabilityListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ((boolean) evt.getNewValue()) {
                //Resources are available now. Remove overlay.
                hideViews();
            } else {
                // When availability turns false, the network is checked again to choose between
                // the spinner and the no-connection icon.
                showConnectionState();
            }
        }
    };

    public PageProgressionOverlayView(Context context) {
        super(context);
        initViews();
        // Only the one-argument constructor listens for connectivity changes, until removeListeners
        // (the overlay's recycle). It re-evaluates the overlay whenever a page is set.
        DispatchListenersManager.getInstance().addListener(ConnectivityListener.OnConnectivityChangedListener.class, connectivityListener = new ConnectivityListener.OnConnectivityChangedListener() {
            @Override
            public void onConnectivityChanged(boolean isCurrentlyConnected) {
                if (page != null) {
                    if (!page.getStatus().isResourcesAvailable()) {
                        //Resources are missing. Show the connection state.
                        showConnectionState();
                    } else {
                        //Resources are available now. Remove overlay.
                        hideViews();
                    }
                }
            }
        });
    }

    /**
     * Constructor.
     *
     * @param context
     * @param overlayEnabled allow to have overlay drawn only for no connection information and hide
     *                       loading indicator.
     */
    public PageProgressionOverlayView(Context context, boolean overlayEnabled) {
        super(context);
        this.overlayEnabled = overlayEnabled;
        initViews();
    }

    private void initViews() {
        // Alpha 100 of 255 over black dims the page; hideViews replaces it with transparent and
        // showConnectionState restores it.
        setBackgroundColor(Color.argb(100, 0, 0, 0));

        progressBar = new CycleProgressBar(getContext());
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 45), Pixels.convertDipsToPixels(getContext(), 45), Gravity.CENTER);
        progressBar.setLayoutParams(progressParams);

        noConnectionView = new ImageView(getContext());
        FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 45), Pixels.convertDipsToPixels(getContext(), 45), Gravity.CENTER);
        noConnectionView.setLayoutParams(errorParams);
        // Only the progress bar is visible at first; the icon appears only through
        // showConnectionState.
        noConnectionView.setVisibility(View.GONE);
        noConnectionView.setImageResource(EngineResources.drawable.afdpreaderengine_no_connection);

        addView(progressBar);
        addView(noConnectionView);

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three conditions must hold: an active network exists, is available and is connected.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void addListeners() {
        // Which listeners are attached depends on resource availability at this moment: download
        // progress and availability while resources are missing, the loaded layout element count
        // once they are present.
        if (page != null && page.getStatus() != null) {
            if (!page.getStatus().isResourcesAvailable()) {
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(), progressListener);
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), availabilityListener);
            } else {
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), layoutElementsListener);
            }
        }
    }

    public void removeListeners() {
        // This also drops connectivity updates, which setPage and setModel do not register again.
        DispatchListenersManager.getInstance().removeListener(ConnectivityListener.OnConnectivityChangedListener.class, connectivityListener);
        // The listener set to remove is chosen by the same availability test as in addListeners,
        // read again now.
        if (page != null && page.getStatus() != null) {
            if (!page.getStatus().isResourcesAvailable()) {
                page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(), progressListener);
                page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), availabilityListener);
            } else {
                page.getStatus().removePropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), layoutElementsListener);
            }
        }
    }

    @SuppressLint("NewApi")
    private void hideViews() {
        progressBar.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);

    }

    @SuppressLint("NewApi")
    private void showConnectionState() {
        boolean isNetworkAvailable = isNetworkAvailable();

        // With a network the spinner shows; without one, the icon shows only if this page still
        // lacks resources, and otherwise the spinner shows.
        if (isNetworkAvailable) {
            // Display loading indicator
            progressBar.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
        } else if (page != null && !page.getStatus().isResourcesAvailable()) {
            // Display no connection
            progressBar.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
        } else {
            // Display loading indicator
            progressBar.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
        }
        // The dim background returns in every branch, undoing hideViews.
        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    public void setPage(final Page page) {
        this.page = page;
        if (this.page != null && !this.page.getStatus().isResourcesAvailable()) {
            // A download already under way is shown at its percentage rather than as an
            // indeterminate spinner; a progress of 40 sets the bar to 40.
            if (this.page.getStatus().getResourcesProgress() > 0) {
                progressBar.setIndeterminateEnabled(false);
                progressBar.setProgress(this.page.getStatus().getResourcesProgress());
            }
            showConnectionState();
            addListeners();
        } else if (this.page != null && this.page.getStatus().isResourcesAvailable() && overlayEnabled) {
            if (this.page.getLayoutElements().size() > 0) {
                resetProgress();
                showConnectionState();
                // Any pending hide is removed first so repeated setPage calls do not stack delayed
                // hides; the hide fires after getGlassPanTimeOut milliseconds, the unit
                // postDelayed uses.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, this.page.getReaderSettings().getGlassPanTimeOut());
                addListeners();
            } else {
                // With no layout elements only the bar is hidden; the background keeps its current
                // colour.
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Reached for a null page, and for available resources when overlayEnabled is false.
            hideViews();
        }
    }

    protected Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hideViews();
        }
    };

    /**
     * Reset circular progress bar to 0%
     */
    public void resetProgress() {
        // Returns the bar to indeterminate spinning at 0, the state that progressListener leaves
        // on the first progress event.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setIndeterminateEnabled(true);
        }
    }

    public void setModel(Page page) {
        // A null page is ignored, leaving the current page and its listeners in place.
        if (page != null) {
            resetProgress();
            // removeListeners must run before setPage replaces the page field, because it
            // unregisters from the page stored there.
            removeListeners();
            setPage(page);
        }
    }

    public void stopIndeterminate() {
        progressBar.removeIndeterminateState();
    }

}
