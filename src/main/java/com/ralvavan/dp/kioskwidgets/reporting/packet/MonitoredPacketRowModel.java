/*
 * Pairs one recorded packet with the list of report columns that its row shows.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.List;

/**
 * A row of the packet report: a packet and the columns shown.
 */
public class MonitoredPacketRowModel {

    private final MonitoredPacket packet;
    /**
     * Held by reference: the view model refills its one shared header list in place, so every row
     * sees the new columns without being rebuilt.
     */
    private final List<PacketReportViewModel.PacketHeader> headers;

    public MonitoredPacketRowModel(MonitoredPacket packet, List<PacketReportViewModel.PacketHeader> headers) {
        this.packet = packet;
        this.headers = headers;
    }

    public MonitoredPacket getMonitoredPacket() {
        return packet;
    }

    public List<PacketReportViewModel.PacketHeader> getHeaders() {
        return headers;
    }
}
