package com.ralvavan.dp.reader.layoutelements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.events.ElementEvent;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener {

    /**
     * An handler;
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Animation for the descibed behavior.
     */
    protected AnimationMultiple animation;

    /**
     * The source rect used to clip part of the content
     */
    protected Rect sourceRect;

    /**
     * The dest rect used to clip part of the content
     */
    protected Rect destRect;

    /**
     * The model object.
     */
    protected T layoutElementDescription;

    /**
     * The parent.
     */
    protected LayoutContainer layoutContainer;

    /**
     * The current bounds.
     */
    protected Rect bounds;

    /**
     * The parent scale, as initialized by the render context.
     */
    protected double parentScale;

    /**
     * The screen fit scale, as initialized by the render context.
     */
    protected double screenFitScale;

    /**
     * The listener that connects the current LayoutElement to the rest of the application.
     */
    protected LayoutElementActionListener actionListener;

    /**
     * fading out animation
     */
    private Animation fadeOutAnimation;

    /**
     * fading in animation
     */
    private Animation fadeInAnimation;

    /**
     * animatingVisibility flag
     */
    private boolean animatingVisibility;

    /**
     * Flag that indicates if animations are allowed.
     */
    private boolean animationsEnabled;

    /**
     * Flag that indicates if gestures are blocked.
     */
    private boolean blockGesture;

    /**
     * An int buffer to get the position on screen.
     */
    private int[] screenLocation;

    /**
     * An instance to return when {@link #getRectInScreenPhone()} is called.
     */
    private Rect rectInScreen;

    /**
     * The parallax offset.
     */
    private PointF offset;

    /**
     * A border paint.
     */
    private Paint borderPaint;

    /**
     * Indicates if this element is loaded.
     */
    private boolean loaded;

    /**
     * The bounds, rounded to be displayed on a pixel grid.
     */
    protected Rect roundedBounds = new Rect();

    /**
     * List of all action to execute when a tap is done in the {@link LayoutElement}
     */
    private List<AveActionDescription> onTapActions = new ArrayList<AveActionDescription>();

    /**
     * Counter for the number of time onTapActions must be executed.
     */
    private int tapExecutionsLeft = 0;


    private boolean inFullscreen = false;

    /**
     * Posted with the description's delay by scheduleAnimation, and removed again on reset.
     */
    Runnable startAnimationTask = new Runnable() {

        @Override
        public void run() {
            animation.startAnimation();
        }
    };

    @SuppressLint("NewApi")
    Runnable showTask = new Runnable() {

        @Override
        public void run() {

            // Fades in over 300 ms. It is posted by loadContent after hideTask.
            animate().alpha(1f).setDuration(300);
        }
    };

    Runnable hideTask = new Runnable() {

        @Override
        public void run() {

            setAlpha(0f);

        }
    };

    /**
     * Constructor
     *
     * @param context
     */

    public LayoutElement(Context context)
    {
        super(context);

        initFields();
    }

    /**
     * Inits the fields.
     */
    private void initFields()
    {
        screenLocation = new int[2];
        rectInScreen = new Rect();
        bounds = new Rect();
        offset = new PointF();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(ColorUtils.getRandomColor());

        blockGesture = false;

        animationsEnabled = true;

        animatingVisibility = false;
        initAnimations();
    }

    protected void initAnimations()
    {
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(this);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(this);
    }

    /**
     * Gets the {@link LayoutElementDescription}.
     *
     * @return the {@link LayoutElementDescription}.
     */
    public T getLayoutElementDescription()
    {
        return layoutElementDescription;
    }

    /**
     * Sets the parent of this element. Once this is defined, you can get the scale with {@link #getParentScale()}.
     *
     * @param layoutContainer
     */
    public void setLayoutContainerParent(LayoutContainer layoutContainer)
    {
        this.layoutContainer = layoutContainer;
        // The parent's scale is pulled in only while the bounds are still empty, so attaching the
        // element again does not discard bounds that were already set.
        if (bounds.isEmpty())
        {
            refreshLayout();
        }
    }

    /**
     * Returns the current parent.
     *
     * @return the current parent.
     */
    public LayoutContainer getLayoutContainerParent()
    {
        return layoutContainer;
    }

    /**
     * Gets the current bounds, scaled by {@link #getParentScale()}. <br>
     * Do not modify these bounds or it will not have any effect on the LayoutElement.
     *
     * @return the current bounds.
     */
    public Rect getBounds()
    {
        return bounds;
    }

    /**
     * Sets the bounds and calls {@link LayoutElement#applyLayoutParams()} ;
     *
     * @param r
     */
    public void setBounds(Rect r)
    {
        // Copy the values instead of keeping the given instance.
        bounds.origin.x = r.origin.x;
        bounds.origin.y = r.origin.y;
        bounds.size.width = r.size.width;
        bounds.size.height = r.size.height;

        applyLayoutParams();
    }

    /**
     * Sets the {@link LayoutElementDescription} to display in this container.
     * <p>
     * The default implementation sets the <code>layoutElementDescription</code> and prepares an animation if required.
     * </p>
     *
     * @param layoutElementDescription
     */
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        // Unchecked cast: callers must pass a description of type T, or a later use of the field
        // fails.
        this.layoutElementDescription = (T) layoutElementDescription;

        // This must come after the assignment, because it writes into the new description's
        // status.
        setLoadContentState(LoadState.None);

        parentScale = 1f;
        screenFitScale = 1f;

        // Create a default layoutParams.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);

        AnimationDescription animationDescription = this.layoutElementDescription.getAnimationDescription();
        if (animationDescription != null)
        {
            // Elements with a described animation skip the hide/fade-in done by loadContent, so
            // that fade does not fight the description's own alpha.
            disableAnimations();
            animation = new AnimationMultiple(0f, 1f, animationDescription.getDuration());
            animation.setLoop(animationDescription.isLooped());
            animation.setReversed(animationDescription.isReversed());
            animation.addAnimationMultipleListener(createAnimationListener(this.layoutElementDescription));

            Easing easingType = Easing.LINEAR;

            // Easing codes: 1 is quadratic in, 2 is quadratic out, 3 is quadratic in-out, and any
            // other value is linear.
            if (animationDescription.getEasing() == 1)
            {
                easingType = Easing.QUADRATIC_IN;
            }
            else if (animationDescription.getEasing() == 2)
            {
                easingType = Easing.QUADRATIC_OUT;
            }
            else if (animationDescription.getEasing() == 3)
            {
                easingType = Easing.QUADRATIC_IN_OUT;
            }

            if (easingType != null)
            {
                animation.setAnimationEasing(easingType);
            }
        }
        else
        {
            animation = null;
        }

    }

    /**
     * Schedules the animation to be played after its delay.
     */
    public void scheduleAnimation()
    {
        if (animation == null || animation == null)
        {
            return;
        }

        AnimationDescription animationDescription = layoutElementDescription.getAnimationDescription();

        if (animationDescription != null)
        {
            // Removing the callback before posting leaves at most one pending start, even when
            // this is scheduled again before the delay runs out.
            handler.removeCallbacks(startAnimationTask);
            handler.postDelayed(startAnimationTask, animationDescription.getDelay());
        }
    }

    /**
     * Returns to the first frame of the Animation.
     */
    public void resetAnimation()
    {
        if (animation != null)
        {
            handler.removeCallbacks(startAnimationTask);

            // The animation is stopped and rewound only if it has moved past the start.
            if (animation.getSeek() > 0)
            {
                animation.stopAnimation();
                animation.seekToStart();
            }
        }
    }

    /**
     * Pause the current animation.
     */
    public void pauseAnimation()
    {
        if (animation != null && animation.isAnimationRunning())
        {
            animation.pauseAnimation();
        }
    }

    /**
     * Returns if the current {@link LayoutElementDescription} has an {@link AnimationDescription}.
     *
     * @return if the current {@link LayoutElementDescription} has an {@link AnimationDescription}.
     */
    public boolean hasAnimationDescription()
    {
        return layoutElementDescription != null && layoutElementDescription.getAnimationDescription() != null;
    }

    /**
     * Creates an {@link AnimationMultipleListener} used to apply {@link AnimationDescription} upon the {@link LayoutElementDescription}.
     *
     * @param layoutElementDescription the concerned LayoutElementDescription
     * @return the {@link AnimationMultipleListener} created
     */
    public AnimationMultipleListener createAnimationListener(final LayoutElementDescription layoutElementDescription)
    {
        return new AnimationMultipleListener() {
            private AnimationDescription animationDescription;
            private PathMeasure pm;
            private Matrix m = new Matrix();
            private RectF startRect = new RectF();
            private RectF mappedRect = new RectF();
            private float pos[] = new float[2];
            private int alphaAnimType = 0;
            private boolean initialized = false;

            {
                initOnce();
            }

            // This runs from the instance initializer and again on every start. The guard means
            // the description, the start frame and the path measure are read only once per
            // listener.
            private void initOnce()
            {
                if (!initialized)
                {
                    animationDescription = layoutElementDescription.getAnimationDescription();
                    alphaAnimType = animationDescription.getAlphaAnimType();
                    // The start frame is computed at scale 1 because the render scale is applied
                    // later through the matrix.
                    Rect figFrameRelToFullPage = computeScaledFrame(layoutElementDescription, 1d);
                    copyRectToRectF(startRect, figFrameRelToFullPage);

                    if (animationDescription.getPath() != null)
                    {
                        pm = new PathMeasure(animationDescription.getPath(), false);
                    }
                    initialized = true;
                }
            }

            @Override
            public void onAnimationMultipleStarted(Object object)
            {
                initOnce();
                onAnimationStarted();
            }

            public void copyRectToRectF(RectF rectF, Rect rect)
            {
                rectF.set((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width),
                        (float) (rect.origin.y + rect.size.height));
            }

            public void copyRectFToRect(Rect rect, RectF rectF)
            {
                rect.origin.x = rectF.left;
                rect.origin.y = rectF.top;
                rect.size.width = rectF.width();
                rect.size.height = rectF.height();
            }

            @Override
            public void onAnimationMultipleEnded(Object object)
            {
                onAnimationEnded();
            }

            @Override
            public void onAnimationMultipleChanged(Object object, float[] value)
            {

                float progress = value[0];
                AnimationDescription animationDescription = this.animationDescription;

                try
                {

                    if (animationDescription != null)
                    {
                        m.reset();

                        float scaleX = 1;
                        float scaleY = 1;
                        float offX = 0f;
                        float offY = 0f;

                        if (pm != null && animationDescription.getPath() != null)
                        {
                            // Places the frame at the point that lies the fraction "progress" of
                            // the way along the path's total length. The translation is put in the
                            // matrix before the scale, so the path is in unscaled page units.
                            pm.getPosTan(pm.getLength() * progress, pos, null);
                            m.postTranslate(pos[0], pos[1]);
                        }

                        // Linear interpolation from 1 to the target scale. For example, target 3
                        // at progress 0.5 gives 1 + 0.5 * 2 = 2.
                        scaleX = 1f + progress * (this.animationDescription.getScaleX() - 1f);
                        scaleY = 1f + progress * (this.animationDescription.getScaleY() - 1f);

                        offX = pos[0] + startRect.width() * this.animationDescription.getOffsetX() + startRect.left;
                        offY = pos[1] + startRect.height() * this.animationDescription.getOffsetY() + startRect.top;

                        // The pivot sits at the same fractional offset inside the view that the
                        // description uses, so scaling grows around that point.
                        setPivotX(getWidth() * this.animationDescription.getOffsetX());
                        setPivotY(getHeight() * this.animationDescription.getOffsetY());

                        setScaleX(scaleX);
                        setScaleY(scaleY);

                        // startRect is kept at scale 1 and only this matrix applies the combined
                        // render scale. Because of that, bounds are rebuilt from scratch on every
                        // frame instead of being scaled again and again.
                        m.postScale((float) (screenFitScale * parentScale), (float) (screenFitScale * parentScale));
                        m.mapRect(mappedRect, startRect);
                        // This overwrites the element's bounds every frame, so any layout set from
                        // outside is replaced while the animation runs.
                        copyRectFToRect(bounds, mappedRect);

                        applyLayoutParams();

                        if (Build.VERSION.SDK_INT > 11)
                        {
                            if (alphaAnimType != 0)
                            {
                                float alph = 1f;

                                // Alpha type 1 fades in with progress and type 2 fades out. Any
                                // other non-zero value holds alpha at 1.
                                if (alphaAnimType == 1)
                                {
                                    alph = progress * 1f;
                                }
                                else if (alphaAnimType == 2)
                                {
                                    alph = 1f + progress * (-1f);
                                }

                                setAlpha(alph);
                                // A fade-in must be able to show an element that applyVisibility
                                // left INVISIBLE, so the element is made visible as soon as alpha
                                // is positive.
                                if (alph > 0 && getVisibility() != View.VISIBLE)
                                {
                                    setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationMultipleStopped(Object object)
            {
            }
        };

    }

    /**
     * Refreshes the layout with the current rendering context of the parent.
     */
    public void refreshLayout()
    {
        // Needs a parent container; calling this before setLayoutContainerParent fails on the null
        // container.
        parentScale = layoutContainer.getScale();
        screenFitScale = layoutContainer.getScreenFitScale();

        Rect rect = computeScaledFrame(layoutElementDescription, parentScale * screenFitScale);
        // An empty frame, such as from a missing relative frame or page size, keeps the previous
        // bounds. The rounded bounds and onScaleApplied still run.
        if (!rect.isEmpty())
        {
            setBounds(rect);
        }
        updateRoundedBounds();
        onScaleApplied();

        if (animation != null)
        {
            AnimationDescription animationDescription = layoutElementDescription.getAnimationDescription();
            if (animationDescription != null && animationDescription.isAutoPlay())
            {
                // Autoplay animations are put back to their first frame so the element shows its
                // starting state after a new scale.
                animation.seekTo(0);
            }
        }
    }

    /**
     * Called by {@link #refreshLayout()} once the new scale has been applied.
     * <p>
     * In this method, the parentScale is already up-to-date.
     * </p>
     * <p>
     * By default, does nothing.
     * </p>
     */
    protected void onScaleApplied()
    {
        // Nothing
    }

    /**
     * Computes the the relative frame, from {@link LayoutElementDescription#getRelativeFrame()} and the {@link LayoutElementDescription#getOriginalPageSize()}. Put those in a Rect.
     *
     * @param scale the scale to apply.
     * @return a scaled frame computed from relativeFrame and originalPageSize
     */
    private Rect computeScaledFrame(LayoutElementDescription description, double scale)
    {
        Rect rect = new Rect();

        if (description != null)
        {
            Rect relativeFrame = description.getRelativeFrame();
            Size originalPageSize = description.getOriginalPageSize();

            if (relativeFrame != null && originalPageSize != null)
            {
                // The relative frame is a fraction of the original page. For example, 0.25 * 800 *
                // 1.5 = 300 px.
                rect.origin.x = relativeFrame.origin.x * originalPageSize.width * scale;
                rect.origin.y = relativeFrame.origin.y * originalPageSize.height * scale;
                rect.size.width = relativeFrame.size.width * originalPageSize.width * scale;
                rect.size.height = relativeFrame.size.height * originalPageSize.height * scale;
            }
        }

        return rect;
    }

    /**
     * Updates the parent scale and multiplies the current bounds by the given factor.
     *
     * @param factorScale
     */
    public void setFactorScale(double factorScale)
    {
        // The factor multiplies the current bounds, so repeated calls add up. The bounds are not
        // recomputed from the description.
        parentScale = layoutContainer != null ? layoutContainer.getScale() : 1;

        bounds.origin.x *= factorScale;
        bounds.origin.y *= factorScale;
        bounds.size.width *= factorScale;
        bounds.size.height *= factorScale;

        applyLayoutParams();
    }

    /**
     * Gets the current scale of this element.
     *
     * @return the current scale.
     */
    public double getParentScale()
    {
        return parentScale;
    }

    /**
     * Recomputes {@link #roundedBounds} from {@link #bounds}.
     */
    protected void updateRoundedBounds()
    {
        roundedBounds.origin.x = Math.round((float) bounds.origin.x);
        roundedBounds.origin.y = Math.round((float) bounds.origin.y);
        // Width and height come from the rounded right and bottom edges minus the rounded origin,
        // not from rounding the size alone, so elements that touch keep touching on the pixel
        // grid. For example, x = 10.4 and width = 20.3 give origin 10, right edge round(30.7) =
        // 31, and width 21.
        roundedBounds.size.width = Math.round((float) (bounds.size.width + bounds.origin.x)) - roundedBounds.origin.x;
        roundedBounds.size.height = Math.round((float) (bounds.size.height + bounds.origin.y)) - roundedBounds.origin.y;
    }

    /**
     * Applies the current absolute positionning to the contained view.
     */
    public void applyLayoutParams()
    {
        // Update the rounded bounds.
        updateRoundedBounds();

        int inContainerX = (int) roundedBounds.origin.x;
        int inContainerY = (int) roundedBounds.origin.y;

        // The parallax offset is rounded by adding 0.5 and truncating. 2.6 becomes 3, but -2.6
        // becomes -2, because the cast truncates toward zero.
        inContainerX += (int) (offset.x + 0.5f);
        inContainerY += (int) (offset.y + 0.5f);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = (int) roundedBounds.size.width;
        layoutParams.height = (int) roundedBounds.size.height;
        layoutParams.setMargins(inContainerX, inContainerY, 0, 0);

        requestLayout();
    }

    /**
     * Set the sourceRect and destRect to draw only part of the content.
     *
     * @param sourceRect the source {@link Rect}
     * @param destRect   the dest {@link Rect}
     */
    public void setClipRects(Rect sourceRect, Rect destRect)
    {
        this.sourceRect = sourceRect;
        this.destRect = destRect;
    }

    /**
     * Define the offset of the contained view to enable the parallax effect.
     *
     * @param xStrength the strength of the effect on the x axis.
     * @param yStrength the strength of the effect on the y axis.
     * @param xCenter   the center of the parallax on the x axis - 0 will be the left side of the container.
     * @param yCenter   the center of the parallax on the y axis - 0 will be the top side of the container.
     * @param vSpan     the span of the effect. Typically, the measured width / measured height of the root layout container. It will also affect the effect's strength. 0 resets the offset.
     * @param useCenter ignored; the center of the bounds is always used.
     */
    public void setParallaxOffset(int xStrength, int yStrength, int xCenter, int yCenter, int vSpan, boolean useCenter)
    {
        // A zero span resets the offset. It also keeps the division by vSpan below from ever
        // seeing zero.
        if (vSpan == 0)
        {
            offset.x = 0f;
            offset.y = 0f;
            applyLayoutParams();
            return;
        }

        // The centre of the current scaled bounds is used; the useCenter argument is not read.
        double xValue = bounds.origin.x + bounds.size.width / 2d;
        double yValue = bounds.origin.y + bounds.size.height / 2d;

        // The offset is the distance of the bounds centre from the parallax centre, divided by
        // half the span, times the strength. The sign of the strength is dropped, so only the
        // position sets the direction. Example: centre x 300, xCenter 200, vSpan 400, xStrength 10
        // gives (100 / 200) * 10 = 5 px.
        offset.set((float) ((xValue - xCenter) * 1d / (vSpan / 2f) * Math.abs(xStrength)), (float) ((yValue - yCenter) * 1d / (vSpan / 2f) * Math.abs(yStrength)));

        applyLayoutParams();
    }

    /**
     * Gets this view's rectangle in screen coordinates.
     *
     * @return this view's rectangle in the screen coordinate space.
     */
    public Rect getRectInScreenPhone()
    {
        // The origin comes from the on-screen location, but the size comes from the scaled bounds;
        // the rectangle is clipped to the container's. The same instance is returned on every
        // call, so its values change on the next call.
        getLocationOnScreen(screenLocation);
        rectInScreen.origin.x = screenLocation[0];
        rectInScreen.origin.y = screenLocation[1];
        rectInScreen.size.width = bounds.size.width;
        rectInScreen.size.height = bounds.size.height;

        if (layoutContainer != null)
        {
            Rect parentRect = layoutContainer.getParentBoundsInScreenUpdate();
            rectInScreen.intersect(parentRect);
        }

        return rectInScreen;
    }

    /**
     * Get the real visibility of the {@link LayoutElementDescription}
     *
     * @return the real visibility of the {@link LayoutElementDescription}.
     */
    public boolean getDPVisibility()
    {
        // Apply internal hidden state.
        boolean hidden = HiddenStateStore.getInstance(getContext()).getBoolean(layoutElementDescription.getID(), "hidden", this.layoutElementDescription.isHidden());
        // The element's own hidden state is the default for its groups. A group state, when one is
        // stored, decides the result.
        boolean groupHidden = HiddenStateStore.getInstance(getContext()).getBooleanForGroups(layoutElementDescription.getGroupsIDs(), "hidden", hidden);

        return !groupHidden;
    }

    /**
     * Sets the button actions listener.
     *
     * @param actionListener an {@link LayoutElementActionListener}
     */
    public void setOnActionListener(LayoutElementActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * Gets the element's action listener.
     *
     * @return an {@link LayoutElementActionListener}. Can be null.
     */
    public Object getAveActionListener()
    {
        return actionListener;
    }

    /**
     * Calls the current {@link LayoutElementActionListener} to run an action.
     *
     * @param actionDescription the action to run
     */
    public void dispatchAction(AveActionDescription actionDescription)
    {
        if (actionListener != null)
        {
            actionListener.runAction(this, actionDescription);
        }
    }

    /**
     * Calls the current {@link LayoutElementActionListener} to run actions.
     *
     * @param actionsList the list of actions to run
     */
    public void dispatchActions(List<AveActionDescription> actionsList)
    {
        if (actionListener != null)
        {
            actionListener.runActions(this, actionsList);
        }
    }

    /**
     * Store the internal hidden state of this LayoutElement.
     *
     * @return if the description is persistent.
     */
    protected boolean persistHiddenState()
    {
        boolean persist = layoutElementDescription.isPersistent();
        if (persist)
        {
            // Anything other than VISIBLE, GONE included, is stored as hidden.
            boolean hiddenState = getVisibility() != View.VISIBLE;
            HiddenStateStore.getInstance(getContext()).putValue(layoutElementDescription.getID(), "hidden", Boolean.valueOf(hiddenState));
        }

        return persist;
    }


    /**
     * Apply the visibility, which can be changed by the DP.
     */
    protected void applyVisibility()
    {
        setVisibility(getDPVisibility() ? VISIBLE : INVISIBLE);

        AnimationDescription animationDescription = layoutElementDescription.getAnimationDescription();
        // Autoplay animations are rewound to the first frame each time visibility is reapplied.
        if (animation != null && animationDescription != null && animationDescription.isAutoPlay())
        {
            animation.seekTo(0);
        }
    }

    /**
     * Indicates if this element is scrollable.
     *
     * @return false by default.
     */
    public boolean isScrollable()
    {
        return false;
    }

    // -----------------------------------------------------------
    // -- Reader Callbacks

    /**
     * Full lifecycle of the content.
     */
    public void refreshContent()
    {
        loadContent();
        showContent();
        startContent();
    }

    public void onShow()
    {
    }


    public void onHide()
    {
    }

    /**
     * Disables all animations for this {@link LayoutElement}.
     */

    public void disableAnimations()
    {
        this.animationsEnabled = false;
    }

    /**
     * Enables all animations for this {@link LayoutElement}.
     */

    public void enableAnimations()
    {
        this.animationsEnabled = true;
    }

    /**
     * Checks if animations are allowed.
     */

    private boolean isAnimationAllowed()
    {
        // Animations require API level 15 or higher and must not have been disabled for this
        // element.
        if (Build.VERSION.SDK_INT > 14 && animationsEnabled)
        {
            return true;

        }

        return false;
    }

    /**
     * Loads the content (and displays a placeholder if content needs to load it asynchronously).
     */
    public void loadContent()
    {
        if (isAnimationAllowed())
        {
            // Both tasks are posted, so they run after this method returns and in order. Alpha
            // drops to 0, then fades back to 1 over 300 ms once the content has loaded.
            handler.post(hideTask);
        }

        loaded = false;
        setLoadContentState(LoadState.Loading);
        applyVisibility();
        onLoadContent();

        if (isAnimationAllowed())
        {
            handler.post(showTask);
        }
    }

    /**
     * Does content animation or video.
     */
    public void startContent()
    {
        onStartContent();
        if (layoutElementDescription != null)
        {
            AnimationDescription animationDescription = layoutElementDescription.getAnimationDescription();
            if (animationDescription != null && animationDescription.isAutoPlay())
            {
                scheduleAnimation();
            }
        }
    }

    /**
     * Stops all animations.
     */
    public void pauseContent()
    {
        pauseAnimation();

        onPauseContent();
    }

    /**
     * Ask content to show its content loaded.
     */
    public void showContent()
    {
        loaded = true;
        applyVisibility();
        onDisplayContent();

        // The injected state is delivered on a later loop pass and then cleared, so it is attached
        // only once per injection.
        if (layoutElementDescription.getInjectedState() != null)
        {
            // Pass to the next frame so that the app can layout elements.
            handler.post(new Runnable() {

                @Override
                public void run()
                {
                    onStateAttached(layoutElementDescription.getInjectedState());
                    layoutElementDescription.injectState(null);
                }
            });
        }
    }

    /**
     * Unloads content (by showing a placeholder, for example, if content needs to load it asynchronously).
     */
    public void unloadContent()
    {
        loaded = false;
        persistHiddenState();
        resetAnimation();
        clearAnimation();
        onUnloadContent();
    }

    /**
     * Releases all inner references to help memory being free'ed.
     */
    public void releaseContent()
    {
        loaded = false;
        setLoadContentState(LoadState.None);
        // A pending fade-in is dropped so it cannot run on released content.
        handler.removeCallbacks(showTask);
        onReleaseContent();
    }

    /**
     * Returns the index of the current content.
     *
     * @return the index of the current content. -1 if there is no current index.
     */
    public int getContentIndex()
    {
        // Subclasses without indexed content return -1 as the "no index" value.
        Log.w("LayoutElement", "getContentIndex is not implemented in this LayoutElement.");
        return -1;
    }

    /**
     * Displays content #index.
     */
    public void changeContentIndex(int index)
    {
        Log.w("LayoutElement", "runActionChangeContentIndex is not implemented in this LayoutElement.");
    }

    /**
     * Displays previous content.
     */
    public void goToPreviousContent()
    {
        Log.w("LayoutElement", "runActionPreviousContentIndex is not implemented in this LayoutElement.");
    }

    /**
     * Displays next content.
     */
    public void goToNextContent()
    {
        Log.w("LayoutElement", "runActionNextContentIndex is not implemented in this LayoutElement.");
    }

    /**
     * Launch a fullscreen activity.
     */
    public void launchFullscreenActivity()
    {
        Log.w("LayoutElement", "Warning : request for fullscreen on a wrong LayoutElement !");
        Log.w("LayoutElement", "launchFullScrenActivity not implemented for : " + getClass().getName());
    }

    public void setVisibilityWithAnimation(int visibility)
    {
        // Requests made while a visibility or fade animation runs are ignored. The flag is cleared
        // in onAnimationEnd or by clearAnimationState.
        if (!animatingVisibility)
        {
            if (visibility == VISIBLE && (getVisibility() == GONE || getVisibility() == INVISIBLE))
            {
                fadeInAnimation.setDuration(500);
                animatingVisibility = true;

                // The view must be VISIBLE before the fade-in starts, or nothing is drawn.
                setVisibility(VISIBLE);
                startAnimation(fadeInAnimation);
            }
            else if ((visibility == GONE || visibility == INVISIBLE) && getVisibility() == VISIBLE)
            {
                fadeOutAnimation.setDuration(500);
                animatingVisibility = true;

                // The view stays visible while it fades. onAnimationEnd then sets it INVISIBLE,
                // even when GONE was requested.
                startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * set visibility
     *
     * @param duration
     */
    public void setVisibilityWithAnimation(int visibility, long duration)
    {
        if (!animatingVisibility)
        {
            if (visibility == VISIBLE && (getVisibility() == GONE || getVisibility() == INVISIBLE))
            {
                fadeInAnimation.setDuration(duration);
                animatingVisibility = true;

                setVisibility(VISIBLE);
                startAnimation(fadeInAnimation);
            }
            else if ((visibility == GONE || visibility == INVISIBLE) && getVisibility() == VISIBLE)
            {
                fadeOutAnimation.setDuration(duration);
                animatingVisibility = true;

                startAnimation(fadeOutAnimation);
            }
        }
    }

    public void setRotationWithAnimation(float from, float to)
    {
        if (!animatingVisibility)
        {
            if (from != to && isShown())
            {
                // Angles are negated and the duration is 0, so the rotation is applied at once and
                // held by the fill.
                RotateAnimation anim = new RotateAnimation(-from, -to, getWidth() / 2, getHeight() / 2);
                anim.setDuration(0);
                startAnimation(anim);
                anim.setFillAfter(true);
            }
            else if (from == to && isShown() && to != 0)
            {
                RotateAnimation anim = new RotateAnimation(-from, -to, getWidth() / 2, getHeight() / 2);
                anim.setDuration(0);
                startAnimation(anim);
                anim.setFillAfter(true);
            }
        }
    }

    /**
     * reset animation
     */
    public void clearAnimationState()
    {
        clearAnimation();
        animatingVisibility = false;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == fadeOutAnimation)
        {
            setVisibility(View.INVISIBLE);
        }

        animatingVisibility = false;
    }

    public boolean isAnimating()
    {
        return animatingVisibility;

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Called when an event is sent to this element. Does nothing by default.
     *
     * @param element
     */
    public void onEvent(ElementEvent element)
    {

    }

    protected void onAnimationStarted()
    {

    }

    protected void onAnimationEnded()
    {

    }


    /**
     * Synchronized with updateMemorySize so the state and memory size of the status are written
     * together.
     */
    protected synchronized void setLoadContentState(LoadState loadState)
    {
        if (loadState == LoadState.Loaded)
        {
            // The memory size is measured only when content reaches Loaded, and only if tracking
            // is turned on.
            updateMemorySize();
        }
        else if (loadState == LoadState.None)
        {
            // With no content loaded, the tracked memory size is reset to 0.
            layoutElementDescription.getStatus().setMemorySize(0l);
        }
        layoutElementDescription.getStatus().setState(loadState);
    }

    protected synchronized void updateMemorySize()
    {
        if (EngineConfig.memorySizeTrackingEnabled)
        {
            long computeMemorySize = computeMemorySize();
            layoutElementDescription.getStatus().setMemorySize(computeMemorySize);
        }
    }

    protected long computeMemorySize()
    {
        return 0;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isBlockGesture()
    {
        return blockGesture;
    }

    public void setBlockGesture(boolean blockGesture)
    {
        this.blockGesture = blockGesture;
    }

    /**
     * This method is called in order to store state of the {@link LayoutElement}. Through this state, the {@link LayoutElement} can restore its old state and thus, not reload and animate data to start up context. </br />
     *
     * @return an attached state object
     */
    public LayoutElementState getLayoutElementState()
    {
        return null;
    }

    /**
     * Called by {@link #loadContent()}.
     */
    public abstract void onLoadContent();

    /**
     * Called by {@link #startContent()}.
     */
    public abstract void onStartContent();

    public abstract void onDisplayContent();

    /**
     * Called by {@link #pauseContent()}.
     */
    public abstract void onPauseContent();

    /**
     * Called by {@link #unloadContent()}.
     */
    public abstract void onUnloadContent();

    public abstract void onReleaseContent();

    /**
     * Called after {@link #showContent()} with the injected {@link LayoutElementState}, if any.
     */
    public void onStateAttached(LayoutElementState state)
    {
        // Does nothing.
    }

    /**
     * Gets the {@link EventWellListener}
     *
     * @return the eventWellListener
     */
    public abstract EventWellListener<?> getEventWellListener();

    /**
     * Render the Element inside a {@link Bitmap}. <br />
     * <b>USE THIS METHOD CAREFULLY !!</b> <br />
     *
     * @param bitmap the medium bitmap in which element is rendered
     * @param maxSize the max bitmap size
     * @return the rendered bitmap
     */
    public Bitmap renderToBitmap(Bitmap bitmap, int maxSize)
    {
        Bitmap usedBitmap;

        if (bitmap == null || bitmap.isRecycled())
        {
            // A new bitmap is capped at maxSize on each side. The view must already be laid out,
            // since a zero width or height cannot create a bitmap.
            usedBitmap = Bitmap.createBitmap(Math.min(maxSize, getWidth()), Math.min(maxSize, getHeight()), Bitmap.Config.ARGB_8888);
        }
        else
        {
            usedBitmap = bitmap;
            // A reused bitmap is cleared to transparent before drawing.
            usedBitmap.eraseColor(0);
        }

        Canvas canvas = new Canvas(usedBitmap);
        // The canvas is scaled so the whole view fits the bitmap. For example, a view 1024 px wide
        // with maxSize 512 draws at 0.5.
        canvas.scale((float) usedBitmap.getWidth() / (float) getWidth(), (float) usedBitmap.getHeight() / (float) getHeight());
        // Drawing is turned on just for this call and always turned off again afterwards, whatever
        // the earlier setting was.
        this.setWillNotDraw(false);
        this.draw(canvas);
        this.setWillNotDraw(true);

        return usedBitmap;
    }

    public Bitmap renderToBitmapDefault(Bitmap bitmap)
    {
        return renderToBitmap(bitmap, 512);
    }

    /**
     * Notifies the fullscreen listeners that this {@link LayoutElement} asks to be displayed in fullscreen.
     */
    protected void dispatchFullscreen()
    {
        // Every registered FullscreenListener receives this element as the parameter.
        DispatchListenersManager.getInstance().perform(new DispatchEvent1(FullscreenLEActivity.FullscreenListener.class) {

            @Override
            public void dispatch(Object listener, Object param)
            {
                notifyListener((FullscreenLEActivity.FullscreenListener) listener, (LayoutElement<?>) param);
            }

            public void notifyListener(FullscreenLEActivity.FullscreenListener element, LayoutElement<?> param)
            {
                element.onFullscreenRequested(param);
            }
        }, this);

    }

    protected void toggleFullscreen()
    {
        // In fullscreen, the hosting Activity is closed, so the context must be an Activity.
        // Otherwise, fullscreen listeners are asked to open one.
        if (inFullscreen)
        {
            ((Activity) getContext()).finish();
        }
        else
        {
            dispatchFullscreen();
        }
    }

    public void setInFullscreen(boolean inFullscreen)
    {
        this.inFullscreen = inFullscreen;
    }

    /**
     * Needed to allow {@link LayoutElement}s with custom structure to get tap actions.
     *
     * @param description the action to execute
     */
    public void setTapActions(AveActionDescription description)
    {
        if (description instanceof AveActionSetTapActions)
        {
            AveActionSetTapActions actions = (AveActionSetTapActions) description;
            // The list from the action replaces the previous list, and the execution counter
            // restarts at the action's count.
            onTapActions = actions.getTapActions();
            tapExecutionsLeft = actions.getNumberOfExecutions();
        }
    }

    /**
     * Used to execute the action set with {@link #setTapActions(AveActionDescription)}
     *
     * @return the list of actions to execute
     */
    public List<AveActionDescription> getOnTapActions()
    {
        return onTapActions;
    }

    /**
     * Returns the number of time the actions from {@link #getOnTapActions()} must be executed.
     *
     * @return the number of time the actions from {@link #getOnTapActions()} must be executed.
     */
    public int getNumberOfTimesOnTapActionsShouldBeExecuted()
    {
        return tapExecutionsLeft;
    }

    /**
     * To update the number of time the {@link #getOnTapActions()} actions must be executed.
     */
    public void decrementTapCount()
    {
        // No lower bound is applied here; callers decide what zero or a negative count means.
        tapExecutionsLeft--;
    }

}
