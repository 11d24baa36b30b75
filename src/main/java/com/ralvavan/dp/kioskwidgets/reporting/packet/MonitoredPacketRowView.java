/*
 * Draws one row of the packet report by inflating its layout into itself and filling eight text
 * cells from the row model's MonitoredPacket. A header-to-cell map is built once in the
 * constructor, after the cells are found. On each update, that map shows only the cells whose
 * header is in the model's header list, so a row displays just the chosen columns.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.HashMap;

/**
 * The adapter fills a recycled row by calling updateModel with that row's model.
 */
public class MonitoredPacketRowView extends LinearLayout implements AFIGenItem<MonitoredPacketRowModel> {

    private TextView idTextView;
    private TextView dateTextView;
    private TextView urlTextView;
    private TextView dataTextView;
    private TextView sourceTextView;
    private TextView codeTextView;
    private TextView targetTextView;
    private TextView responseTextView;

    /**
     * Holds one entry per PacketHeader used below, each pointing at its cell; it is filled once
     * and never changed.
     */
    HashMap<PacketReportViewModel.PacketHeader, View> headerViews = new HashMap<>();

    public MonitoredPacketRowView(Context context) {
        super(context);

        // initViews must run first; otherwise the map would store null cells.
        initViews();
        mapHeaderViews();

    }

    private void mapHeaderViews() {
        headerViews.put(PacketReportViewModel.PacketHeader.ID, idTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.DATE, dateTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.URL, urlTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.DATA, dataTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.SOURCE, sourceTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.CODE, codeTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.TARGET, targetTextView);
        headerViews.put(PacketReportViewModel.PacketHeader.RESPONSE, responseTextView);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this lets the findViewById calls below search the inflated children.
        inflater.inflate(R.layout.afdpkw_monitoring_report_list_item, this, true);
        idTextView = (TextView) findViewById(R.id.montoring_report_row_id);
        dateTextView = (TextView) findViewById(R.id.montoring_report_row_date);
        urlTextView = (TextView) findViewById(R.id.montoring_report_row_url);
        dataTextView = (TextView) findViewById(R.id.montoring_report_row_data);
        sourceTextView = (TextView) findViewById(R.id.montoring_report_row_source);
        codeTextView = (TextView) findViewById(R.id.montoring_report_row_code);
        targetTextView = (TextView) findViewById(R.id.montoring_report_row_target);
        responseTextView = (TextView) findViewById(R.id.montoring_report_row_response);

        this.setBackgroundResource(R.drawable.list_selector);
    }

    @Override
    public void updateModel(MonitoredPacketRowModel data) {
        MonitoredPacket monitoredPacket = data.getMonitoredPacket();
        // Appending an empty string turns the request id into a String for setText.
        idTextView.setText(monitoredPacket.getRequestId() + "");
        dateTextView.setText(monitoredPacket.getTimeAsString());
        urlTextView.setText(monitoredPacket.getUrl());
        dataTextView.setText(monitoredPacket.getData());
        sourceTextView.setText(monitoredPacket.getSource());
        codeTextView.setText(monitoredPacket.getCode());
        targetTextView.setText(monitoredPacket.getTarget());
        responseTextView.setText(monitoredPacket.getResponse());

        // Each cell is VISIBLE when its header is in the model's list and GONE otherwise, so it
        // takes no space; with headers [ID, URL], only the id and url cells show and the other six
        // collapse.
        for (PacketReportViewModel.PacketHeader header : headerViews.keySet()) {
            if (data.getHeaders().contains(header)) {
                headerViews.get(header).setVisibility(View.VISIBLE);
            } else {
                headerViews.get(header).setVisibility(View.GONE);
            }
        }

    }
}
