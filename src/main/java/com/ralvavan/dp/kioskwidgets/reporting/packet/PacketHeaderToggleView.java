/*
 * Maps each report column to the cell in the list's header row that shows its label, so that
 * ToggleView can work with the columns currently shown.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.view.View;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.debug.ToggleView;

/**
 * Shows the header labels of the columns shown.
 */
public class PacketHeaderToggleView extends ToggleView<PacketReportViewModel.PacketHeader> {

    public PacketHeaderToggleView(View headerRow) {
        super(headerRow);
    }

    @Override
    protected void bindHeaderToView() {
        // Each of the eight PacketHeader values is paired with its cell id in the row layout; a
        // header left out of this map has no cell linked to it.
        _headerToViewId.put(PacketReportViewModel.PacketHeader.ID, R.id.montoring_report_row_id);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.DATE, R.id.montoring_report_row_date);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.URL, R.id.montoring_report_row_url);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.DATA, R.id.montoring_report_row_data);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.SOURCE, R.id.montoring_report_row_source);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.CODE, R.id.montoring_report_row_code);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.TARGET, R.id.montoring_report_row_target);
        _headerToViewId.put(PacketReportViewModel.PacketHeader.RESPONSE, R.id.montoring_report_row_response);
    }
}
