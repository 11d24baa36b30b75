/*
 * Plays a list of image files as frames by decoding one file at a time into a single bitmap. Every
 * frame change goes through showFrame, which clamps the index, decodes the file (sampled when a
 * resolution is set), shows it and recycles the bitmap it replaced. Timed playback is the
 * nextFrame runnable, which posts itself on the view's queue every frameInterval until stop
 * removes it. onDown, onScroll and onFling override nothing in ImageView, so a caller's gesture
 * handling must pass gestures to them. File paths must be set before the first frame is shown or
 * playback starts.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * Plays a sequence of image files, one frame after the other at the frame rate (or over a given
 * duration), once or in a loop; scrolling along its direction (0 horizontal, 1 vertical) moves one
 * frame per scroll step, a fling moves on further. An indicator style other than 0 draws the
 * position as a bar along the bottom.
 */
public class AnimatedImageView extends ImageView {

    public interface AnimationLoopListener {
        void onAnimationLoopFinished();
    }

    private ArrayList<String> filePaths = new ArrayList<String>();
    private AnimationLoopListener loopListener;
    private int scrollStepSize = 20;
    private int direction;
    private int indicatorStyle;
    /**
     * Milliseconds between frames; 1000 / 12 is 83 in integer division, about 12 frames a second.
     */
    private long frameInterval = 1000 / 12;
    private boolean loop;
    /**
     * Makes nextFrame stop at the last frame even when loop is true.
     */
    private boolean oneLoop;
    private boolean running;
    private int frame;
    /**
     * Scroll distance not yet used up as whole steps; its sign tells the direction.
     */
    private float scrolled;
    private Point bitmapResolution;
    private Bitmap bitmap;
    private final Paint indicatorPaint = new Paint();
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Stops a run that comes after stop() has been called.
            if (!running) return;
            if (frame + 1 < filePaths.size()) {
                showFrame(frame + 1);
            } else {
                // The listener is told each time the last frame has played, in looping mode too.
                if (loopListener != null) loopListener.onAnimationLoopFinished();
                if (!loop || oneLoop) {
                    stop();
                    return;
                }
                showFrame(0);
            }
            // Reposting keeps the chain going; stop() ends it by removing this runnable.
            postDelayed(this, frameInterval);
        }
    };

    public AnimatedImageView(Context context) {
        super(context);
        // Translucent white (alpha 160 of 255) for the position bar.
        indicatorPaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void setLoopListener(AnimationLoopListener loopListener) {
        this.loopListener = loopListener;
    }

    public void setFilePaths(ArrayList<String> filePaths) {
        // The list is held as given, not copied; the current frame index is kept and clamped when
        // the next frame is shown.
        this.filePaths = filePaths;
    }

    public void setScrollStepSize(int scrollStepSize) {
        // Values of zero or less are ignored, which keeps the divisions in onScroll and onFling
        // from dividing by zero.
        if (scrollStepSize > 0) this.scrollStepSize = scrollStepSize;
    }

    public void setDirection(int direction, int indicatorStyle) {
        this.direction = direction;
        this.indicatorStyle = indicatorStyle;
    }

    public void setAnimationFrameRate(int frameRate) {
        // Integer division, for example 30 frames a second gives 33 ms.
        if (frameRate > 0) frameInterval = 1000 / frameRate;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Makes one loop of the frames last that long.
     */
    public void changeDuration(long duration) {
        // Uses the current frame count, so call it after setFilePaths; for example 2000 ms over 24
        // frames gives 83 ms.
        if (!filePaths.isEmpty()) frameInterval = Math.max(1, duration / filePaths.size());
    }

    public void setBitmapResolution(Point bitmapResolution) {
        this.bitmapResolution = bitmapResolution;
        // Decodes the shown frame again at the new resolution.
        if (bitmap != null) showFrame(frame);
    }

    /**
     * Shows the first frame.
     */
    public void initializeComponent() {
        showFrame(0);
    }

    public void start() {
        // With fewer than two frames there is nothing to play; the running check prevents posting
        // a second chain.
        if (running || filePaths.size() < 2) return;
        running = true;
        oneLoop = false;
        postDelayed(nextFrame, frameInterval);
    }

    /**
     * Plays the frames once, from the first.
     */
    public void startOneLoop() {
        stop();
        showFrame(0);
        start();
        // Set after start(), because start() clears oneLoop.
        oneLoop = true;
    }

    public void stop() {
        running = false;
        removeCallbacks(nextFrame);
    }

    public void togglePlayPause() {
        if (running) stop();
        else start();
    }

    public boolean isRunning() {
        return running;
    }

    public int getFrame() {
        return frame;
    }

    public void selectFrame(int frameIndex) {
        showFrame(frameIndex);
    }

    public boolean isAtFirstImage() {
        return frame == 0;
    }

    public boolean isAtLastImage() {
        // Also true for an empty list, where size minus 1 is -1.
        return frame >= filePaths.size() - 1;
    }

    private void showFrame(int index) {
        if (filePaths.isEmpty()) return;
        // Clamps into range, for example 12 becomes 9 and -3 becomes 0 with 10 frames.
        frame = Math.max(0, Math.min(filePaths.size() - 1, index));
        Bitmap old = bitmap;
        if (bitmapResolution != null && bitmapResolution.x > 0) {
            bitmap = BitmapUtils.decodeSampledBitmap(filePaths.get(frame), bitmapResolution.x, true, false);
        } else {
            bitmap = BitmapFactory.decodeFile(filePaths.get(frame), new BitmapFactory.Options());
        }
        setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view holds the new one, so the view never
        // draws a recycled bitmap.
        if (old != null && old != bitmap) old.recycle();
    }

    public void freeMemory() {
        stop();
        setImageDrawable(null);
        // Recycled only after the drawable is cleared, so the view no longer draws it.
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }

    public boolean onDown(MotionEvent e) {
        stop();
        scrolled = 0;
        // Returns true only when there are frames, so the gesture goes on only then.
        return !filePaths.isEmpty();
    }

    /**
     * Moves one frame per scroll step along the direction: forwards when scrolling left or up.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolled += direction == 1 ? distanceY : distanceX;
        // With a step of 20, a scroll total of 45 gives 2 steps and keeps 5, and -45 gives -2 and
        // keeps -5, because the cast truncates toward zero.
        int steps = (int) (scrolled / scrollStepSize);
        if (steps != 0) {
            scrolled -= steps * scrollStepSize;
            showFrame(frame + steps);
        }
        return !filePaths.isEmpty();
    }

    /**
     * Moves on a frame per scroll step of the distance the fling would cover in a tenth of a second.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float velocity = direction == 1 ? velocityY : velocityX;
        // A fling velocity of -4000 px/s with a step of 20 gives 4000 / 10 / 20 = 20 frames
        // forward, clamped to the last frame.
        showFrame(frame - (int) (velocity / 10 / scrollStepSize));
        return !filePaths.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorStyle != 0 && filePaths.size() > 1) {
            // The bar is proportional to position, for example frame 4 of 10 in a 500 px view
            // gives 250 px; it is 6 px tall.
            float width = getWidth() * (frame + 1f) / filePaths.size();
            canvas.drawRect(0, getHeight() - 6, width, getHeight(), indicatorPaint);
        }
    }
}
