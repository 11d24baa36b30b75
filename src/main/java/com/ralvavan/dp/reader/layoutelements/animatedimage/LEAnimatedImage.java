/*
 * Shows a sequence of images through an AnimatedImageView child that fills the element and does
 * all drawing. onLoadContent feeds it sorted file paths and playback settings from the
 * description, and the first size change fixes its bitmap resolution. The lifecycle and media
 * hooks then stop, start, rewind or free it. Generic actions named start or 812 are parsed by an
 * ActionRunner, whose data arrives in handleActionData to adjust duration and loop before
 * restarting, while stop and resetSelection are posted to the handler. When a start came from
 * another layout element through onViewAction, each finished loop dispatches a notifyEndOfLoop
 * action carrying that element's ID.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.ActionRunner;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * @class LEAnimatedImage
 * This class represents a layout element animated image.
 * This class is responsible for the load and display of animated image in the engine.
 */
public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> implements AnimatedImageView.AnimationLoopListener {
    /** boolean to know if frame size definition is set */
    private boolean frameSizeSet = false;

    /**
     * Child view that does all drawing and playback; this class only forwards to it.
     */
    private AnimatedImageView animatedView;

    public LEAnimatedImage(Context context) {
        super(context);

        animatedView = new AnimatedImageView(context);
        animatedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                  FrameLayout.LayoutParams.MATCH_PARENT));
        // Registered as loop listener so that onAnimationLoopFinished is called back.
        animatedView.setLoopListener(this);
        addView(animatedView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("NewApi")
    public void onLoadContent() {
        try {

            // A single folder source wins over a list of sources, and every file in it becomes a
            // frame. Arrays.sort orders names lexicographically, so img10 comes before img2.
            if (layoutElementDescription.getFileSource() != null) {
                // If the path is not a readable folder, list returns null and the sort throws. The
                // catch below absorbs that, leaving the settings after it unapplied.
                String [] fileNames = new File(layoutElementDescription.getFileSource().getAbsoluteFilePath()).list();
                Arrays.sort(fileNames);
                ArrayList<String> filePaths = new ArrayList<String>();
                for (String fileName : fileNames) filePaths.add(layoutElementDescription.getFileSource().getAbsoluteFilePath() + "/" + fileName);

                animatedView.setFilePaths(filePaths);
            }
            else if (layoutElementDescription.getFileSources() != null && !layoutElementDescription.getFileSources().isEmpty()) {
                animatedView.setFilePaths(layoutElementDescription.getFilePaths());
            }
            animatedView.setScrollStepSize(layoutElementDescription.getScrollStepSize());
            animatedView.setDirection(layoutElementDescription.getDirection(), layoutElementDescription.getIndicatorStyle());
            animatedView.setAnimationFrameRate(layoutElementDescription.getAnimationFrameRate());
            animatedView.setLoop(layoutElementDescription.isLoop());
            animatedView.initializeComponent();
            animatedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisplayContent() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartContent() {
        // Autoplay starts only while visible. setVisibility calls back here, so becoming visible
        // later also starts playback.
        if (layoutElementDescription.isAutoPlay() && this.getVisibility() == View.VISIBLE) {
            animatedView.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change re-runs the autoplay check, including a change to hidden or
        // gone, where it does nothing.
        onStartContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Only the first size change sets the bitmap resolution; later resizes keep it because
        // frameSizeSet stays true.
        if (animatedView != null && !frameSizeSet) {
            Point resolution = new Point(width, height);
            animatedView.setBitmapResolution(resolution);
            this.frameSizeSet = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopAnimation() {
        animatedView.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnloadContent() {
        animatedView.stop();
        // Persistent elements keep their current frame across unload; others rewind to frame 0.
        if (!layoutElementDescription.isPersistent()) {
            animatedView.selectFrame(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReleaseContent() {
        animatedView.freeMemory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pauseAnimation() {
        animatedView.stop();
        onMediaPaused();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resumeAnimation() {
        // Unlike restartAnimation, no frame is selected before starting again.
        animatedView.stop();
        animatedView.start();
        initFields();
    }

    public void restartAnimation() {
        animatedView.stop();
        animatedView.selectFrame(0);
        animatedView.start();
        initFields();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMediaGoTo(AveActionMediaGoTo action) {
        // A go-to always rewinds to frame 0. The action's playing flag then decides both whether
        // starting is allowed and whether playback resumes or pauses.
        selectFrame(0);
        if (action.isPlaying()) {
            setAllowedStart(true);
            resumeAnimation();
        }
        else {
            setAllowedStart(false);
            pauseAnimation();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void togglePlayPause() {
        animatedView.togglePlayPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectFrame(int frameIndex) {
        animatedView.selectFrame(frameIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restartIfAutoPlay() {
        animatedView.stop();
        // Without autoplay the element stays stopped, and it reports stopped to the media layer
        // either way.
        if (layoutElementDescription.isAutoPlay()) {
            animatedView.start();
        }
        onMediaStopped();
    }

    public void playOneLoop() {
        // With autoplay on, no single loop is started, but initFields still runs.
        if (!layoutElementDescription.isAutoPlay()) {
            animatedView.startOneLoop();
        }
        initFields();
    }

    /***************************************************************************************************
     ** Listeners / Events
     ***************************************************************************************************/

    AnimatedImageEventWell eventWell = new AnimatedImageEventWell(this);

    /**
     * {@inheritDoc}
     */
    @Override
    public EventWellListener<?> getEventWellListener() {
        return eventWell;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onReset() {
        super.onReset();
        if (!layoutElementDescription.isPersistent()) {
            animatedView.selectFrame(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGenAction(final AveGenAction action) {

        // Start-type actions carry data to parse, so an ActionRunner is run and its result comes
        // back through handleActionData.
        if (action.getActionName().equals("start") || action.getActionName().equals("812")) {

            final Runnable parseGenAction = new Runnable() {

                @Override
                public void run() {
                    ActionRunner actionRunner = new ActionRunner(action);
                    actionRunner.setListener(LEAnimatedImage.this);
                    actionRunner.execute();
                }
            };
            // Every branch here posts to the handler instead of acting directly, so the work runs
            // on the handler's thread in order with other posted work.
            handler.post(parseGenAction);

        }
        else if (action.getActionName().equals("stop")) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    restartIfAutoPlay();
                }
            });
        }
        else if (action.getActionName().equals("resetSelection")) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    restartIfAutoPlay();
                    // Selection is reset after restartIfAutoPlay, so with autoplay the restarted
                    // animation is also moved to frame 0.
                    selectFrame(0);
                }
            });
        }
        else {
            super.onGenAction(action);
        }
    }

    private View startingView;

    @Override
    public void onViewAction(View caller, AveGenAction action) {

        if (action.getActionName().equals("start") || action.getActionName().equals("812")) {
            // Remembered so that end-of-loop notifications go back to the view that triggered the
            // start. A later start through this method replaces it.
            this.startingView = caller;

        }
        onGenAction(action);
    }

    @Override
    public void handleActionData(AveGenAction action, List<Map<String, String>> dataList) {
        if (action.getActionName().equals("start") || action.getActionName().equals("812")) {

            // Only the first map in the list is read; missing keys leave the current duration and
            // loop untouched.
            if (dataList != null && dataList.size() > 0) {
                Map<String, String> data = dataList.get(0);
                if (data != null && data.size() > 0) {
                    if (data.get("duration") != null) {
                        // Duration is given in seconds, so "1.5" becomes 1500 ms. A non-numeric
                        // value throws NumberFormatException out of this method before
                        // restartAnimation.
                        float duration = Float.parseFloat(data.get("duration")) * 1000;
                        animatedView.changeDuration((long) duration);
                    }

                    if (data.get("loop") != null) {
                        animatedView.setLoop(Constants.parseBoolean(data.get("loop")));
                    }
                }
            }

            // Runs whenever the data is absent or parses, so each such start rewinds to frame 0
            // and plays.
            restartAnimation();
        }
    }

    /**
     * Gesture entry points for AnimatedImageEventWell, forwarded unchanged to the view.
     */
    public boolean onDown(MotionEvent e) {
        return animatedView.onDown(e);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return animatedView.onFling(e1, e2, velocityX, velocityY);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return animatedView.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Used by the event well to refuse scrolls past either end of the sequence.
     */
    public boolean isAtFirstImage() {
        return animatedView.isAtFirstImage();
    }

    public boolean isAtLastImage() {
        return animatedView.isAtLastImage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationLoopFinished() {
        // Only a start from another layout element is notified; a plain view or no recorded view
        // sends nothing.
        if (startingView instanceof LayoutElement) {
            LayoutElement sourceLE = (LayoutElement) startingView;
            final AveGenAction genAction = new AveGenAction("notifyEndOfLoop");
            // The content id names the source element, so the dispatched action is addressed back
            // to it.
            genAction.setContentId(sourceLE.getLayoutElementDescription().getID());
            genAction.setActionXml("<notifyEndOfLoop />");
            dispatchAction(genAction);
        }
    }

}
