package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.List;

/**
 * Base listener that updates the comparator when a spinner item is selected.
 * Subclasses handle the validation of the selected item.
 * 
 */
public abstract class ComparatorSelectionListener implements GalleryAbsSpinner.OnItemSelectedChangeListener {
	protected LEImageComparator comparator;
	protected List<BitmapWrapper> bitmaps;
	protected GalleryAbsSpinner spinner;

	// set once a position other than the first one has been selected
	protected boolean hasStarted = false;
	protected int lastPosition = 0;

	/**
	 * Constructor
	 *
	 * @param comparator the comparator
	 * @param bitmaps list of bitmaps on which changes
	 * @param spinner the gallery spinner (aka the image selector)
	 */
	public ComparatorSelectionListener(LEImageComparator comparator, List<BitmapWrapper> bitmaps, GalleryAbsSpinner spinner) {
		this.comparator = comparator;
		this.bitmaps = bitmaps;
		this.spinner = spinner;
	}

	@Override
	public void onItemSelectedChange(int position) {
		// Selections stay ignored until a position above 0 is first reported, so the initial
		// selection of item 0 never applies.
		if (position > 0 && !hasStarted) {
			hasStarted = true;
		}

		if (hasStarted) {
			// Repeated reports of the same position are dropped; lastPosition starts at 0, so a
			// later return to item 0 does apply.
			if (position != lastPosition) {
				comparator.applySelection(position, bitmaps, spinner);
				comparator.onSelectionChanged();
				lastPosition = position;
			}
		}
	}

	@Override
	public void onItemSelectedChangeInLayout(int position) {
		// Nothing to do
	}
}
