/*
 * Reports app launches, account, view, issue, preview and purchase events to the statistics back
 * end named by the app's stat type resource. A single lazily built instance reads that type once
 * and sets the anonymised linked login as the user identifier. For ATXITI or Google Analytics it
 * also registers settings with the shared StatsController. Most tracking methods branch on the
 * type: Google Analytics goes through a fresh GoogleAnalyticsTracker, ATXITI goes through
 * StatsController, and NONE sends nothing. launchApp, validateSubscription, cancelSubscription and
 * cancelIssueBuyOrder call StatsController without checking the type.
 */
package com.ralvavan.dp.template.kiosk.support;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.stats.StatsController;
import com.ralvavan.utils.DeviceUtils;
import com.moosepeterson.wrpdbtj.R;

public class KioskStats {

    /**
     * Selects the back end, and NONE also stands for any unrecognised value.
     */
    private enum StatType {
        ATXITI,
        GOOGLEANALYTICS,
        NONE;

        public static StatType fromString(String str) {
            StatType type = null;
            try {
                // Matching ignores case, so "googleanalytics" and "GoogleAnalytics" both give
                // GOOGLEANALYTICS. Any other name makes valueOf throw and ends as NONE.
                type = StatType.valueOf(str.toUpperCase());
            } catch (IllegalArgumentException e) {
                type = NONE;
            }
            return type;
        }
    }

    private static KioskStats instance;

    /**
     * The instance is built on the first call with that call's context. Later calls return it and
     * ignore their context, so the configuration read in the constructor is not read again.
     */
    public static KioskStats getInstance(Context context) {
        if (instance == null) {
            instance = new KioskStats(context);
        }
        return instance;
    }

    private StatsController statsController;
    private StatType statType;

    /**
     * Instanciate the stats controller
     */
    private KioskStats(Context context) {
        this.statsController = StatsController.getInstance(context);
        this.statsController.setApplicationName(context.getString(R.string.afdptek_public_app_name));
        this.statType = StatType.fromString(context.getString(R.string.afdptek_public_stat_type));

        // The user identifier comes from the login linked when the instance is built.
        String anonymisedLogin = StatsController.getAnonymisedUserLogin(KioskKitController.getInstance(context).getLinkedLogin());
        StatsController.setUserIdentifier(anonymisedLogin);

        if (this.statType == StatType.ATXITI) {
            String subdomain = context.getString(R.string.afdptek_public_stat_xiti_subdomain);
            String siteId = context.getString(R.string.afdptek_public_stat_xiti_site_id);
            String subsiteId = context.getString(R.string.afdptek_public_stat_xiti_subsite_id);
            String launchTag = context.getString(R.string.afdptek_public_stat_xiti_launch_tag);
            String downloadTag = context.getString(R.string.afdptek_public_stat_xiti_download_tag);
            String readTag = context.getString(R.string.afdptek_public_stat_xiti_read_tag);
            ATXitiStatSettings atStatSettings = new ATXitiStatSettings(subdomain, siteId, subsiteId, "", launchTag, downloadTag, readTag);
            // Both back ends register under the same "kioskStatController" name, and a NONE type
            // registers nothing.
            statsController.register("kioskStatController", atStatSettings);
        } else if (this.statType == StatType.GOOGLEANALYTICS) {
            String googleAnalyticsId = context.getString(R.string.afdptek_public_stat_googleanalytics_id);
            GoogleStatSettings googleStatSettings = new GoogleStatSettings(googleAnalyticsId, "");
            statsController.register("kioskStatController", googleStatSettings);
        }
    }

    /**
     * Send launch app
     */
    public void launchApp(Context context) {
        // Sent whatever the stat type, passing the package name.
        statsController.launchApp(context.getPackageName());
    }

    /**
     * Validate the subscription
     *
     * @param context
     * @param product
     */
    public void validateSubscription(Context context, Product product, String newLinkedLogin) {
        // A null product sends nothing.
        if (product != null) {
            String userId = DeviceUtils.getOpenUDID(context);
            String storeName = KioskKitController.getInstance(context).getInAppStoreDisplayName();
            // The order id joins the device's OpenUDID with the new linked login, so "abc" and
            // "jdoe" give "abcjdoe". This call reaches StatsController whatever the stat type.
            statsController.validateBuyOrder("subscription", userId + newLinkedLogin, product.getSku(), storeName, "Subscription", product.getPrice());
        }
    }

    /**
     * Cancel the current subscription
     *
     * @param context
     * @param error
     */
    public void cancelSubscription(Context context, String newLinkedLogin, ConnectionError error) {
        String userId = DeviceUtils.getOpenUDID(context);
        // It builds the same order id as validateSubscription only when given the same login.
        statsController.cancelBuyOrder("subscription", userId + newLinkedLogin);
    }

    /**
     * Send a login stats
     */
    public void onLogin(Context context, String userId) {
        // With Google Analytics only the Account/login event is sent, and userId is not used.
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendEvent("Account", "login");
        } else if (statType != StatType.NONE) {
            userId = StatsController.getAnonymisedUserLogin(userId);
            statsController.loginUser(userId);
        }
    }

    /**
     * Send a logout stats
     */
    public void onLogout(Context context, String userId) {
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendEvent("Account", "logout");
        } else if (statType != StatType.NONE) {
            userId = StatsController.getAnonymisedUserLogin(userId);
            statsController.logoutUser(userId);
        }
    }

    /**
     * Send a skip login stats
     */
    public void onSkipLogin(Context context) {
        // The skip-login event is sent only to Google Analytics, and other types send nothing.
        if(statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendEvent("Account", "skip-login");
        }
    }

    /**
     * Use this method to track views
     */
    public void trackView(Context context, String viewName) {
        // Views reach Google Analytics only, as "<package>/<viewName>".
        if(statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendView(context, viewName);
        }
    }

    /**
     * Send a read stats for a given issue
     *
     * @param issue the issue
     */
    public void trackIssueRead(Context context, Issue issue) {
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendIssueEvent(issue, "read");
        } else if (statType != StatType.NONE) {
            // ATXITI receives the issue id and name as they are.
            statsController.readIssue(issue.getId(), issue.getName());
        }
    }

    /**
     * Send a download stats for a given issue
     *
     * @param issue the issue
     */
    public void trackIssueDownload(Context context, Issue issue) {
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendIssueEvent(issue, "download");
        } else if (statType != StatType.NONE) {
            statsController.downloadIssue(issue.getId(), issue.getName());
        }
    }

    /**
     * Send a download stats for a given preview
     *
     * @param issue the issue
     */
    public void trackPreviewDownload(Context context, Issue issue) {
        // Preview downloads, like preview reads below, are reported only to Google Analytics.
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendIssueEvent(issue, "downloadPreview");
        }
    }

    /**
     * Send a read stats for a given preview
     *
     * @param issue the issue
     */
    public void trackPreviewRead(Context context, Issue issue) {
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendIssueEvent(issue, "readPreview");
        }
    }

    /**
     * Send a remove stats for a given issue
     *
     * @param issue
     */
    public void trackIssueRemove(Context context, Issue issue) {
        if (statType == StatType.GOOGLEANALYTICS) {
            GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
            googleAnalyticsTracker.sendIssueEvent(issue, "remove");
        } else if (statType != StatType.NONE) {
            statsController.removeIssue(issue.getId(), issue.getName());
        }
    }

    /**
     * Validate the issue buy order
     *
     * @param context
     * @param issue
     */
    public void validateIssueBuyOrder(Context context, Issue issue, String newLinkedLogin) {
        // A null issue sends nothing to either back end.
        if (issue != null) {
            if (statType == StatType.GOOGLEANALYTICS) {
                GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker(context);
                googleAnalyticsTracker.sendIssueEvent(issue, "buy");
            } else if (statType != StatType.NONE) {
                String userId = DeviceUtils.getOpenUDID(context);
                String storeName = KioskKitController.getInstance(context).getInAppStoreDisplayName();
                // The issue id is passed first, and joined after the OpenUDID it forms the order
                // id that cancelIssueBuyOrder rebuilds.
                statsController.validateBuyOrder(issue.getId(), userId + issue.getId(), issue.getSku(), storeName, issue.getName(), issue.getPrice());
            }
        }
    }

    /**
     * Cancel the issue buy order
     *
     * @param context
     * @param issue
     */
    public void cancelIssueBuyOrder(Context context, Issue issue, String newLinkedLogin) {
        if (issue != null) {
            String userId = DeviceUtils.getOpenUDID(context);
            // Reaches StatsController whatever the stat type, with the same order id that
            // validateIssueBuyOrder builds.
            statsController.cancelBuyOrder(issue.getId(), userId + issue.getId());
        }
    }
}
