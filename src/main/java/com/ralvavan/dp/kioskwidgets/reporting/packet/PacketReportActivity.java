/*
 * Builds the report view and hands it, a new view model and itself to a PacketReportController,
 * then asks the controller to refresh on every resume. Its options menu has one action item that
 * asks the controller to send the whole report.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.kioskwidgets.R;

/**
 * The request report screen: the packets the request monitor recorded, and their e-mail report.
 */
public class PacketReportActivity extends Activity {

    private PacketReportController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketReportView view = new PacketReportView(this);
        setContentView(view);
        // The activity is passed twice, in the third and fourth arguments.
        controller = new PacketReportController(new PacketReportViewModel(), view, this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up the packets recorded while the screen was in the
        // background.
        controller.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item shares its id with the check in onOptionsItemSelected, which is how the
        // selection is routed to the controller.
        menu.add(Menu.NONE, R.id.monitoring_report_send_report, Menu.NONE, R.string.af_monitoring_report_send_report)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.monitoring_report_send_report) {
            controller.sendWholeReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
