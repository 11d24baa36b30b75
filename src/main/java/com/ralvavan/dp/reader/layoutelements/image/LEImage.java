package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.BitmapUtils;

/**
 * An image element: the image of its file, fitted to its frame; a button shows a pressed look;
 * it can be panned and zoomed inside its frame, and opened full screen.
 */
public class LEImage extends LayoutElement<LEImageDescription> {

	private ImageView imageView;
	private Bitmap bitmap;
	private final ImageEventWell eventWell = new ImageEventWell(this);

	public LEImage(Context context) {
		super(context);
	}

	private ImageView getImageView() {
		if (imageView == null) {
			// The view is built on first use, and its kind is fixed by panZoom at that time: 1
			// gives pan and zoom, 2 gives pan without zoom, any other value a plain view.
			int panZoom = layoutElementDescription == null ? 0 : layoutElementDescription.getPanZoom();
			imageView = panZoom == 1 ? new PanZoomImageViewEventWell(getContext())
					: panZoom == 2 ? new PanNoZoomImageViewEventWell(getContext()) : new ImageView(getContext());
			// Only 0 stretches to the frame. Other values keep the view's own scale type.
			if (panZoom == 0) imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return imageView;
	}

	/**
	 * Shows a bitmap instead of the file's image.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		getImageView().setImageBitmap(bitmap);
		// The transform is applied again so the new bitmap follows the current pan and zoom.
		if (getImageView() instanceof PanZoomImageViewEventWell) ((PanZoomImageViewEventWell) getImageView()).applyTransform();
	}

	/**
	 * Shows another file; an empty source shows nothing.
	 */
	public void setFileSource(FileSource fileSource) {
		layoutElementDescription.setFileSource(fileSource);
		// Only an element that is already loaded reloads now; otherwise the next load reads the
		// new source.
		if (isLoaded()) onLoadContent();
	}

	/**
	 * Loads the image of the description's file.
	 */
	public void startLoading() {
		loadContent();
	}

	@Override
	public void onLoadContent() {
		String path = layoutElementDescription.getFileSource().getAbsoluteFilePath();
		Bitmap decoded = path == null ? null : decode(path);
		// A failed decode keeps the image shown; a null path clears it.
		if (decoded != null || path == null) setImageBitmap(decoded);
		// The element reports loaded even when decoding failed.
		setLoadContentState(Status.LoadState.Loaded);
	}

	private Bitmap decode(String path) {
		// The target is the frame's longest side, at least 1. For example, 300x200 bounds give
		// 300, and zero bounds give 1.
		int target = Math.max(1, (int) Math.max(bounds.size.width, bounds.size.height));
		return BitmapUtils.decodeSampledBitmap(path, target, false, false);
	}

	@Override
	public void onStartContent() {
	}

	@Override
	public void onDisplayContent() {
	}

	@Override
	public void onPauseContent() {
	}

	@Override
	public void onUnloadContent() {
	}

	@Override
	public void onReleaseContent() {
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		getImageView().setImageDrawable(null);
		// This also recycles a bitmap passed to setImageBitmap; the caller hands that bitmap over.
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
		bitmap = null;
	}

	/** Shows the button pressed. */
	public void pressButton() {
		// 96/255 black (about 38%) is laid only over the image's own pixels.
		getImageView().setColorFilter(Color.argb(96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
	}

	/** Shows the button released. */
	public void releaseButton() {
		getImageView().clearColorFilter();
	}

	/** Opens the image full screen, or closes it when it is full screen. */
	public void showFullScreen() {
		toggleFullscreen();
	}

	@Override
	public EventWellListener<?> getEventWellListener() {
		return eventWell;
	}

	@Override
	protected long computeMemorySize() {
		return bitmap == null ? 0 : bitmap.getByteCount();
	}
}
