/*
 * Defines the abstract base for browse bars shown over the reader, plus a factory that builds a
 * concrete bar from a description. The factory turns a null description into a default
 * SpreadBarDescription, builds a SpreadBar for it and stores the description on the bar.
 * createLayoutParams later reads that description for the bar's height and position. Reader
 * callbacks go to the host through the BrowseBarListener set with setBrowseBarListener; they cover
 * navigation, thumbnails, page naming, search highlighting and menu actions.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.List;

/**
 * Base class for browse bars.
 */
public abstract class BrowseBar extends RemoveableLinearLayout {

	/**
	 * Callbacks a bar uses to query the document and drive the reader. Subclasses reach the
	 * listener through the protected field, so it must be set before the bar makes any navigation
	 * or thumbnail request.
	 */
	public interface BrowseBarListener {		
		void goToArticle(int articleIndex);		
		void onSeekChanged(int pageIndex);		
		Constants.Size getThumbnailBitmapSize(int articleIndex, int pageIndex);
		Bitmap getThumbnailBitmap(int pageIndex, float factor);
		Bitmap getThumbnailBitmap(int width, int height);
		int getNumberOfArticles();
		/**
		 * @return The number of pages
		 */
		int getNumberOfPages();
		/**
		 * @return A list of page names.
		 */
		List<String> getPagesNames();
		
		Page getPage(int articleIndex, int pageIndex);	
		void highlightSearch(SearchResult result);
		void goToLocation(ReaderLocation location, boolean forcePageChange);
		/**
		 * Get the preferred format when displaying page indexes.
		 */
        String getDisplayFormat();
        String getFormatedPageIndex(int pageInArticleIndex);
		void onBrowserBarStateTypeChanged(DisplayStateType type);
		void onMenuAction(View v, int position, AveActionDescription action);
	}	

    protected BrowseBarListener _browseBarListener;

    public void setBrowseBarListener(BrowseBarListener browseBarListener) {
        this._browseBarListener = browseBarListener;
    }

	public BrowseBarListener getBrowseBarListener() {
		return _browseBarListener;
	}
	
    /**
     * Set by the factory right after construction. createLayoutParams dereferences it, so it must
     * not be null when that method runs.
     */
    protected BrowseBarDescription _browseBarDescription;

    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
    	_browseBarDescription = browseBarDescription;
    }
	
	/**
	 * Create a Bar that fits the description passed in argument.
	 * 
	 * @param ctx The context. 
	 * @param barDescription The bar description, or null to use a default spread bar description.
	 * @param isLarge true if the bar is large.
	 * 
	 * @return The created Bar.
	 */       
    public static BrowseBar createBrowseBarFromDescription(Context ctx, BrowseBarDescription barDescription, boolean isLarge){
    	// A null description falls back to a default SpreadBarDescription, so callers without a
    	// configuration still get a spread bar.
    	final BrowseBarDescription description = barDescription != null ? barDescription : new SpreadBarDescription();
    	
    	BrowseBar result = null;    	
    	if (description instanceof SpreadBarDescription) {
    		result = new SpreadBar(ctx, (SpreadBarDescription)description, isLarge);
    	}
    	
    	// The description is stored on the bar after construction, so getBrowseBarDescription and
    	// createLayoutParams both read this same object.
    	result.setBrowseBarDescription(description);
    	return result;
    }
    
    public BrowseBar(Context context) {
        super(context);        
    }

    public abstract void isAtArticle (int articleIndex);
    
    /**
     * Subclasses that show popups override this. The base has none, so the method can be called on
     * any bar without checking its type.
     */
    public void dismissPopup() {
    	// Nothing to dismiss by default
    }
    
    public FrameLayout.LayoutParams createLayoutParams() {
		// Builds parameters for a FrameLayout parent: full width, and a height given in dips by
		// the description and converted to pixels for the current screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				Pixels.convertDipsToPixels(getContext(),_browseBarDescription.getHeight()));
		// Position 0 docks the bar at the bottom and 1 at the top. Any other value leaves the
		// gravity unset, so the FrameLayout places the bar at its default top-left corner.
		if (_browseBarDescription.getPosition() == 0) {
			lp.gravity = Gravity.BOTTOM;
		} else if (_browseBarDescription.getPosition() == 1) {
			lp.gravity = Gravity.TOP;
		}
		return lp;
    }
}
