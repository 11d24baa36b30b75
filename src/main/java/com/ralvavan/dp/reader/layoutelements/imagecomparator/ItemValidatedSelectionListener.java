/*
 * Extends the selection listener so that validating a gallery item also commits that position to
 * the comparator.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Listener that updates the comparator when a spinner item is validated.
 *
 */
class ItemValidatedSelectionListener extends ComparatorSelectionListener {
	public ItemValidatedSelectionListener(LEImageComparator comparator, List<BitmapWrapper> bitmaps, GalleryAbsSpinner spinner) {
		super(comparator, bitmaps, spinner);
	}

	@Override
	public void onItemValidated(int position) {
		// The position is stored first, so it is already set when refreshComparison and
		// onSelectionValidated run.
		comparator.setSelectedPosition(position);
		comparator.refreshComparison();
		comparator.onSelectionValidated();
	}
}
