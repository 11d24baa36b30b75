package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * Classe utilisée pour la gestion d'affichage d'une diapositive
 *
 */
public class AnimatedSliderItem extends AFItem implements BitmapWrapper.BitmapWrapperListener
{
	private LEAnimatedSliderDescription.Cell cell;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView imageView;
	private BitmapWrapper bitmapWrapper;

    @Override
    public void updateModel(Object object) {
        bindCell((LEAnimatedSlider.SlideCell) object);
    }

	/**
	 * Constructeur par défaut
	 * @param context
	 */
	public AnimatedSliderItem(Context context) {
		super(context);

		initViews();
	}

	/**
	 * Met en place la diapositive
	 * @param cell la diapositive
	 */
	public void bindCell(LEAnimatedSlider.SlideCell cell)
	{
		// Identity check only: rebinding the same cell object is skipped, so the bitmap load is
		// not restarted for a view the list reuses at the same slot.
		if (cell == this.cell)
			return;

		// The title is always set; an empty or null title leaves two blank lines because the view
		// is fixed at two lines.
		titleView.setText(cell.getTitle());

		// An empty description is hidden so the dark text band shrinks to the title alone.
		if (TextUtils.isEmpty(cell.getDescription()))
		{
			descriptionView.setVisibility(View.GONE);
		}
		else
		{
			descriptionView.setText(cell.getDescription());
			descriptionView.setVisibility(View.VISIBLE);
		}

		// The wrapper belongs to the cell, not to this view; the previous cell's wrapper may still
		// call this view, and onValidBitmap shows only the bitmap of the current one.
		bitmapWrapper = cell.getBitmapWrapper();
		bitmapWrapper.setListener(this);
		bitmapWrapper.load();

		// Stored last so a failure above leaves the old cell recorded and the next bind retries.
		this.cell = cell;
	}

	/**
	 * Initialise la vue
	 */
	private void initViews()
	{
		// Fixe les paramètres de mise en page de la vue parente
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);

		this.setOrientation(HORIZONTAL);

		// Crée la zone de l'image et du texte
		final FrameLayout middleContainer = new FrameLayout(this.getContext());
		final LayoutParams lpMiddleContainer = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		middleContainer.setLayoutParams(lpMiddleContainer);

		// Crée la zone de texte
		final LinearLayout textContainer = new LinearLayout(getContext());
		final FrameLayout.LayoutParams lpTextContainer = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpTextContainer.gravity = Gravity.BOTTOM;
		textContainer.setLayoutParams(lpTextContainer);
		// Semi-transparent black band at the bottom keeps white text readable over any image.
		textContainer.setBackgroundColor(0xaa000000);
		textContainer.setOrientation(LinearLayout.VERTICAL);

		// Crée le titre de la diapositive
		titleView = new TextView(getContext());
		final LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(lpTitle);
		titleView.setTextColor(0xffffffff);
		titleView.setBackgroundColor(0x00000000);
		titleView.setLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		// Crée la description de la diapositive
		descriptionView = new TextView(getContext());
		final LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		descriptionView.setLayoutParams(lpDescription);
		descriptionView.setTextColor(0xffffffff);
		descriptionView.setBackgroundColor(0x00000000);

		// Ajoute le titre et la description dans la zone de texte
		textContainer.addView(titleView);
		textContainer.addView(descriptionView);

		// Crée l'image de la diapositive
		imageView = new ImageView(getContext());
		// Center crop fills the square item without letterboxing, cropping the image edges
		// instead.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lpImage);
		// Not focusable or clickable so taps reach the list and trigger its item click handling.
		imageView.setFocusable(false);
		imageView.setClickable(false);

		// Ajoute l'image et la zone de texte dans la zone de l'image et du texte
		middleContainer.addView(imageView);
		// Added after the image so the text band is drawn on top of it.
		middleContainer.addView(textContainer);

		// Ajoute la zone de l'image et du texte dans la vue
		addView(middleContainer);
	}

	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) 
	{
		if (bitmapWrapper == this.bitmapWrapper) imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception) 
	{
		// A failed load clears the image, so a recycled view never shows the previous cell's
		// picture.
		imageView.setImageResource(android.R.color.transparent);
	}

    /**
     * Scales the text to the provided ratio
     * @param scale the rendering ratio of the element
     */
    public void setTextScale(double scale)
    {
        // Base size of 12 dip times the element scale, e.g. a scale of 1.5 gives 18 dip.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(12 * scale));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * scale));
    }
}
