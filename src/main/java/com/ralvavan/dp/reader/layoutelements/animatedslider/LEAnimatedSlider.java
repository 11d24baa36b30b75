package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ListViewNoInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * Description de l'élement de layout représentant un carrousel animé
 */
public class LEAnimatedSlider extends LayoutElement<LEAnimatedSliderDescription>
{
	/**
	 * Milliseconds per list position scrolled; multiplied by the number of positions in one sweep.
	 */
	private static final int SCROLL_DURATION_PER_SCREEN = 5000;
	private static final int SCROLL_DELAY_BETWEEN_SCREENS = 50;

	private SlideListView listView;
	private List<SlideCell> cellItems;
	private SlideScrollListener scrollListener;

	private Runnable scrollLeftRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// On arrête le défilement existant
			handler.removeCallbacks(scrollLeftRunnable);
            handler.removeCallbacks(scrollRightRunnable);

			// Défilement animé
			int duration;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Android >= 3.0
				int currentFirstVisible = scrollListener.getLastFirstVisible();
				// Goes back two full rounds of cells; with 3 cells the target is 6 positions
				// earlier and the sweep lasts 5000 × 6 = 30000 ms.
				int lastFirstVisible = currentFirstVisible - 2 * layoutElementDescription.getCells().size();
				int scrollSize = currentFirstVisible - lastFirstVisible;
				duration = SCROLL_DURATION_PER_SCREEN * scrollSize;

				listView.smoothScrollToPositionFromTop(lastFirstVisible, 0, duration);
			}
			else
			{
				// Android < 3.0
				int lastFirstVisible = 2 * layoutElementDescription.getCells().size();
				// Pixel distance assumes each item is as wide as this element, which getView
				// enforces by sizing items to getWidth().
				int scrollSize = -1 * getWidth() * lastFirstVisible;
				// Twice the duration per position used on newer versions, so the older path
				// scrolls more slowly over the same distance.
				duration = SCROLL_DURATION_PER_SCREEN * 2 * lastFirstVisible;

				listView.smoothScrollBy(scrollSize, duration);
			}

			// Défilement à l'infini
			handler.postDelayed(scrollRightRunnable, duration + SCROLL_DELAY_BETWEEN_SCREENS);
			// Remembers the direction in progress so a restart resumes it instead of reversing.
			nextRunnable = scrollLeftRunnable;
		}
	};

	private Runnable scrollRightRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// On arrête le défilement existant
			handler.removeCallbacks(scrollLeftRunnable);
			handler.removeCallbacks(scrollRightRunnable);

			// Défilement animé
			int duration;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Android >= 3.0
				int currentFirstVisible = scrollListener.getLastFirstVisible();
				int lastFirstVisible = currentFirstVisible + 2 * layoutElementDescription.getCells().size();
				int scrollSize = lastFirstVisible - currentFirstVisible;
				duration = SCROLL_DURATION_PER_SCREEN * scrollSize;

				listView.smoothScrollToPositionFromTop(lastFirstVisible, 0, duration);
			}
			else
			{
				// Android < 3.0
				int lastFirstVisible = 2 * layoutElementDescription.getCells().size();
				int scrollSize = getWidth() * lastFirstVisible;
				duration = SCROLL_DURATION_PER_SCREEN * 2 * lastFirstVisible;

				listView.smoothScrollBy(scrollSize, duration);
			}

			// Défilement à l'infini
			handler.postDelayed(scrollLeftRunnable, duration + SCROLL_DELAY_BETWEEN_SCREENS);
			nextRunnable = scrollRightRunnable;
		}
	};

	/**
	 * Rotation starts forward by default and returns to this after an unload.
	 */
	private Runnable nextRunnable = scrollRightRunnable;
	private SliderEventListener eventListener = new SliderEventListener(this);

	public LEAnimatedSlider(Context context)
	{
		super(context);

		initViews();
	}

	/**
	 * Initialise la vue du layout element
	 */
	private void initViews()
	{
		// Initialise le listener du scroll
		scrollListener = new SlideScrollListener();

		// Crée la liste contenant les cellules du carrousel
		listView = new SlideListView(getContext());
		listView.setDivider(null);
		listView.setDividerHeight(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Higher friction shortens flings so a manual swipe moves only a few slides.
			listView.setFriction(ViewConfiguration.getScrollFriction() * 5);
		}
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

		// Ajoute le listener du scroll à la liste
		listView.setOnScrollListener(scrollListener);

		// Gestion du clic
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Va chercher l'index de la cellule en fonction de l'index retourné par la liste
				int listPosition = position % layoutElementDescription.getCells().size();

				// Vérifie que la cellule existe
				if (layoutElementDescription.getCells().get(listPosition) != null) {
					// Parcourt les actions affectées à la cellule
					for (AveActionDescription action : layoutElementDescription.getCells().get(listPosition).getActions()) {
						// Déclenche l'action
						dispatchAction(action);
					}
				}

				// Relance le timer
				handler.removeCallbacks(scrollLeftRunnable);
				handler.removeCallbacks(scrollRightRunnable);
				// The restart is delayed by two tap timeouts so the tap is not immediately
				// interrupted by a new scroll.
				handler.postDelayed(nextRunnable, ViewConfiguration.getTapTimeout() * 2);
			}
		});

		// Ajoute la liste à la vue
		addView(listView);
	}

	@Override
	public void onLoadContent()
	{
		// Couleur de fond
		setBackgroundColor(layoutElementDescription.getBackgroundColor());

		// Initialise les cellules
		cellItems = new ArrayList<SlideCell>();
		for (LEAnimatedSliderDescription.Cell cell : layoutElementDescription.getCells())
		{
			SlideCell slideCell = new SlideCell(layoutElementDescription, cell);
			slideCell.getBitmapWrapper().preload();
			cellItems.add(slideCell);
		}

		// Instancie l'afadapter
		if (cellItems.size() > 0)
		{
			final AFGenAdapter<SlideCell> afAdapter = new AFGenAdapter<SlideCell>(
					this.getContext(),
					cellItems,
					AnimatedSliderItem.class
			);
			listView.setAdapter(new LoopAdapter(afAdapter));
		}
		// Starting in the middle of the virtual range leaves about a billion positions in each
		// direction before a wrap is needed.
		listView.setSelection(Integer.MAX_VALUE / 2);
	}

	@Override
	public void onDisplayContent()
	{
		// Charge l'image de chaque cellule
		for (SlideCell cell : cellItems)
		{
			cell.getBitmapWrapper().load();
		}
	}

	@Override
	public void onStartContent()
	{
		// Lance la rotation
		handler.post(nextRunnable);
	}

	@Override
	public void onPauseContent()
	{
		// A zero-length scroll stops any running smooth scroll, and the next sweep is not run, so
		// the list halts while paused; onStartContent starts it again.
		listView.nudgeScroll();
		handler.removeCallbacks(scrollLeftRunnable);
		handler.removeCallbacks(scrollRightRunnable);
	}

	@Override
	public void onUnloadContent()
	{
		// Libère la mémoire des images de chaque cellule
		for (SlideCell cell : cellItems)
		{
			cell.getBitmapWrapper().unload();
		}

		// Remet l'état initial du carrousel
		listView.setSelection(Integer.MAX_VALUE / 2);
		// Resets the direction together with the position so the next start scrolls forward again.
		nextRunnable = scrollRightRunnable;
        scrollListener.scrollingBackward = false;

		// Annule le facteur d'échelle
		setFactorScale(1.0);
	}

	@Override
	public void onReleaseContent()
	{
		// Libère la mémoire des images de chaque cellule
		for (SlideCell cell : cellItems)
		{
			cell.getBitmapWrapper().destroy();
		}
	}

	@Override
	public void onShow()
	{
		listView.nudgeScroll();
	}

	@Override
	public void onHide()
	{
		// Hiding restarts the rotation in its current direction, cancelling any pending delayed
		// run first.
		restartAutoScroll();
	}

	@Override
	public EventWellListener<?> getEventWellListener()
	{
		return eventListener;
	}

	@Override
	public void setFactorScale(double factorScale)
	{
		super.setFactorScale(factorScale);
		updateItemScales();
	}

	private void updateItemScales()
	{
		int childCount = listView.getChildCount();
		// Text follows the parent's scale, not the factor just set on this element.
		double currentScale = getParentScale();
		for (int i = 0; i < childCount; ++i)
		{
			((AnimatedSliderItem)listView.getChildAt(i)).setTextScale(currentScale);
		}
	}

	public boolean dispatchTouch(MotionEvent event)
	{
		return listView.simulateTouchEvent(event);
	}

	public void restartAutoScroll()
	{
		// Lance la rotation
		handler.removeCallbacks(scrollLeftRunnable);
		handler.removeCallbacks(scrollRightRunnable);
		handler.post(nextRunnable);
	}

	/**
	 * Classe de la cellule contenue dans la liste
	 */
	class SlideCell extends LEAnimatedSliderDescription.Cell implements BitmapWrapper.BitmapWrapperListener
	{
		private BitmapWrapper bitmapWrapper;

		public SlideCell(LEAnimatedSliderDescription layoutElementDescription, LEAnimatedSliderDescription.Cell cell)
		{
			// Qualified superclass call because Cell is an inner class of the description and
			// needs its enclosing instance.
			layoutElementDescription.super();

			// Recopie les données de la cellule
			setTitle(cell.getTitle());
			setDescription(cell.getDescription());
			setImagePath(cell.getImagePath());
			setActions(cell.getActions());

			// Met à jour le bitmap
			bitmapWrapper = new BitmapWrapper(LEAnimatedSlider.this.getContext(), getImagePath(), this);
			// Caps the decoded bitmap size to limit memory, since every cell's image stays loaded
			// at once.
			bitmapWrapper.setMaxSize(256);
		}

		public BitmapWrapper getBitmapWrapper()
		{
			return bitmapWrapper;
		}

		/**
		 * Empty because AnimatedSliderItem sets itself as listener when it binds the cell and
		 * handles the result there.
		 */
		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
		{

		}

		@Override
		public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception)
		{

		}
	}

	/**
	 * Classe du listener du scroll dans la liste
	 * Gère les événements liés à l'état du scroll
	 */
	private class SlideScrollListener implements AbsListView.OnScrollListener
	{
		private int lastFirstVisible;
		private int lastScrollState;
		private boolean isIdle;
		private boolean scrollingBackward;

		public SlideScrollListener()
		{
			lastFirstVisible = 0;
			lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			isIdle = true;
			scrollingBackward = false;
		}

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState)
		{
			// Si l'utlilisateur a arrêté de défiler manuellement, on relance le défilement automatique
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
					!isIdle)
			{
				handler.removeCallbacks(scrollLeftRunnable);
				handler.removeCallbacks(scrollRightRunnable);
				// Once a manual scroll stops, rotation resumes in the direction the user last
				// moved.
				handler.post(scrollingBackward ? scrollLeftRunnable : scrollRightRunnable);
			}

			// Détecte si la liste est immobile (aucune action de l'utilisateur)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// On newer versions an automatic smooth scroll goes straight from idle to fling,
				// so that transition marks a scroll not started by the user.
				isIdle = lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
			}
			else
			{
				// On older versions the flag is set when the list has just settled.
				isIdle = lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			}

			// Sauve l'état du scroll
			lastScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (totalItemCount != 0 &&
					(firstVisibleItem == 0 || firstVisibleItem + visibleItemCount == Integer.MAX_VALUE))
			{
				// Nearing either end of the virtual range jumps back to the middle; the loop
				// adapter makes the content look the same.
				LEAnimatedSlider.this.listView.setSelection(Integer.MAX_VALUE / 2);
			}

            if (!isIdle)
            {
                if (lastFirstVisible != firstVisibleItem)
                {
                    // Direction is only recorded for scrolls made by the user, so the automatic
                    // sweeps do not change it.
                    scrollingBackward = lastFirstVisible - firstVisibleItem > 0;
                }
            }

			// Sauve le premier item visible
			lastFirstVisible = firstVisibleItem;
		}

		public int getLastFirstVisible() {
			return lastFirstVisible;
		}

		public boolean isIdle() {
			return isIdle;
		}
	}

	/**
	 * Classe de la liste
	 */
	private class SlideListView extends ListViewNoInteraction
	{
		public SlideListView(Context context)
		{
			super(context);
		}

		@Override
		public boolean simulateTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Stopping the automatic scroll here makes the list report a state change early,
				// so a later user scroll can be told apart from the automatic one.
				if (LEAnimatedSlider.this.scrollListener.isIdle())
				{
					// Si l'utilisateur a cliqué et qu'aucun scroll automatique n'a été démarré, on force le défilement
					// Ainsi, onScrollStateChanged sera appelé le plus tôt possible
					handler.removeCallbacks(scrollLeftRunnable);
					handler.removeCallbacks(scrollRightRunnable);

					nudgeScroll();
				}
			}

			return super.simulateTouchEvent(event);
		}

		public void nudgeScroll()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// A zero-distance smooth scroll interrupts the current animation.
				smoothScrollBy(0, 0);
			}
			else
			{
				// Toggling window focus is used to stop a scroll where smoothScrollBy(0, 0) is not
				// used.
				onWindowFocusChanged(false);
				onWindowFocusChanged(true);
			}
		}
	}

	/**
	 * Classe de l'adapter contenu dans la liste
	 * Permet au carroussel de tourner à l'infini
	 */
	private class LoopAdapter implements ListAdapter
	{
		ListAdapter wrappedAdapter;

		public LoopAdapter(ListAdapter wrappedAdapter)
		{
			this.wrappedAdapter = wrappedAdapter;
		}

		@Override
		public int getCount()
		{
			// A virtual count of Integer.MAX_VALUE lets the list scroll in either direction
			// without reaching an end; every index is folded back with the modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position)
		{
			return wrappedAdapter.getItem(position % wrappedAdapter.getCount());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			wrappedAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			wrappedAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public long getItemId(int position)
		{
			return wrappedAdapter.getItemId(position % wrappedAdapter.getCount());
		}

		@Override
		public boolean hasStableIds()
		{
			return wrappedAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = wrappedAdapter.getView(position % wrappedAdapter.getCount(), convertView, parent);

			// Dimensionne la vue au bon ratio
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Items are square with sides equal to the element's width, which the older
			// pixel-based scroll relies on.
			params.width = params.height = getWidth();
			view.setLayoutParams(params);

            // Propage l'échelle à l'item
            ((AnimatedSliderItem)view).setTextScale(getParentScale());

			return view;
		}

		@Override
		public int getItemViewType(int position)
		{
			return wrappedAdapter.getItemViewType(position % wrappedAdapter.getCount());
		}

		@Override
		public int getViewTypeCount()
		{
			return wrappedAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty()
		{
			return wrappedAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return wrappedAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position)
		{
			return wrappedAdapter.isEnabled(position % wrappedAdapter.getCount());
		}
	}
}
