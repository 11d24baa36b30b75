/*
 * A recyclable grid cell that shows one page thumbnail, its caption, bookmark and note badges, and
 * a progress overlay. bindPage resets the cell for a new page, shows a placeholder sized to the
 * page's aspect ratio and schedules startThumbnailLoad on the handler after 500 ms. The
 * ThumbnailTask then builds a shadowed bitmap off the UI thread; back on the UI thread it displays
 * the bitmap and calls layoutOverlay to fit the overlay over the drawn image. The decorators, the
 * shadow radius and the selected page index are static, so every cell shares them.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem extends FrameLayout implements AFIGenItem {	
    
    /**
     * Page index of the highlighted cell, set by the grid activity before it refreshes the
     * adapter. bindPage compares it with Page.getIndex() to decide on a solid background.
     */
    public static String selectedArticleIndex = "";    
    /**
     * The same runnable is reused for every posted load, so bindPage can remove a pending load
     * with removeCallbacks before posting a new one.
     */
    private Runnable refreshRunnable = new Runnable(){
    	@Override
    	public void run() {    	
    		startThumbnailLoad();
    	}
    };
    
    private PageProgressionOverlayView overlayView;
    
    /**
     * Created once, with the first cell's context, and shared by all cells: one decorator per
     * combination of bookmark and note.
     */
    private static PageBookmarkDecorator bookmarkDecorator = null;
    private static PageBookmarkDecorator noteDecorator = null;
    private static PageBookmarkDecorator bookmarkNoteDecorator = null;
    private PageBookmarkDecorator currentDecorator;

    /**
     * Used both to draw the thumbnail shadow and to inset the overlay in layoutOverlay, so the two
     * agree only while they read this same value.
     */
    private static int shadowRadius = 12;

    /**
     * The most recent load. bindPage marks it cancelled, so a result arriving after the cell is
     * rebound is recycled rather than shown in the wrong cell.
     */
    private ThumbnailTask thumbnailTask;
    
    /**
     * the item layout
     */
    protected LinearLayout itemLayout;
    /**
     * the image view
     */
    protected AQImageView thumbnailView;
    /**
     * the title view
     */
    protected TextView titleView;
    
    protected Handler handler = SafeHandler.getInstance().createHandler();
    
    private int horizontalPadding;
    private int verticalPadding;

    private MatriceViewActivity.GridPageItem gridPageItem;

	@Override
	public void updateModel(Object model) {
		MatriceViewActivity.GridPageItem item = (MatriceViewActivity.GridPageItem)model;
		this.bindPage(item);
	}
	
	public MatricePageGridItem(Context context) {
        super(context);
        createDecorators();
        initViews();
    }
    
    private void createDecorators() {
    	if (bookmarkDecorator == null) {
    		bookmarkDecorator = new PageBookmarkDecorator(getContext(), AppResources.drawable.afdpbm_ic_bookmark, AppResources.drawable.afdpbm_ic_post_it, true, false);
    	}
    	if (noteDecorator == null) {
    		noteDecorator = new PageBookmarkDecorator(getContext(), AppResources.drawable.afdpbm_ic_bookmark, AppResources.drawable.afdpbm_ic_post_it, false, true);
    	}
    	if (bookmarkNoteDecorator == null) {
    		bookmarkNoteDecorator = new PageBookmarkDecorator(getContext(), AppResources.drawable.afdpbm_ic_bookmark, AppResources.drawable.afdpbm_ic_post_it, true, true);
    	}
    }
    
    /**
     * Returns null when the page has neither a bookmark nor a note, so such a page gets no
     * decorator object.
     */
    private PageBookmarkDecorator pickDecorator(boolean hasBookmark, boolean hasNote) {
    	PageBookmarkDecorator result = null;
    	if (hasBookmark && !hasNote) {
        	result = bookmarkDecorator;
        } else if (!hasBookmark && hasNote) {
        	result = noteDecorator;
        } else if (hasBookmark && hasNote) {
        	result = bookmarkNoteDecorator;
        }
    	return result;
    }
    
    /**
     * Initializes inner views.
     */
    protected void initViews(){
        // item layout        
        itemLayout = new LinearLayout(getContext());
        // The cell height is the static WIDTH_GRID_ITEM, so the activity must set it before any
        // cell is built; onCreate does this before buildUI.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM);
        itemLayout.setLayoutParams(lp);        
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundResource(AppResources.drawable.afdpreader_matrice_view_item_selector);
        
        // The 12 and 6 dip paddings are kept in fields because layoutOverlay adds them to the
        // overlay margins.
        horizontalPadding = Pixels.convertDipsToPixels(getContext(),12);
        verticalPadding = Pixels.convertDipsToPixels(getContext(),6);
        
        itemLayout.setPadding(horizontalPadding, verticalPadding,horizontalPadding,verticalPadding);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // thumbnail view
        thumbnailView = new AQImageView(getContext());
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail takes the cell height minus 40 dip, which leaves exactly the 2×6 dip
        // vertical padding plus the 28 dip title below it.
        LinearLayout.LayoutParams thumbnailLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM - Pixels.convertDipsToPixels(getContext(), 40));
        thumbnailLp.gravity = Gravity.CENTER_HORIZONTAL;
        thumbnailView.setLayoutParams(thumbnailLp);
        

        // title view
        titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(12.0f);
        // Initial title colours: black when pressed, white otherwise. bindPage replaces them with
        // the description's colours.
        int[][] colorStatesAr = {
                new int[] {android.R.attr.state_pressed}, //pressed
                new int[] {} //default
        };
        int[] colorAr = {
                Color.BLACK,
                Color.WHITE
        };
        ColorStateList list = new ColorStateList(colorStatesAr, colorAr);
		titleView.setTextColor(list);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 28));        
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleLp);

        // adds views
        itemLayout.addView(thumbnailView);
        itemLayout.addView(titleView);

        // The overlay sits at the thumbnail's top-left corner and stays hidden until a thumbnail
        // has loaded and layoutOverlay has sized it.
        overlayView = new PageProgressionOverlayView(getContext(), false);
        overlayView.setVisibility(View.INVISIBLE);
        overlayView.stopIndeterminate();
        overlayView.resetProgress();
        FrameLayout.LayoutParams pvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.NO_GRAVITY);
        pvlp.setMargins(horizontalPadding, verticalPadding, 0, 0);
        overlayView.setLayoutParams(pvlp);
        
        addView(itemLayout);
        addView(overlayView);
    }

    /**
     * Bind a page to this view.
     * @param gridPageItem the page item to bind
     */
    public void bindPage(MatriceViewActivity.GridPageItem gridPageItem) {

    	this.gridPageItem = gridPageItem;
        Page page = gridPageItem.page;
        List<String> thumbnails = SpreadHelper.splitString(page.getThumbnailFilePath());

        // Cancelling only sets a flag, so the old task still finishes. Its bitmap is then recycled
        // instead of overwriting this page's thumbnail.
        if(thumbnailTask != null) {
            thumbnailTask.cancel();
        }
        
        overlayView.setVisibility(View.INVISIBLE);
        // Removing any pending load first means only the latest binding loads. A cell bound
        // several times within 500 ms, as during a fast scroll, starts a single task.
        handler.removeCallbacks(refreshRunnable);
        // Load the thumbnail after a delay
        handler.postDelayed(refreshRunnable, 500);
     
        overlayView.setModel(page);
        overlayView.setVisibility(View.GONE);
        
        // thumbnail view
        
        int size[] = SpreadHelper.decodeSizeBitmaps(thumbnails);
        // Until the real thumbnail arrives, the cell shows a tinted bitmap with the page's aspect
        // ratio. The size is the width and height decoded from the thumbnail paths.
        Bitmap placeholder = createPlaceholderBitmap(getContext(), size);
        thumbnailView.setImageBitmap(placeholder);
        requestLayout();
        
        updateBookmarkDecorator();

        titleView.setText(SpreadHelper.getPageCaptionForDisplay(page));
        
		// Title color
        int[][] colorStatesAr = {
                new int[] {android.R.attr.state_pressed}, //pressed
                new int[] {} //default
        };
        int[] colorAr = {
                gridPageItem.description.getItemTextStrokeColor(),
                gridPageItem.description.getItemTextColor()
        };
		ColorStateList list = new ColorStateList(colorStatesAr, colorAr);
		titleView.setTextColor(list);

        // background
		int itemStrokeColor = gridPageItem.description.getItemStrokeColor(); 
        // A selected page with a stroke colour gets a solid background. A stroke colour of -1
        // means none is set, and the cell falls back to the default selector resource.
        if(selectedArticleIndex != null && selectedArticleIndex.equals(page.getIndex()) && itemStrokeColor != -1) {
            itemLayout.setBackgroundColor(itemStrokeColor);
        } else {
            if (gridPageItem.description.getItemStrokeColor() != -1) {
                // Shows the stroke colour only while pressed or selected. The wildcard state must
                // be added last, because StateListDrawable uses the first entry that matches.
                StateListDrawable selector = new StateListDrawable();
                selector.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(itemStrokeColor));
                selector.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(itemStrokeColor));
                selector.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
                ViewUtils.setBackgroundDrawable(itemLayout, selector);
            } else {
            	itemLayout.setBackgroundResource(AppResources.drawable.afdpreader_matrice_view_item_selector);
            }
        }
    }

    /**
     * Fits the overlay over the part of the cell that the FIT_CENTER image actually covers, inset
     * by the shadow scaled to the displayed size. For a 200x120 cell and a 100x150 bitmap,
     * fcellWidth is 80 and fcellHeight is 300, so height limits the fit. Both insets are then 9.6,
     * the left margin is 60 plus padding plus 10.6, and the overlay is 71 by 111 pixels.
     */
    private void layoutOverlay(float bmpWidth, float bmpHeight) {
    	
    	float cellWidth = thumbnailView.getMeasuredWidth();
        float cellHeight = thumbnailView.getMeasuredHeight();
        
        // Full image size
        float fcellWidth = cellHeight * (bmpWidth / bmpHeight);
        float fcellHeight = cellWidth * (bmpHeight / bmpWidth);
        
    	FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams)overlayView.getLayoutParams();
    	
    	
    	float hMargin = 0;
    	float vMargin = 0;
    	
    	float topMargin = 0;
    	float leftMargin = 0;
    	
    	if (fcellHeight > cellHeight){
    		// Will be limited by height
    		hMargin = (fcellWidth / bmpWidth) * shadowRadius;			
    		vMargin = (cellHeight / bmpHeight) * shadowRadius;
    		
    		leftMargin = (cellWidth - fcellWidth) / 2.0f + horizontalPadding + hMargin + 1.0f;
    		topMargin = verticalPadding;
			
    		flLayoutParams.width =(int)( fcellWidth - hMargin + 1.0f);
    		flLayoutParams.height = (int)(cellHeight - vMargin + 1.0f);
    		    		
    	} else {
    		// Will be fitted on width
    		hMargin = (cellWidth / bmpWidth) * shadowRadius;			
    		vMargin = (fcellHeight / bmpHeight) * shadowRadius;
    		
    		// A width-fitted image fills the cell width, so only the top margin centres it
    		// vertically.
    		leftMargin = horizontalPadding + hMargin + 1.0f;
    		topMargin = verticalPadding + (cellHeight - fcellHeight) / 2.0f + 1.0f;
			
    		flLayoutParams.width = (int)(cellWidth - hMargin  + 1.0f);
    		flLayoutParams.height = (int)(fcellHeight - vMargin  + 1.0f);
    	}
		
    	flLayoutParams.leftMargin = (int)leftMargin;
    	flLayoutParams.topMargin =(int) (topMargin);
		
        overlayView.setLayoutParams(flLayoutParams);
        overlayView.requestLayout();
        overlayView.setVisibility(View.VISIBLE);    	
    }
    
    private void updateBookmarkDecorator() {
    	Page page = gridPageItem.page;
    	// Badges are updated only once the bookmark manager is initialized; otherwise the view
    	// keeps whatever decorator it already has.
    	if (BookmarkManager.getInstance(getContext()).isInitialized()) {
	        boolean bmPresent = BookmarkManager.getInstance(getContext()).getBookmark(page.getArticleIndex(), page.getIndexInArticle()) != null;
	        boolean notePresent = BookmarkManager.getInstance(getContext()).getBookmarkNote(page.getArticleIndex(), page.getIndexInArticle()) != null;
	        currentDecorator = pickDecorator(bmPresent, notePresent);
	        thumbnailView.setImageDecorator(currentDecorator);
    	}    	
    }
    
    /**
     * async task that loads the thumbnail and scales it.
     */
    public class ThumbnailTask extends AsyncTask<Object, Void, Bitmap>{

        /**
         * Set by cancel from bindPage and read in onPostExecute, both on the UI thread, so it
         * needs no synchronisation.
         */
        private boolean cancelled = false;
        
        @Override
        protected Bitmap doInBackground(Object... params) {
            return buildThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }
        
        /**
         * build bitmap from params.
         * @param params the thumbnail file paths
         * @return the thumbnail with a shadow
         */
        protected Bitmap buildThumbnail(Object... params) {
            // Each parameter is one thumbnail path. The paths are combined into one bitmap
            // constrained to a 160 dip height, then given a shadow of shadowRadius in 75% black.
            List<String> thumbnails = new ArrayList<String>();
            for(int i = 0; i < params.length; i++) {
                thumbnails.add((String)params[i]);
            }
            Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(thumbnails, 
                                                                new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, 
                                                                                      Pixels.convertDipsToPixels(getContext(), 160), true));
            
            Bitmap bitmapWithShadow = BitmapUtils.addShadow(thumbnailBitmap, shadowRadius, Color.argb(192, 0, 0, 0));
            thumbnailBitmap.recycle();
            return bitmapWithShadow;
        }

        /**
         * cancels the current task.
         */
        public void cancel(){
            cancelled = true;
        }
        
        protected void onBitmapLoaded(Bitmap bitmap) {
        	// A task cancelled by a later bindPage recycles its bitmap, since the bitmap was never
        	// handed to a view.
        	if (!cancelled) {
                thumbnailView.setImageBitmap(bitmap);
                layoutOverlay(bitmap.getWidth(), bitmap.getHeight());
            } else {
                bitmap.recycle();
            }        	
        }
    };
    
    public void startThumbnailLoad() {
        // Requires a bound page. refreshRunnable runs this on the handler 500 ms after bindPage,
        // and the task is stored so the next bindPage can cancel it.
        List<String> thumbnails = SpreadHelper.splitString(gridPageItem.page.getThumbnailFilePath());
        thumbnailTask = new ThumbnailTask();
        thumbnailTask.execute(thumbnails.toArray());
    }
    
    /**
     * Create a blank placeholder
     * @param size The size in the form {width, height}
     * @return The placeholder, or null if the size is empty
     */
    public static Bitmap createPlaceholderBitmap(Context context, int[] size) {
        
    	Bitmap result = null;
    	
    	// The bitmap is 100 pixels wide with the page's aspect ratio. A 300x400 size gives a ratio
    	// of 0.75 and a 100x133 bitmap, which FIT_CENTER then scales to the cell.
    	if(size[0] > 0 && size[1] > 0) {

			float ratio = size[0] / (size[1] * 1.0f);
	
	    	result = Bitmap.createBitmap(100, (int)(100.0f / ratio), Bitmap.Config.ARGB_8888);
	
	        Canvas canvas = new Canvas();
	    	canvas.setBitmap(result);
	    	canvas.drawColor(Color.argb(65, 16, 27, 35));
    	}
    	
        return result;
    }
}
