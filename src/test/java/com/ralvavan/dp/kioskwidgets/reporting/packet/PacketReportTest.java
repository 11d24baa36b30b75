package com.ralvavan.dp.kioskwidgets.reporting.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.DebugActivity;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The debug screen turns request monitoring on; the launcher's catalogue request then shows in
 * the packet report.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketReportTest {

    private KioskServer server;
    private PacketReportActivity report;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.newProcess();
        // The monitor is a singleton. Clearing it keeps packets from earlier tests out of the
        // report, which the count of 2 below relies on.
        Field instance = RequestMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = KioskTestSupport.startServer();

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // testers open it by its intent, from outside the app
        assertTrue(debug.getPackageManager().getActivityInfo(debug.getComponentName(), 0).exported);
        ((CheckBox) debug.findViewById(R.id.debug_popup_toggle_monitoring)).performClick();
        // The checkbox stores the pref_request_monitor preference. It must be on before the
        // launcher starts, or the catalogue request is not recorded.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(debug).getBoolean("pref_request_monitor", false));

        // Starting the launcher sends the catalogue request that is monitored.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        KioskTestSupport.waitFor(() -> IssueController.getInstance(launcher).getIssues().size() == KioskTestSupport.catalogueSize());

        debug.findViewById(R.id.debug_popup_show_report).performClick();
        Intent shown = shadowOf(debug).getNextStartedActivity();
        assertEquals(PacketReportActivity.class.getName(), shown.getComponent().getClassName());
        report = Robolectric.buildActivity(PacketReportActivity.class, shown).setup().get();
        // The report lists two packets. Position 1 is the catalogue request.
        KioskTestSupport.waitFor(() -> list().getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView list() {
        return view().getMainView().getMonitoredPacketsListView();
    }

    private PacketReportView view() {
        return (PacketReportView) ((android.view.ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theCatalogueRequestIsListedWithItsUrlAndCode() {
        MonitoredPacket packet = ((MonitoredPacketRowModel) list().getAdapter().getItem(1)).getMonitoredPacket();
        // The URL includes the local test server's port.
        assertEquals("http://127.0.0.1:8765/catalogue", packet.getUrl());
        assertEquals("200", packet.getCode());

        shadowOf(list()).performItemClick(1);
        // Clicking a row opens the detail pane for that packet.
        assertEquals(View.VISIBLE, report.findViewById(R.id.monitoring_report_detail_container_bibu).getVisibility());
    }

    @Test
    public void theAnnotationFilterAndTheColumnsChangeTheList() throws Exception {
        shadowOf(list()).performItemClick(1);
        view().getDetailView().getAnnotateButton().performClick();
        // After annotating, the same button offers to remove the annotation.
        assertEquals(report.getString(R.string.af_monitoring_report_detail_action_unannotate), view().getDetailView().getAnnotateButton().getText().toString());

        Spinner filter = (Spinner) report.findViewById(R.id.monitoring_report_filter_annoted);
        // Filter positions 0 and 1 list both packets. Only position 2 narrows the list to the one
        // annotated packet.
        filter.setSelection(1);
        KioskTestSupport.waitFor(() -> list().getAdapter().getCount() == 2);
        filter.setSelection(2);
        KioskTestSupport.waitFor(() -> list().getAdapter().getCount() == 1);
        filter.setSelection(0);
        KioskTestSupport.waitFor(() -> list().getAdapter().getCount() == 2);

        view().getFilterView().getColumnButton().performClick();
        AlertDialog columns = (AlertDialog) ShadowDialog.getLatestDialog();
        KioskTestSupport.waitFor(() -> columns.getListView().getChildCount() > 0);
        // Clicking entry 2 in the columns dialog leaves rows with the url column hidden and the id
        // column shown.
        shadowOf(columns.getListView()).performItemClick(2);
        columns.dismiss();
        KioskTestSupport.waitFor(() -> true);
        for (int position = 0; position < 2; position++) {
            // A null convertView builds fresh rows, so they show the current columns rather than a
            // recycled layout.
            View row = list().getAdapter().getView(position, null, list());
            assertEquals(View.GONE, row.findViewById(R.id.montoring_report_row_url).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.montoring_report_row_id).getVisibility());
        }
    }

    @Test
    public void onePacketAndTheWholeReportAreMailed() throws Exception {
        shadowOf(list()).performItemClick(1);
        view().getDetailView().getEmailButton().performClick();
        // The mail goes through a chooser. The send intent itself is the chooser's EXTRA_INTENT.
        Intent one = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(one.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://127.0.0.1:8765/catalogue"));
        // Absent fields in the mailed text must not print as "null".
        assertFalse(one.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("null"));

        shadowOf(report).clickMenuItem(R.id.monitoring_report_send_report);
        Intent whole = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The whole report travels as an HTML file in EXTRA_STREAM. The body is only a fixed line.
        assertEquals("Report is in the attachments", whole.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        File file = new File(((Uri) whole.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<th>Url</th>"));
        assertTrue(html.contains("http://127.0.0.1:8765/catalogue"));
        // The row placeholder of the template must be replaced by the rows.
        assertFalse(html.contains("template_rows_place_holder"));
        // absent values are empty cells, and long ones are split between whole entities
        assertFalse(html.contains(">null<"));
        assertTrue(html.contains("more</a>"));
        // Matches an & not closed by a semicolon, such as a bare "& " or "&am<". A whole "&amp;"
        // does not match.
        assertFalse(java.util.regex.Pattern.compile("&[a-z#0-9]*[^a-z#0-9;]").matcher(html).find());
    }
}
