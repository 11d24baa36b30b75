/*
 * Logs each statistics event and forwards it as a category, action and label triple to every
 * registered back end, in registration order. A single instance per process holds the application
 * context; the public event methods only build the triple and hand it to send.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.crypto.MD5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the app's statistics events to the registered back ends.
 */
public class StatsController {

    private static final String TAG = "StatsController";
    private static StatsController instance;
    private static String userIdentifier;

    private final Context context;
    private final Map<String, StatSettings> backends = new LinkedHashMap<String, StatSettings>();
    private String applicationName;

    private StatsController(Context context) {
        // The application context is kept so that the singleton holds no Activity passed in by the
        // first caller.
        this.context = context.getApplicationContext();
    }

    public static synchronized StatsController getInstance(Context context) {
        if (instance == null) {
            instance = new StatsController(context);
        }
        return instance;
    }

    /**
     * @return an MD5 of the login, so that no login is sent; empty for no login
     */
    public static String getAnonymisedUserLogin(String login) {
        // Null or empty logins give "" rather than a hash of the empty string.
        return login == null || login.length() == 0 ? "" : MD5.getHashString(login);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void setApplicationName(String name) {
        applicationName = name;
    }

    /**
     * Adds a back end under a name; a back end registered under the same name is replaced.
     */
    public void register(String name, StatSettings settings) {
        // Replacing an existing name keeps that back end's original place in the LinkedHashMap's
        // order.
        backends.put(name, settings);
    }

    private void send(String category, String action, String label) {
        // The log line is written even when no back end is registered; null parts print as "null".
        Log.i(TAG, category + " " + action + " " + label);
        for (StatSettings settings : backends.values()) {
            settings.send(context, category, action, label);
        }
    }

    public void launchApp(String packageName) {
        // The category stays null until setApplicationName has been called.
        send(applicationName, "launch", packageName);
    }

    public void validateBuyOrder(String id, String orderKey, String sku, String storeName, String label, String price) {
        // The fields are joined with "|", so the arguments "7", "k1", "s", "st", "l" and "0.99"
        // give the label "7|k1|s|st|l|0.99".
        send("order", "buy", id + "|" + orderKey + "|" + sku + "|" + storeName + "|" + label + "|" + price);
    }

    public void cancelBuyOrder(String id, String orderKey) {
        send("order", "cancel", id + "|" + orderKey);
    }

    public void loginUser(String user) {
        send("user", "login", user);
    }

    public void logoutUser(String user) {
        send("user", "logout", user);
    }

    public void readIssue(String id, String name) {
        // For issue events the issue id is the category and its name the label.
        send(id, "read", name);
    }

    public void downloadIssue(String id, String name) {
        send(id, "download", name);
    }

    public void removeIssue(String id, String name) {
        send(id, "remove", name);
    }
}
