package com.ralvavan.dp.reader.engine;

import com.moosepeterson.wrpdbtj.R;

/**
 * The reader engine's resources in the application.
 */
public final class EngineResources {

    private EngineResources() {
    }

    /** Drawables. */
    public static final class drawable {
        public static final int afdpreaderengine_no_connection = R.drawable.afdpreaderengine_no_connection;
    }

    public static final class LayoutResources {
        public static final int afdpreaderengine_webview = R.layout.afdpreaderengine_webview;
    }
}
