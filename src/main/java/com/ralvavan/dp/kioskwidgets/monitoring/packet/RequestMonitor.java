/*
 * Records each request the kiosk makes as a MonitoredPacket in one shared, process-wide list and
 * renders the recorded packets as HTML, either one packet as a two-column table or all of them as
 * an e-mail report file. Callers get the single instance through getInstance and must call init
 * before isEnabled can return true or getReport can produce a file. The monitor methods and
 * getMonitored synchronize on the instance, so ids, list order and snapshots stay consistent
 * across threads. What each packet may show is decided by the app-wide profile, which is applied
 * when a packet is recorded and when fields are blanked.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.monitoring.DataRestriction;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Records the requests the kiosk makes to its server, while the default preference
 * "pref_request_monitor" is on, and reports them as HTML.
 */
public class RequestMonitor extends ProfiledMonitor<MonitoredPacket> {

    /** Default preference that turns the recording on. */
    public static final String PREF_REQUEST_MONITOR = "pref_request_monitor";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RequestMonitor instance;

    /**
     * Packets in the order they were recorded; only read through copies taken under the lock.
     */
    private final List<MonitoredPacket> monitored = new ArrayList<MonitoredPacket>();
    /**
     * Null until init is called; isEnabled and getReport test it.
     */
    private Context context;
    /**
     * Last id handed out; the first packet gets 1, the next 2, and so on.
     */
    private int lastRequestId;

    /**
     * Synchronized so that two threads calling first at the same time cannot each create an
     * instance.
     */
    public static synchronized RequestMonitor getInstance() {
        if (instance == null) {
            instance = new RequestMonitor();
        }
        return instance;
    }

    /**
     * Gives the monitor the application context it reads its preference and writes its report
     * with.
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's lets the long-lived singleton
        // hold it without keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * @return true while the preference turns the recording on
     */
    public boolean isEnabled() {
        // Returns false before init, and also when the preference has never been set, because the
        // default passed in is false.
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_REQUEST_MONITOR, false);
    }

    @Override
    protected MonitoringProfile getMonitoringProfile() {
        return getAppWiseProfile();
    }

    /**
     * Records a request from its data (keys url, data, raw_data, method, source, target, code,
     * response, error_code, error_message).
     */
    @Override
    protected synchronized MonitoredPacket monitor(Map<String, String> data, MonitoringProfile profile) {
        // The packet carries the access rules of this profile, built from the DataRestriction
        // annotations on MonitoredPacket's fields.
        MonitoredPacket packet = new MonitoredPacket(new ProfiledAccess(MonitoredPacket.class, profile));
        // The id is incremented inside the lock, so ids are unique and rise in the same order as
        // the list.
        packet.setRequestId(++lastRequestId);
        packet.setTime(new Date());
        packet.setUrl(data.get("url"));
        packet.setData(data.get("data"));
        packet.setRawData(data.get("raw_data"));
        packet.setMethod(data.get("method"));
        packet.setSource(data.get("source"));
        packet.setTarget(data.get("target"));
        packet.setCode(data.get("code"));
        packet.setResponse(data.get("response"));
        packet.setErrorCode(data.get("error_code"));
        packet.setErrorMessage(data.get("error_message"));
        // Keys absent from the map are stored as null fields rather than rejected.
        monitored.add(packet);
        return packet;
    }

    /**
     * Blanks the fields the profile may not see.
     */
    @Override
    protected void clear(MonitoredPacket packet, MonitoringProfile profile) {
        // Only fields declared directly on MonitoredPacket are checked; annotated fields that the
        // profile is not granted are set to null in place.
        for (Field field : MonitoredPacket.class.getDeclaredFields()) {
            DataRestriction restriction = field.getAnnotation(DataRestriction.class);
            if (restriction != null && !granted(profile, restriction.profile())) {
                try {
                    // Needed because the annotated fields may be private; without it set would
                    // throw IllegalAccessException.
                    field.setAccessible(true);
                    field.set(packet, null);
                } catch (IllegalAccessException e) {
                    // Wrapped so that callers need no checked handler.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * @return a copy of the recorded packets, oldest first
     */
    public synchronized List<MonitoredPacket> getMonitored() {
        // The copy lets callers iterate while new packets keep being recorded.
        return new ArrayList<MonitoredPacket>(monitored);
    }

    /**
     * @return one packet as an HTML table of its infos
     */
    public String toHTML(MonitoredPacket packet) {
        // Each info becomes a row with its label in a th cell and its value in a td cell; null
        // values are shown as empty text and both parts are HTML-escaped.
        StringBuilder html = new StringBuilder(ReportEmailTemplatingHelper.open("table"));
        for (Map.Entry<String, String> info : getInfos(packet).entrySet()) {
            html.append(ReportEmailTemplatingHelper.open("tr"))
                    .append(ReportEmailTemplatingHelper.open("th")).append(TextUtils.htmlEncode(info.getKey())).append(ReportEmailTemplatingHelper.close("th"))
                    .append(ReportEmailTemplatingHelper.open("td")).append(TextUtils.htmlEncode(info.getValue() == null ? "" : info.getValue())).append(ReportEmailTemplatingHelper.close("td"))
                    .append(ReportEmailTemplatingHelper.close("tr"));
        }
        return html.append(ReportEmailTemplatingHelper.close("table")).toString();
    }

    /**
     * @return an HTML file of all the recorded packets, one row each, or null when it could not
     *         be written
     */
    public File getReport() {
        // No report can be written before init.
        if (context == null) return null;
        // Taking the snapshot once makes the rows show the packets recorded up to this call, even
        // if more arrive while it renders.
        final List<MonitoredPacket> packets = getMonitored();
        return new ReportEmailTemplatingHelper() {
            @Override
            public String renderHeaders() {
                StringBuilder headers = new StringBuilder();
                // The labels come from a blank packet, so the header columns line up with the row
                // cells as long as getInfos yields the same labels in the same order for every
                // packet.
                for (String label : getInfos(new MonitoredPacket()).keySet()) {
                    headers.append(open("th")).append(TextUtils.htmlEncode(label)).append(close("th"));
                }
                return headers.toString();
            }

            @Override
            public String renderRows() {
                StringBuilder rows = new StringBuilder();
                for (MonitoredPacket packet : packets) {
                    rows.append(open("tr"));
                    // Counts the cells of the row so that every expandable cell gets its own
                    // element id.
                    int column = 0;
                    for (Map.Entry<String, String> info : getInfos(packet).entrySet()) {
                        String text = info.getValue() == null ? "" : info.getValue();
                        String value = TextUtils.htmlEncode(text);
                        rows.append(open("td"));
                        // The debug-infos cell becomes a link whose target is the raw value and
                        // whose text is the escaped value.
                        if (info.getKey().equals(MonitoredPacket.DEBUG_INFOS_KEY)) {
                            rows.append(getLink(info.getValue(), value));
                        } else if (text.length() > 80) {
                            // For a 200-character value in column 3 of packet 7, the first 80
                            // characters are shown, then a more link to "packet-7-3", then the
                            // remaining 120 characters in a span with that id and the class more;
                            // the raw text is split before escaping so that no escape sequence is
                            // cut in two.
                            String target = "packet-" + packet.getRequestId() + "-" + column;
                            rows.append(TextUtils.htmlEncode(text.substring(0, 80))).append(getMoreLink(target))
                                    .append("<span id=\"").append(target).append("\" class=\"more\">").append(TextUtils.htmlEncode(text.substring(80))).append("</span>");
                        } else {
                            rows.append(value);
                        }
                        rows.append(close("td"));
                        column++;
                    }
                    rows.append(close("tr"));
                }
                return rows.toString();
            }
        }.render(context);
    }
}
