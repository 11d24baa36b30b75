/*
 * Builds the report list: a single-choice ListView whose header row is the row layout filled with
 * column labels, plus a toggle that is given that same header row. The owner sets the adapter and,
 * when the columns change, calls refreshHeader with the columns shown.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;

import java.util.List;

/**
 * The list of the packet report: a header row of the columns shown (list position 0), then one
 * row per packet; one row at a time is checked.
 */
public class PacketMainView extends LinearLayout {

    private final ListView listView;
    private final PacketHeaderToggleView headerToggle;
    private AFGenHardTypedAdapter adapter;

    public PacketMainView(Context context) {
        super(context);
        listView = new ListView(context);
        // Single choice lets the list keep one packet row checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        LinearLayout headerRow = new LinearLayout(context);
        // The header is inflated from the same layout as the list rows, so its label cells sit in
        // the same columns as the row cells.
        LayoutInflater.from(context).inflate(R.layout.afdpkw_monitoring_report_list_item, headerRow, true);
        // The ids and labels arrays are parallel: the label at index i goes into the cell at index
        // i, so both must keep the same order and length.
        int[] ids = {R.id.montoring_report_row_id, R.id.montoring_report_row_date, R.id.montoring_report_row_url, R.id.montoring_report_row_data,
                R.id.montoring_report_row_source, R.id.montoring_report_row_code, R.id.montoring_report_row_target, R.id.montoring_report_row_response};
        int[] labels = {R.string.af_monitoring_report_packet_model_header_label_id, R.string.af_monitoring_report_packet_model_header_label_date,
                R.string.af_monitoring_report_packet_model_header_label_url, R.string.af_monitoring_report_packet_model_header_label_data,
                R.string.af_monitoring_report_packet_model_header_label_source, R.string.af_monitoring_report_packet_model_header_label_code,
                R.string.af_monitoring_report_packet_model_header_label_target, R.string.af_monitoring_report_packet_model_header_label_response};
        for (int i = 0; i < ids.length; i++) ((TextView) headerRow.findViewById(ids[i])).setText(labels[i]);
        // Passing false for selectable keeps the header from being checked or clicked; it takes
        // list position 0, so packet rows start at position 1.
        listView.addHeaderView(headerRow, null, false);
        // The toggle works on the same header row instance that was added to the list.
        headerToggle = new PacketHeaderToggleView(headerRow);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AFGenHardTypedAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public AFGenHardTypedAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the header labels of the columns shown.
     */
    public void refreshHeader(List<PacketReportViewModel.PacketHeader> headers) {
        headerToggle.toggleView(headers);
    }

    public ListView getMonitoredPacketsListView() {
        return listView;
    }
}
