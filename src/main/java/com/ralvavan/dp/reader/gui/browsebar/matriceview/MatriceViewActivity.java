/*
 * Shows every page of the document in a scrolling grid and returns the tapped page's position as
 * the activity result. onCreate takes the document and an optional description from
 * ActivityExtraReference and the selected page index from the intent. It then sets the static cell
 * width and item class by device type, builds the grid, fills it and scrolls to the selected page.
 * The cell width must be set before buildUI, because each grid item reads it when constructed.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The spread view.
 */
public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Result extra key. It is the same string as PARAM_ARTICLE_INDEX, but the result carries an
     * int grid position while the input carries a String page index.
     */
    public static final String INTENT_EXTRA_ARTICLE_INDEX = "ArticleID";
	private GridView _productsGridView;
	private AFGenAdapter<GridPageItem> _adapterPages;
	private List<GridPageItem> _dataPages;
	private String _selectedArticleID;

	private Class<?> _classItem;
	
	private AVEDocument _aveDocument;

	private SpreadScreenViewDescription _desc;
	
	public final static String PARAM_ARTICLE_INDEX = "ArticleID";
	/**
	 * Static so that grid items can read it. onCreate sets it to 160 dip on phones and 220 dip
	 * otherwise.
	 */
	public static int WIDTH_GRID_ITEM = -1;

	public static SpreadScreenViewDescription createDefaultDescription(Context ctx){
		SpreadScreenViewDescription result = new SpreadScreenViewDescription();
		result.setBackground(ctx.getResources().getDrawable(AppResources.drawable.afdpreader_matrice_view_bg));
        ((BitmapDrawable)result.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return result;
	}
	
	class GridPageItem {
	    public Page page;
	    public SpreadScreenViewDescription description;
	    
	    public GridPageItem(Page page, SpreadScreenViewDescription description) {
	        this.page = page;
	        this.description = description;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            _selectedArticleID = intent.getExtras().getString(PARAM_ARTICLE_INDEX);
        }
		
		// The extras must hold the document at index 0 and a description at index 1. A missing
		// array ends the activity at once, while a null description falls back to the default.
		Object[] extras = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
		
		if (extras == null) {
			Log.e("MatriceViewActivity",
					"ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
			this.finish();
			return;
		}
		
		_aveDocument = (AVEDocument) extras[0];
		_desc = (SpreadScreenViewDescription) extras[1];
		
		if (_desc == null) {
		    _desc = createDefaultDescription(this);
		}

		if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE){			
			WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 160);
			_classItem = MatricePageGridItem.class;
		} else {
			WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(this, 220);
			_classItem = MatricePageGridItemForTablet.class;
		}
		
		buildUI();
		update();
		setPosition(_selectedArticleID);
	}
	
	/**
	 * Build the matrice view ui.
	 */
	protected void buildUI() {
		_productsGridView = new GridView(this);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		_productsGridView.setLayoutParams(layoutParams);
        ViewUtils.setBackgroundDrawable(_productsGridView, _desc.getBackground());
		_productsGridView.setFastScrollEnabled(true);
		_productsGridView.setCacheColorHint(Color.TRANSPARENT);
		_productsGridView.setSelector(android.R.color.transparent);
		_productsGridView.setOnItemClickListener(this);		
		// Auto-fit columns of WIDTH_GRID_ITEM, stretched to fill the row. For example, a 700 pixel
		// wide grid with 220 pixel columns holds three columns, each widened to share the spare 40
		// pixels.
		_productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(WIDTH_GRID_ITEM);
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		_dataPages = new ArrayList<GridPageItem>();
		_adapterPages = new AFGenAdapter<GridPageItem>(this, _dataPages, _classItem);
		_productsGridView.setAdapter(_adapterPages);
		
		setContentView(_productsGridView);
	}

	/**
	 * Updates the matrice view.
	 */
	public void update() {		
		// Pages are listed article by article, in the layout chosen by getBestLayout, so a grid
		// position is the page's index counted across all articles. New items are appended to the
		// existing list.
		List<GridPageItem> data = new ArrayList<GridPageItem>();
		
	    if(_aveDocument != null) {
    	    LayoutDescription layout = _aveDocument.getBestLayout(this);
    	    for ( Article article : _aveDocument.getArticles()) {    		
    	    	for (Page page: article.getLayout(layout).getPages()) {
    	    		data.add(new GridPageItem(page, _desc));
    	    	}
    	    }
    	    _dataPages.addAll(data);
    	    _adapterPages.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Select the proper position of the view.
	 * @param pageId the index of the page to select
	 */
	public void setPosition(String pageId) {		
		// Each cell reads the static index in bindPage, so notifying the adapter redraws the
		// selected highlight.
		MatricePageGridItem.selectedArticleIndex = pageId;
		_adapterPages.notifyDataSetChanged();		
		
		int numItems = _dataPages.size();		
		if (numItems > 0) {			
			int pageIndex = 0;
			// Linear search for the first page whose index equals pageId; the grid then scrolls to
			// that position.
			for (GridPageItem item : _dataPages) {
				if (item.page.getIndex().equals(pageId)){
					break;
				}
				else {
					pageIndex++;
				}
			}
			
			_productsGridView.setSelection(pageIndex);
		}
	}
		  
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		
		Intent returnIntent = new Intent();
        // The position is the flat index across all articles, in the order built by update.
        returnIntent.putExtra(INTENT_EXTRA_ARTICLE_INDEX, position);
        setResult(RESULT_OK, returnIntent);
        finish();
        // Replaces the default exit animation with a fade-out, the same one used for back
        // navigation.
        overridePendingTransition(0, android.R.anim.fade_out);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
	
	
}
