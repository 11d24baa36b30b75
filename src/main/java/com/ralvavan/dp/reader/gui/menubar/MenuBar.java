/*
 * Builds the reader's top bar from a MenuBarDescription and reports each chosen item to the
 * OnMenuActionListener with its type and action. Items of the text-colour type only set the text
 * colour. Every other item becomes a view from the factory or a text button. In PHONE_DROPDOWN
 * layout, items from the fourth position on that have no factory view go into a popup opened by a
 * trailing "more" button. Article buttons are kept in two parallel lists so isAtArticle can mark
 * the one shown, and every touch on the bar is first passed to an optional activity listener.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's top bar: a button per item of its description; the view factory makes the items
 * it knows (the bookmark buttons). On a phone with many items, the last ones go to a drop-down.
 */
public class MenuBar extends RemoveableLinearLayout {

    public enum MenuLayout {
        DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN
    }

    /**
     * Told when a menu item is chosen.
     */
    public interface OnMenuActionListener {
        void onMenuAction(View item, int menuItemType, AveActionDescription description);
    }

    /**
     * Makes the view of an item type the bar does not draw itself, or returns null.
     */
    public interface ViewFactory {
        View createView(int identifier);
    }

    /**
     * In PHONE_DROPDOWN layout, button positions 0 to 2 always stay on the bar; only later
     * positions can move into the popup.
     */
    private static final int DROPDOWN_VISIBLE_ITEMS = 3;

    private final MenuBarDescription description;
    private final OnMenuActionListener listener;
    /**
     * This list and articleDescriptions are filled together, so the same index gives a button and
     * its item.
     */
    private final List<TextView> articleItems = new ArrayList<TextView>();
    private final List<MenuBarItemDescription> articleDescriptions = new ArrayList<MenuBarItemDescription>();
    private View.OnTouchListener activityListener;

    public MenuBar(Context context, MenuLayout layout, MenuBarDescription description, OnMenuActionListener listener, ViewFactory viewFactory, boolean rightToLeft) {
        super(context);
        this.description = description;
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // When translucent, the RGB is kept and the alpha is set to 0xC0, about 75% opaque; for
        // example 0xFF336699 becomes 0xC0336699.
        setBackgroundColor(description.isTranslucent() ? (description.getColor() & 0x00FFFFFF) | 0xC0000000 : description.getColor());
        int textColor = Color.WHITE;
        // The text colour defaults to white, and if several text-colour items exist, the last one
        // wins.
        for (MenuBarItemDescription item : description.getItems()) {
            if (item.getType() == MenuBarItemDescription.TYPE_TEXT_COLORS) textColor = item.getTextColor();
        }
        List<MenuBarItemDescription> buttons = new ArrayList<MenuBarItemDescription>();
        for (MenuBarItemDescription item : description.getItems()) {
            if (item.getType() != MenuBarItemDescription.TYPE_TEXT_COLORS) buttons.add(item);
        }
        // Reversing happens before the dropdown split, so in right-to-left bars the items that
        // overflow into the popup are the first ones in description order.
        if (rightToLeft) java.util.Collections.reverse(buttons);
        final List<MenuBarItemDescription> dropdown = new ArrayList<MenuBarItemDescription>();
        for (int i = 0; i < buttons.size(); i++) {
            final MenuBarItemDescription item = buttons.get(i);
            // A null factory, or a null return from it, means the bar draws its own text button
            // for the item.
            View view = viewFactory == null ? null : viewFactory.createView(item.getType());
            // The index counts every button, including factory views. With five plain items,
            // positions 0 to 2 appear on the bar and 3 and 4 go to the popup, while a factory view
            // at position 3 still stays on the bar.
            if (view == null && layout == MenuLayout.PHONE_DROPDOWN && i >= DROPDOWN_VISIBLE_ITEMS) {
                dropdown.add(item);
                continue;
            }
            if (view == null) {
                TextView button = new TextView(context);
                button.setText(item.getTitle());
                button.setTextColor(textColor);
                button.setGravity(Gravity.CENTER);
                int padding = Pixels.convertDipsToPixels(context, 12);
                button.setPadding(padding, 0, padding, 0);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is passed as well, so the listener can read the item
                        // from the button's tag.
                        MenuBar.this.listener.onMenuAction(v, item.getType(), item.getAction());
                    }
                });
                // Only article buttons are recorded, in bar order, for isAtArticle.
                if (item.getType() == MenuBarItemDescription.TYPE_ARTICLE) {
                    articleItems.add(button);
                    articleDescriptions.add(item);
                }
                button.setTag(item);
                view = button;
            } else if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            // A factory view that already has a parent was detached above, since adding a view
            // that still has a parent throws IllegalStateException.
            addView(view, itemLayoutParams(layout));
        }
        if (!dropdown.isEmpty()) {
            final TextView more = new TextView(context);
            // This glyph labels the button that opens the popup of overflow items.
            more.setText("\u22EE");
            more.setTextColor(textColor);
            more.setGravity(Gravity.CENTER);
            more.setPadding(Pixels.convertDipsToPixels(context, 12), 0, Pixels.convertDipsToPixels(context, 12), 0);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), more);
                    // The popup is rebuilt on every click, and each entry's id and order equal its
                    // index in dropdown, which is how the click handler finds the item again.
                    for (int i = 0; i < dropdown.size(); i++) popup.getMenu().add(Menu.NONE, i, i, dropdown.get(i).getTitle());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            MenuBarItemDescription item = dropdown.get(menuItem.getItemId());
                            // The chosen item is put in the more button's tag before the listener
                            // is called, matching the tag that plain buttons carry.
                            more.setTag(item);
                            MenuBar.this.listener.onMenuAction(more, item.getType(), item.getAction());
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            addView(more, itemLayoutParams(layout));
        }
    }

    /**
     * @return the place of an item: on a phone the items share the bar's width
     */
    private static LayoutParams itemLayoutParams(MenuLayout layout) {
        // In the default layout each item is as wide as its content. In phone layouts every item
        // gets width 0 and weight 1, so the items share the bar equally: four items get a quarter
        // each.
        return layout == MenuLayout.DEFAULT_LAYOUT ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * Sets what is told of every touch on the bar.
     */
    public void setOnActivityListener(View.OnTouchListener listener) {
        activityListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The activity listener sees each event before normal dispatch, including events bound for
        // child buttons; its return value is ignored, so it cannot consume the event.
        if (activityListener != null) activityListener.onTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * @return the bar's place: the top of the reader, its height from the description
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        // The description's height is in dips and is converted to pixels here.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), description.getHeight()), Gravity.TOP);
    }

    /**
     * Marks the item of the article shown.
     */
    public void isAtArticle(int articleIndex) {
        for (int i = 0; i < articleItems.size(); i++) {
            // The matching article button is selected and fully opaque, and every other one is
            // dimmed to 0.6; if no article matches, all of them are dimmed.
            articleItems.get(i).setSelected(articleDescriptions.get(i).getArticle() == articleIndex);
            articleItems.get(i).setAlpha(articleDescriptions.get(i).getArticle() == articleIndex ? 1f : 0.6f);
        }
    }
}
