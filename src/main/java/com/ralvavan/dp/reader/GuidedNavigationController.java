/*
 * Coordinates guided navigation between reading-motion detection, the reading-motion navigator and
 * the two guided navigation bars. The constructor registers this controller as the reader view's
 * detector and navigation listener and as listener of both bars, and registers a separate reflow
 * navigator. Detections arrive through onDetectedRM and are kept in currentDetection; bar buttons
 * come back through the bar listener methods, which tell the bars apart by comparing the notifier
 * with each bar's view and then either start navigation from the stored detection or step the
 * navigator. Navigator updates flow back through onReadingMotionUpdated, which notifies
 * motion-change listeners and refreshes the navigation bar's buttons. The guidedNavEnabled flag
 * gates most calls that show a bar.
 */
package com.ralvavan.dp.reader;

import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.guidednav.ReadingMotionDetection;
import com.ralvavan.dp.reader.guidednav.ReadingMotionDetectorListener;
import com.ralvavan.dp.reader.guidednav.ReadingMotionNavigationListener;
import com.ralvavan.dp.reader.guidednav.ReadingMotionNavigator;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.reflow.ReflowNavigator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Debug;

public class GuidedNavigationController implements ReadingMotionNavigationListener, ReadingMotionDetectorListener,
        RMDetectorBar.OnRMDetectorBarListener, RMNavigationBar.NavigationBarListener
{
    private ReflowNavigator reflowNavigator;

    /**
     * Operations the controller needs from the navigation bar: its view, used to identify the
     * notifier, its listener, its visibility and the enabled state of its four buttons.
     */
    public interface NavigationBarView
    {
        public View getRMNavigationBar();

        public void setNavigationBarListener(RMNavigationBar.NavigationBarListener navLis);

        public void setPreviousRMButtonEnabled(boolean isEnabled);

        public void setNextRMButtonEnabled(boolean isEnabled);

        public void setDecreaseZoomRMButtonEnabled(boolean isEnabled);

        public void setIncreaseZoomRMButtonEnabled(boolean isEnabled);

        public void showGuidedNavBar(boolean isVisible);
    }

    public interface DetectorBarView
    {

        public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener navLis);

        public View getRMDetectorBar();

        public void showDetectorGuidedNavBar(boolean isVisible);
    }

    /**
     * The two guided navigation bars, as one view.
     */
    public interface BarStateListener extends NavigationBarView, DetectorBarView
    {
    }

    /**
     * The reader's bars, as the reader lays them out.
     */
    public interface BarsLayoutListener
    {
        public int getMenuBarHeight();

        public void setReaderUIVisibility(boolean visible);
    }

    /**
     * Last motion passed to motion-change listeners, compared by reference in applyMotion.
     */
    private ReadingMotion currentMotion;
    private ReadingMotionNavigator readingMotionNavigator;
    private NavigationBarView navBarView;
    private DetectorBarView detectorBarView;
    private ReaderView readerView;

    private boolean guidedNavEnabled;

    /**
     * Latest detection from onDetectedRM, or null after onDetectorRMLost; navigation started from
     * the detector bar reads its container, zone and position.
     */
    private ReadingMotionDetection currentDetection;

    DispatchEvent<ReadingMotionChangeListener> motionEvent = new DispatchEvent<ReadingMotionChangeListener>(
            ReadingMotionChangeListener.class)
    {
        @Override
        public void dispatch(Object listener)
        {
            applyMotion((ReadingMotionChangeListener) listener);
        }

        // Listeners hear only about a change: the navigator's active motion is compared by
        // reference with currentMotion, and currentMotion then takes the new value.
        public void applyMotion(ReadingMotionChangeListener rmListener)
        {
            ReadingMotion activeMotion = readingMotionNavigator.getActiveReadingMotion();

            if (activeMotion != currentMotion)
            {
                rmListener.onReadingMotionChanged(activeMotion);
                currentMotion = activeMotion;
            }
        }
    };

    public ReadingMotionDetection getCurrentDetection()
    {
        return currentDetection;
    }

    public GuidedNavigationController(ReaderView readerView, DetectorBarView detectionBar, NavigationBarView navBar)
    {
        this.readerView = readerView;
        readerView.setOnReadingMotionDetectorListener(this);
        readerView.setOnReadingMotionNavigationListener(this);
        this.detectorBarView = detectionBar;
        this.detectorBarView.setDetectorBarListener(this);
        this.navBarView = navBar;
        this.navBarView.setNavigationBarListener(this);

        this.readingMotionNavigator = readerView.getReadingMotionNavigator();
        this.readingMotionNavigator.setMargin(55);

        this.currentDetection = null;

        // Reflow navigation gets its own navigator, registered with the reader view separately
        // from this controller.
        this.reflowNavigator = new ReflowNavigator(readerView);
        readerView.setOnReadingMotionNavigationListenerReflow(reflowNavigator);
        this.guidedNavEnabled = true;
    }

    @Override
    public void goToPreviousRM(Object notifierObject)
    {
        // Button presses during an animation are ignored. From the detector bar, navigation starts
        // backward from the stored detection; from the navigation bar the navigator steps back
        // only while navigating and not busy; other notifiers do nothing.
        if (!readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating())
        {
            if (notifierObject == detectorBarView.getRMDetectorBar())
            {
                navigateWithDirection(true, ReadingMotionNavigator.Direction.BACKWARD);
            }
            else if (notifierObject == navBarView.getRMNavigationBar())
            {
                if (readingMotionNavigator.isNavigating())
                {
                    if (!readingMotionNavigator.isBusy())
                    {
                        readingMotionNavigator.goToPrevious();
                    }
                }
            }
        }
    }

    public void navigateWithDirection(boolean shouldCurrentScaleBeUpdated,
            ReadingMotionNavigator.Direction direction)
    {
        // Without a current detection there is nothing to navigate from, so the call does nothing;
        // when asked, the layout container's current scale is copied into the navigator before the
        // move.
        if (getCurrentDetection() != null)
        {
            if (guidedNavEnabled)
            {
                navBarView.showGuidedNavBar(true);
            }
            if (shouldCurrentScaleBeUpdated)
            {
                readingMotionNavigator.setScale(readerView.getCurrentLayoutContainer().getScale());
            }
            readingMotionNavigator.navigateInDirection(getCurrentDetection().getContainer(), getCurrentDetection()
                    .getZone(), getCurrentDetection().getPosition(), direction);
        }
    }

    /**
     * Navigate to current RM.
     * 
     * @param shouldCurrentScaleBeUpdated boolean
     */
    public void navigateToCurrentRM(boolean shouldCurrentScaleBeUpdated)
    {
        ReadingMotionDetection detection = getCurrentDetection();
        if (null != detection)
        {
            // Same as navigateWithDirection but goes to the detected position itself, and the
            // navigation bar is not shown for motions of type "730".
            if (guidedNavEnabled && !detection.getReadingMotion().getType().equals("730"))
            {
                navBarView.showGuidedNavBar(true);
            }
            if (shouldCurrentScaleBeUpdated)
            {
                readingMotionNavigator.setScale(readerView.getCurrentLayoutContainer().getScale());
            }
            readingMotionNavigator.navigateTo(getCurrentDetection().getContainer(), getCurrentDetection().getZone(),
                    getCurrentDetection().getPosition());
        }
    }

    @Override
    public void goToNextRM(Object notifierObject)
    {
        if (!readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating())
        {
            if (notifierObject == detectorBarView.getRMDetectorBar())
            {
                navigateWithDirection(true, ReadingMotionNavigator.Direction.FORWARD);
            }
            else if (notifierObject == navBarView.getRMNavigationBar())
            {
                if (readingMotionNavigator.isNavigating())
                {
                    if (!readingMotionNavigator.isBusy())
                    {
                        readingMotionNavigator.goToNext();
                    }
                }
            }
        }
    }

    @Override
    public void onDetectedRM(Object notifierObject, ReadingMotionDetection detection)
    {
        // The detection is stored even when silent or when the detector is off in the reader
        // settings, so later navigation can still use it; only the detector bar's visibility
        // depends on those checks and on the motion not being of type "730".
        currentDetection = detection;

        if (!detection.isSilent() && readerView.getAVEDocument().getReaderSettings().isRMDetectorActivated())
        {
            boolean isLock = detection.getReadingMotion().getType().equals("730");
            if (guidedNavEnabled && !isLock)
            {
                detectorBarView.showDetectorGuidedNavBar(true);
            }
        }

    }

    @Override
    public void onDetectorRMLost(Object notifierObject)
    {
        // Clearing the detection makes navigateWithDirection and navigateToCurrentRM do nothing
        // until the next detection.
        currentDetection = null;
        detectorBarView.showDetectorGuidedNavBar(false);
    }

    @Override
    public void goToFirstRM(Object notifierObject)
    {
        if (!readerView.getCurrentLayoutContainer().getAnimationsManager().isAnimating())
        {
            // From the navigation bar this only restarts at the first motion while navigating.
            // From the detector bar it shows the navigation bar even when guided navigation is
            // disabled, prepares the navigator at the stored detection's position and goes to the
            // first motion; that path expects a current detection.
            if (notifierObject == navBarView.getRMNavigationBar())
            {
                if (readingMotionNavigator.isNavigating())
                {
                    readingMotionNavigator.goToFirst();
                }
            }
            else if (notifierObject == detectorBarView.getRMDetectorBar())
            {
                navBarView.showGuidedNavBar(true);
                readingMotionNavigator.prepareNavigation(readerView.getCurrentLayoutContainer(),
                        currentDetection.getPosition());
                readingMotionNavigator.goToFirst();
            }
        }
    }

    @Override
    public void decreaseZoomRM()
    {
        // Zoom buttons act only while the navigator is navigating.
        if (readingMotionNavigator.isNavigating())
        {
            readingMotionNavigator.decreaseZoom();
        }
    }

    @Override
    public void increaseZoomRM()
    {
        if (readingMotionNavigator.isNavigating())
        {
            readingMotionNavigator.increaseZoom();
        }
    }

    /**
     * Go to the initial RM.
     */
    @Override
    public void goToInitialRM()
    {
        // The navigation bar is shown only when goToInitial returns true, and without checking
        // guidedNavEnabled.
        if (readingMotionNavigator.goToInitial())
        {
            navBarView.showGuidedNavBar(true);
        }
    }

    @Override
    public void closeBar(Object notifier)
    {
        // Closing the navigation bar also stops the navigator; any other notifier is treated as
        // the detector bar. Either way the layout is reset and zoomed to the current page's bounds
        // within the spread at scale 1.0.
        if (notifier == navBarView.getRMNavigationBar())
        {
            navBarView.showGuidedNavBar(false);
            readingMotionNavigator.stop();
        }
        else
        {
            detectorBarView.showDetectorGuidedNavBar(false);
        }

        readerView.getCurrentLayoutContainer().resetState();
        Constants.Rect leftTargetRect = readerView.getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
        double leftTargetScale = 1.0;
        readerView.zoomToRect(leftTargetRect, leftTargetScale);
    }

    @Override
    public void startReflowNavigation()
    {
        // Reflow navigation starts only while guided navigation is running and the reflow
        // navigator has a current page; the debug log reads the scene of that page's first reading
        // zone.
        if (readingMotionNavigator.isNavigating())
        {
            if (null != reflowNavigator && null != reflowNavigator.getCurrentPage())
            {
                if (Debug.LOGENABLED)
                {
                    Log.d("guided navigation ctrl", reflowNavigator.getCurrentPage().getReadingMotion()
                            .getReadingZones().get(0).getSceneID());
                }

                reflowNavigator.startNavigation();
            }
        }
    }

    @Override
    public void onNavigationStopped()
    {
        this.hideAllGuidedNavBars();
    }

    /**
     * Stops both the motion navigator and the reader's guided navigation before hiding both bars;
     * onNavigationStopped relies on it too.
     */
    public void hideAllGuidedNavBars()
    {
        this.readingMotionNavigator.stop();
        this.readerView.stopGuidedNavigation();
        this.navBarView.showGuidedNavBar(false);
        this.detectorBarView.showDetectorGuidedNavBar(false);
    }

    @Override
    public void onReadingMotionUpdated()
    {
        // Listeners are notified first, then the buttons are refreshed from the navigator's new
        // state; a motion of type "711" also brings up the navigation bar when guided navigation
        // is enabled.
        DispatchListenersManager.getInstance().perform(this.motionEvent);

        this.updateButtonStates();

        ReadingMotion motion = this.readingMotionNavigator.getActiveReadingMotion();

        if (null != motion)
        {
            if (motion.getType().equals("711"))
            {
                if (guidedNavEnabled)
                {
                    navBarView.showGuidedNavBar(true);
                }
            }
        }

    }

    /**
     * Each button's enabled state mirrors the matching query on the navigator, so calling this
     * after a navigator move keeps the bar in step.
     */
    public void updateButtonStates()
    {
        navBarView.setPreviousRMButtonEnabled(readingMotionNavigator.canGoToPrevious());
        navBarView.setNextRMButtonEnabled(readingMotionNavigator
                .canGoToNext());
        navBarView.setDecreaseZoomRMButtonEnabled(readingMotionNavigator
                .canDecreaseZoom());
        navBarView.setIncreaseZoomRMButtonEnabled(readingMotionNavigator
                .canIncreaseZoom());
    }

    /**
     * @param guideNav the guideNav to set
     */
    public void setGuidedNavEnabled(boolean guideNav)
    {
        // Only gates showing bars; bars already visible stay as they are.
        this.guidedNavEnabled = guideNav;
    }

    /**
     * @return the current reading motion
     */
    public ReadingMotion getCurrentReadingMotion()
    {
        // Reads the motion of the stored detection, not the navigator's active motion, and returns
        // null when there is no detection.
        ReadingMotionDetection detection = this.getCurrentDetection();
        if (null != detection)
        {
            return detection.getReadingMotion();
        }
        return null;
    }

    public void navigateToPoint(Constants.Point relativePoint, LayoutContainer layoutContainer)
    {
        // The navigator's scale is set to the current layout container's maximum zoom before
        // moving, whichever container is passed in.
        this.readingMotionNavigator.setScale(readerView.getCurrentLayoutContainer()
                .getZoomMax());
        this.readingMotionNavigator.navigateToPoint(relativePoint, layoutContainer);
    }
}
