package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares an e-mail (subject, text, attachment) through the chosen services' apps, or through any
 * app that sends e-mail when none of them is installed.
 */
public class DefaultShare {

    private final Activity activity;
    private final List<ShareServiceFactory.ShareServiceEnum> services = new ArrayList<ShareServiceFactory.ShareServiceEnum>();

    public DefaultShare(Activity activity) {
        this.activity = activity;
    }

    public void addShareService(ShareServiceFactory.ShareServiceEnum service) {
        services.add(service);
    }

    /**
     * Sends the e-mail.
     *
     * @param body       the text
     * @param subject    the subject
     * @param recipients the addresses, may be null
     * @param attachment a file to attach, may be null
     * @param title      the title of the chooser, may be null
     */
    public void post(CharSequence body, String subject, String[] recipients, Uri attachment, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A message with an attachment is sent as HTML, one without as plain text.
        intent.setType(attachment != null ? "text/html" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (recipients != null) intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            // The receiving app gets read access to the attachment's content Uri through this
            // flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        for (ShareServiceFactory.ShareServiceEnum service : services) {
            // Each service gets a copy, so the base intent stays untargeted for the chooser.
            Intent targeted = new Intent(intent).setPackage(service.getPackageName());
            // A null resolution means the service's app is not installed; the first installed
            // service, in the order added, wins.
            if (targeted.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(targeted);
                return;
            }
        }
        // The chooser is the fallback when no service's app is installed.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
