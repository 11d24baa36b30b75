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
        public static final int text_select_handle_left = R.drawable.text_select_handle_left;
        public static final int text_select_handle_right = R.drawable.text_select_handle_right;
    }

    /** Menus. */
    public static final class menu {
        public static final int pdf_text_selection_contextual_menu = R.menu.pdf_text_selection_contextual_menu;
    }

    /** Ids. */
    public static final class id {
        public static final int pdf_selection_action_bar_underline = R.id.pdf_selection_action_bar_underline;
        public static final int pdf_selection_action_bar_cross_out = R.id.pdf_selection_action_bar_cross_out;
        public static final int pdf_selection_action_bar_copy = R.id.pdf_selection_action_bar_copy;
        public static final int pdf_selection_action_bar_color_blue = R.id.pdf_selection_action_bar_color_blue;
        public static final int pdf_selection_action_bar_color_green = R.id.pdf_selection_action_bar_color_green;
        public static final int pdf_selection_action_bar_color_pink = R.id.pdf_selection_action_bar_color_pink;
        public static final int pdf_selection_action_bar_color_yellow = R.id.pdf_selection_action_bar_color_yellow;
        public static final int pdf_selection_action_bar_delete = R.id.pdf_selection_action_bar_delete;
    }

    /** Strings. */
    public static final class string {
        public static final int afdpreaderengine_cant_read_file = R.string.afdpreaderengine_cant_read_file;
    }

    public static final class LayoutResources {
        public static final int afdpreaderengine_webview = R.layout.afdpreaderengine_webview;
    }
}
