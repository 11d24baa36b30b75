package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State of the packet report: the rows, the columns shown, the annotation filter and the packet
 * whose detail is open.
 */
public class PacketReportViewModel {

    /**
     * The columns of the report.
     */
    public enum PacketHeader {
        ID, DATE, URL, DATA, SOURCE, CODE, TARGET, RESPONSE
    }

    /**
     * Which packets are listed, by their annotation.
     */
    public enum AnnotationState {
        ANY, ANNOTATED, UNANNOTATED
    }

    private final List<MonitoredPacketRowModel> rows = new ArrayList<MonitoredPacketRowModel>();
    /**
     * All columns are shown at first, in enum order.
     */
    private final List<PacketHeader> headers = new ArrayList<PacketHeader>(Arrays.asList(PacketHeader.values()));
    private AnnotationState annoted = AnnotationState.ANY;
    private MonitoredPacket detail;
    private PacketReportViewModelListener listener;

    public void setPacketReportViewModelListener(PacketReportViewModelListener listener) {
        this.listener = listener;
    }

    /**
     * @return the rows; the same list is refilled when the packets change
     */
    public List<MonitoredPacketRowModel> getPacketsRowModels() {
        return rows;
    }

    /**
     * @return the columns shown; the rows share this list
     */
    public List<PacketHeader> getHeaders() {
        return headers;
    }

    /**
     * Refilled in place rather than replaced, because every row holds this list. shown must be a
     * different list from getHeaders(), since the list is cleared before shown is copied in.
     */
    public void setHeaders(List<PacketHeader> shown) {
        headers.clear();
        headers.addAll(shown);
        if (listener != null) {
            // Listeners hear of the header change before the list change.
            listener.onPacketReportViewModelHeaderChanged(this);
            listener.onPacketReportViewModelListChanged(this);
        }
    }

    public AnnotationState getAnnoted() {
        return annoted;
    }

    public void setAnnoted(AnnotationState annoted) {
        this.annoted = annoted;
        // Only notifies; the rows are not filtered here.
        if (listener != null) listener.onPacketReportViewModelFilterChanged(this);
    }

    public MonitoredPacket getDetail() {
        return detail;
    }

    public void setDetail(MonitoredPacket detail) {
        this.detail = detail;
        if (listener != null) listener.onPacketReportViewModelMonitoredDetailChanged(this);
    }

    /**
     * Makes one row of each packet.
     */
    public void setPackets(List<MonitoredPacket> packets) {
        // Cleared first, so an empty packet list leaves no rows.
        rows.clear();
        // Every row shares the one headers list.
        for (MonitoredPacket packet : packets) rows.add(new MonitoredPacketRowModel(packet, headers));
        if (listener != null) listener.onPacketReportViewModelListChanged(this);
    }
}
