/*
 * Shows a video inside a page layout: a poster image sits above a container that holds the video
 * surface, a progress spinner and a playback controller. preparePlayback swaps the poster for the
 * video view and hands it the file; it runs from a tap, from auto-play in onShown, or from a
 * controller play request. onPrepared then keeps the MediaPlayer, applies looping, any pending
 * seek and the start permission. The prepared, seekReady and playable flags gate seeking and the
 * media queries, and resetPlaybackState resets them together. Delayed work goes through schedule
 * so onDetached can cancel it, and full-screen playback is handed to LEVideoFullScreenActitvity
 * through an Intent.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.events.ElementEvent;
import com.ralvavan.dp.reader.layoutelements.events.ElementVisitor;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This LayoutElement reads and controls playback of video
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription>
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaControllerView.FullScreenListener, MediaControllerView.MediaPlayerViewListener
{
    /**
     * Assigned only in onPrepared and cleared by resetPlaybackState; configurePlayer does nothing
     * while it is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by onHostPaused when a prepared video was suspended, and consumed once by onHostResumed
     * to resume it.
     */
    private boolean resumeOnShow;
    /**
     * True from onPrepared until the next reset or host pause; the media query methods return 0 or
     * false while it is false instead of asking the video view.
     */
    private boolean prepared;
    /**
     * Set by preparePlayback; once true, a controller play request restarts through onMediaStarted
     * instead of preparing the file again.
     */
    private boolean autoStartRequested;
    /**
     * Cleared when the player reports a non-seekable stream; seekMediaTo drops every seek while it
     * is false.
     */
    private boolean playable;
    /**
     * False while a seek or buffering is in progress, so that a new seek is accepted only after
     * onSeekComplete or the buffering-end info sets it back.
     */
    private boolean seekReady;
    /**
     * Tracks whether setControlsVisible last showed or hid the controller; toggleControls flips
     * it.
     */
    private boolean controlsVisible;
    /**
     * Set by onShown; onHostPaused does nothing until the element has been shown once.
     */
    private boolean attached = false;
    /**
     * Position in milliseconds that configurePlayer seeks to once prepared; filled by
     * seekToPosition before preparation and by onHostPaused, and 0 means start without seeking.
     */
    private int pendingSeekPosition;
    /**
     * Width and height come from onVideoSizeChanged and stay 0 until the player reports a size.
     */
    private int videoWidth;
    private int videoHeight;
    private int bufferPercent;
    private LEImage posterImage;
    private ProgressBar progressBar;
    private InterfaceVideo videoView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private MediaControllerView mediaController;
    private FrameLayout videoContainer;
    /**
     * Wrapped runnables posted by schedule that have not run yet, kept so cancelPendingTasks can
     * remove them from the handler.
     */
    private List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());


    /**
     * The controller calls this after a period without input, and it hides the controls;
     * onDetached unregisters it.
     */
    private MediaControllerView.OnInactivityListener inactivityListener = new MediaControllerView.OnInactivityListener()
    {

        @Override
        public void onTimeout(final View action)
        {
            setControlsVisible(false);
        }

    };

    /**
     * Every scheduled task and the delayed poster hiding in onInfo are posted on this handler.
     */
    private Handler handler;
    /**
     * Returned by getEventWellListener so taps on this element reach VideoGestureListener.
     */
    private VideoGestureListener eventListener;

    /**
     * Create a LEVideo, set the playback options and make the
     * initialisations
     */
    public LEVideo(final Context applicationContext)
    {
        super(applicationContext);
        // Puts every flag in its idle state, with start allowed, before the views are built.
        this.resetPlaybackState();

        this.handler = SafeHandler.getInstance().createHandler();
        this.eventListener = new VideoGestureListener(this);
        this.errorOccurred = false;

        this.loadAnimations();
        // initViews uses the handler-created video view, so it runs after SafeHandler is ready.
        initViews();
    }


    /**
     * Returns the playback flags to their idle values and drops the MediaPlayer reference while
     * leaving start allowed. It neither stops the video view nor touches any view, so onStopped
     * and stopAndReset do that themselves. errorOccurred is not cleared here; preparePlayback
     * clears it.
     */
    public void resetPlaybackState()
    {
        this.mediaPlayer = null;
        this.resumeOnShow = false;
        this.prepared = false;
        this.autoStartRequested = false;
        this.playable = true;
        this.seekReady = false;
        this.bufferPercent = 0;
        this.controlsVisible = false;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.pendingSeekPosition = 0;
        this.setAllowedStart(true);
    }


    /**
     * Builds the view tree. The poster is added after the container, so it draws above it. The
     * container holds the controller and then the spinner, and attachVideoView later inserts the
     * video surface at index 0 beneath both.
     */
    public void initViews()
    {
        setBackgroundColor(Color.TRANSPARENT);

        // Video poster
        this.posterImage = new LEImage(getContext());
        posterImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        posterImage.setBackgroundColor(Color.TRANSPARENT);
        posterImage.setVisibility(View.VISIBLE);

        // Video controller
        mediaController = new MediaControllerView(getContext(), false);
        mediaController.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mediaController.setAlwaysShown(true);
        mediaController.setMediaPlayer(this);
        mediaController.setOnInactivityListener(inactivityListener);
        // The controller stays hidden until a tap makes it visible through setControlsVisible.
        mediaController.setVisibility(View.INVISIBLE);

        // View responsible for the video display
        videoView = null;
        // SafeHandler creates the video view, and postAndWait blocks this call until that has run,
        // so videoView is set when it is used just below.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                videoView = VideoFactory.getAndroidVideoView(getContext());
            }
        });
        videoView.getView().setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        videoView.getView().setLayoutParams(lp);

        // Progress bar (waiting animation)
        progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setBackgroundResource(EngineResources.drawable.afdpreaderengine_background_waiting);
        // 8 dp is converted for the screen density; at density 2.0 this gives 16 px of padding on
        // each side.
        int padding = Pixels.convertDipsToPixels(getContext(), 8);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setIndeterminate(true);

        // Video container
        videoContainer = new FrameLayout(getContext());
        videoContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The container stays hidden until showVideoView displays it for playback.
        videoContainer.setVisibility(View.INVISIBLE);
        videoContainer.setBackgroundColor(Color.TRANSPARENT);
        videoContainer.addView(mediaController);
        videoContainer.addView(progressBar);

        // The poster is added last so that it covers the container while no video is shown.
        addView(videoContainer);
        addView(posterImage);
    }


    private void loadAnimations()
    {
        showAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }


    public boolean isPrepared()
    {
        return this.prepared;
    }


    /**
     * Set by onError, cleared again by preparePlayback, and read through hasError by
     * VideoGestureListener to trigger the finished-media actions.
     */
    private boolean errorOccurred; // Set when playback failed


    public boolean hasError()
    {
        return errorOccurred;
    }

    //======= START OF OVERRIDEN METHODS (FROM OTHER CLASSES) =======//


    @Override
    public boolean isLiveStream()
    {
        // Because this is false, showErrorState never reports a media attachment from its
        // live-stream branch.
        return false;
    }


    @Override
    public void loadContent()
    {
        // The poster comes either from a nested image description, which LEImage loads through
        // startLoading, or from a plain image file decoded on the spot.
        if (description.getAlternateImageDescription() != null)
        {
            posterImage.setLayoutElementDescription(description.getAlternateImageDescription());
            posterImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
            posterImage.startLoading();
        }
        else if (description.getAlternateImageFileSource() != null)
        {
            String filePath = description.getAlternateImageFileSource().getAbsoluteFilePath();
            posterImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
        }

        // showPoster also removes the video surface from the container, so the element starts in
        // its idle look.
        showPoster();

        // The full-screen listener is registered only when the description allows full screen;
        // otherwise the controller has none.
        if (description.isCanGoFullScreen())
        {
            mediaController.setFullScreenListener(this);
        }

        mediaController.setCaption(description.getCaption());

        // Without a nested image description the content is marked loaded at once; with one, this
        // method leaves the load state as it is.
        if (description.getAlternateImageDescription() == null)
        {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }


    @Override
    public void onContentRecycled()
    {
    }


    @Override
    public void onShown()
    {
        attached = true;
        // Auto-play is skipped for full-screen-only videos, which start from a tap; the delayed
        // start goes through schedule so onDetached can cancel it.
        if (description.isAutoPlay() && !description.isFullScreenOnly())
        {
            schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    preparePlayback();
                }
            }, description.getAutoPlayDelay());
        }
    }


    @Override
    public void onPaused()
    {
        // isMediaPlaying is false unless the player is prepared, so an unprepared video is left
        // alone.
        if (isMediaPlaying())
        {
            mediaPlayer.pause();
        }
    }


    @Override
    public void onStopped()
    {
        try
        {
            // Listeners are cleared first so that no later video-view callback reaches this
            // element once it is stopped.
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);

            if (isPlayingVisible())
            {
                videoView.stopPlayback();
            }

            posterImage.setVisibility(View.VISIBLE);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        resetPlaybackState();

        detachFromChannel(description.getChannel(), this);
        resetView();
    }


    @Override
    public void onDetached()
    {
        // Unregister listeners from retained views
        if (description.isCanGoFullScreen())
        {
            mediaController.setFullScreenListener(null);
        }
        mediaController.setMediaPlayer(null);
        mediaController.setOnInactivityListener(null);

        // Drops any auto-play, playback start or view reset still queued, so nothing runs on the
        // element after it is detached.
        cancelPendingTasks();
    }


    @Override
    public void onHostPaused()
    {
        super.onHostPaused();
        if(attached)
        {
            // Blocks playback start while the host is paused.
            setAllowedStart(false);

            // A prepared video records whether it was playing and where it was, then is suspended
            // and marked unprepared. For example, if it was playing at 42000 ms, start is allowed
            // and pendingSeekPosition is 42000, so when onPrepared runs again configurePlayer
            // seeks to 42000 ms and starts.
            if (prepared)
            {
                setAllowedStart(videoView.isPlaying());
                pendingSeekPosition = videoView.getCurrentPosition();
                videoView.suspend();
                prepared = false;
                resumeOnShow = true;
            }
            else
            {
                // An unprepared video may still be preparing; blocking start keeps configurePlayer
                // from starting it while the host is paused.
                setAllowedStart(false);
                resumeOnShow = false;
            }
        }
    }


    @Override
    public void onHostResumed()
    {
        super.onHostResumed();
        // Only a video that onHostPaused suspended is resumed, and only once.
        if (resumeOnShow)
        {
            videoView.resume();
            resumeOnShow = false;
        }
    }


    @Override
    public void gotoFullScreen()
    {
        // Called by the controller's full-screen button; openFullScreen keeps the current
        // position.
        openFullScreen();
    }

    //======= END OF OVERRIDEN METHODS (FROM OTHER CLASSES) =======//


    public boolean isPlayingVisible()
    {
        // prepared is checked first, so the video view is not asked whether it is playing before
        // preparation.
        return prepared && videoView.isPlaying() && videoView.getView().getVisibility() == View.VISIBLE;
    }


    public void openFullScreen()
    {
        // Passes the controller's progress in milliseconds, so full screen continues where the
        // embedded view was.
        startFullScreenActivity(mediaController.getMSecondsProgress());
    }


    private void openFullScreenAt(final AveActionMediaGoTo goTo)
    {
        // With a null action, full screen starts at 0 ms.
        int seekTo = 0;
        if (goTo != null)
        {
            seekTo = goTo.getTargetPosition();
        }
        startFullScreenActivity(seekTo);
    }


    private void startFullScreenActivity(int seekTo)
    {
        final String ExtraFilePath = "ExtraFilePath";
        final String ExtraCaption = "ExtraCaption";
        final String ExtraLoop = "ExtraLoop";
        final String ExtraAutoPlay = "ExtraAutoPlay";
        final String ExtraSeekTo = "ExtraSeekTo";

        // Full screen auto-plays when the element is full-screen only or when the embedded view is
        // playing at the moment of the switch.
        boolean autoPlay = description.isFullScreenOnly() || videoView.isPlaying();

        Intent intent = new Intent(getContext(), LEVideoFullScreenActitvity.class);
        intent.putExtra(ExtraFilePath, description.getFileSource().getAbsoluteFilePath());
        intent.putExtra(ExtraCaption, description.getCaption());
        intent.putExtra(ExtraLoop, description.isLoop());
        intent.putExtra(ExtraAutoPlay, autoPlay);
        intent.putExtra(ExtraSeekTo, seekTo);

        // The description travels as a Serializable extra and the activity returns it with its
        // result.
        intent.putExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION, description);

        ((Activity)getContext()).startActivityForResult(intent, LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO);
        ((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }


    public void startPlayback()
    {
        // Preparation is posted through schedule, so it runs later on the handler and onDetached
        // can cancel it.
        schedule(new Runnable() {
            @Override
            public void run() {
                preparePlayback();
            }
        });
    }


    private void preparePlayback()
    {
        String filePath = description.getFileSource().getAbsoluteFilePath();
        // A missing file path goes straight to the error display instead of preparing.
        if(filePath != null)
        {
            this.setAllowedStart(true);
            this.playable = true;
            // After this, controller play requests resume through onMediaStarted instead of
            // preparing again.
            this.autoStartRequested = true;
            this.errorOccurred = false;

            // Media hook
            this.attachToChannel(description.getChannel(), this);
            mediaController.setMediaPlayer(this);

            // The video surface is attached and the spinner shown before the URI is set, so the
            // view is in the container when preparation begins.
            showVideoView();

            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            // Preparation continues asynchronously and ends in onPrepared or onError.
            videoView.setVideoURI(Uri.parse(filePath));
            videoView.getView().requestFocus();

            // Listeners are told playback is starting before preparation has finished.
            this.notifyPlaying();
        }
        else
        {
            this.showErrorState();
        }
    }


    public void toggleControls()
    {
        // Controls are toggled only while the video view is shown, not over the poster.
        if (videoView.getView().getVisibility() == View.VISIBLE)
        {
            setControlsVisible(!controlsVisible);
        }
    }


    public void setControlsVisible(boolean visible)
    {
        // The controller's show is called on every call, whichever way the visibility goes.
        mediaController.show();

        if (visible)
        {
            // Showing is skipped when the description hides the control bar, while hiding ignores
            // that setting. The fade and the flag change happen only when the visibility actually
            // changes.
            if (mediaController.getVisibility() == View.INVISIBLE && !description.isHiddenControlBar())
            {
                mediaController.startAnimation(showAnimation);
                mediaController.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
        }
        else
        {
            if (mediaController.getVisibility() == View.VISIBLE)
            {
                mediaController.startAnimation(hideAnimation);
                mediaController.setVisibility(View.INVISIBLE);
                controlsVisible = false;
            }
        }
    }


    public void setProgressVisible(boolean visible)
    {
        if (visible)
        {
            // The fade runs only on an actual change, so repeated calls do not restart the
            // animation.
            if (progressBar.getVisibility() == View.INVISIBLE)
            {
                progressBar.startAnimation(showAnimation);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (progressBar.getVisibility() == View.VISIBLE)
            {
                progressBar.startAnimation(hideAnimation);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void resetView()
    {
        // Returns to the poster and then tells listeners the media was reset.
        showPoster();
        notifyReset();
    }


    /**
     * Idle look: poster visible, container, spinner and controller hidden, and the video surface
     * removed from the container.
     */
    private void showPoster()
    {
        setBackgroundColor(Color.TRANSPARENT);
        posterImage.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        mediaController.setVisibility(View.INVISIBLE);
        controlsVisible = false;
        detachVideoView();
    }


    private void showVideoView()
    {
        // Before Android 4.2 the poster is hidden right away; on newer versions it is hidden
        // once the first frame is rendered (see onInfo)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            posterImage.setVisibility(View.INVISIBLE);
        }

        videoContainer.setVisibility(View.VISIBLE);
        // The spinner stays until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);
        mediaController.setVisibility(View.INVISIBLE);
        controlsVisible = false;

        mediaController.show();

        attachVideoView();
    }


    @Override
    public void onBoundsChanged(Constants.Rect oldBounds, Constants.Rect newBounds)
    {

    }


    @Override
    public EventWellListener<?> getEventWellListener()
    {
        return this.eventListener;
    }


    // ==================== MEDIA PLAYER ====================//


    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // The media listener is told first, then the player is stored and prepared is set before
        // configurePlayer reads them.
        if (mediaListener != null)
        {
            mediaListener.onMediaAttached(this);
        }

        this.mediaPlayer = mediaPlayer;
        prepared = true;
        setProgressVisible(false);

        configurePlayer();
    }


    /**
     * Registers the player callbacks, applies looping, seeks to any pending position and starts if
     * allowed, then refreshes the controller.
     */
    private void configurePlayer()
    {
        if (mediaPlayer != null)
        {
            // Media player listeners
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnInfoListener(this);

            // Media player options
            mediaPlayer.setLooping(description.isLoop());

            // Prepare the player
            if (pendingSeekPosition != 0)
            {
                seekReady = false;
                mediaPlayer.seekTo(pendingSeekPosition);
            }

            else
            {
                seekReady = true;
            }
            // Start is allowed unless a pause request or host pause came in during preparation.
            if (isAllowedStart())
            {
                mediaPlayer.start();
            }

            // Refresh the controller with the prepared player's state
            mediaController.forceUpdate();
        }
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        if (Debug.LOGENABLED)
        {
            Log.i("LEVideo", "what : " + what + " extra : " + extra);
        }

        // Handled cases return true; any other info value returns false.
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                playable = false;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                seekReady = false;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                seekReady = true;
                break;
            default:
                // The poster is hidden 100 ms later on the handler, matching the newer-version
                // path in showVideoView.
                if (Build.VERSION.SDK_INT >= 17 && what == 3)
                {
                    // Hide the poster once the first video frame is rendered
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            posterImage.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
                else
                {
                    return false;
                }
        }

        return true;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // Stored only; getMediaBufferPercentage asks the video view instead.
        bufferPercent = percent;
    }


    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        if (Debug.LOGENABLED)
        {
            Log.i("", "onSeekComplete");
        }

        // Re-enables seeking, clears the video view's seek state and hides the spinner that
        // seekMediaTo may have shown.
        seekReady = true;
        videoView.changeSeekState(false);
        setProgressVisible(false);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void attachVideoView()
    {
        // The parent check prevents adding the view twice, which ViewGroup would reject with
        // IllegalStateException; index 0 keeps it beneath the controller and spinner.
        if (videoView.getView().getParent() == null)
        {
            videoView.setZOrderOnTop(false);
            videoContainer.addView(videoView.getView(), 0);
        }
    }


    public void detachVideoView()
    {
        // Removal happens only when the view is in a parent, so showPoster can call this
        // repeatedly.
        if(videoView.getView().getParent() != null)
        {
            videoView.setZOrderOnTop(true);
            videoContainer.removeView(videoView.getView());
        }
    }


    public int getReelVideoWidth()
    {
        return videoWidth;
    }


    public int getReelVideoHeight()
    {
        return videoHeight;
    }


    @Override
    public void onMediaStarted()
    {
        // The channel is rejoined if onMediaPaused left it; an unprepared video is not started
        // here, but listeners are still told it is playing.
        if(prepared)
        {
            // Attach to the channel if needed
            if (!isAttachedToChannel(description.getChannel(), this))
            {
                attachToChannel(description.getChannel(), this);
            }

            videoView.start();
        }
        this.notifyPlaying();
    }


    @Override
    public void onMediaPaused()
    {
        // Leaves the channel even when the video is not yet prepared.
        detachFromChannel(description.getChannel(), this);

        if (prepared)
        {
            videoView.pause();
        }
        else
        {
            // While preparation is pending, blocking start makes configurePlayer skip
            // mediaPlayer.start.
            setAllowedStart(false);
        }

        this.notifyPaused();
    }


    @Override
    public int getMediaDuration()
    {
        // The media queries below return 0 or false until onPrepared has set prepared.
        return prepared ? videoView.getDuration() : 0;
    }


    @Override
    public int getMediaCurrentPosition()
    {
        return prepared ? videoView.getCurrentPosition() : 0;
    }


    @Override
    public void seekMediaTo(int msec)
    {
        // A seek is dropped when the player is not prepared, a previous seek or buffering is
        // running, or the stream is not seekable.
        if(prepared && seekReady && playable)
        {
            seekReady = false;
            // The spinner is shown only for the texture-based view playing a path ending in m4v;
            // onSeekComplete hides it.
            if(videoView instanceof VideoTextureViewImpl && videoView.getUri().getPath().endsWith("m4v"))
            {
                setProgressVisible(true);
            }
            videoView.seekTo(msec);
        }
    }


    @Override
    public boolean isMediaPlaying()
    {
        return prepared ? videoView.isPlaying() : false;
    }


    @Override
    public int getMediaBufferPercentage()
    {
        return prepared ? videoView.getBufferPercentage() : 0;
    }


    @Override
    public boolean isMediaRecording()
    {
        return false;
    }


    @Override
    public int getMediaSignalValue()
    {
        return 0;
    }


    @Override
    public void onMediaPauseRequest()
    {
        onMediaPaused();
    }


    @Override
    public void onMediaPlayRequest()
    {
        // Restart from where it has been stopped
        if (autoStartRequested)
        {
            onMediaStarted();
        }
        // Requests full screen playback
        else if(description.isFullScreenOnly())
        {
            startFullScreenActivity(0);
        }
        // Starts classic playback
        else
        {
            this.startPlayback();
        }
    }


    @Override
    public void toggleMedia()
    {
        if (isMediaPlaying())
        {
            onMediaPaused();
        }
        else
        {
            onMediaPlayRequest();
        }
    }


    @Override
    public void seekToPosition(int progress)
    {
        // Before preparation the position is stored, and configurePlayer seeks to it once the
        // player is ready.
        if(prepared)
        {
            seekMediaTo(progress);
        }
        else
        {
            pendingSeekPosition = progress;
        }
    }


    @Override
    public void runMediaAction(final AveActionMediaGoTo goTo)
    {
        // Runs as full screen if needed
        if(description.isFullScreenOnly() && goTo.isAllowedFullScreen())
        {
            openFullScreenAt(goTo);
        }
        // Else run embedded playback
        else if(!description.isFullScreenOnly())
        {
            // The seek comes first, so the stored or applied position is in place before the start
            // or pause is requested.
            seekToPosition(goTo.getTargetPosition());
            if(goTo.isPlaying())
            {
                this.setAllowedStart(true);
                this.onMediaStarted();
            }
            else
            {
                this.setAllowedStart(false);
                this.onMediaPaused();
            }
        }
    }


    @Override
    public void stopAndReset()
    {
        // State is reset and playback stopped immediately, while the switch back to the poster is
        // posted on the handler.
        setAllowedStart(true);
        resetPlaybackState();
        videoView.stopPlayback();
        detachFromChannel(description.getChannel(), this);
        schedule(new Runnable() {
            @Override
            public void run() {
                resetView();
            }
        });
    }


    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The element resets at the end only when close-at-end is set, looping is off and the
        // player is prepared.
        if (description.isCloseAtEnd() && !description.isLoop() && prepared)
        {
            stopAndReset();
        }
        super.onCompletion(mp);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Log.e("LEVideo", "onError : " + what + ", " + extra);
        errorOccurred = true; // Error occurred
        showErrorState();
        // Returning true marks the error as handled for MediaPlayer, so the completion listener is
        // not called for it.
        return true;
    }


    public void showErrorState()
    {
        // isLiveStream returns false here, so this branch does nothing for this class.
        if (isLiveStream() && mediaListener != null)
        {
            mediaListener.onMediaAttached(this);
        }

        // The reset that stopAndReset posts runs before the error display, which then stays.
        stopAndReset();
        schedule(new Runnable() {
            @Override
            public void run() {
                posterImage.setImageBitmap(null);
                showPoster();
                // After the poster bitmap is cleared, the element's own background shows the
                // video-problem drawable with no padding.
                setBackgroundResource(EngineResources.drawable.afdpreaderengine_video_problem);
                setPadding(0, 0, 0, 0);
            }
        });
    }


    @Override
    public void handleEvent(final ElementEvent event)
    {
        // Events that are visitors call back into this element; all others go to the base class.
        if (event instanceof ElementVisitor)
        {
            ((ElementVisitor)event).visit(this);
        }
        else
        {
            super.handleEvent(event);
        }
    }


    @Override
    protected long getAutoHideDelay()
    {
        return -1;
    }


    // Posts a task on the handler and tracks it until it runs, so that it can be cancelled
    private void schedule(final Runnable r, final long delay)
    {
        // The wrapper, not r, is tracked and posted, so cancelPendingTasks removes exactly what
        // the handler holds; the wrapper drops itself from the list after r has run.
        final Runnable rr = new Runnable()
        {
            @Override
            public void run()
            {
                r.run();
                pendingTasks.remove(this);
            }
        };
        pendingTasks.add(rr);
        handler.postDelayed(rr, delay);
    }

    private void schedule(final Runnable r)
    {
        // A delay of 0 runs the task on the handler's next pass.
        schedule(r, 0);
    }


    private void cancelPendingTasks()
    {
        // Each task is removed from the handler and from the list, so cancelled tasks neither run
        // nor stay tracked.
        for (Iterator<Runnable> iterator = pendingTasks.iterator(); iterator.hasNext(); )
        {
            Runnable rr = iterator.next();
            handler.removeCallbacks(rr);
            iterator.remove();
        }
    }

}
