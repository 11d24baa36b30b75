/*
 * Builds a horizontal strip of page thumbnails between two arrow labels. The strip is filled only
 * once the bar is attached and a browse-bar listener is set, since the listener supplies the page
 * count, names and bitmaps. Tapping a thumbnail seeks to its page through the listener. The arrows
 * step from the article index last recorded by isAtArticle and ask the listener to go there. In
 * right-to-left mode both the thumbnail order and the arrow direction are reversed.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * The browse bar of page thumbnails: a tap on a thumbnail goes to its page, the arrows go to the
 * previous and next article.
 */
public class SpreadBar extends BrowseBar {

    private final boolean rightToLeft;
    private final LinearLayout thumbnails;
    /**
     * The last article reported through isAtArticle; it stays 0 until the first report.
     */
    private int currentArticle;

    public SpreadBar(Context context, SpreadBarDescription description, boolean rightToLeft) {
        super(context);
        this.rightToLeft = rightToLeft;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.argb(192, 0, 0, 0));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        thumbnails.setOrientation(HORIZONTAL);
        scroll.addView(thumbnails);
        // In left-to-right order the left arrow steps -1 and the right arrow +1.
        addView(arrow("\u2039", -1));
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(arrow("\u203A", 1));
    }

    private View arrow(String text, final int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(28);
        arrow.setTextColor(Color.WHITE);
        arrow.setGravity(Gravity.CENTER);
        arrow.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(getContext(), 36), LayoutParams.MATCH_PARENT));
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In right-to-left mode the step is negated, so at article 3 the left arrow asks
                // for article 4. Targets outside 0 to count minus 1 are ignored, so there is no
                // wrap-around.
                int article = currentArticle + (rightToLeft ? -step : step);
                if (article >= 0 && article < _browseBarListener.getNumberOfArticles()) _browseBarListener.goToArticle(article);
            }
        });
        return arrow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Building happens only while the strip is empty, so reattaching adds no duplicates; with
        // no listener yet the strip stays empty until a later attach.
        if (thumbnails.getChildCount() == 0 && _browseBarListener != null) buildThumbnails();
    }

    private void buildThumbnails() {
        // Thumbnail height is the bar description's height less 30, in dp, converted to pixels.
        int height = Pixels.convertDipsToPixels(getContext(), getBrowseBarDescription().getHeight() - 30);
        List<String> names = _browseBarListener.getPagesNames();
        for (int i = 0; i < _browseBarListener.getNumberOfPages(); i++) {
            // Right-to-left mode fills the strip from the last page: with 5 pages, child 0 shows
            // page index 4.
            final int pageIndex = rightToLeft ? _browseBarListener.getNumberOfPages() - 1 - i : i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = Pixels.convertDipsToPixels(getContext(), 4);
            item.setPadding(padding, padding, padding, 0);
            ImageView image = new ImageView(getContext());
            Bitmap bitmap = _browseBarListener.getThumbnailBitmap(pageIndex, 1f);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                // The width keeps the bitmap's aspect at the fixed height: a 300 by 400 bitmap at
                // height 120 gets width 90. The max calls guard against a zero height and a zero
                // width.
                image.setLayoutParams(new LayoutParams(Math.max(1, bitmap.getWidth() * height / Math.max(1, bitmap.getHeight())), height));
            } else {
                image.setBackgroundColor(Color.GRAY);
                // Without a bitmap, a grey 3:4 placeholder keeps the strip's spacing.
                image.setLayoutParams(new LayoutParams(height * 3 / 4, height));
            }
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView caption = new TextView(getContext());
            // The names list must hold an entry for every page index, or get throws.
            caption.setText(names.get(pageIndex));
            caption.setTextColor(Color.WHITE);
            item.addView(image);
            item.addView(caption);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _browseBarListener.onSeekChanged(pageIndex);
                }
            });
            thumbnails.addView(item);
        }
    }

    @Override
    public void isAtArticle(int articleIndex) {
        currentArticle = articleIndex;
    }
}
