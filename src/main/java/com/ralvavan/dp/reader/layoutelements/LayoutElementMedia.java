package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.events.ElementEvent;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the elements that play: media actions (go to, play and pause, frames) and generic
 * actions come to it; it starts playing with its page only while it is allowed to. It turns the
 * page's lifecycle into the media hooks: showContent is onAppear (onShown), pauseContent
 * pauseElement (onHostPaused), the next startContent resumeElement (onHostResumed), and
 * releaseContent onWillDisappear (onPaused), onDisappear (onStopped), onMemoryRelease
 * (onContentRecycled) and onDetached. The subclasses name the same operations in two ways: each
 * first name hands on to the second. At the end of its media, the element runs its finishedMedia
 * actions. Media of one channel play one at a time: taking the channel pauses its holder.
 */
public abstract class LayoutElementMedia<T extends LayoutElementDescription> extends LayoutElement<T>
        implements ActionResultListener<Map<String, String>>, MediaPlayer.OnCompletionListener {

    /**
     * Told when the element's media is ready.
     */
    public interface MediaListener {
        void onMediaAttached(LayoutElementMedia<?> media);
    }

    /**
     * There is one holder per channel for all media elements. The map keeps each holder referenced
     * until it releases the channel.
     */
    private static final Map<Integer, LayoutElementMedia<?>> CHANNELS = new HashMap<Integer, LayoutElementMedia<?>>();

    private boolean allowedStart = true;
    /**
     * Set by onPauseContent and cleared by the next startContent, which then resumes the element.
     */
    private boolean paused;

    /**
     * The element's description (the same object as layoutElementDescription).
     */
    protected T description;

    /**
     * The element's bounds (the same object as bounds).
     */
    protected Constants.Rect frame;

    /**
     * Told when the media is ready; none by default.
     */
    protected MediaListener mediaListener;

    /**
     * A copy of the frame at the last updateLayout. It must be a copy because frame is the live
     * bounds object and changes in place.
     */
    private final Constants.Rect previousFrame = new Constants.Rect();

    public LayoutElementMedia(Context context) {
        super(context);
        // frame is the same object as bounds, so it follows every change to bounds.
        frame = bounds;
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Must run after super sets the description, so that description points at the new object.
        description = this.layoutElementDescription;
    }

    /**
     * Starts the content unless a media action paused the element; after a pause, first resumes
     * the element.
     */
    @Override
    public void startContent() {
        if (paused) {
            paused = false;
            // The element resumes even when it may not start, and before any start.
            resumeElement();
        }
        if (allowedStart) super.startContent();
    }

    public void setAllowedStart(boolean allowedStart) {
        this.allowedStart = allowedStart;
    }

    public boolean isAllowedStart() {
        return allowedStart;
    }

    @Override
    public void onLoadContent() {
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onDisplayContent() {
        onAppear();
    }

    @Override
    public void onStartContent() {
    }

    @Override
    public void onPauseContent() {
        // The flag is set first so that the next startContent resumes the element.
        paused = true;
        pauseElement();
    }

    @Override
    public void onUnloadContent() {
    }

    @Override
    public void onReleaseContent() {
        // The load is cancelled first. The hooks then run in screen order: about to leave, left,
        // content freed, detached.
        cancelLoadContent();
        onWillDisappear();
        onDisappear();
        onMemoryRelease();
        onDetached();
    }

    /**
     * Stops a load in progress (the element is released).
     */
    public void cancelLoadContent() {
    }

    /**
     * The element shows on its page.
     */
    public void onAppear() {
        onShown();
    }

    public void onShown() {
    }

    /**
     * The element is about to leave the screen.
     */
    public void onWillDisappear() {
        onPaused();
    }

    public void onPaused() {
    }

    /**
     * The element left the screen: its media stops.
     */
    public void onDisappear() {
        onStopped();
    }

    public void onStopped() {
    }

    /**
     * The element's content may be freed.
     */
    public void onMemoryRelease() {
        onContentRecycled();
    }

    public void onContentRecycled() {
    }

    /**
     * The element is released for good: it leaves what it listens to.
     */
    public void onDetached() {
    }

    /**
     * The page (or the app) pauses: the media pauses, to go on at resumeElement.
     */
    public void pauseElement() {
        onHostPaused();
    }

    public void onHostPaused() {
    }

    /**
     * The page (or the app) goes on after pauseElement.
     */
    public void resumeElement() {
        onHostResumed();
    }

    public void onHostResumed() {
    }

    @Override
    public void onEvent(ElementEvent event) {
        addEvent(event);
    }

    /**
     * An event sent to the element.
     */
    public void addEvent(ElementEvent event) {
        handleEvent(event);
    }

    public void handleEvent(ElementEvent event) {
        super.onEvent(event);
    }

    /**
     * Places the element in its frame, then tells updateLayout.
     */
    @Override
    public void applyLayoutParams() {
        super.applyLayoutParams();
        updateLayout();
    }

    /**
     * The frame changed; by default tells onBoundsChanged.
     */
    public void updateLayout() {
        // The old frame is copied before previousFrame is overwritten, so onBoundsChanged gets an
        // object of its own. newBounds is the live frame and keeps changing.
        Constants.Rect old = new Constants.Rect(previousFrame.origin.x, previousFrame.origin.y, previousFrame.size.width, previousFrame.size.height);
        previousFrame.origin.x = frame.origin.x;
        previousFrame.origin.y = frame.origin.y;
        previousFrame.size.width = frame.size.width;
        previousFrame.size.height = frame.size.height;
        // This is called on every layout, even when the frame did not change.
        onBoundsChanged(old, frame);
    }

    public void onBoundsChanged(Constants.Rect oldBounds, Constants.Rect newBounds) {
    }

    /**
     * Sets the clip rectangles, then tells updateImageRects.
     */
    @Override
    public void setClipRects(Constants.Rect sourceRect, Constants.Rect destRect) {
        super.setClipRects(sourceRect, destRect);
        // updateImageRects takes the destination first: destRect is the image destination and
        // sourceRect is the visible part.
        updateImageRects(destRect, sourceRect);
    }

    public void updateImageRects(Constants.Rect imageDestinationRect, Constants.Rect imageVisibleRect) {
    }

    @Override
    protected long computeMemorySize() {
        // Subclasses give their size through getMemorySize; the base reports 0.
        return getMemorySize();
    }

    protected long getMemorySize() {
        return 0;
    }

    /**
     * @return the delay (ms) before the controls hide by themselves; negative: they do not
     */
    protected long getAutoHideDelay() {
        return -1;
    }

    /**
     * @return true when the media is a live stream
     */
    public boolean isLiveStream() {
        return false;
    }

    /**
     * Runs an action through the element's action listener.
     */
    public void runAction(AveActionDescription action) {
        dispatchAction(action);
    }

    /**
     * Forgets a touch in progress; media elements keep none.
     */
    public void clearTouchState() {
    }

    /**
     * The media ended: runs the element's finishedMedia actions.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs as the MediaPlayer completion callback; the finishedMedia actions go through the
        // action listener.
        dispatchActions(getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.FinishedMedia));
    }

    /**
     * Takes the channel: its holder, another media, pauses.
     */
    public static void acquireChannel(int channel, LayoutElementMedia<?> media) {
        // put returns the previous holder. It is paused after the new media is registered, so
        // during its pause it no longer holds the channel. Taking the channel again pauses
        // nothing.
        LayoutElementMedia<?> holder = CHANNELS.put(channel, media);
        if (holder != null && holder != media) holder.pauseMedia();
    }

    /**
     * Leaves the channel, if the media holds it.
     */
    public static void releaseChannel(int channel, LayoutElementMedia<?> media) {
        // Only the current holder frees the channel. A release from a holder that was displaced
        // leaves the new holder in place.
        if (CHANNELS.get(channel) == media) CHANNELS.remove(channel);
    }

    public static boolean hasChannel(int channel, LayoutElementMedia<?> media) {
        // Compares by identity.
        return CHANNELS.get(channel) == media;
    }

    public static void attachToChannel(int channel, LayoutElementMedia<?> media) {
        acquireChannel(channel, media);
    }

    public static void detachFromChannel(int channel, LayoutElementMedia<?> media) {
        releaseChannel(channel, media);
    }

    public static boolean isAttachedToChannel(int channel, LayoutElementMedia<?> media) {
        return hasChannel(channel, media);
    }

    /**
     * The media started playing: nothing to tell by default.
     */
    public void notifyMediaStarted() {
        notifyPlaying();
    }

    public void notifyPlaying() {
    }

    /**
     * The media paused: nothing to tell by default.
     */
    public void notifyMediaPaused() {
        notifyPaused();
    }

    public void notifyPaused() {
    }

    /**
     * The media stopped and went back to its start: nothing to tell by default.
     */
    public void notifyMediaStopped() {
        notifyReset();
    }

    public void notifyReset() {
    }

    /**
     * Plays the media.
     */
    public void playMedia() {
        onMediaPlayRequest();
    }

    public void onMediaPlayRequest() {
    }

    /**
     * Pauses the media.
     */
    public void pauseMedia() {
        onMediaPauseRequest();
    }

    public void onMediaPauseRequest() {
    }

    /**
     * Sends the media to the position (ms).
     */
    public void seekMedia(int msec) {
        seekToPosition(msec);
    }

    public void seekToPosition(int msec) {
    }

    /**
     * Stops the media and goes back to its start.
     */
    public void stopMedia() {
        stopAndReset();
    }

    public void stopAndReset() {
    }

    public void stopAnimation() {
    }

    public void resumeAnimation() {
    }

    /**
     * A media action: runMediaAction.
     */
    public void onMediaGoTo(AveActionMediaGoTo action) {
        runMediaAction(action);
    }

    /**
     * Sends the media to the action's position, playing or paused.
     */
    public void runMediaAction(AveActionMediaGoTo action) {
        // The seek comes first, so play or pause acts at the target position (ms).
        seekMedia(action.getTargetPosition());
        if (action.isPlaying()) {
            playMedia();
        } else {
            pauseMedia();
        }
    }

    public void togglePlayPause() {
    }

    public void selectFrame(int frameIndex) {
    }

    public void restartIfAutoPlay() {
    }

    /**
     * The page is reset: the media goes back to its start unless subclasses keep it.
     */
    protected void onReset() {
    }

    /**
     * A generic action that the element does not know.
     */
    public void onGenAction(AveGenAction action) {
        // The action is only logged; nothing runs.
        Log.w("LayoutElementMedia", "action " + action.getActionName() + " not handled by " + getLayoutElementDescription().getID());
    }

    @Override
    public void onActionTriggered(android.view.View source, AveGenAction action) {
        // The source view is not used.
        onGenAction(action);
    }

    /**
     * Resets what the element keeps of its playing; the base keeps nothing.
     */
    protected void initFields() {
    }

    /**
     * The media paused or stopped: nothing to tell by default.
     */
    public void onMediaPaused() {
    }

    public void onMediaStopped() {
    }
}
