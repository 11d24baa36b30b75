package com.ralvavan.playerscreen;

import android.app.Activity;

/**
 * The comic screen player: shows a comic folder (extra "AvePath") page by page and shot by shot.
 */
public class PlayerScreenActivity extends Activity {
}
