/*
 * Stand-in for ActionBarActivity of the Android support library appcompat-v7 (not served): an
 * activity with the platform action bar, over support-v4's FragmentActivity; only the members the
 * project calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {

    /**
     * Starts a contextual action mode through the platform's.
     *
     * @return the action mode, or null when the platform started none
     */
    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final ActionMode mode = new ActionMode();
        android.view.ActionMode started = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode m, Menu menu) {
                mode.setFrameworkMode(m);
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode m, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode m, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode m) {
                callback.onDestroyActionMode(mode);
            }
        });
        return started == null ? null : mode;
    }
}
