package com.ralvavan.dp.template.kiosk.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.template.kiosk.component.issues.IssuesFragment;
import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.widgets.AsyncAnimImageView;
import com.moosepeterson.wrpdbtj.R;

import java.util.Date;

/**
 * Handle a kiosk issue view.
 */
public abstract class IssueView extends FrameLayout {

    /**
     * The view listener.
     */
    public static interface IssueListener {

        void onReadClicked(IssueKiosk issue);

        void onDownloadClicked(IssueKiosk issue);

        void onCancelClicked(IssueKiosk issue);

        void onIssueClicked(IssueKiosk issue);

        void onBuyClicked(IssueKiosk issue);

        void onPreviewClicked(IssueKiosk issue);

        void onDeleteClicked(IssueKiosk issue);
    }

    /**
     * The issue model.
     */
    protected IssueKiosk issue;
    /**
     * The view listener.
     */
    protected IssueListener listener;

    /**
     * The title view.
     */
    protected TextView titleView;
    /**
     * The date view.
     */
    protected TextView dateView;
    /**
     * The price view.
     */
    protected TextView priceView;
    /**
     * The cover view.
     */
    protected AsyncAnimImageView coverView;
    /**
     * The download view.
     */
    protected ProgressBar progressBar;
    /**
     * The button price.
     */
    protected Button priceButton;
    /**
     * The button buy.
     */
    protected Button buyButton;
    /**
     * The button download.
     */
    protected Button downloadButton;

    /**
     * The button cancel.
     */
    protected Button cancelButton;

    /**
     * The image button cancel.
     */
    protected ImageButton cancelImageButton;

    /**
     * The image button delete.
     */
    protected ImageButton deleteButton;

    /**
     * The image button preview.
     */
    protected ImageButton previewButton;

    /**
     * The button read.
     */
    protected Button readButton;

    /**
     * The read progress clip drawable
     */
    protected ClipDrawable readProgress;

    /**
     * The preview progress clip drawable
     */
    protected ClipDrawable previewProgress;

    private ObjectAnimator readAnimator;
    private ObjectAnimator previewAnimator;
    private ObjectAnimator progressAnimator;

    private boolean animating = false;

    /**
     * A new instance of the view.
     *
     * @param context The context
     */
    public IssueView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(getXMLLayoutId(), this);

        initViews();
        setupClickListeners();
    }

    /**
     * Init all views
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.AF_issueTitle);
        dateView = (TextView) findViewById(R.id.AF_issueDate);
        priceView = (TextView) findViewById(R.id.AF_issuePrice);
        coverView = (AsyncAnimImageView) findViewById(R.id.AF_issueCover);

        progressBar = (ProgressBar) findViewById(R.id.AF_issueDualProgressBar);
        buyButton = (Button) findViewById(R.id.AF_issueBuyButton);
        downloadButton = (Button) findViewById(R.id.AF_issueDownloadButton);
        readButton = (Button) findViewById(R.id.AF_issueProgressReadButton);

        cancelImageButton = (ImageButton) findViewById(R.id.AF_issueCancelDownloadImageButton);
        cancelButton = (Button) findViewById(R.id.AF_issueCancelDownloadButton);

        deleteButton = (ImageButton) findViewById(R.id.AF_issueDeleteContentImageButton);
        previewButton = (ImageButton) findViewById(R.id.AF_issuePreviewImageButton);

        // Init read progress material layer
        LayerDrawable readProgressDrawable = (LayerDrawable) readButton.getBackground();
        readProgressDrawable.setDrawableByLayerId(0, getResources().getDrawable(R.drawable.afdptek_app_btn_disable));
        readProgress = (ClipDrawable) readProgressDrawable.getDrawable(1);

        // Init preview progress material layer
        LayerDrawable previewProgressDrawable = (LayerDrawable) previewButton.getBackground();
        previewProgressDrawable.setDrawableByLayerId(0, getResources().getDrawable(R.drawable.afdptek_app_btn_disable));
        previewProgress = (ClipDrawable) previewProgressDrawable.getDrawable(1);

        deleteButton.setImageDrawable(IssuesFragment.loadDrawable(getContext(), R.drawable.issue_delete));
        previewButton.setImageDrawable(IssuesFragment.loadDrawable(getContext(), R.drawable.afdptek_issue_preview));

        int color = getContext().getResources().getColor(R.color.afdptek_public_text_issue);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        coverView.getDefaultImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.getDefaultImageView().setImageResource(R.drawable.pb_wait);
        coverView.getAsyncImageView().setImageProcessor(CoverManager.buildShadowImageProcessor(getContext()));
    }

    /**
     * Bind listeners to views actions
     */
    private void setupClickListeners() {

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && issue != null) {
                    listener.onBuyClicked(issue);
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && issue != null) {
                    listener.onDownloadClicked(issue);
                }


            }
        });

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && issue != null) {
                    listener.onReadClicked(issue);
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null && issue != null) {
                    listener.onCancelClicked(issue);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null && issue != null) {
                    listener.onCancelClicked(issue);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && issue != null) {
                    listener.onDeleteClicked(issue);
                }
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && issue != null) {
                    listener.onPreviewClicked(issue);
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cancelImageButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        buyButton.setEnabled(enabled);

        downloadButton.setEnabled(enabled);

        SourceKiosk preview = IssueController.getBestSource(getContext(), issue, SourceInfo.SourceType.PREVIEW);
        boolean previewState = preview != null && preview.isReadable();

        previewButton.setEnabled(enabled || previewState);
    }

    /**
     * @return The binded issue
     */
    public IssueKiosk getIssue() {
        return issue;
    }

    /**
     * Set the view listener
     *
     * @param listener The listener
     */
    public void setIssueViewListener(IssueListener listener) {
        this.listener = listener;
    }

    protected abstract int getXMLLayoutId();

    /**
     * The cover size.
     *
     * @return Get the cover size
     */
    protected abstract Point getCoverSize();

    /**
     * Bind an issue to the view
     *
     * @param value The issue
     */
    public void bindIssue(IssueKiosk value) {
        // The first bind always counts as a different issue, so cover and texts load; value must
        // not be null, since its id is read here and the listeners only guard against a null
        // issue.
        boolean isSameIssue = issue != null && value.getId().contentEquals(issue.getId());
        issue = value;

        SourceKiosk sourceKiosk = IssueController.getBestSource(getContext(), value, SourceInfo.SourceType.CONTENT);
        SourceKiosk sourcePreview = IssueController.getBestSource(getContext(), value, SourceInfo.SourceType.PREVIEW);

        boolean isSourceNotNull = sourceKiosk != null;
        boolean isSourcePreviewNotNull = sourcePreview != null;
        boolean isContentCancelling = isSourceNotNull && sourceKiosk.isDownloadCancelling();
        boolean isPreviewCancelling = isSourcePreviewNotNull && sourcePreview.isDownloadCancelling();

        // Cancel any animations if some downloads are cancelling
        if ((isContentCancelling || isPreviewCancelling) && isSameIssue && animating) {
            // progressAnimator is non-null whenever animating is true, because animateProgress
            // sets both together and every other branch clears both.
            progressAnimator.cancel();
            cancelAnimations();
            animating = false;
        }

        boolean isDownloaded = isSourceNotNull && sourceKiosk.isDownloaded();
        boolean isPreviewDownloaded = isSourcePreviewNotNull && sourcePreview.isDownloaded();

        // While a fill animation runs for this issue, a finished download first animates the bar
        // to 100, once neither source still downloads; the end listener then rebinds with
        // animating cleared, which reaches updateState.
        if (animating && isSameIssue && (isDownloaded || isPreviewDownloaded)
                && !(isSourceNotNull && sourceKiosk.isDownloading()) && !(isSourcePreviewNotNull && sourcePreview.isDownloading())) {
            // Downloaded -> fill the progress bar then update state
            animateProgress(value, 100);
            return;
        }

        // Cover and texts reload only when the bound issue changes, so repeated progress binds of
        // one issue do not restart the cover load or flicker the texts.
        if (!isSameIssue) {
            Point size = getCoverSize();
            final String coverId = CoverManager.getInstance(getContext()).getCoverID(issue, size);

            // The cover is fetched only when CoverManager does not yet hold a URL for this id and
            // size; otherwise the cached one is reused.
            boolean download = !CoverManager.getInstance(getContext()).containsCoverURL(coverId);

            String cover = CoverManager.getInstance(getContext()).getCoverURL(issue, size, coverId);
            // The placeholder is shown at once so a recycled view never shows the previous issue's
            // cover while the new one loads.
            coverView.showDefaultImageWithoutAnimation();
            coverView.getAsyncImageView().setUrl(cover, coverId, download);
        }

        if (!isSameIssue) {
            if (KioskConfig.shouldShowDateAsTitle(getContext())) {
                titleView.setText(getFormattedDate());
            } else {
                if (KioskConfig.shouldShowSubtitle(getContext())) {
                    titleView.setText(CollectionsUtils.optStringFromMap(issue.getMetaDatas(), "subtitle", ""));
                } else {
                    titleView.setText(value.getName());
                }
            }
            dateView.setText(getFormattedDate());

            if (KioskConfig.shouldShowDateAsTitle(getContext())) {
                // The date is already in the title, so the date view is hidden; it is never made
                // visible again here, so a recycled view keeps it hidden.
                dateView.setVisibility(GONE);
            }

            // priceView may be absent from some layouts.
            if (!TextUtils.isEmpty(value.getPrice())) {
                if (priceView != null) {
                    priceView.setText(KioskKitProductController.getInstance().getFormatedPriceForIssue(getContext(), value));
                }
            } else {
                if (priceView != null) {
                    priceView.setText(R.string.free);
                }
            }

        }

        // The view stays clickable unless both content and preview are cancelling.
        setClickable(!isContentCancelling || !isPreviewCancelling);

        boolean isContentDownloading = isSourceNotNull && sourceKiosk.isDownloading();
        boolean isPreviewDownloading = isSourcePreviewNotNull && sourcePreview.isDownloading();

        // A progress animation of the issue bound before stops here, so it no longer moves the bar.
        if (!isSameIssue && progressAnimator != null) progressAnimator.cancel();

        // A preview download takes precedence over a content download. For the same issue the bar
        // animates from its current value; for a new issue it jumps straight to the value with no
        // animation and any old animation state is dropped.
        if (isSameIssue && isPreviewDownloading) {
            progressBar.setVisibility(VISIBLE);
            animateProgress(issue, sourcePreview.getGlobalDownloadProgress());
            hideAllControls();
            showDownloadControls(sourcePreview);
            if (sourcePreview.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                animatePreviewProgress(sourcePreview.getFirstPartDownloadProgress());
            }
        } else if (isSameIssue && isContentDownloading) {
            progressBar.setVisibility(VISIBLE);
            animateProgress(issue, sourceKiosk.getGlobalDownloadProgress());
            hideAllControls();
            showDownloadControls(sourceKiosk);
            if (sourceKiosk.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                animateReadProgress(sourceKiosk.getFirstPartDownloadProgress());
            }
        } else if (isPreviewDownloading) {
            progressBar.setVisibility(VISIBLE);
            // Progress is a percentage scaled by 100, so the bar runs 0 to 10000; for example 42
            // percent sets 4200.
            progressBar.setProgress(sourcePreview.getGlobalDownloadProgress() * 100);
            animating = false;
            progressAnimator = null;
            updateState(value);
        } else if (isContentDownloading) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(sourceKiosk.getGlobalDownloadProgress() * 100);
            animating = false;
            progressAnimator = null;
            updateState(value);
        } else {
            progressBar.setVisibility(INVISIBLE);
            animating = false;
            progressAnimator = null;
            updateState(value);
        }
    }

    /**
     * Uses the bound issue, not the argument of bindIssue, so it must be called after issue is
     * assigned.
     */
    private String getFormattedDate() {
        Date publicationDate = issue.getPublicationDate();
        return StringUtils.capitalizeFirstLetter(KioskConfig.getDateFormat(getContext()).format(publicationDate));
    }

    /**
     * Animate a progress.
     *
     * @param issue    The issue being downloaded
     * @param progress The progress.
     */
    private void animateProgress(final IssueKiosk issue, int progress) {
        // Progress 0 to 100 becomes 0 to 10000, the same scale as the ClipDrawable levels; 100
        // gives 10000.
        int animProgress = progress * 100;
        // The bar never animates backwards: an equal or lower value is set at once and no animator
        // is created, so animating keeps its previous value.
        if (progressBar.getProgress() >= animProgress) {
            progressBar.setProgress(animProgress);
            return;
        }

        // Only an input of -1 would give -1 here, yet any negative input already returns above
        // because getProgress is never below zero.
        if (animProgress == -1) {
            progressBar.setIndeterminate(true);
        } else {
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", animProgress);
            progressAnimator.setDuration(500);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Only the fill to 100 percent rebinds when it ends, which moves the view from
            // download controls to its final state.
            if (animProgress >= 10000) {
                progressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view may have been rebound to another issue during the 500 ms
                        // animation; the rebind only happens when the ids still match.
                        if (IssueView.this.issue != null && IssueView.this.issue.getId().contentEquals(issue.getId())) {
                            animating = false;
                            bindIssue(issue);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (IssueView.this.issue != null && IssueView.this.issue.getId().contentEquals(issue.getId())) {
                            animating = false;
                            bindIssue(issue);
                        }
                    }
                });
            }

            progressAnimator.start();
            // Set after start so bindIssue can tell a progress animation is in flight for this
            // view.
            animating = true;
        }
    }

    public void animatePreviewProgress(int progress) {
        int animProgress = progress * 100;
        // Like the main bar, levels never animate downwards; a lower or equal level is applied
        // immediately.
        if (previewProgress.getLevel() >= animProgress) {
            previewProgress.setLevel(animProgress);
        } else {
            previewAnimator = ObjectAnimator.ofInt(previewProgress, "level", animProgress);
            previewAnimator.setDuration(500);
            previewAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            previewAnimator.start();
        }
    }

    public void animateReadProgress(int progress) {
        int animProgress = progress * 100;
        if (readProgress.getLevel() >= animProgress) {
            readProgress.setLevel(animProgress);
        } else {
            readAnimator = ObjectAnimator.ofInt(readProgress, "level", animProgress);
            readAnimator.setDuration(500);
            readAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            readAnimator.start();
        }
    }

    /**
     * Cancel the progress updates
     */
    public void cancelAnimations() {
        if (readAnimator != null) {
            readAnimator.cancel();
        }
        if (previewAnimator != null) {
            previewAnimator.cancel();
        }
    }

    /**
     * @param issue The source to test
     * @return True if the source is downloading or download started
     */
    private boolean isBusy(SourceKiosk issue) {
        return issue.isDownloading() || issue.isDownloadStarted();
    }

    /**
     * @param issue The source to test
     * @return True if the source is readable and not being deleted
     */
    private boolean isAvailableToRead(SourceKiosk issue) {
        return issue.isReadable() && !issue.isDeleting();
    }

    /**
     * Show the correct controls depending on the issue state
     *
     * @param kiosk The issue
     */
    public void updateState(IssueKiosk kiosk) {
        // The connection is checked once per update and reused for the buy, preview and download
        // buttons.
        boolean isConnectionAvailable = Internet.checkInternetConnection(getContext());
        SourceKiosk source = IssueController.getBestSource(getContext(), kiosk, SourceInfo.SourceType.CONTENT);
        SourceKiosk sourcePreview = IssueController.getBestSource(getContext(), kiosk, SourceInfo.SourceType.PREVIEW);

        hideAllControls();

        if (buyButton != null) {
            buyButton.setEnabled(!kiosk.isBuying() && isConnectionAvailable);
            buyButton.setText(TextUtils.isEmpty(kiosk.getSku()) ? R.string.obtain : R.string.buy);
        }

        if (priceButton != null && !TextUtils.isEmpty(kiosk.getPrice())) {
            priceButton.setText(KioskKitProductController.getInstance().getFormatedPriceForIssue(getContext(), kiosk));
        } else {
            if (priceButton != null) {
                priceButton.setText(R.string.free);
            }
        }

        readButton.setEnabled(true);

        // update the preview read button state
        boolean readablePreview = sourcePreview != null && !sourcePreview.isDownloading() && !sourcePreview.isDeleting() && sourcePreview.isReadable();
        // update the content read button state
        boolean readableSource = source != null && !source.isDownloading() && !source.isDeleting() && source.isReadable();

        deleteButton.setVisibility(readableSource || readablePreview ? VISIBLE : GONE);

        // The preview button is offered only for issues not yet acquired; offline it shows an
        // empty clip level and stays enabled only if the preview is already downloaded.
        if (sourcePreview != null && !kiosk.isAcquired()) {
            previewProgress.setLevel(isConnectionAvailable ? 10000 : 0);
            previewButton.setVisibility(VISIBLE);
            previewButton.setEnabled(sourcePreview.isDownloaded() || isConnectionAvailable);
        }

        downloadButton.setEnabled(isConnectionAvailable);

        // Order matters: a busy preview, then a busy content, then buy, read and download states,
        // so the first matching case wins.
        if (sourcePreview != null && isBusy(sourcePreview)) {
            showDownloadControls(sourcePreview);
            if (sourcePreview.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                previewProgress.setLevel(sourcePreview.getFirstPartDownloadProgress() * 100);
            }
        } else if (source != null && isBusy(source)) {
            showDownloadControls(source);
            if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                readProgress.setLevel(source.getFirstPartDownloadProgress() * 100);
            }
        } else if (!kiosk.isAcquired()) {
            showBuyState(kiosk);
        } else if (source != null && isAvailableToRead(source)) {
            showReadState(kiosk);
        } else {
            showDownloadState(kiosk);
        }
    }

    /**
     * Hide all optional buttons
     */
    protected void hideAllControls() {
        buyButton.setVisibility(GONE);

        cancelImageButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);

        downloadButton.setVisibility(GONE);

        readButton.setVisibility(GONE);

        deleteButton.setVisibility(GONE);

        previewButton.setVisibility(GONE);

        // Re-enables every control before the state-specific methods apply their own enabled
        // state.
        setEnabled(true);
    }

    /**
     * Show the download controls
     * Display preview and content buttons for MULTI_PART.
     *
     * @param source The source downloading
     */
    protected void showDownloadControls(SourceKiosk source) {
        // The cancel buttons need external storage mounted.
        boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {

            if (source.getType() == SourceInfo.SourceType.CONTENT) {
                readButton.setVisibility(VISIBLE);
                readButton.setEnabled(source.isReadable());
            } else {
                previewButton.setVisibility(VISIBLE);
                previewButton.setEnabled(source.isReadable());
            }

            cancelImageButton.setVisibility(VISIBLE);
            cancelImageButton.setEnabled(!source.isDeleting() && isSDCardAvailable);
        } else {
            cancelButton.setVisibility(VISIBLE);
            cancelButton.setEnabled(!source.isDeleting() && isSDCardAvailable);
        }

        // Calling setEnabled also updates the preview button, which stays enabled while a readable
        // preview exists.
        setEnabled(!source.isDownloadCancelling());
    }

    /**
     * Show the issue read state
     */
    protected void showReadState(IssueKiosk kiosk) {
        SourceKiosk source = IssueController.getBestSource(getContext(), kiosk, SourceInfo.SourceType.CONTENT);

        readButton.setVisibility(VISIBLE);
        readProgress.setLevel(10000);
        readButton.setEnabled(true);

        if (source != null && !source.isDownloaded()) {
            downloadButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Show the issue download state
     */
    protected void showDownloadState(IssueKiosk kiosk) {
        SourceKiosk source = IssueController.getBestSource(getContext(), kiosk, SourceInfo.SourceType.CONTENT);

        boolean connectionAvailable = Internet.checkInternetConnection(getContext());
        boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Download needs a source, no started download, a connection, mounted storage and a
        // reachable server.
        boolean serverAvailable = ConnectionHelper.isServerAvailable();

        boolean sourceNotNull = source != null;
        boolean downloadStarted = sourceNotNull && source.isDownloadStarted();

        downloadButton.setEnabled(sourceNotNull && !downloadStarted && connectionAvailable && isSDCardAvailable && serverAvailable);
        downloadButton.setVisibility(VISIBLE);

        setEnabled(!downloadStarted && connectionAvailable && isSDCardAvailable && serverAvailable);
    }

    /**
     * Show the issue buy state
     *
     * @param kiosk The issue
     */
    protected void showBuyState(IssueKiosk kiosk) {
        boolean connectionAvailable = Internet.checkInternetConnection(getContext());
        boolean serverAvailable = ConnectionHelper.isServerAvailable();

        buyButton.setEnabled(!kiosk.isBuying() && connectionAvailable && serverAvailable);
        buyButton.setVisibility(VISIBLE);

        setEnabled(!kiosk.isBuying() && connectionAvailable && serverAvailable);
    }
}
