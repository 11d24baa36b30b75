/*
 * Turns each statistics event into a page hit. The action picks one of three configured tags, and
 * the page name joins the tag, the action and the label with double colons. The query carries the
 * site id and the subsite id, or level2 when the subsite id is empty. The built address is handed
 * to XitiHitSender.
 */
package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.net.Uri;

import xiti.XitiHitSender;

/**
 * AT Internet (Xiti) back end: each event is a page hit on the site, named tag::action::label,
 * where the tag is the launch, download or read tag of the event.
 */
public class ATXitiStatSettings extends StatSettings {

    private final String subdomain;
    private final String siteId;
    private final String subsiteId;
    private final String level2;
    private final String launchTag;
    private final String downloadTag;
    private final String readTag;

    public ATXitiStatSettings(String subdomain, String siteId, String subsiteId, String level2, String launchTag, String downloadTag, String readTag) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsiteId = subsiteId;
        this.level2 = level2;
        this.launchTag = launchTag;
        this.downloadTag = downloadTag;
        this.readTag = readTag;
    }

    @Override
    public void send(Context context, String category, String action, String label) {
        // Only the exact actions "download" and "read" get their own tags; any other action, null
        // included, uses launchTag. For example, action "read", label "n1" and readTag "R" give
        // the page "R::read::n1", or "R::read" when the label is null.
        String tag = "download".equals(action) ? downloadTag : "read".equals(action) ? readTag : launchTag;
        StringBuilder page = new StringBuilder(tag).append("::").append(action);
        if (label != null) page.append("::").append(label);
        Uri hit = new Uri.Builder().scheme("https").authority(subdomain + ".xiti.com").path("hit.xiti")
                .appendQueryParameter("s", siteId).appendQueryParameter("s2", subsiteId.length() > 0 ? subsiteId : level2)
                .appendQueryParameter("p", page.toString()).build();
        XitiHitSender.send(hit.toString());
    }
}
