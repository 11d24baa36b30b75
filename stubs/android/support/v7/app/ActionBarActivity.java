/*
 * Stand-in for ActionBarActivity of the Android support library appcompat-v7 (not served): an
 * activity with the platform action bar, over support-v4's FragmentActivity; only the members the
 * project calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
