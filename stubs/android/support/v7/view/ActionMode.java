/*
 * Stand-in for ActionMode of the Android support library appcompat-v7 (not served): a contextual
 * action mode over the framework's android.view.ActionMode; only the members the project calls.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ActionMode {

    /** The callback of an action mode, as appcompat's. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private android.view.ActionMode mode;
    private Object tag;
    private boolean finished;

    /** Sets the framework action mode this one runs over. */
    public void setFrameworkMode(android.view.ActionMode mode) {
        this.mode = mode;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitleOptionalHint(boolean titleOptional) {
        mode.setTitleOptionalHint(titleOptional);
    }

    public Menu getMenu() {
        return mode.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return mode.getMenuInflater();
    }

    /** Ends the action mode; its callback's onDestroyActionMode runs once, as appcompat's. */
    public void finish() {
        if (finished) return;
        finished = true;
        mode.finish();
    }
}
