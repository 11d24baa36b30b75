package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

/**
 * Shows one layout element full screen: the element of the description it is started with,
 * fitted to the screen. The element closes it with toggleFullscreen.
 */
public class FullscreenLEActivity extends Activity {

    /** Intent extra: the element's description (Serializable). */
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";

    /**
     * Told when an element asks to be shown full screen; the reader opens this activity.
     */
    public interface FullscreenListener {
        void onFullscreenRequested(LayoutElement<?> element);
    }

    /**
     * @return the intent that shows the element full screen
     */
    public static Intent createIntent(Context context, LayoutElement<?> element) {
        return new Intent(context, FullscreenLEActivity.class).putExtra(EXTRA_DESCRIPTION, element.getLayoutElementDescription());
    }

    private LayoutContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutElementDescription description = (LayoutElementDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
        Constants.Size pageSize = description.getOriginalPageSize();
        Constants.Rect frame = description.getRelativeFrame();
        Page page = new Page("1", 0, 0, new Constants.Size(frame.size.width * pageSize.width, frame.size.height * pageSize.height),
                description.getReaderSettings(), null);
        description.setRelativeFrame(new Constants.Rect(0, 0, 1, 1));
        page.addLayoutElement(description);
        container = new LayoutContainer(this, page) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                for (LayoutElement<?> element : getLayoutElements()) element.setInFullscreen(true);
            }
        };
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
    }

    @Override
    protected void onDestroy() {
        container.release();
        super.onDestroy();
    }
}
