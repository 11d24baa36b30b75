/*
 * Shows the kiosk's start screen: one tab per configured navigation entry, each of which puts an
 * issue list fragment for its section into the content area. The selected index is the screen's
 * one piece of state. Tab clicks, shortcut buttons and an intent's tab extra all go through
 * selectSection, which keeps that index and the tabs' selected look in step. The index is saved
 * and restored across recreation, and every touch is swallowed while the touch locker is locked.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.dp.template.kiosk.component.issues.IssuesFragment;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationItem;
import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.dp.template.kiosk.support.KioskStats;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.moosepeterson.wrpdbtj.R;

/**
 * The kiosk's start: a strip of navigation tabs under the action bar, and the issue list of the
 * selected section (store or library).
 */
public class LauncherActivity extends FragmentActivity implements IssuesFragment.IssueFragmentListener {

    /** Intent extra: the id of the navigation entry to show. */
    public static final String EXTRA_TAB = "extra_tab";

    /**
     * Bundle key under which onSaveInstanceState keeps selectedIndex.
     */
    private static final String STATE_SECTION = "launcher_section";

    private NavigationItem[] navigationItems;
    private LinearLayout tabs;
    /**
     * -1 means no entry is shown yet; selectSection sets it only after an issue list is put in
     * place, so a redeem entry never becomes selected.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        KioskActionTab.init(this);
        KioskStats.getInstance(this).launchApp(this);

        navigationItems = KioskConfig.getNavigationItems(this);
        tabs = (LinearLayout) findViewById(R.id.launcher_tabs);
        for (int i = 0; i < navigationItems.length; i++) {
            // Copied to a final local so each click listener keeps its own tab's index.
            final int index = i;
            KioskActionTab tab = new KioskActionTab(this, navigationItems[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSection(index);
                }
            });
            tabs.addView(tab);
        }

        // Only the index and the tabs' look are restored here, and a restored index of 0 or more
        // stops the default below from running.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(STATE_SECTION, -1);
            updateTabs();
        }
        // An intent's tab extra wins; otherwise the first entry is shown, but only when nothing
        // was restored.
        if (!selectTab(getIntent())) {
            if (selectedIndex < 0) selectSection(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent call sees this intent rather than the one that started the
        // activity.
        setIntent(intent);
        selectTab(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, selectedIndex);
    }

    /**
     * Shows the navigation entry that the intent's "extra_tab" names.
     *
     * @return false when the intent names none
     */
    private boolean selectTab(Intent intent) {
        // The extra holds a navigation entry id, not an index, and the first entry whose id
        // matches is chosen.
        int tabId = intent.getIntExtra(EXTRA_TAB, -1);
        for (int i = 0; i < navigationItems.length; i++) {
            if (navigationItems[i].getId() == tabId) {
                selectSection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the navigation entry at index: its issue list in the content area.
     */
    public void selectSection(int index) {
        // Out-of-range indexes and the index already shown are ignored, so repeated clicks or
        // intents do not rebuild the fragment.
        if (index < 0 || index >= navigationItems.length || index == selectedIndex) return;
        NavigationItem item = navigationItems[index];
        // A redeem entry only opens the dialog and leaves the selection and the tabs as they were.
        if ("REDEEM".equals(item.getType())) {
            showRedeemDialog();
            return;
        }
        if (item.getSection() == null) return;

        Fragment fragment = new IssuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("section_type", item.getSection());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.launcher_content, fragment).commit();

        selectedIndex = index;
        updateTabs();
        invalidateOptionsMenu();
    }

    /**
     * Shows the redeem-code dialog; a redeemed code's issue shows as acquired.
     */
    private void showRedeemDialog() {
        RedeemDialogFragment dialog = new RedeemDialogFragment();
        dialog.setKioskKitVoucherListener(new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String voucherCode) {
                // A redeemed code changes what the user owns, so the catalogue is read again from
                // the server.
                IssueDataController.getInstance(LauncherActivity.this).refresh();
            }

            @Override
            public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
            }
        });
        dialog.show(getSupportFragmentManager(), "redeem");
    }

    /**
     * @return the navigation entry shown
     */
    public NavigationItem getSelectedItem() {
        // Null before any section has been shown.
        return selectedIndex < 0 ? null : navigationItems[selectedIndex];
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    @Override
    public void onShortcutButtonClicked(int id) {
        // The shortcut id is used directly as a section index; selectSection ignores it when it is
        // out of range.
        selectSection(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true while locked consumes the event without passing it to any view.
        return TouchLocker.getInstance().isLocked() || super.dispatchTouchEvent(event);
    }
}
