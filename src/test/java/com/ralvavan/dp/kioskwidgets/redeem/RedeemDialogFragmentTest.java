package com.ralvavan.dp.kioskwidgets.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedeemDialogFragmentTest {

    private KioskServer server;
    private org.robolectric.android.controller.ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.newProcess();
        server = KioskTestSupport.startServer();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        // The catalogue must be loaded before the dialog opens, because a redeemed code grants an
        // issue from it.
        KioskTestSupport.waitFor(() -> IssueController.getInstance(activity).getIssues().size() == KioskTestSupport.catalogueSize());
        dialog = KioskTestSupport.openRedeemDialog(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String code) {
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText(code);
        dialog.findViewById(R.id.redeemValidateTextView).performClick();
    }

    @Test
    public void aValidCodeGrantsItsIssue() throws Exception {
        // The validate button is disabled while the code field is empty. Typing a code enables it.
        assertFalse(dialog.findViewById(R.id.redeemValidateTextView).isEnabled());
        submit("AUTUMN-2026");
        assertTrue(dialog.findViewById(R.id.redeemValidateTextView).isEnabled());
        KioskTestSupport.waitFor(() -> IssueController.getInstance(activity).getIssue("issue-3").isAcquired());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCodeAnsweredOnceTheScreenIsLeftStillGrantsItsIssue() throws Exception {
        submit("AUTUMN-2026");
        // The launcher is destroyed right after submitting. The server's answer must still grant
        // the issue without the screen.
        controller.pause().stop().destroy();
        KioskTestSupport.waitFor(() -> IssueController.getInstance(activity).getIssue("issue-3").isAcquired());
    }

    @Test
    public void anUnknownCodeShowsTheServerError() throws Exception {
        submit("NOPE");
        TextView error = (TextView) dialog.findViewById(R.id.redeemErrorTextView);
        KioskTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The message shown is the server's own error text.
        assertEquals("Unknown code", error.getText().toString());
        // The dialog stays open after an error so the code can be corrected.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText("");
        // Clearing the field disables the button again.
        assertFalse(dialog.findViewById(R.id.redeemValidateTextView).isEnabled());
    }
}
