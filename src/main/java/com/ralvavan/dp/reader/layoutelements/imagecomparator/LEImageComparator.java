package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * A before/after image comparator: the after image is drawn over the before image up to a
 * separator that a tap or a drag moves. Over its bottom, the selectors (a gallery of before
 * images and one of after images) preview a choice while scrolled and choose a pair when tapped;
 * they hide themselves a while after the page starts, unless the user acts first.
 */
public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> {

	/** Delay before the selectors hide themselves, in ms. */
	private static final long OVERLAY_HIDE_DELAY = 3000;

	private final ImageView beforeView;
	private final ImageView afterView;
	private final LinearLayout overlay;
	private final LinearLayout selectorsContainer;
	private final GalleryAbsSpinnerNoInteraction beforeGallery;
	private final GalleryAbsSpinnerNoInteraction afterGallery;
	private final BitmapSpinnerAdapter beforeAdapter;
	private final BitmapSpinnerAdapter afterAdapter;
	private final List<BitmapWrapper> wrappers = new ArrayList<BitmapWrapper>();
	private final ComparatorTouchHandler touchHandler = new ComparatorTouchHandler(this);
	private ClippedSeparatorDrawable afterDrawable;
	/**
	 * 5000 of 10000: the separator starts halfway across.
	 */
	private int separatorLevel = 5000;
	private int selectedPosition;

	private final Runnable hideOverlay = new Runnable() {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	};

	public LEImageComparator(Context context) {
		super(context);
		beforeView = new ImageView(context);
		beforeView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(beforeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		afterView = new ImageView(context);
		afterView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(afterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		beforeAdapter = new BitmapSpinnerAdapter(context);
		afterAdapter = new BitmapSpinnerAdapter(context);
		beforeGallery = createGallery(beforeAdapter);
		afterGallery = createGallery(afterAdapter);
		selectorsContainer = new LinearLayout(context);
		selectorsContainer.setBackgroundColor(Color.argb(160, 0, 0, 0));
		selectorsContainer.addView(beforeGallery, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		selectorsContainer.addView(afterGallery, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		// the selectors take the bottom fifth, inside the bottom quarter that a tap hides them from
		overlay = new LinearLayout(context);
		overlay.setOrientation(LinearLayout.VERTICAL);
		overlay.setGravity(Gravity.BOTTOM);
		// Weights 4 to 1 with zero heights give the selectors one fifth of the height.
		overlay.addView(new View(context), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 4));
		overlay.addView(selectorsContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		DataSetObserver firstImages = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Refreshes only while either image is missing, so later bitmaps do not replace a
				// pair already shown.
				if (beforeView.getDrawable() == null || afterDrawable == null) refreshComparison();
			}
		};
		beforeAdapter.registerDataSetObserver(firstImages);
		afterAdapter.registerDataSetObserver(firstImages);
	}

	private GalleryAbsSpinnerNoInteraction createGallery(BitmapSpinnerAdapter adapter) {
		GalleryAbsSpinnerNoInteraction gallery = new GalleryAbsSpinnerNoInteraction(getContext());
		gallery.setAdapter(adapter);
		gallery.setSpacing(4);
		// The listener shares the adapter's bitmaps list, which onReleaseContent clears.
		gallery.setOnItemSelectedChangeListener(new ItemValidatedSelectionListener(this, adapter.bitmaps, gallery));
		return gallery;
	}

	@Override
	public void onLoadContent() {
		// Wrappers are made once, and made again only after a release has cleared them.
		if (wrappers.isEmpty()) {
			addWrappers(layoutElementDescription.getBeforeFiles(), beforeAdapter);
			addWrappers(layoutElementDescription.getAfterFiles(), afterAdapter);
		}
		// Every wrapper loads again on each load, including those kept since an unload.
		for (BitmapWrapper wrapper : wrappers) wrapper.load();
		// Selector visibility is reset on each load.
		overlay.setVisibility(areSelectorsEnabled() ? View.VISIBLE : View.GONE);
		setLoadContentState(Status.LoadState.Loaded);
	}

	private void addWrappers(List<FileSource> files, BitmapSpinnerAdapter adapter) {
		for (FileSource file : files) wrappers.add(new BitmapWrapper(getContext(), file.getAbsoluteFilePath(), adapter));
	}

	@Override
	public void onDisplayContent() {
	}

	@Override
	public void onStartContent() {
		// The hide timer runs only if the selectors show; stopPendingActions cancels it.
		if (isOverlayShown()) handler.postDelayed(hideOverlay, OVERLAY_HIDE_DELAY);
	}

	@Override
	public void onPauseContent() {
		stopPendingActions();
	}

	@Override
	public void onUnloadContent() {
		stopPendingActions();
	}

	@Override
	public void onReleaseContent() {
		// The views drop their images before the wrappers are destroyed. With afterDrawable null,
		// the element counts as locked and the observer refreshes after the next load.
		beforeView.setImageDrawable(null);
		afterView.setImageDrawable(null);
		afterDrawable = null;
		for (BitmapWrapper wrapper : wrappers) wrapper.destroy();
		wrappers.clear();
		beforeAdapter.bitmaps.clear();
		afterAdapter.bitmaps.clear();
	}

	/**
	 * Shows the image at position of a gallery's bitmaps on that gallery's side.
	 */
	public void applySelection(int position, List<BitmapWrapper> bitmaps, GalleryAbsSpinner spinner) {
		// An out-of-range position or a bitmap not yet decoded leaves that side unchanged.
		if (position < 0 || position >= bitmaps.size() || bitmaps.get(position).get() == null) return;
		Bitmap bitmap = bitmaps.get(position).get();
		// Any spinner other than beforeGallery counts as the after side.
		if (spinner == beforeGallery) {
			beforeView.setImageBitmap(bitmap);
		} else {
			afterDrawable = new ClippedSeparatorDrawable(getResources(), bitmap);
			// A new after image keeps the separator where it was.
			afterDrawable.setLevel(separatorLevel);
			afterView.setImageDrawable(afterDrawable);
		}
	}

	/** A selector previews another image: the selectors stay. */
	public void onSelectionChanged() {
		stopPendingActions();
	}

	/** Chooses the pair at position. */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/** Shows the chosen pair, each selector on its image; a tapped selector scrolls itself to it. */
	public void refreshComparison() {
		applySelection(selectedPosition, beforeAdapter.bitmaps, beforeGallery);
		applySelection(selectedPosition, afterAdapter.bitmaps, afterGallery);
		// setSelection is used only for a position the adapter has, and not on a gallery
		// simulating a touch.
		if (selectedPosition < beforeAdapter.getCount() && !beforeGallery.isSimulatingTouch()) beforeGallery.setSelection(selectedPosition);
		if (selectedPosition < afterAdapter.getCount() && !afterGallery.isSimulatingTouch()) afterGallery.setSelection(selectedPosition);
	}

	/** A pair was chosen: the selectors stay. */
	public void onSelectionValidated() {
		stopPendingActions();
	}

	/**
	 * Puts the separator at the local x of point.
	 */
	public void moveSeparator(Constants.Point localPoint) {
		// A width of 0 (before layout) would divide by zero.
		if (getWidth() == 0) return;
		// For example, x 200 on an 800 px width gives 2500. Points outside the element clamp to 0
		// or 10000.
		separatorLevel = (int) Math.max(0, Math.min(10000, localPoint.x * 10000 / getWidth()));
		// The level is kept even with no after image, and applied when one arrives.
		if (afterDrawable != null) afterDrawable.setLevel(separatorLevel);
	}

	public void stopPendingActions() {
		handler.removeCallbacks(hideOverlay);
	}

	/** The user acts on the comparison: the selectors come back. */
	public void onUserInteraction() {
		if (areSelectorsEnabled()) overlay.setVisibility(View.VISIBLE);
	}

	public void onBottomAreaTapped() {
		stopPendingActions();
		overlay.setVisibility(View.GONE);
	}

	public void onDoubleTap() {
		toggleFullscreen();
	}

	public boolean areSelectorsEnabled() {
		return layoutElementDescription.hasSelectors()
				&& (layoutElementDescription.getBeforeFiles().size() > 1 || layoutElementDescription.getAfterFiles().size() > 1);
	}

	/** @return true until both images are shown */
	public boolean isInteractionLocked() {
		return beforeView.getDrawable() == null || afterDrawable == null;
	}

	public boolean isOverlayShown() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	public boolean isDoubleTapEnabled() {
		return layoutElementDescription.isFullScreen();
	}

	public GalleryAbsSpinnerNoInteraction getBeforeGallery() {
		return beforeGallery;
	}

	public GalleryAbsSpinnerNoInteraction getAfterGallery() {
		return afterGallery;
	}

	public View getSelectorsContainer() {
		return selectorsContainer;
	}

	@Override
	public EventWellListener<?> getEventWellListener() {
		return touchHandler;
	}
}
