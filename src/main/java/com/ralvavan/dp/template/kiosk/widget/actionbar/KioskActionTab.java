package com.ralvavan.dp.template.kiosk.widget.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationItem;
import com.moosepeterson.wrpdbtj.R;

/**
 * A tab of the kiosk's navigation strip, under the action bar. Its static metrics (in pixels)
 * place the issue lists; init sets them from the dimension resources.
 */
public class KioskActionTab extends TextView {

    /**
     * These are 0 until init runs. Tabs built before init get a height of 0.
     */
    public static int HEIGHT;
    public static int actionBarHeight;
    public static int topPadding;
    public static int bottomMargin;

    private final NavigationItem item;

    public KioskActionTab(Context context, NavigationItem item) {
        super(context);
        this.item = item;
        setText(item.getTitle());
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColorStateList(R.color.kiosk_tab_text));
        setBackgroundResource(R.drawable.kiosk_tab_background);
        // Width 0 with weight 1 makes the tabs of a strip share its width equally. The height
        // comes from HEIGHT, so init must run first.
        setLayoutParams(new LinearLayout.LayoutParams(0, HEIGHT, 1));
    }

    public NavigationItem getItem() {
        return item;
    }

    /**
     * Reads the metrics from the resources.
     */
    public static void init(Context context) {
        Resources resources = context.getResources();
        HEIGHT = resources.getDimensionPixelSize(R.dimen.kiosk_action_tab_height);
        actionBarHeight = resources.getDimensionPixelSize(R.dimen.kiosk_action_bar_overlay_height);
        topPadding = resources.getDimensionPixelSize(R.dimen.kiosk_cell_top_padding);
        bottomMargin = resources.getDimensionPixelSize(R.dimen.kiosk_display_mode_bottom_margin);
    }
}
