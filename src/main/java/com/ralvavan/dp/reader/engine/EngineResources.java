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
        public static final int afdpreaderengine_background_waiting = R.drawable.afdpreaderengine_background_waiting;
        public static final int afdpreaderengine_video_problem = R.drawable.afdpreaderengine_video_problem;
    }

    /** Strings. */
    public static final class string {
        public static final int afdpreaderengine_cant_read_file = R.string.afdpreaderengine_cant_read_file;
    }

    public static final class LayoutResources {
        public static final int afdpreaderengine_webview = R.layout.afdpreaderengine_webview;
    }
}
