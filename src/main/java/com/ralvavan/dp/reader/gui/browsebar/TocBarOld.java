/*
 * Presents the glass-pane TOC view as a table-of-contents bar. It fills the tree list from the
 * document's TOC children and forwards chosen entries to the browse-bar listener.
 * setBackgroundFromDescription recolours the items from a menu bar description, then calls
 * initColors to apply them.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.ColorUtils;

import java.util.List;

/**
 * TOC bar.
 */
public class TocBarOld extends TocView {

    protected TocBar.TocContentAdapter contentAdapter;
    
	public TocBarOld(Context context, AVEDocument document, final BrowseBar.BrowseBarListener listener) {
		super (context, new TocBar.TocBarImplementation() {			
			@Override
			 public void goToLocation(ReaderLocation loc) {
				// Entries without a location are ignored; otherwise the reader jumps there with a
				// forced page change.
				if (loc != null) {
					// We have a location, use it.
					listener.goToLocation(loc, true);				
				}				
			}
		});
		
		contentAdapter = new TocBar.TocContentAdapter(context, this, document.getTocContent().getChildren());			
		_listView.setTreeAdapter(contentAdapter);
	}
	
    public void setBackgroundFromDescription(MenuBarDescription menuBarDescription){
    	// Keeps only the RGB of the configured colour and sets alpha to 192 when translucent or
    	// 255 otherwise. For example, 0x12336699 becomes 0xC0336699 or 0xFF336699. The pressed
    	// background is that colour at 0.75 luminosity.
    	_itemBackground = (menuBarDescription.isTranslucent() ? 192 << 24 : 255 << 24) | (menuBarDescription.getColor() & 0x00FFFFFF); 
        _activeBackground = ColorUtils.scaleLuminosity(_itemBackground, 0.75f); 
        List<MenuBarItemDescription> menuItems = menuBarDescription.getItems();
        for (MenuBarItemDescription item : menuItems) {
        	// If several text-colour items exist, the last one wins.
        	if (item.getType() == MenuBarItemDescription.TYPE_TEXT_COLORS) {
        		_itemTextColor = item.getTextColor();
        		_activeTextColor = ColorUtils.scaleLuminosity(_itemTextColor, 0.75f);        		
        	}
        }
		initColors();
    }
	
}
