/*
 * Places and tracks the two drag handles that mark the begin and end of a text selection on an
 * annotation layer. showCursors asks the annotation element for its rectangles, anchors the begin
 * handle at the bottom-left of the first and the end handle at the bottom-right of the last, sizes
 * both from the page scale and adds them to the layer when needed; the first showing also wires
 * ids and touch listening through initialize. Presses on a handle set the drag direction and
 * report start and end to the SelectionCursorListener, while enable, disable and hideCursors
 * control whether handles respond and show.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;

import java.security.InvalidParameterException;

public class SimpleCursorManager implements View.OnTouchListener {

    /**
     * Square handle view whose side is a base size times a scale, kept between a minimum and
     * maximum, and whose anchor point is placed on a reference point in the parent FrameLayout.
     */
    public static class SelectionCursor extends FrameLayout {

        /**
         * Fractions of the handle's width and height that land on the reference point; anchorX 0.5
         * with anchorY 0 puts the top-centre there.
         */
        private float anchorX;
        private float anchorY;
        private int baseSize;
        private int minSize;
        private int maxSize;
        private int currentSize;

        private View image;
        private Point reference;
        private int gravity;
        private float imageScale;
        /**
         * Starts at 0, so the first setScale call with any non-zero value lays the handle out.
         */
        private float scale = 0;

        public SelectionCursor(Context context, int minSize, int maxSize, int size, int baseSize) {
            super(context);
            this.maxSize = maxSize;
            this.minSize = minSize;
            this.currentSize = size;
            this.baseSize = baseSize;
            this.currentSize = clampSize(this.minSize, this.maxSize, currentSize);
            setLayoutParams(new FrameLayout.LayoutParams(currentSize, currentSize));
        }

        /**
         * Bounds are inclusive, e.g. min 30 and max 60 turn 80 into 60, 20 into 30, and leave 45
         * as it is.
         */
        private int clampSize(int minSize, int maxSize, int scaledSize) {
            int result = scaledSize;
            if (scaledSize <= minSize)
                result = minSize;

            else if (scaledSize >= maxSize)
                result = maxSize;

            return result;
        }


        /**
         * Applies currentSize now, then waits for the next global layout pass, when getWidth and
         * getHeight reflect the new size, to resize the image and reposition by anchor; the
         * listener removes itself first so it runs once per call.
         */
        public void scheduleLayout() {

            setLayoutParams(new FrameLayout.LayoutParams(currentSize, currentSize));

            final View cursor = this;

            // schedule a size update after layout creation

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    removeLayoutListener(cursor, this);
                    updateSize();
                    updateMargins();
                }
            });

        }


        public void setReference(Point reference) {
            this.reference = reference;
        }

        private void updateMargins() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            // Shifts the top-left corner so the anchor lands on the reference, e.g. width 48,
            // anchorX 0.5 and reference x 100 give a left margin of 76; setReference must have
            // been called first.
            int left = reference.x - (int) (getWidth() * anchorX);
            int top = reference.y - (int) (getHeight() * anchorY);

            params.setMargins(left, top, 0, 0);
            setLayoutParams(params);
        }

        /**
         * The scale multiplies baseSize and is clamped, storing the bound's ratio when clamped.
         * With baseSize 40, min 30, max 60: scale 2 gives size 60 and stored scale 1.5, scale 0.5
         * gives size 30 and 0.75, scale 1.2 gives 48.
         */
        public void setScale(float scale) {
            if (this.scale != scale) {
                if (baseSize * scale < minSize) {
                    currentSize = minSize;
                    this.scale = (float) minSize / baseSize;
                    scheduleLayout();
                } else if (baseSize * scale > maxSize) {
                    currentSize = maxSize;
                    this.scale = (float) maxSize / baseSize;
                    scheduleLayout();
                } else {
                    this.scale = scale;
                    currentSize = (int) (baseSize * this.scale);
                    scheduleLayout();
                }

            }


        }

        public SelectionCursor setImage(int drawableId, float imageScale, int gravity) {
            this.gravity = gravity;
            ImageView imageView = new ImageView(getContext());
            image = imageView;
            Drawable original = imageView.getResources().getDrawable(drawableId);
            imageView.setImageDrawable(original);
            this.imageScale = imageScale;
            // Before the handle is laid out its width is 0, so the image starts at zero size until
            // a scheduled layout recomputes it.
            updateSize();
            addView(image);
            return this;
        }


        /**
         * Image side is the handle's measured side times imageScale, e.g. 48 and 0.75 give 36;
         * setImage must have created the image first.
         */
        public void updateSize() {
            int width = (int) (getWidth() * imageScale);
            int height = (int) (getHeight() * imageScale);
            LayoutParams params = new LayoutParams(width, height, gravity);
            image.setLayoutParams(params);
        }

        public SelectionCursor setAnchor(float anchorX, float anchorY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            return this;
        }
    }


    /**
     * Index 0 is the begin handle and index 1 the end handle; initialize requires exactly two.
     */
    private SelectionCursor[] cursors;
    private SelectionCursorListener listener;
    private int[] offsets;
    private boolean dragging;
    /**
     * BACKWARD while the begin handle is dragged, FORWARD for the end handle; it keeps its value
     * after the drag until the next press.
     */
    private SelectionEngine.Direction direction = SelectionEngine.Direction.FORWARD;
    private boolean hiding;
    private boolean enabled;
    /**
     * True once showCursors has run initialize, so later showings only refresh offsets.
     */
    private boolean positioned;

    public SimpleCursorManager(SelectionCursor[] cursors, SelectionCursorListener listener) {

        this.listener = listener;
        this.cursors = cursors;
        hiding = false;
        enabled = true;
    }

    /**
     * Resets drag and positioned state, checks the array, stores the range offsets and wires touch
     * listening; throws InvalidParameterException unless there are exactly two cursors.
     */
    public void initialize(SelectionRange range) {
        this.dragging = false;
        this.positioned = false;
        checkCursors();
        updateOffsets(range);
        attachListeners();
    }

    private void attachListeners() {
        // id 1 marks the begin cursor, id 2 the end cursor
        cursors[0].setId(1);
        cursors[1].setId(2);
        // Both handles share this manager as touch listener, and onTouch tells them apart by those
        // ids.
        cursors[0].setOnTouchListener(this);
        cursors[1].setOnTouchListener(this);
    }

    private void checkCursors() {
        if (cursors == null || cursors.length != 2) {
            throw new InvalidParameterException("Manager need two cursors");
        }
    }

    /*
     *
     * Touch Listeners
     *
     * */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While disabled, touches are ignored and no listener call is made.
        if (enabled) {

            // Lifting ends the selection and calls onSelectionEnd whether or not a drag was
            // started from a handle.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                endSelection();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press starts a drag only when none is running, so pressing the other handle
                // mid-drag leaves the direction unchanged.
                if (v.getId() == 1 && !dragging) {
                    direction = SelectionEngine.Direction.BACKWARD;
                    dragging = true;
                    listener.onSelectionStart(this);
                } else if (v.getId() == 2 && !dragging) {
                    direction = SelectionEngine.Direction.FORWARD;
                    dragging = true;
                    listener.onSelectionStart(this);
                }
            }

        }
        // Returning false leaves the event unconsumed, so it still reaches the view's own touch
        // handling.
        return false;
    }


    public void updateOffsets(SelectionRange selectionRange) {
        offsets = new int[]{selectionRange.getStart(), selectionRange.getEnd()};
    }

    public void endSelection() {
        this.dragging = false;
        listener.onSelectionEnd(this);
    }

    public boolean isSelecting() {
        return this.dragging;
    }

    public SelectionEngine.Direction getDirection() {
        return direction;
    }


    /**
     * Returns null and shows nothing when the element is null or has no rectangles; otherwise
     * returns the handle array.
     */
    public View[] showCursors(AnnotationElement element, ViewGroup annotationLayer, SelectionDocument document, SelectionInfo info) {

        RectF firstRect = getFirstRect(element);

        if (firstRect == null) {
            return null;
        }

        // The page's horizontal scale sizes both handles.
        cursors[0].setReference(new Point((int) firstRect.left, (int) firstRect.bottom));
        cursors[0].setScale(info.getScaleX());
        // Placed at once with the current size; the layout pass scheduled by setScale repositions
        // it again after a size change.
        cursors[0].updateMargins();

        // no parent
        if (cursors[0].getParent() == null) {
            annotationLayer.addView(cursors[0]);
        }

        RectF lastRect = getLastRect(element);

        if (lastRect == null) {
            return cursors;
        }

        cursors[1].setReference(new Point((int) lastRect.right, (int) lastRect.bottom));
        cursors[1].setScale(info.getScaleX());

        if (cursors[1].getParent() == null) {
            annotationLayer.addView(cursors[1]);
        }


        // initialize resets positioned to false, so it runs before positioned is set; later
        // showings only refresh the stored offsets.
        if (!positioned) {
            initialize(element.getSelection());
            positioned = true;
        } else {
            updateOffsets(element.getSelection());
        }

        cursors[1].updateMargins();
        cursors[0].setVisibility(View.VISIBLE);
        cursors[1].setVisibility(View.VISIBLE);
        // Moving both handles to the top of the layer's child order draws them above, and gives
        // them touches before, other views in it.
        cursors[0].bringToFront();
        cursors[1].bringToFront();

        return this.cursors;
    }

    private RectF getFirstRect(AnnotationElement element) {
        RectF[] rects = getRects(element);
        if (rects != null && rects.length > 0)
            return rects[0];
        return null;
    }

    /**
     * computeRects is called afresh on each lookup; a null element gives null.
     */
    private RectF[] getRects(AnnotationElement element) {
        RectF[] rects = null;
        if (element != null)
            rects = element.computeRects();
        return rects;
    }

    private RectF getLastRect(AnnotationElement element) {
        RectF[] rects = getRects(element);
        if (rects != null && rects.length > 0)
            return rects[rects.length - 1];
        return null;
    }

    /**
     * With hiding set, each handle fades out before becoming GONE; otherwise both go at once.
     * Handles stay attached to the layer, so showCursors reuses them without adding them again.
     */
    public void hideCursors(AnnotationElement element, ViewGroup annotationLayer, SelectionDocument document) {

        for (int k = 0; k < cursors.length; k++) {
            if (hiding)
                fadeOut(cursors[k]);
            else {
                cursors[k].setVisibility(View.GONE);
            }

        }

    }


    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }



    /*
     *
     * Misc
     *
     * */
    private void fadeOut(final View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        // The platform fade-out is set to last 300 ms.
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE at the end takes the handle out of layout and touch once it has faded.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        view.startAnimation(fadeOut);
    }


    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists only from API 16; older versions use the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }


}
